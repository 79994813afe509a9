/*
 * Saves copy and restore scripts, reads them back through new instances, and compares their
 * entries, positions and temporary flag. A copy script written by hand is loaded too. The
 * Singleton is set up from a -c argument before any script is built.
 */
package filecopier.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import filecopier.Singleton;
import filecopier.script.ScriptEntry.PathType;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void initSingleton() throws Exception
	{
		Singleton.getInstance().init(new String[] { "-c" });
	}

	@Test
	public void savedScriptsAreReadBackValidated() throws Exception
	{
		File copyFile = new File(tmp.getRoot(), "s.csc");
		CopyScript copyScript = new CopyScript();
		copyScript.addScriptEntry(new CopyScriptEntry(PathType.Normal, new File("/a/b")));
		copyScript.addScriptEntry(new CopyScriptEntry(PathType.Script, new File("/c/d.csc")));
		// The second argument marks the script temporary, and reading it back must show isTemp
		// true.
		copyScript.saveToDisk(copyFile, true);

		CopyScript copyRead = new CopyScript(copyFile);
		assertEquals(copyScript.getScriptEntries(), copyRead.getScriptEntries());
		assertEquals(new File("/c/d.csc"), copyRead.getScriptEntries(PathType.Script).get(0).getPath());
		assertEquals(true, copyRead.isTemp());

		File restoreFile = new File(tmp.getRoot(), "r.rsc");
		RestoreScript restoreScript = new RestoreScript();
		restoreScript.addScriptEntry(new RestoreScriptEntry(new File("/x_1.txt"), new File("/x.txt")));
		restoreScript.saveToDisk(restoreFile);

		// A restore entry holds two paths: Restore gives the first one passed in, Delete the
		// second.
		ScriptEntry pair = new RestoreScript(restoreFile).getScriptEntry(0);
		assertEquals(new File("/x_1.txt"), pair.getPath(PathType.Restore));
		assertEquals(new File("/x.txt"), pair.getPath(PathType.Delete));
	}

	@Test
	public void handWrittenCopyScriptLoads() throws Exception
	{
		File file = tmp.newFile("hand.csc");
		FileWriter fw = new FileWriter(file);
		// Temp holds no boolean word here and the file must be read as not temporary. The paths
		// are in Windows form with backslashes, and the file must still load with two normal
		// entries and one script entry.
		fw.write("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\" Temp=\"bogus\">\n"
				+ "   <Path Type=\"normal\">C:\\Users\\jdoe\\Desktop\\copyme</Path>\n"
				+ "   <Path Type=\"script\">C:\\Users\\jdoe\\FileCopier\\UserScripts\\project01.xml</Path>\n"
				+ "   <Path Type=\"normal\">C:\\Users\\jdoe\\Desktop\\foo.txt</Path>\n"
				+ "</CopyScript>\n");
		fw.close();

		CopyScript script = new CopyScript(file);
		assertEquals(2, script.getScriptEntries(PathType.Normal).size());
		assertEquals(1, script.getScriptEntries(PathType.Script).size());
		assertFalse(script.isTemp());
	}

	@Test
	public void insertBeforeTheLastEntryIsSavedInPlace() throws Exception
	{
		File copyFile = new File(tmp.getRoot(), "i.csc");
		CopyScript copyScript = new CopyScript();
		copyScript.addScriptEntry(new CopyScriptEntry(PathType.Normal, new File("/a")));
		copyScript.addScriptEntry(new CopyScriptEntry(PathType.Normal, new File("/c")));
		copyScript.saveToDisk(copyFile);
		copyScript.insertScriptEntry(new CopyScriptEntry(PathType.Normal, new File("/b")), 1);
		// With no argument the script is saved again to the file given before, now with /b between
		// /a and /c.
		copyScript.saveToDisk();
		assertEquals(copyScript.getScriptEntries(), new CopyScript(copyFile).getScriptEntries());

		File restoreFile = new File(tmp.getRoot(), "i.rsc");
		RestoreScript restoreScript = new RestoreScript();
		restoreScript.addScriptEntry(new RestoreScriptEntry(new File("/a_1"), new File("/a")));
		restoreScript.addScriptEntry(new RestoreScriptEntry(new File("/c_1"), new File("/c")));
		restoreScript.saveToDisk(restoreFile);
		// The same holds for restore scripts: the pair inserted at 1 must be read back at 1.
		restoreScript.insertScriptEntry(new RestoreScriptEntry(new File("/b_1"), new File("/b")), 1);
		restoreScript.saveToDisk();
		assertEquals(new File("/b"), new RestoreScript(restoreFile).getScriptEntry(1).getPath(PathType.Delete));
	}

	@Test
	public void tempFlagIsWrittenAndCleared() throws Exception
	{
		File file = new File(tmp.getRoot(), "t.csc");
		CopyScript copyScript = new CopyScript();
		copyScript.addScriptEntry(new CopyScriptEntry(PathType.Normal, new File("/a")));
		copyScript.saveToDisk(file);

		// Loaded with true, though saved without the temp argument, the script reports itself
		// temporary, and setTemp(false) clears that.
		CopyScript temp = new CopyScript(file, true);
		assertTrue(temp.isTemp());
		temp.setTemp(false);
		assertFalse(temp.isTemp());
	}
}
