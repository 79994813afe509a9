/*
 * Checks that removing file pairs is all or nothing. Added pairs are stored in the file, and a
 * removal set containing a pair the script lacks must throw and leave the stored pairs unchanged.
 */
package filecopier.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptPropertiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pairsThatAreNotInTheScriptLeaveItAsItWas() throws Exception
	{
		File file = new File(tmp.getRoot(), "r.rsc");
		ScriptProperties script = new ScriptProperties(ScriptPropertiesInterface.ScriptType.Restore, file);
		script.addFilePair(new File("/a_1"), new File("/a"));
		script.addFilePair(new File("/b_1"), new File("/b"));
		// Read by a new instance, so it shows what was stored in the file.
		Map<File, File> saved = new ScriptProperties(ScriptPropertiesInterface.ScriptType.Restore, file).getFilePairs();

		Map<File, File> notListed = new LinkedHashMap<File, File>();
		notListed.put(new File("/a_1"), new File("/a"));
		// /a_1 to /a is present but /b_1 to /x is not, so /a_1 must not be removed either.
		notListed.put(new File("/b_1"), new File("/x"));
		Map<File, File> crossed = new LinkedHashMap<File, File>();
		// Here each file exists in the script, but not as this pair.
		crossed.put(new File("/a_1"), new File("/b"));
		for (Map<File, File> pairs : java.util.Arrays.asList(notListed, crossed))
		{
			try
			{
				script.removeFilePairs(pairs);
				fail();
			}
			catch (ScriptPropertiesException e)
			{
				assertEquals(saved, new ScriptProperties(ScriptPropertiesInterface.ScriptType.Restore, file).getFilePairs());
			}
		}
	}
}
