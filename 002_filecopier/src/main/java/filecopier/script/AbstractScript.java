package filecopier.script;

import custom.xml.DOMHelper;
import custom.xml.DOMHelperException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Abstract abstract class holds the references and methods to be common 
 * across all versions of Filecopier scripts and backward compatibility of 
 * old filecopier scripts.
 */
public abstract class AbstractScript implements Script
 {
  //script file for this abstract class. Maybe null if this object is a 
  //container for the script.
  protected File scriptFile = null;
  
  //the path of the script location
  protected ScriptPath scriptPath = null;

  //xsd handle for this version of the script
  protected URL xsdURL = null;
  
  //DOMHelper to handle this version of the document
  protected DOMHelper domUtilities = null;
  
  //the curent list of ScriptEntry objects managed by this abstract class
  protected List<ScriptEntry> scriptEntries = null;

  /**
   * Constructor for creating a new Script.  This is a blank slate for a script 
   * not saved to disk.  
   * scriptFile is not set.
   * <pre>
   * scriptPath = the path of script
   * </pre>
   * @param xsdURL - the URL to use against the parser
   * @param scriptPath - the script path service.
   * @throws DOMHelperException - if there is an error creating DOMHelper.
   */
  public AbstractScript (URL xsdURL, ScriptPath scriptPath) throws DOMHelperException
   {
    this.xsdURL = xsdURL;
    this.scriptPath = scriptPath;
    // The helper is built from the schema alone. scriptFile stays null, so saveToDisk() without a
    // file argument throws until saveToDisk(File) has been called.
    domUtilities = new DOMHelper(xsdURL);
    scriptEntries = new LinkedList<ScriptEntry>();
   }

  /**
   * Constructor. This constructor takes a scriptFile.
   * <pre>
   * scriptPath = scriptPath
   * scriptFile = scriptFile
   * </pre>
   *
   * @param xsdURL - the URL to use against the parser
   * @param scriptPath - the script path service.
   * @param scriptFile - this script file.
   * @throws IllegalArgumentException - if scriptFile is null.
   * @throws IOException - if scriptFile does not exist.
   * @throws DOMHelperException - if there is an error creating DOMHelper.
   */
  public AbstractScript (URL xsdURL, ScriptPath scriptPath, File scriptFile) throws IOException, 
                                                                                    DOMHelperException
   {
    // This check must come before getFullScriptPath(), which reads filename.getPath().
    if (scriptFile == null)
     {
      throw new IllegalArgumentException("setScriptFile() was passed a null for the script's File " +
                                         "object.");
     }

    this.scriptPath = scriptPath;
    // scriptPath has to be assigned first, because resolving a bare file name looks it up there.
    // The existence check below then tests the resolved file.
    this.scriptFile = getFullScriptPath(scriptFile);
    
    if (!this.scriptFile.exists())
     {
      // The message shows the name as it was passed, not the resolved path.
      throw new FileNotFoundException("\"" + scriptFile.getPath() + "\" does not exist.");
     }

    this.xsdURL = xsdURL;
    
    // init() reads xsdURL and scriptFile, so it runs only after both are set.
    init();
   }

  /**
   * The init method initializes this script with the dom of the 
   * current document and a list of ScriptEntry objects.  If the document 
   * cannot be loaded, an attempt is made to convert it as an old script.
   * <p>
   * The callee should call init() after setting the scriptPath and scriptFile so 
   * this object can be initialized.
   * <pre>
   * domUtilities = DOMHelper with scriptFile
   *
   * initScriptEntries()
   * </pre>
   * @throws IOException - if there is an IOException reading the script.
   * @throws DOMHelperException - if the script is invalid and could not be converted.
   */
  @Override
  public void init() throws IOException, DOMHelperException
   {
    try
     {
      // If parsing or reading the entries fails, the script is treated as an older format.
      domUtilities = new DOMHelper(xsdURL, scriptFile);
      initScriptEntries();
     }
    catch (DOMHelperException e)
     {
      // When the conversion reports success, the parse error is swallowed. initScriptEntries() is
      // not called again here.
      if (!convertOldScript ())
       {
        throw e;
       }
     }
   }

  /**
   * Validates this script.
   * @throws DOMHelperException - if the validation failed.
   * @throws IOException - if there is an IOException parsing this script.
   */
  @Override
  public void validate () throws DOMHelperException, IOException
   {
    try
     {
      // Validation uses the same older-format fallback as init().
      domUtilities.validate(scriptFile);
     }
    catch (DOMHelperException e)
     {
      if (!convertOldScript ())
       {
        throw e;
       }
     }
   }

  /**
   * Returns the name of this Script object.  If the Script is not backed up by 
   * a file - the script name will be null.
   * @return the name of this Script object.
   */
  @Override
  public String getScriptName ()
   {
    // Returns null when the script has no backing file.
    return (scriptFile != null ? scriptFile.toString() : null);
   }

  /**
   * Returns the File object of this Script object.
   * @return scriptFile - the File object of this script
   */
  @Override
  public File getScriptFile ()
   {
    return scriptFile;
   }

  /**
   * Returns the ScriptEntry object associated with idx.  If there is no 
   * list of script entries then return null.
   * @param idx - indexer of the scriptEntries list.
   * @return the ScriptEntry object at idx.
   */
  @Override
  public ScriptEntry getScriptEntry (int idx)
   {
    ScriptEntry scriptEntry = null;
    if (scriptEntries != null)
     {
      // An idx out of range throws IndexOutOfBoundsException from the list. Null is returned only
      // when there is no list.
      scriptEntry = scriptEntries.get(idx);
     }
    return scriptEntry;
   }//getScriptEntry()

  /**
   * Returns the ScriptEntry from the script entries list associated with the 
   * pathStr.  If no ScriptEntry has a path equal to pathStr then return null.
   * @param pathType - the type of path
   * @param pathStr - the path of the ScriptEntry
   * @return the first ScriptEntry whose path of pathType and pathStr 
   * are equal
   */
  @Override
  public ScriptEntry getScriptEntry (ScriptEntry.PathType pathType, 
                                     String pathStr)
   {
    ScriptEntry scriptEntry = null;
    if (scriptEntries != null)
     {
      for (ScriptEntry se : scriptEntries)
       {
        File file = se.getPath(pathType);
        // Paths are matched as exact strings, so "a/b" and "a/./b" do not match. The first match
        // wins.
        if (file != null && file.toString().equals(pathStr))
         {
          scriptEntry = se;
          break;
         }
       }
     }
    return scriptEntry;
   }//getScriptEntry

  /**
   * Returns the index of the ScriptEntry from the script entries list associated 
   * with pathStr.  If no ScriptEntry has a path equal to pathStr then return -1.
   * @param pathType - the type of path
   * @param pathStr - the path of the ScriptEntry
   * @return the index of the first ScriptEntry whose path of pathType and pathStr 
   * are equal
   */
  @Override
  public int getScriptEntryIdx (ScriptEntry.PathType pathType,
                                String pathStr)
   {
    // Returns -1 both when there is no list and when no entry matches.
    int idx = -1;
    if (scriptEntries != null)
     {
      int i = 0;
      for (ScriptEntry se : scriptEntries)
       {
        File path = se.getPath(pathType);
        if (path != null && path.toString().equals(pathStr))
         {
          idx = i;
          break;
         }
        i++;
       }
     }
    return idx;
   }//getScriptEntryIdx()

  /**
   * Returns the full list of scriptEntries held by this AbstractScript
   * @return the full list of scriptEntries held by this AbstractScript
   */
  @Override
  public List<ScriptEntry> getScriptEntries ()
   {
    return scriptEntries;
   }

  /**
   * Moves scriptEntry to newIdx in the scriptEntries list.  A saved entry 
   * is marked as Moved.
   * @param scriptEntry - the ScriptEntry to move.
   * @param newIdx - the new index of scriptEntry.
   * @return true if scriptEntry was moved, false otherwise.
   */
  @Override
  public boolean moveScriptEntry (ScriptEntry scriptEntry, int newIdx)
   {
    boolean moved = false;
    if (scriptEntries != null)
     {
      for (int i=0; i<scriptEntries.size(); i++)
       {
        ScriptEntry se = scriptEntries.get(i);
        // Asking to move an entry to its current index returns false and leaves its state
        // unchanged.
        if (se.equals(scriptEntry) && i != newIdx)
         {
          // Only a Saved entry becomes Moved. An Added entry stays Added, so saveToDisk() inserts
          // it exactly once.
          if (se.getSavedState() == ScriptEntry.SavedState.Saved)
           {
            scriptEntry.setSavedState(ScriptEntry.SavedState.Moved);
           }
          // The new index applies to the list after the removal. Example: moving A to 2 in
          // [A,B,C,D] leaves [B,C,D], then gives [B,C,A,D]. newIdx must not be negative.
          scriptEntries.remove(se);
          //an index equal to the size appends to the end of the list
          scriptEntries.add(Math.min(newIdx, scriptEntries.size()), scriptEntry);
          moved = true;
          break;
         }
       }
     }
    return moved;
   }//moveScriptEntry()

  /**
   * Saves this script back to disk.  The pending change of each ScriptEntry 
   * (Added, Removed or Moved) is applied to the document, the document is 
   * written to scriptFile and the saved states are updated.
   * @throws DOMHelperException - is there is a xml exception saving this 
   * document to disk
   * @throws NullPointerException - scriptFile is null
   */
  @Override
  public void saveToDisk () throws DOMHelperException
   {
    //check to make sure this script is saved to disk.
    if (scriptFile == null)
     {
      throw new NullPointerException("AbstractScript.saveToDisk() failed because AbstractScript." +
                                     "scriptFile is null.");
     }

    // i counts every entry, including Removed ones whose elements may still be in the document.
    // Entries are applied in list order, so each insert at i follows the entries placed before it.
    int i=0;
    for (ScriptEntry se : scriptEntries)
     {
      ScriptEntry.SavedState savedState = se.getSavedState();
      if (savedState == ScriptEntry.SavedState.Added)
       {
        insertElement(se, i);
       }
      else if (savedState == ScriptEntry.SavedState.Removed)
       {
        removeElement(se);
       }
      else if (savedState == ScriptEntry.SavedState.Moved)
       {
        // A Moved entry's element is taken out and put back at its current list position.
        removeElement(se);
        insertElement(se, i);
       }
      i++;
     }
                        
    // The document is written before any state changes. If writing throws, every entry keeps its
    // pending state.
    domUtilities.saveToDisk(scriptFile);

    for (i=0; i<scriptEntries.size(); i++)
     {
      ScriptEntry se = scriptEntries.get(i);
      ScriptEntry.SavedState savedState = scriptEntries.get(i).getSavedState();
      if (savedState == ScriptEntry.SavedState.Added)
       {
        // After a successful write, Added entries count as Saved.
        se.setSavedState(ScriptEntry.SavedState.Saved);
       }
      else if (savedState == ScriptEntry.SavedState.Removed)
       {
        // Removed entries are dropped from the list only after their removal has been written.
        scriptEntries.remove(se);
        // Steps back so the entry that shifted into slot i is not skipped.
        i--;
       }
     }
   }//saveToDisk()

  /**
   * Saves this script to disk as a non-temp script.
   * @param newScriptFile - the new script to save to disk.
   * <pre>
   * If scriptFile != newScriptFile or scriptFile == null
   *  scriptFile = newScriptFile
   *  create a new document
   *
   *  for ScriptEntry in scriptEntries
   *   if SavedState == Saved
   *    SavedState = Added
   *   if SavedState == Removed
   *    remove ScriptEntry
   *
   * saveToDisk()
   * </pre>
   * @throws IOException - if there is a problem saving this script to disk.
   * @throws DOMHelperException - if there is an xml error saving this 
   * document to disk
   */
  @Override
  public void saveToDisk (File newScriptFile) throws IOException,
                                                     DOMHelperException
   {
    saveToDisk(newScriptFile, false);
   }//saveToDisk()

  /**
   * Saves this script to disk.
   * <pre>
   * If scriptFile != newScriptFile or scriptFile == null
   *  scriptFile = newScriptFile
   *  create a new document
   *
   *  for ScriptEntry in scriptEntries
   *   if SavedState == Saved
   *    SavedState = Added
   *   if SavedState == Removed
   *    remove ScriptEntry
   *
   * saveToDisk()
   * </pre>
   * @param newScriptFile - the new script to save to disk.
   * @param tempScript - set the isTemp property to true
   * @throws IOException - if there is a problem saving this script to disk.
   * @throws DOMHelperException - if there is an xml error saving this 
   * document to disk
   */
  @Override
  public void saveToDisk (File newScriptFile,
                          boolean tempScript) throws IOException,
                                                     DOMHelperException
   {
    // The name is resolved before the comparison, so a bare name that resolves to the current file
    // counts as the same file.
    newScriptFile = getFullScriptPath(newScriptFile);

    //check to see if we are saving to the same file
    if (scriptFile == null ||
        !scriptFile.getPath().equals(newScriptFile.getPath()))
     {
      scriptFile = newScriptFile;
      if (scriptFile.exists())
       {
        scriptFile.delete();
       }
      // The new document has no elements. Saved entries are re-marked Added so they get written,
      // and Removed entries are dropped because there is nothing to remove.
      createDocument(tempScript);
     
      //Saved entries must be added to the new document; Removed entries are dropped.
      for (int i=0; i<scriptEntries.size(); i++)
       {
        ScriptEntry se = scriptEntries.get(i);
        ScriptEntry.SavedState savedState = scriptEntries.get(i).getSavedState();
        if (savedState == ScriptEntry.SavedState.Saved)
         {
          se.setSavedState(ScriptEntry.SavedState.Added);
         }
        else if (savedState == ScriptEntry.SavedState.Removed)
         {
          //remove the ScriptEntry that was marked for removal.
          scriptEntries.remove(se);
          // Steps back so the entry that shifted into slot i is not skipped.
          i--;
         }
       }
     }

    //write the pending changes to scriptFile.
    saveToDisk();
   }//saveToDisk()

  /**
   * Add multiple ScriptEntry to this Script.  See 
   * method addScriptEntry(ScriptEntry)
   *
   * @param scriptEntries - the script entries to add to this Script.
   * @return number of ScriptEntries that were added to this script.
   * @throws IllegalArgumentException - if scriptEntries are null.
   */
  @Override
  public int addScriptEntries (ScriptEntry [] scriptEntries)
   {
    int addedCt = 0;
    if (scriptEntries == null)
     {
      throw new IllegalArgumentException("addScriptEntries() was passed a null for the " +
                                         "ScriptEntry array.");
     }
    for (int i=0; i<scriptEntries.length; i++)
     {
      // Only entries that addScriptEntry() accepts are counted.
      if (addScriptEntry(scriptEntries[i]))
       {
        addedCt++;
       }
     }
    return addedCt;
   }//addScriptEntries()

  /**
   * Remove multiple ScriptEntry from this Script.  See 
   * method removeScriptEntry(ScriptEntry)
   *
   * @param scriptEntries - the script entries to remove from this Script.
   * @return number of ScriptEntries that were removed from this script.
   * @throws IllegalArgumentException - if scriptEntries are null.
   */
  @Override
  public int removeScriptEntries (ScriptEntry [] scriptEntries)
   {
    int removedCt = 0;
    if (scriptEntries == null)
     {
      throw new IllegalArgumentException("addScriptEntries() was passed a null for the " +
                                         "ScriptEntry array.");
     }
    for (int i=0; i<scriptEntries.length; i++)
     {
      // Only entries that removeScriptEntry() removes are counted.
      if (removeScriptEntry(scriptEntries[i]))
       {
        removedCt++;
       }
     }
    return removedCt;
   }//removeScriptEntries()

  /**
   * The method will return the full path of the filename.  If filename is not full then 
   * the method will match the filename to a full path in the scriptPath of this script.
   * 
   * @return the full script file object.
   * @param filename - the script filename.
   */
  protected File getFullScriptPath (File filename)
   {
    //check to see if the filename is the full file path.
    if (!filename.getPath().contains(System.getProperty("file.separator")))
     {
      // Only a name containing no file separator reaches here. "scripts/a.xml" is used as given.
      String fullScriptPath = scriptPath.getFilePath(filename.getPath());
      if (fullScriptPath != null)
       {
        filename = new File(fullScriptPath);
       }
     }
    // If scriptPath finds no match, the bare name is returned unchanged.
    return filename;
   }//getFullScriptPath()

  /**
   * The method getScriptEntries returns a list of ScriptEntry with a pathType equal to the 
   * parameter passed in.
   * @param pathType - the pathType to find in the ScriptEntry list.
   * @return a list of ScriptEntry with pathType .
   */
  @Override
  abstract public List<ScriptEntry> getScriptEntries (ScriptEntry.PathType pathType);

  /**
   * The method getScriptEntries returns a list of ScriptEntry with a savedState equal
   * the parameter passed in.
   * @param savedState - the savedState to find in the ScriptEntry list.
   * @return a list of ScriptEntry with savedState.
   */
  @Override
  abstract public List<ScriptEntry> getScriptEntries (ScriptEntry.SavedState savedState);

  /**
   * The method isTemp will return true if this script is a temp script.
   * @return true if this script is a temp script.
   */
  @Override
  abstract public boolean isTemp ();

  /**
   * The method setTemp will set the isTemp property of this script to tempState.
   * @param tempState - true to mark this script as temp, false otherwise.
   */
  @Override
  abstract public void setTemp (boolean tempState);

  /**
   * The method addScriptEntry adds scriptEntry to this abstract script.  
   * <pre>
   * add scriptEntry to scriptEntries list.
   * </pre>
   *
   * @param scriptEntry - the ScriptEntry to add to this script.
   * @return true if the scriptEntry was added, false if it was not.
   */
  @Override
  abstract public boolean addScriptEntry (ScriptEntry scriptEntry);

  /**
   * The method removeScriptEntry removes the first instance of scriptEntries that matches equals.
   * <pre>
   * remove scriptEntry from scriptEntries list.
   * </pre>
   *
   * @param scriptEntry - the ScriptEntry to remove from this script.
   * @return true if the scriptEntry was removed, false if it was not.
   */
  @Override
  abstract public boolean removeScriptEntry (ScriptEntry scriptEntry);

  /**
   * The method insertScriptEntry inserts scriptEntry into the script at idx.
   *
   * @param scriptEntry - the ScriptEntry to add to this script.
   * @param idx - the index to insert scriptEntry at.
   * @return true if the scriptEntry was inserted, false if it was not.
   */
  @Override
  abstract public boolean insertScriptEntry (ScriptEntry scriptEntry,
                                             int idx);

  /**
   * The method createDocument creates a new document for this script.
   *
   * @param tempScript - whether the new script is a temp script.
   * @throws IOException - if there is a problem creating the document.
   * @return the new document.
   */
  abstract protected Document createDocument (boolean tempScript) throws IOException;

  /**
   * The method createDocument creates a new document for this script.
   *
   * @throws IOException - if there is a problem creating the document.
   * @return the new document.
   */
  abstract protected Document createDocument () throws IOException;

  /**
   * The method createElement creates DOM representation of scriptEntry for 
   * insertion into the script document.
   * @param scriptEntry - the element to create a DOM element for.
   * @return the document node corresponding to scriptEntry
   */
  abstract protected Element createElement (ScriptEntry scriptEntry);

  /**
   * The method insertElement inserts the Element of scriptEntry into the script 
   * document at idx.
   * 
   * @return the DOM element corresponding to the ScriptEntry.
   */
  abstract protected Element insertElement (ScriptEntry scriptEntry, int idx);

  /**
   * The method removeElement removes the Element of scriptEntry from the script document.
   * 
   * @return true if removeElement() succeeds false otherwise.
   */
  abstract protected boolean removeElement (ScriptEntry scriptEntry);

  /**
   * The method convertOldScript will convert older scripts to the current script model.
   * @throws DOMHelperException - if there is an xml error converting the script.
   * @throws IOException - if there is a problem reading or writing the script.
   * @return true if the script was converted false otherwise.
   */
  abstract protected boolean convertOldScript () throws DOMHelperException, 
                                                        IOException;

  /**
   * The method initScriptEntries parses the xml document into scriptEntries.
   * @return the list of initialized scriptEntries
   */
  abstract protected List<ScriptEntry> initScriptEntries ();

    
}//end class AbstractScript
