/*
 * Builds Options straight from argument arrays and checks path expansion, the GMT flag and the
 * refusal of an unknown log level.
 */
package filecopier.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import filecopier.Singleton;

import jargs.gnu.CmdLineParser.IllegalOptionValueException;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {
  @BeforeClass
  public static void initDirs () throws Exception {
    // Creates the program's folders before any Options is built.
    Singleton.getInstance().initFileCopierDirs();
  }

  @Test
  public void setCopyPathExpandsKnownNamesAndKeepsUnknownOnes () throws Exception {
    // ${user.home} has a system property and is replaced; ${no.such} has none and stays as
    // written.
    Options options = new Options( new String[] { "-c", "-o", "${user.home}/x;${no.such}/c" } );
    assertEquals( System.getProperty( "user.home" ) + "/x;${no.such}/c", options.getCopyPath().getPath() );
  }

  @Test
  public void gmtOptionIsStoredAndResetWhenLeftOut () throws Exception {
    assertTrue( new Options( new String[] { "-c", "-G" } ).getUseGMT() );
    // Each Options reads only its own arguments, so leaving -G out gives false again.
    assertFalse( new Options( new String[] { "-c" } ).getUseGMT() );
  }

  @Test( expected = IllegalOptionValueException.class )
  public void unknownLogLevelIsRefused () throws Exception {
    new Options( new String[] { "-c", "-l", "Bogus" } );
  }
}
