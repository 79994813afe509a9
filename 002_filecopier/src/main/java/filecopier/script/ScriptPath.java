/*
 * Keeps a list of directories as one string in a JVM system property named by key, with a split
 * copy in pathArray. Each public setter of the path writes the property and re-splits it with
 * regex and limit, and getPath reads the property, falling back to defaultPath. reorderPath moves
 * an entry in the array and writes the joined result back; getFile searches the directories in
 * order.
 */
package filecopier.script;

import java.io.File;

public class ScriptPath
{
	private String   key          = null;
	private String   regex        = null;
	private String   defaultPath  = null;
	private String[] pathArray    = null;
	private int      limit        = 0;

	public ScriptPath(final String key, final String regex)
	{
		setKey(key);
		setRegex(regex);
		setPathArray();
	}
	public ScriptPath(final String key, final String regex, final int limit)
	{
		this(key, regex);
		setLimit(limit);
		// The split depends on limit: 0 drops trailing empty strings, a negative limit keeps them,
		// and a positive one caps the number of parts.
		setPathArray();
	}
	public ScriptPath(final String key, final String regex, final String defaultValue)
	{
		this(key, regex);
		setDefaultPath(defaultValue);
		setPathArray();
	}
	public ScriptPath(final String key, final String regex, final String defaultValue, final String path)
	{
		setKey(key);
		setRegex(regex);
		setDefaultPath(defaultValue);
		// Writes the system property for key, replacing any value already there.
		setPath(path);
		setPathArray();
	}
	public ScriptPath(final String key, final String regex, final int limit, final String defaultValue)
	{
		this(key, regex, limit);
		setDefaultPath(defaultValue);
		setPathArray();
	}
	public ScriptPath(final String key, final String regex, final int limit, final String defaultValue, final String path)
	{
		setKey(key);
		setRegex(regex);
		setDefaultPath(defaultValue);
		setLimit(limit);
		setPath(path);
		setPathArray();
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public void setRegex(String regex)
	{
		this.regex = regex;
	}

	public String getRegex()
	{
		return regex;
	}
	public void setLimit(int limit)
	{
		this.limit = limit;
	}
	public int getLimit()
	{
		return limit;
	}
	public void setDefaultPath(String defaultPath)
	{
		this.defaultPath = defaultPath;
	}

	public String getDefaultPath()
	{
		return defaultPath;
	}

	public void setPathToDefault()
	{
		System.setProperty(key, defaultPath);
		setPathArray();
	}

	public void setPath(String path)
	{
		// A null or empty path falls back to defaultPath; if that is null too, System.setProperty
		// throws NullPointerException.
		System.setProperty(key, path != null && path.isEmpty() == false ? path : defaultPath);
		setPathArray();
	}
	
	private void setPath()
	{
		final StringBuilder pathBuilder = new StringBuilder();
		for (String s : pathArray)
		{
			pathBuilder.append(s).append(regex);
		}
		// regex serves as a literal join separator here, and the text after its last occurrence is
		// cut: with ";" and [a, b] the built "a;b;" becomes "a;b".
		setPath(pathBuilder.substring(0, pathBuilder.lastIndexOf(regex)));
	}

	public String getPath()
	{
		return System.getProperty(key, defaultPath);
	}

	private void setPathArray()
	{
		final String p = getPath();
		// With no property and no default, pathArray keeps its previous value, null if it was
		// never set.
		if (p != null)
			pathArray = p.split(regex, limit);
	}

	public String[] getPathArray()
	{
		return pathArray;
	}

	public int getPathEntryIndex(String pathEntry)
	{
		int idx = -1;
		int i = 0;
		for (String s : pathArray)
		{
			if (pathEntry.equals(s))
			{
				idx = i;
				break;
			}
			++i;
		}
		return idx;
	}

	public String getPathEntryValue(int idx)
	{
		// An index past the end gives null; a negative one throws ArrayIndexOutOfBoundsException.
		return idx < pathArray.length ? pathArray[idx] : null;
	}
	
	/**
	 * Moves the entry at endIdx up to startIdx, shifting the ones between down, and writes the
	 * result back to the property. [a, b, c, d] with start 1 and end 3 becomes [a, d, b, c].
	 * A startIdx past endIdx moves the entry down instead: start 3 and end 1 gives [a, c, d, b].
	 */
	public void reorderPath(final int startIdx, final int endIdx)
	{
		final String pathPromote = pathArray[endIdx];
		for (int i = endIdx; i > startIdx; --i)
		{
			pathArray[i] = pathArray[i-1];
		}
		for (int i = endIdx; i < startIdx; ++i)
		{
			pathArray[i] = pathArray[i+1];
		}
		pathArray[startIdx] = pathPromote;
		setPath();
	}
	
	public void reorderPath(final String startString, final String endString)
	{
		final int startIdx = getPathEntryIndex(startString);
		final int endIdx = getPathEntryIndex(endString);
		// If either string is not in the array, nothing changes.
		if ((startIdx > -1) && (endIdx > -1))
			reorderPath(startIdx, endIdx);
	}

	public File getFile(String fileName)
	{
		File file = null;
		final String fileSep = System.getProperty("file.separator");
		for (String dir : pathArray)
		{
			// A separator is added only when dir lacks one, so /tmp and a.rs give /tmp/a.rs; the
			// first existing file wins, and null is returned if none exists.
			File f = new File(dir + (dir.endsWith(fileSep) ? "" : fileSep) + fileName);
			if (f.exists())
			{
				file = f;
				break;
			}
		}
		return file;
	}

	public String getFilePath(String fileName)
	{
		File file = getFile(fileName);
		return file != null ? file.getPath() : null;
	}
}
