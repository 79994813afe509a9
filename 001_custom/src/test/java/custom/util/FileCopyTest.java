/*
 * Tests FileCopy with a FileCopyHelperTest as its helper. The cases are a filtered copy of a
 * folder tree, a second copy that moves the existing target aside, the helper's handling of a file
 * in use, and copies to a bare file name and onto the file's own folder. Every case works in a
 * TemporaryFolder except the bare name, which is deleted afterwards.
 */
package custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import custom.io.RegExFilenameFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopyTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		FileWriter fw = new FileWriter(file);
		fw.write(text);
		fw.close();
		return file;
	}

	@Test
	public void copiesFilteredTreeAndMovesExistingFileAside() throws Exception
	{
		File src = tmp.newFolder("src");
		File dst = tmp.newFolder("dst");
		write(new File(src, "a.txt"), "a");
		write(new File(src, "b.log"), "b");
		write(new File(src, "sub/c.txt"), "c");
		// Only names ending in .txt pass the filter, so a.txt and sub/c.txt are copied and b.log
		// is not. The source folder is recreated under dst as dst/src.
		FileCopy fileCopy = new FileCopy(new FileCopyHelperTest(FileCopyHelperTest.RenameType.RenameAuto, false, false),
				new RegExFilenameFilter("\\.txt$"), null, null, true, FileCopy.NO_FLATTEN);

		assertEquals(2, fileCopy.copy(src, dst));
		File copied = new File(dst, "src");
		assertTrue(new File(copied, "a.txt").isFile());
		assertTrue(new File(copied, "sub/c.txt").isFile());
		assertFalse(new File(copied, "b.log").exists());

		// Copying a.txt again finds it already present. In RenameAuto mode the old file is kept as
		// a.txtnew_0 and the new text takes its place.
		write(new File(src, "a.txt"), "new");
		assertEquals(1, fileCopy.copy(new File(src, "a.txt"), copied));
		assertEquals("new", new String(Files.readAllBytes(new File(copied, "a.txt").toPath())));
		assertEquals("a", new String(Files.readAllBytes(new File(copied, "a.txtnew_0").toPath())));
	}

	@Test
	public void fileInUseIsRetriedOnlyInOverwriteMode() throws Exception
	{
		File inUse = write(tmp.newFile("in-use.txt"), "x");
		// Skip mode returns false and leaves the file alone. Overwrite mode returns true, and the
		// file is gone from its path, so the copy can be tried again.
		assertFalse(new FileCopyHelperTest(FileCopyHelperTest.RenameType.Skip, false, false).handleFileInUse(inUse));
		assertTrue(inUse.exists());
		assertTrue(new FileCopyHelperTest(FileCopyHelperTest.RenameType.Overwrite, false, false).handleFileInUse(inUse));
		assertFalse(inUse.exists());
	}

	@Test
	public void bareFileNameGoesToTheWorkingDirectoryAndAFileIsNotCopiedOntoItself() throws Exception
	{
		FileCopy fileCopy = new FileCopy(new FileCopyHelperTest(FileCopyHelperTest.RenameType.Overwrite, false, false), true);
		File src = write(tmp.newFile("same.txt"), "kept");
		// The name has no parent folder. nanoTime keeps it from meeting a file left in the working
		// directory.
		File bare = new File("FileCopyTest-" + System.nanoTime() + ".txt");
		try
		{
			assertEquals(1, fileCopy.copy(src, bare));
			assertEquals("kept", new String(Files.readAllBytes(bare.toPath())));
		}
		finally
		{
			bare.delete();
		}

		// Copying a file into the folder it already lives in counts no copy and leaves its content
		// unchanged.
		assertEquals(0, fileCopy.copy(src, src.getParentFile()));
		assertEquals("kept", new String(Files.readAllBytes(src.toPath())));
	}
}
