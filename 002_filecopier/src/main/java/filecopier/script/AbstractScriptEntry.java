package filecopier.script;

import java.io.File;

/**
 * The AbstractScriptEntry represents a ScriptEntry where a file 
 * located at a path and the type of that path are stored.
 */
public abstract class AbstractScriptEntry implements ScriptEntry
 {
  //the save state of this class
  protected SavedState savedState = null;

  /**
   * Get the saved state of this script entry.
   * @return - the save state of this script entry.
   */
  @Override
  public SavedState getSavedState ()
   {
    // Null means the state was never set, because setSavedState() rejects null.
    return savedState;
   }

  /**
   * Set the saved state of this script entry.
   * @param savedState - the savedState to save for this script.
   * @throw IllegalArgumentException - if savedState is null
   */
  @Override
  public void setSavedState (SavedState savedState)
   {
    // Rejecting null keeps the state comparisons in AbstractScript working against a real state
    // once one has been set.
    if (savedState == null)
     {
      throw new IllegalArgumentException("setSavedState() received a null for the SavedState as " +
                                         "its parameter.");
     }
    this.savedState = savedState;
   }

  /**
   * Return the source path of the script.
   * @return the source path of the script.
   */
  @Override
  abstract public File getPath ();

  /**
   * The method getPath returns the full path of the type specified by pathType.
   * @param pathType - the pathType of the path to get.
   * @return the path of the type of pathType.
   */
  @Override
  abstract public File getPath (PathType pathType);

  /**
   * Return the path type of the script.
   * @return the path type of the script.
   */
  @Override
  abstract public PathType getPathType ();

  /**
   * Returns the path type that file would be stored as for this script entry.
   *
   * @param path - the file to determine the path type for.
   * @return the path type that the file path should be stored in.
   */
  @Override
  abstract public PathType getPathType (File path);

  /**
   * Set the source path of the script.
   * @param path - the source path of the script.
   */
  @Override
  abstract public void setPath (File path);

  /**
   * The method setPath sets the full path of the type specified by pathType.
   * @param pathType - the pathType of the path to set.
   * @param path - the path to set.
   */
  @Override
  abstract public void setPath (PathType pathType,
                                File path);

  /**
   * Set the path type of the script.  The path type indicates how the script 
   * path string is being represented on disk.
   * @param pathType - the path type of how the path string is represented.
   */
  @Override
  abstract public void setPathType (PathType pathType);

}//end class AbstractScriptEntry
