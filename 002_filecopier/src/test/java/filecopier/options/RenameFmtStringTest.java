/*
 * Checks the rename format preview for a fixed calendar, the refusal of a bad format, and how the
 * preview shifts when the zone changes to GMT.
 */
package filecopier.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.IllegalFormatException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class RenameFmtStringTest {
  private static Calendar fixedCalendar ( TimeZone timeZone ) {
    Calendar cal = Calendar.getInstance( timeZone );
    // clear() resets every field, so none keeps the current time before the fixed fields are set.
    cal.clear();
    cal.set( 2024, Calendar.JANUARY, 2, 3, 4, 5 );
    cal.set( Calendar.MILLISECOND, 6 );
    // Fixes the instant, as a calendar set from a file's time is.
    cal.setTimeInMillis( cal.getTimeInMillis() );
    return cal;
  }

  @Test
  public void defaultFormatGivesTheDateSuffixAndABadFormatIsRefused () {
    RenameFmtString renameFmtString = new RenameFmtString( Options.defaultRenameFmtStr,
        fixedCalendar( TimeZone.getDefault() ) );
    assertEquals( "_20240102_030405006", renameFmtString.getPreviewRenameFmtString() );

    try {
      // q is no conversion, so this throws; the format and preview must stay as they were.
      renameFmtString.setRenameFmtString( "X%q" );
      fail( "X%q is not a valid format" );
    } catch ( IllegalFormatException e ) {
      // expected
    }
    assertEquals( Options.defaultRenameFmtStr, renameFmtString.getRenameFmtString() );
    assertEquals( "_20240102_030405006", renameFmtString.getPreviewRenameFmtString() );

    // %tY gives the year, %% a percent sign and %n the line separator.
    renameFmtString.setRenameFmtString( "-%tY%%%n" );
    assertEquals( "-2024%" + System.lineSeparator(), renameFmtString.getPreviewRenameFmtString() );
  }

  @Test
  public void switchingToGmtMovesThePreviewsHour () {
    // 5 × 3600 × 1000 = 18,000,000 ms, a zone five hours ahead of GMT, so hour 03 there is hour 22
    // of the day before in GMT.
    TimeZone local = new SimpleTimeZone( 5 * 3600 * 1000, "Plus5" );
    RenameFmtString renameFmtString = new RenameFmtString( "%tH", fixedCalendar( local ) );
    assertEquals( "03", renameFmtString.getPreviewRenameFmtString() );
    renameFmtString.validateRenameFmtString( new SimpleTimeZone( 0, "GMT" ) );
    assertEquals( "22", renameFmtString.getPreviewRenameFmtString() );
    assertNotEquals( "03", renameFmtString.getPreviewRenameFmtString() );
  }
}
