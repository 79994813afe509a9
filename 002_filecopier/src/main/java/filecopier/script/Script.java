package filecopier.script;

import custom.xml.DOMHelperException;
import filecopier.script.ScriptEntry.PathType;
import filecopier.script.ScriptEntry.SavedState;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * An ordered list of ScriptEntry objects that can be saved to a script file, either as a copy
 * script or a restore script.
 */
public interface Script
{
	/**
	 * The kinds of script.
	 */
	public enum ScriptType
	{
		Copy, Restore;
	}
	public void init() throws IOException, DOMHelperException;
	/**
	 * This method validates the Script File.
	 *
	 * @throws DOMHelperException
	 * @throws IOException
	 */
	public void validate() throws DOMHelperException, IOException;
	/**
	 * This method should add the given ScriptEntry to the script object
	 * and set its SavedState to "Added".
	 * <br>
	 * The return value tells the caller whether the script
	 * accepted or rejected the entry.
	 */
	public boolean addScriptEntry(final ScriptEntry scriptEntry);
	public int addScriptEntries(final ScriptEntry[] scriptEntries);
	/**
	 * Removes the given entry from the script.
	 * The return value tells whether a matching entry was found.
	 */
	public boolean removeScriptEntry(final ScriptEntry entry);
	/**
	 * Returns the count of items removed.
	 */
	public int removeScriptEntries(final ScriptEntry[] entries);
	public boolean moveScriptEntry(final ScriptEntry scriptEntry, final int idx);
	/**
	 * The difference between this method and addScriptEntry() is that
	 * this method allows the caller to define the index of the ScriptEntry
	 * that is to be added, whereas addScriptEntry() just adds the
	 * ScriptEntry in the next available slot at the bottom of the script.
	 */
	public boolean insertScriptEntry(final ScriptEntry scriptEntry, final int idx);
	public ScriptEntry getScriptEntry(final int idx);
	public ScriptEntry getScriptEntry(final PathType pathType, final String key);
	public int getScriptEntryIdx(final PathType pathType, final String key);
	/**
	 * If there are no entries in the list,
	 * then this method should return a blank List object.
	 */
	public List<ScriptEntry> getScriptEntries();
	/**
	 * RestoreScript throws UnsupportedOperationException here, since its entries have both path
	 * types.
	 */
	public List<ScriptEntry> getScriptEntries(final PathType pathType);
	/**
	 * Returns the script entries that are in the given SavedState.
	 * <br>
	 * Pass SavedState.Saved to retrieve the entries that have been saved
	 * to the script, or SavedState.Added to obtain only the entries
	 * that have been added since.
	 */
	public List<ScriptEntry> getScriptEntries(final SavedState savedState);
	/**
	 * This method returns only the name portion of the script instead of its
	 * parents, if any exist.
	 * Thus, if the script is located in "C:\blah\script.ps" then a call
	 * to this method should return "script.ps."
	 */
	public String getScriptName();
	public File getScriptFile();
	public void saveToDisk() throws DOMHelperException;
	public void saveToDisk(final File scriptFile) throws IOException, DOMHelperException;
	/**
	 * RestoreScript ignores tempScript, because it is never temporary.
	 */
	public void saveToDisk(final File scriptFile, final boolean tempScript) throws IOException, DOMHelperException;
	/**
	 * This method returns whether the script is temporary or not.
	 *
	 * @return
	 *        True if this script is temporary.
	 */
	public boolean isTemp();
	/**
	 * RestoreScript ignores this call, and isTemp always stays false there.
	 */
	public void setTemp(final boolean temp);
}
