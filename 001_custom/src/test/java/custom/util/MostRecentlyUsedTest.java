/*
 * Checks that MostRecentlyUsed puts the latest item first, that "A" displaces an earlier "a", and
 * that it trims to a maximum size set later.
 */
package custom.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MostRecentlyUsedTest
{
	@Test
	public void addWorksBeforeAndAfterMaxSizeIsSet() throws Exception
	{
		MostRecentlyUsed mru = new MostRecentlyUsed(5);
		mru.add("a");
		mru.add("b");
		mru.add("A");
		assertArrayEquals(new String[] { "A", "b" }, mru.getItems());

		mru.setMaxSize(2);
		mru.add("c");
		assertArrayEquals(new String[] { "c", "A" }, mru.getItems());
	}
}
