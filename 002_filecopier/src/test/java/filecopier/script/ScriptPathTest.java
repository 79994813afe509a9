/*
 * Checks ScriptPath's default path, its entry limit and the reordering of entries.
 */
package filecopier.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptPathTest
{
	@Test
	public void unsetPathTakesTheDefaultAndTheLimit()
	{
		assertEquals(1, new ScriptPath("scriptPathTest.unset1", ";", "/a;/b").getPathEntryIndex("/b"));
		// With a limit of 2, the last entry keeps the rest of the path: /b;/c.
		assertArrayEquals(new String[] { "/a", "/b;/c" }, new ScriptPath("scriptPathTest.unset2", ";", 2, "/a;/b;/c").getPathArray());
	}

	@Test
	public void reorderMovesTheEndEntryToTheStartEntryEitherWay()
	{
		ScriptPath scriptPath = new ScriptPath("scriptPathTest.reorder", ";", "", "a;b;c;d");
		scriptPath.reorderPath("b", "d");
		assertEquals("a;d;b;c", scriptPath.getPath());
		// The path is now a;d;b;c, and moving d later puts it just after c, giving back a;b;c;d.
		scriptPath.reorderPath("c", "d");
		assertEquals("a;b;c;d", scriptPath.getPath());
	}
}
