/*
 * Holds one restore-script entry as two files, a restore file and a delete file, in an array
 * indexed by PathType ordinal. Only the accessors that take a PathType or a File work; the others
 * throw UnsupportedOperationException. Two entries are equal when both files are equal, and
 * changing either file to a different one marks the entry Added.
 */
package filecopier.script;

import java.io.File;

public class RestoreScriptEntry extends AbstractScriptEntry
{
	private final static int RESTORE_IDX = ScriptEntry.PathType.Restore.ordinal();
	private final static int DELETE_IDX  = ScriptEntry.PathType.Delete.ordinal();
	/**
	 * Restore and Delete have ordinals 0 and 1, so the array has two slots; Normal and Script
	 * would index past it.
	 */
	private File[]           filePair    = new File[DELETE_IDX + 1];

	public RestoreScriptEntry(final File restoreFile, final File deleteFile)
	{
		filePair[RESTORE_IDX] = restoreFile;
		filePair[DELETE_IDX] = deleteFile;
	}
	protected RestoreScriptEntry(final SavedState savedState, final File restoreFile, final File deleteFile)
	{
		this(restoreFile, deleteFile);
		// RestoreScript uses this when loading its document, so entries read from the file start
		// as Saved.
		this.savedState = savedState;
	}
	@Override
	public File getPath()
	{
		throw new UnsupportedOperationException(
				"RestoreScriptEntry.getPath() with no arguments is not allowed " + "for a RestoreScriptEntry object.");
	}
	@Override
	public File getPath(final PathType pathType)
	{
		if (pathType == null)
			throw new IllegalArgumentException("RestoreScriptEntry.getPath() received a null for the PathType" + " as its parameter.");
		// Normal or Script throws ArrayIndexOutOfBoundsException, as their ordinals 2 and 3 lie
		// past the array.
		return filePair[pathType.ordinal()];
	}
	@Override
	public PathType getPathType()
	{
		throw new UnsupportedOperationException("RestoreScriptEntry.getPathType() with no arguments is not allowed "
				+ "for a RestoreScriptEntry object.");
	}
	@Override
	public PathType getPathType(final File path)
	{
		if (path == null)
			throw new IllegalArgumentException("RestoreScriptEntry.getPathType() received a null for the File" + " as its parameter.");
		PathType pathType = null;
		// Paths are compared as strings, restore first, so when both files are the same path
		// Restore is returned; no match gives null.
		if (filePair[RESTORE_IDX].toString().equals(path.toString()))
			pathType = PathType.Restore;
		else if (filePair[DELETE_IDX].toString().equals(path.toString()))
			pathType = PathType.Delete;
		return pathType;
	}
	@Override
	public boolean equals(final Object anObject)
	{
		boolean equal = false;
		if (anObject != null)
			if (this == anObject)
				equal = true;
			else if (anObject instanceof RestoreScriptEntry)
			{
				final RestoreScriptEntry rse = (RestoreScriptEntry) anObject;
				/*
				 * Both the restore path and the delete path must match.
				 */
				equal = rse.filePair[RESTORE_IDX].equals(filePair[RESTORE_IDX]) && rse.filePair[DELETE_IDX].equals(filePair[DELETE_IDX]);
			}
		return equal;
	}
	@Override
	public void setPath(final File path)
	{
		throw new UnsupportedOperationException("RestoreScriptEntry.setPath(File path) is not allowed for a RestoreScriptEntry because "
				+ "a RestoreScriptEntry has a restore path and a delete path, " + "so you must specify what type of path it is.");
	}
	@Override
	public void setPath(final PathType pathType, final File path)
	{
		if (pathType == null)
			throw new IllegalArgumentException("RestoreScriptEntry.setPath() received a null for the PathType" + " as its parameter.");
		if (path == null)
			throw new IllegalArgumentException("RestoreScriptEntry.setPath() received a null for the File" + " as its parameter.");
		/*
		 * Only the Restore and Delete path types apply to a restore entry.
		 */
		if ((pathType == PathType.Normal) || (pathType == PathType.Script))
			throw new UnsupportedOperationException("Restore scripts cannot have their file paths set to the " + "type of "
					+ pathType.toString());
		else
		{
			final int idx = pathType.ordinal();
			// Setting the file it already holds leaves the state alone; a different file marks
			// even a Saved entry Added.
			if (!filePair[idx].equals(path))
			{
				filePair[idx] = path;
				savedState = SavedState.Added;
			}
		}
	}
	@Override
	public void setPathType(final PathType pathType)
	{
		throw new UnsupportedOperationException("RestoreScriptEntry.setPathType(ScriptEntry.PathType pathType) is not allowed "
				+ "for a RestoreScriptEntry because a RestoreScriptEntry has a restore path type and a delete path type, "
				+ "so you must specify what the path is.");
	}
}
