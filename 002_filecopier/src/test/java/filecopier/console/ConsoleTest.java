/*
 * Each run starts a fresh JVM with the test's class path and a temporary user.home, so the
 * program's scripts folder sits inside the temporary folder. Output and errors come back as one
 * string. The tests cover the version line, a copy that renames an existing target and leaves a
 * restore script that undoes it, and restores that are partial, cancelled for lack of a console,
 * or unable to move a file.
 */
package filecopier.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program's own start, java filecopier.FileCopier, in console mode with a home folder of
 * its own.
 */
public class ConsoleTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String... args) throws Exception
	{
		// The running JVM's own java binary and class path run the same build as the test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + tmp.getRoot(), "filecopier.FileCopier"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	private File write(String name, String text) throws IOException
	{
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(file);
		fw.write(text);
		fw.close();
		return file;
	}

	private File copyScript(String name, File path) throws IOException
	{
		// A minimal copy script holding one normal path.
		return write(name, "<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\">"
				+ "<Path Type=\"normal\">" + path + "</Path></CopyScript>");
	}

	private File[] restoreScripts()
	{
		// Restore scripts land here because user.home is the temporary root.
		return new File(tmp.getRoot(), "filecopier/Scripts/RestoreScripts").listFiles();
	}

	@Test
	public void versionIsPrinted() throws Exception
	{
		assertTrue(run("-c", "-v").contains("FileCopier Version = 1.5.0"));
	}

	@Test
	public void copyRenamesExistingCopiesAndRestoreBringsThemBack() throws Exception
	{
		write("src/a.txt", "old");
		write("src/sub/b.txt", "b");
		File dst = tmp.newFolder("dst");
		String from = copyScript("from.csc", new File(tmp.getRoot(), "src")).getPath();
		String to = copyScript("to.csc", dst).getPath();

		// The from script names the src folder, so its two files arrive under dst/src.
		assertTrue(run("-c", "-f", from, "-t", to).contains("2 out of 2 files successfully copied."));
		assertEquals("b", new String(Files.readAllBytes(new File(dst, "src/sub/b.txt").toPath())));
		// Nothing existed at the target yet, so nothing was renamed and no restore script is kept.
		assertEquals(0, restoreScripts().length);

		write("src/a.txt", "new");
		// This time the existing dst/src folder is renamed aside and a fresh copy is made, so
		// there is one renamed entry and one restore script.
		assertTrue(run("-c", "-f", from, "-t", to).contains("2 out of 2 files successfully copied."));
		assertEquals("new", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
		String[] renamed = dst.list((dir, name) -> name.matches("src_\\d{8}_\\d{9}"));
		assertEquals(1, renamed.length);
		assertEquals(1, restoreScripts().length);

		// With -e Skip every target already exists and is skipped, so no file is copied and no
		// further restore script appears.
		assertTrue(run("-c", "-R", "-e", "Skip", "-f", from, "-t", to).contains("0 out of 2 files successfully copied."));
		assertEquals(1, restoreScripts().length);

		// Running the restore script moves the renamed folder back over the copy and then removes
		// the script.
		run("-c", "-r", restoreScripts()[0].getPath());
		assertEquals("old", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
		assertFalse(new File(dst, renamed[0]).exists());
		assertEquals(0, restoreScripts().length);
	}

	@Test
	public void partialRestoreCountsTheRestoredFiles() throws Exception
	{
		File older = write("x_1.txt", "older");
		File current = write("x.txt", "current");
		File restore = write("r.rsc", "<RestoreScript xmlns=\"http://sourceforge.net/projects/filecopier01/restore\">"
				+ "<Pair><RestorePath>" + older + "</RestorePath><DeletePath>" + current + "</DeletePath></Pair>"
				+ "<Pair><RestorePath>" + new File(tmp.getRoot(), "gone_1.txt") + "</RestorePath>"
				+ "<DeletePath>" + current + "</DeletePath></Pair></RestoreScript>");

		// The first pair's file exists and is moved back; the second pair's does not. One of two
		// is restored, and the script is kept.
		assertTrue(run("-c", "-r", restore.getPath()).contains("1 out of 2 files were restored."));
		assertEquals("older", new String(Files.readAllBytes(current.toPath())));
		assertTrue(restore.exists());
	}

	@Test
	public void restorePromptWithoutAConsoleCancelsTheRestore() throws Exception
	{
		File older = write("y_1.txt", "older");
		File current = write("y.txt", "current");
		File restore = write("p.rsc", "<RestoreScript xmlns=\"http://sourceforge.net/projects/filecopier01/restore\">"
				+ "<Pair><RestorePath>" + older + "</RestorePath><DeletePath>" + current + "</DeletePath></Pair></RestoreScript>");

		// -p asks before restoring. A child started by ProcessBuilder has no console, so the
		// prompt cannot be answered and the restore is aborted, leaving both files untouched.
		assertTrue(run("-c", "-p", "-r", restore.getPath()).contains("Subsequent restore operations aborted"));
		assertEquals("current", new String(Files.readAllBytes(current.toPath())));
		assertTrue(restore.exists());
	}

	@Test
	public void restoreThatCannotMoveTheFileLeavesTheCurrentOneInPlace() throws Exception
	{
		// A rename from another file system fails, as from a tmpfs to the temporary folder.
		File shm = new File("/dev/shm");
		// The test is skipped where /dev/shm is missing or shares the temporary folder's file
		// store.
		Assume.assumeTrue(shm.isDirectory()
				&& !Files.getFileStore(shm.toPath()).equals(Files.getFileStore(tmp.getRoot().toPath())));
		File older = File.createTempFile("z_1", ".txt", shm);
		try
		{
			File current = write("z.txt", "current");
			File restore = write("z.rsc", "<RestoreScript xmlns=\"http://sourceforge.net/projects/filecopier01/restore\">"
					+ "<Pair><RestorePath>" + older + "</RestorePath><DeletePath>" + current + "</DeletePath></Pair></RestoreScript>");

			// A failed move must not cost the current file its content.
			run("-c", "-r", restore.getPath());
			assertEquals("current", new String(Files.readAllBytes(current.toPath())));
		}
		finally
		{
			// This file lies outside the TemporaryFolder, so it is removed here.
			older.delete();
		}
	}
}
