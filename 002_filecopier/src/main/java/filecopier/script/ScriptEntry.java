/*
 * Declares a script entry: file paths tagged by PathType, and a SavedState telling whether it was
 * added, removed or moved, or is saved.
 */
package filecopier.script;

import java.io.File;

public interface ScriptEntry
{
	public enum PathType
	{
		Restore, Delete, Normal, Script;
	}

	public enum SavedState
	{
		Added, Removed, Moved, Saved;
	}

	public File getPath();

	public File getPath(PathType pathType);

	public PathType getPathType();

	public PathType getPathType(File path);

	public SavedState getSavedState();

	public void setSavedState(SavedState savedState);

	public void setPath(File path);

	public void setPath(PathType pathType, File path);

	public void setPathType(PathType pathType);
}
