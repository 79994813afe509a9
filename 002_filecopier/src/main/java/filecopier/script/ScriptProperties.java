package filecopier.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * A script is a properties file. From scripts list file.N, To scripts list path.N, and Restore
 * scripts list fileN.restore with fileN.delete plus an entryCount; any type may list nested
 * scripts as script.N. Numbering starts at 1 and must be contiguous, and the counts below are
 * cached from it.
 */
public class ScriptProperties implements ScriptPropertiesInterface {
	/* Fields of the class */
	private Properties scriptProperties = null;             // Handle to scripts Properties
	private File scriptFile = null;                         // Handle to File object of the script
	private ScriptType scriptType = null;                   // Script type
	/**
	 * For Restore scripts this counts pairs and is kept equal to entryCount.
	 */
	private int fileCt = 0;                                 // Number of files in the script
	private int scriptCt = 0;                               // Number of scripts in the script
	/**
	 * When true, a script file created by this object gets a TempScript=true entry.
	 */
	private boolean tempScript = false;
	/**
	 * Until this is true, the first add creates the file and starts from an empty property set.
	 */
	private boolean created = false;
	
	/**
	 * Construct a new Script object referencing the given script file.
	 *
	 * @param scriptType  Script Type
	 * @param scriptFile  Script file
	 *
	 * @throws ScriptPropertiesException
	 */
	public ScriptProperties(ScriptType scriptType, File scriptFile) throws ScriptPropertiesException {
		// The file is validated and loaded at once; an existing file without the expected entries
		// throws here, while a missing one is accepted.
		this.setScriptFile(scriptType, scriptFile);
	}
	
	/**
	 * Construct a new Script object referencing the given script file.
	 *
	 * @param scriptType Script Type
	 * @param scriptFile Script file
	 * @param tempScript if true, the script is marked as a temporary script when it is created
	 *
	 * @throws ScriptPropertiesException
	 */
	public ScriptProperties(ScriptType scriptType, File scriptFile, boolean tempScript) throws ScriptPropertiesException {
		this.setScriptFile(scriptType, scriptFile);
		// Set after loading, so the TempScript marker is written only when this object creates the
		// file on a later add.
		this.tempScript = tempScript;
	}
	
	/**
	 * Creates a new Script file.
	 * 
	 * @return true if the script file was created, false otherwise.
	 * @throws ScriptPropertiesException
	 */
	private boolean create() throws ScriptPropertiesException {
		if (scriptFile != null) {
			try {
				// createNewFile returns false when the file already exists, leaving created false.
				this.created = scriptFile.createNewFile( );
				
			} catch (IOException e) {
				throw new ScriptPropertiesException("An attempt to create \"" + scriptFile + "\" failed because " +
					"of an IOException.", e, scriptType, scriptFile);
			}
		}
		return created;
	}
	
	/**
	 * Checks whether the script file exists and holds the sections expected for its script type.
	 * @return true if the script file exists and is valid, false if it does not exist.
	 */
	@Override
	public boolean isValid( ) throws ScriptPropertiesException {
		boolean valid = false;
		try {
			// A missing file is not an error: it yields false, and the file is created on the
			// first add.
			if (scriptFile.exists( )) {
				// An existing file counts as created, so the first add appends to the loaded
				// entries instead of starting an empty set.
				this.created = true;
				
				// Properties values exist to make sure it is a valid file
				valid = doSectionsExist( );
				if (valid == false) {
					throw new ScriptPropertiesException(this.scriptFile + " is not a valid " +
						this.scriptType.toString( ) + " Script file.", this.scriptType, this.scriptFile);
				}
			}
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("Script file is not valid because scriptFile object is null.", this.scriptType, this.scriptFile);
		}
		
		return valid;
	}
	
	@Override
	public ScriptType getScriptType( ) { return this.scriptType; }
	
	@Override
	public String getScriptName( ) {
		return this.scriptFile != null ? this.scriptFile.toString( ) : null;
	}
	
	@Override
	public File getScriptFile( ) { return this.scriptFile; }
	
	@Override
	public void setScriptFile(ScriptType scriptType, File scriptFile) throws ScriptPropertiesException {
		this.scriptType = scriptType;
		this.scriptFile = scriptFile;
		// Old entries are cleared so a new file that does not exist starts without them.
		if (this.scriptProperties != null) this.scriptProperties.clear( );
		if (this.isValid( )) {
			this.scriptCt = getScriptCt( );
			// Restore scripts take their pair count from the stored entryCount rather than by
			// counting keys, so that property must be present and hold a decimal integer; parseInt
			// throws NumberFormatException otherwise.
			this.fileCt = (this.scriptType == ScriptType.Restore) ? Integer.parseInt(this.scriptProperties.getProperty("entryCount")) : getFileCt( );
		}
	}
	
	/**
	 * Gets a set of Script objects (optional), referenced by the script. Scripts should be processed before 
	 * this Script.
	 * @return A List of inner Scripts. If null is returned, no inner Scripts exist.
	 * @throws ScriptPropertiesException
	 */
	private List<ScriptProperties> getInnerScripts( ) throws ScriptPropertiesException {
		List<ScriptProperties> innerScripts = null;
		innerScripts = new ArrayList<ScriptProperties>( );
		
		String innerScriptNm = null;
		int i = 1;
		innerScriptNm = scriptProperties.getProperty("script." + i);
		
		for (; innerScriptNm != null; i++, innerScriptNm = scriptProperties.getProperty("script." + i)) {
			ScriptProperties innerScript = new ScriptProperties(this.scriptType, new File(innerScriptNm));
			innerScripts.add(innerScript);
		}
		
		// Callers get null rather than an empty list when no script.N entry exists. Each listed
		// script is loaded and validated as it is constructed, with this script's type.
		if (innerScripts.isEmpty( )) innerScripts = null;
		
		return innerScripts;
	}
	
	/**
	 * Returns a List of File objects for files referenced by the script.
	 * @return List of File objects that came from the scripts Properties object.
	 * @throws ScriptPropertiesException
	 */
	@Override
	public List<File> getFiles( ) throws ScriptPropertiesException {
		if (this.scriptType != ScriptType.From && this.scriptType != ScriptType.To) {
			throw new ScriptPropertiesException("Invalid ScriptType passed to Script.getFiles()", this.scriptType, this.scriptFile);
		}
		
		List<File> files = null;
		File f = null;
		
		// The cached counts decide; a script with neither files nor nested scripts returns null
		// without reading entries.
		if (fileCt > 0 || scriptCt > 0) {
			String key = (this.scriptType == ScriptType.From) ? "file." : "path.";
			files = new ArrayList<File>( );
			List<ScriptProperties> innerScripts = this.getInnerScripts( );
			
			// Get files identified in inner scripts first
			if (innerScripts != null) {
				for (ScriptProperties s : innerScripts) {
					List<File> innerFiles = s.getFiles( );
					if (innerFiles != null) files.addAll(innerFiles);
				}
			}
			
			String fileNm = null;
			int i = 1;			
			fileNm = scriptProperties.getProperty(key + i);
			
			for (; fileNm != null; i++, fileNm = scriptProperties.getProperty(key + i) ) {
				f = new File(fileNm);
				files.add(f);
			}	
			// Callers get null rather than an empty list.
			if (files.isEmpty( )) files = null;
		}
		
		return files;
	}
	
	/**
	 * Loads the Properties from a script.
	 * 
	 * @return The Properties of the script
	 * @throws ScriptPropertiesException
	 */
	private Properties loadProperties( ) throws ScriptPropertiesException {
		if (scriptFile == null) throw new ScriptPropertiesException("Script object is not initialized. Call Script.setScriptFile() to initialize.", this.scriptType, this.scriptFile);
		
		Properties properties = null;
		try {
			FileInputStream fis = new FileInputStream(this.scriptFile);
			properties = new Properties( );
			try {
				properties.load(fis);
			} finally {
				fis.close( );
			}
			
		} catch (IOException e) {
			throw new ScriptPropertiesException("Attempt to load Properties object" +  
				" failed because of an IOException", e, scriptType, scriptFile);
		}
		
		return properties;
	}
	
	/**
	 * Method to parse a Restore Script and return a Map of key values pairs.
	 * Key = Restore File
	 * Values = Delete File
	 * 
	 * @return Map with key / value pairs.
	 */
	@Override
	public Map<File, File> getFilePairs( ) throws ScriptPropertiesException {
		if (this.scriptType != ScriptType.Restore) {
			throw new ScriptPropertiesException("Invalid ScriptType passed to Script.getFilePairs()", this.scriptType, this.scriptFile);
		}
		
		Map<File, File> filePairs = null;
		
		if (fileCt > 0 || scriptCt > 0) {
			// TreeMap orders pairs by the restore file's path. This script's own pairs are put
			// after nested ones, so a repeated restore file keeps the later delete file.
			filePairs = new TreeMap<File, File>( );
			List<ScriptProperties> innerScripts = this.getInnerScripts( );
			
			// Load all file pairs present in inner scripts first
			if (innerScripts != null) {
				for (ScriptProperties s : innerScripts) {
					Map<File, File> innerFilePairs = s.getFilePairs( );
					if (innerFilePairs != null) filePairs.putAll(innerFilePairs);
				}
			}
			
			String fileNm1 = scriptProperties.getProperty("file1.restore");
			String fileNm2 = scriptProperties.getProperty("file1.delete");
			int i = 1;
			
			// Reading stops at the first index missing either half.
			for (; (fileNm1 != null && fileNm2 != null); i++, fileNm1 = scriptProperties.getProperty("file" + i + ".restore"),
				fileNm2 = scriptProperties.getProperty("file" + i + ".delete")) 
			{	
				filePairs.put(new File(fileNm1), new File(fileNm2));
			}
			if (filePairs.isEmpty( )) filePairs = null;
		}
		
		return filePairs;
	}
	
	/**
	 * Utility method to get the number of file entries in the property object.
	 * 
	 * @return the number of file entries in properties file.
	 */
	private int getFileCt( ) throws ScriptPropertiesException {
		int fileCt = 0;
		String keys[] = null;
		
		if (this.scriptType == ScriptType.From) {
			int i = 1;
			// Counting stops at the first missing index, so entries after a gap are not counted.
			// Example: file.1, file.2 and file.4 give 2.
			while (scriptProperties.getProperty("file." + i) != null) {
				i++;
				fileCt++;
			}
			
		} else if (this.scriptType == ScriptType.To) {
			int i = 1;
			while (scriptProperties.getProperty("path." + i) != null) {
				i++;
				fileCt++;
			}
			
		} else if (this.scriptType == ScriptType.Restore) {
			int restoreCt = 0;
			int deleteCt = 0;

			int i = 1;
			while (scriptProperties.getProperty("file" + i + ".restore") != null) {
				i++;
				restoreCt++;
			}
		
			int j = 1;
			while (scriptProperties.getProperty("file" + j + ".delete") != null) {
				j++;
				deleteCt++;
			}
			
			// The restore and delete runs must be the same length.
			if (restoreCt != deleteCt) {
				throw new ScriptPropertiesException(this.scriptFile + " is not a valid " +
					this.scriptType.toString( ) + " Script file.", this.scriptType, this.scriptFile);
			}
			fileCt = restoreCt;
		}
		
		return fileCt;
	}

	private int getScriptCt( ) {
		int scriptCt = 0;
		int i = 1;
		
		while (scriptProperties.getProperty("script." + i) != null) {
			i++;
			scriptCt++;
		}

		return scriptCt;
	}
	
	/**
	 * Gets the entry count of the file. Assumes that the script file is valid.
	 * 
	 * @return Number of files in the script file
	 */
	private int getEntryCt( ) {
		return Integer.parseInt(this.scriptProperties.getProperty("entryCount"));
	}
	
	/**
	 * Adds a new entry to properties Script Object, but does not
	 * save the Scripts file.
	 */
	private void addNoSave(String keyPrefix, String keySuffix, String value, int ct) throws ScriptPropertiesException {
		if (!this.created) {
			this.create( );
			// The first add on a new script creates the empty file and starts a fresh set;
			// TempScript is stored before any entry.
			this.scriptProperties = new Properties( );
			if (this.tempScript) this.scriptProperties.setProperty("TempScript", "true");
		}
		
		// The key uses ct + 1 because ct is the current count and numbering starts at 1. Example:
		// ct 3 with prefix "file." writes "file.4". Only the local copy of ct changes.
		this.scriptProperties.setProperty(keyPrefix + ++ct + keySuffix, value); 
	}
	
	/**
	 * Adds a new entry to properties Script Object, and increments the entry count.  Saves
	 * the file.
	 * 
	 * @param keyPrefix corresponding to the script type
	 * @param keySuffix, suffix used to distinguish between delete and restore key entries
	 * @param value that will get stored as the key value
	 * @param ct current File Count
	 * @param addEntryCt, if true the method will update the entry count in the Scripts Properties object when it saves the Scripts file
	 * @throws ScriptPropertiesException 
	 */
	private void add(String keyPrefix, String keySuffix, String value, int ct, boolean addEntryCt) throws ScriptPropertiesException {
		try {
			this.addNoSave(keyPrefix, keySuffix, value, ct);
			
			// entryCount becomes ct + 1, matching the index just written.
			if (addEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(ct + 1));
			this.save( );
			
		} catch (IOException e) {
			// Set property back to the way it was if it cannot be written
			this.scriptProperties.remove(keyPrefix + (ct + 1) + keySuffix);
			if (addEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(ct));
			throw new ScriptPropertiesException("The script file " + scriptFile +
				" could not be saved because of an IO error.", e, this.scriptType, this.scriptFile);
			
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("An attempt to add a file to \"" + this.scriptFile + "\" failed because a null object was " +
				" encountered.", e, this.scriptType, this.scriptFile);
		}
	}
	
	/**
	 * Adds a new entry to properties Script Object, and increments the entry count.  Saves
	 * the file.
	 * 
	 * @param keyPrefix corresponding to the script type
	 * @param keySuffix Suffix key that is used to distinguish between restore and delete files.
	 * @param values (File Names) that will get stored as the key value
	 * @param ct, current File Count
	 * @param addEntryCt, if true the method will update the entry count in the Scripts Properties object when it saves the Scripts file
	 * @return An integer count of the number of files added to the script
	 * @throws ScriptPropertiesException 
	 */
	private int addMultiples(String keyPrefix, String keySuffix, String[] values, int ct, boolean addEntryCt) throws ScriptPropertiesException {
		int addedCt = 0;
		int startCt = ct;
		
		try {
			for (String v : values) {
				// ct is post-incremented, so the first value gets index startCt + 1 and ct ends at
				// startCt plus the number of values. Example: startCt 2 with three values writes
				// indexes 3, 4 and 5.
				this.addNoSave(keyPrefix, keySuffix, v, ct++);
				addedCt++;
			}

			// If no files were added then do not attempt to save the file.
			if (addedCt > 0) {
				// entryCount is set to the final ct, the highest index written.
				if (addEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(ct));
				
				try {
					this.save( );
					
				} catch (IOException e) {
					// Rollback starts at the first index this call wrote and removes exactly the
					// entries it added.
					ct = startCt + 1;
					// Set property back to the way it was if it cannot be written
					while (addedCt > 0) {
						this.scriptProperties.remove(keyPrefix + ct++ + keySuffix);
						addedCt--;
					}
					addedCt = 0;
					if (addEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(startCt));
					throw new ScriptPropertiesException("Attempt to load save \"" + scriptFile + "\" failed " +
						"because of an IOException", e, this.scriptType, this.scriptFile);
				}
			}
			
		} catch (NullPointerException e) {
			// A null value stops the loop before the save, so this call writes nothing to disk.
			throw new ScriptPropertiesException("An attempt to add files to \"" + scriptFile + "\" failed because a null object was passed to " +
				"addFiles().", e, this.scriptType, this.scriptFile);
		}
		
		return addedCt;
	}
	
	/**
	 * Adds a new entry to properties Script Object for a destination or source script, and saves
	 * the script.
	 * @param file to add to the scripts Properties object
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public void addFile(File file) throws ScriptPropertiesException {
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.From && this.scriptType != ScriptType.To) {
			throw new ScriptPropertiesException("Script.addFile() can only be called for script types of \"From\" or \"To\". Script.addFile()" +
					" was called on a script of type: \"" + this.scriptType.toString( ) + "\"", this.scriptType, this.scriptFile);
		}
		
		String keyPrefix = this.scriptType == ScriptType.From ? "file." : "path.";
		this.add(keyPrefix, "", file.toString( ), fileCt, false);
		// fileCt is raised only after add returns, so a failed save leaves it unchanged.
		this.fileCt++;
	}
	
	/**
	 * Adds a new entries to properties Script Object for a destination or source script, and saves
	 * the script.
	 * @param File [] objects to add to the scripts properties object
	 * @return int count of the number of files successfully added to the script object.
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public int addFiles(File [] files) throws ScriptPropertiesException {
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.From && this.scriptType != ScriptType.To) {
			throw new ScriptPropertiesException("Script.addFile() can only be called for script types of \"From\" or \"To\". Script.addFile()" +
					" was called on a script of type: \"" + this.scriptType.toString( ) + "\"", this.scriptType, this.scriptFile);
		}
		
		String keyPrefix = this.scriptType == ScriptType.From ? "file." : "path.";
		String [] values = new String[files.length];
		
		int i = 0;
		for (File file : files) {
			values[i++] = file.toString( );
		}
		
		int addedCt = this.addMultiples(keyPrefix, "", values, fileCt, false);
		this.fileCt += addedCt;

		return addedCt;
	}

		/**
	 * Adds a new entry to a properties Script Object, and saves
	 * the script.
	 * 
	 * @param script with a valid ScriptType to add to current script
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public void addScript(ScriptProperties script) throws ScriptPropertiesException {
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.From && this.scriptType != ScriptType.To) {
			throw new ScriptPropertiesException("Script.addScript() can only be called for script types of \"From\" or \"To\". Script.addFile()" +
					" was called on a script of type: \"" + this.scriptType.toString( ) + "\"", this.scriptType, this.scriptFile);
		}
		
		this.add("script.", "", script.getScriptName( ), this.scriptCt, false);
		this.scriptCt++;
	}
	
	/**
	 * Adds a new entry to a properties Script Object, and saves
	 * the script.
	 * 
	 * @param scripts with a valid ScriptType to add to current script
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public int addScripts(ScriptProperties [] scripts) throws ScriptPropertiesException {
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.From && this.scriptType != ScriptType.To) {
			throw new ScriptPropertiesException("Script.addScripts() can only be called for script types of \"From\" or \"To\". Script.addFile()" +
					" was called on a script of type: \"" + this.scriptType.toString( ) + "\"", this.scriptType, this.scriptFile);
		}
		
		String [] values = new String[scripts.length];
		
		// All scripts must exist and have the same script type
		int i = 0;
		for (ScriptProperties script : scripts) {
			// isValid returns false only for a missing file; an existing file with the wrong
			// entries throws from isValid itself.
			if (!script.isValid( )) {
				throw new ScriptPropertiesException("Script cannot be added to script file \"" + this.scriptFile + " because " + script.getScriptName( ) +
					" does not exist", this.scriptType, this.scriptFile);
			}
			
			if (!script.getScriptType( ).equals(this.scriptType)) {
				throw new ScriptPropertiesException("Script cannot be added to script file \"" + scriptFile + " because " +
					" it does not have the same script type as the script to which it is attempting to be added.", this.scriptType, this.scriptFile);
			}
			
			// The stored entry is the script file's path string; getInnerScripts rebuilds a File
			// from it.
			values[i++] = script.getScriptName( );
		}
		
		int addedCt = this.addMultiples("script.", "", values, scriptCt, false);
		this.scriptCt += addedCt;

		return addedCt;
	}
	
	/**
	 * Adds a new file-pair entry to properties Script Object, and saves file. Works only for validated scripts that have a 
	 * Restore type.
	 * 
	 * @param key, target file
	 * @param value, file where target will get moved into
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public void addFilePair(File key, File value) throws ScriptPropertiesException {				
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.Restore) {
			throw new ScriptPropertiesException("Invalid ScriptType passed to Script.addFilePair(): " + 
				this.scriptType.toString( ), this.scriptType, this.scriptFile);
		}
		
		// Both calls pass the same, not yet incremented fileCt, so the restore and delete entries
		// share one index. Only the second call writes entryCount, and each call saves the file.
		this.add("file", ".restore", key.toString( ), fileCt, false);
		this.add("file", ".delete", value.toString( ), this.fileCt, true);
		
		this.fileCt++;
	}
	
	/**
	 * Adds a new file-pair entries to properties Script Object, and saves file. Works only for validated scripts that have a 
	 * Restore type.
	 * 
	 * @param Map of key/value pairs target file
	 * @return count of the number of files added to the current script.
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public int addFilePairs(Map<File, File> filePairs) throws ScriptPropertiesException {
		// Validate that this is a correct script type
		if (this.scriptType != ScriptType.Restore) {
			throw new ScriptPropertiesException("Invalid ScriptType passed to Script.addFilePair(): " + 
				this.scriptType.toString( ), this.scriptType, this.scriptFile);
		}
		
		int addedCt = 0;
		int fileCt = this.fileCt;
		int size = filePairs.size( );
		String [] restoreFileNames = new String[size];
		String [] deleteFileNames = new String[size];
		int i = 0;
		
		try {
			Set<Map.Entry<File, File>> s = filePairs.entrySet( );
			for (Map.Entry<File, File> me : s) {
				restoreFileNames[i] = me.getKey( ).toString( );
				deleteFileNames[i++] = me.getValue( ).toString( );
			}
			
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("An attempt to add file pairs to \"" + this.scriptFile + "\" failed because a null object was " +
				"encountered.", e, this.scriptType, this.scriptFile);
		}
		
		// Both passes start from the same count, so the i-th restore and delete names, taken in
		// the map's iteration order, share one index. entryCount is written only on the delete
		// pass.
		addedCt = this.addMultiples("file", ".restore", restoreFileNames, fileCt, false);
		addedCt = this.addMultiples("file", ".delete", deleteFileNames, fileCt, true);
		this.fileCt += addedCt;
		
		return addedCt;
	}
	
	/**
	 * Removes an entry from properties Script object and adjusts the keys, but does NOT save the file.
	 * 
	 * @param keyPrefix corresponding to the script type
	 * @param keySuffix to distinguish between delete and restore files
	 * @param pos, position of the key to remove
	 * @throws ScriptPropertiesException 
	 */
	private void removeNoSave(String keyPrefix, String keySuffix, int pos) throws ScriptPropertiesException {
		// A missing key means the value is not at that position. Later entries are shifted down
		// only when pos is below fileCt; removing the last index leaves no gap.
		if (this.scriptProperties.remove(keyPrefix + pos + keySuffix) == null) {
			throw new ScriptPropertiesException("Failed to remove file because file is not in the list.", this.scriptType, this.scriptFile);
		}
		
		// Adjust entrys if the position is not at the end.
		if (pos < fileCt) adjustKeys(keyPrefix, keySuffix);
	}
	
	/**
	 * Removes an entry from properties Script object, and saves file.
	 * 
	 * @param fallback, Properties restored if the remove operation fails
	 * @param keyPrefix corresponding to the script type
	 * @param keySuffix to distinguish between delete and restore files
	 * @param pos, position of the key to remove
	 * @param ct, current File Count
	 * @param subtractEntryCt, if true the method will subtract from entry count in the Scripts Properties object when it saves the Scripts file
	 * @throws ScriptPropertiesException, if the remove operation has failed.
	 */
	private void remove(Properties fallback, String keyPrefix, String keySuffix, int pos, int ct, boolean subtractEntryCt) throws ScriptPropertiesException {
		try {
			this.removeNoSave(keyPrefix, keySuffix, pos);
			// entryCount becomes ct - 1 only when requested, so a pair removal lowers it once.
			if (subtractEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(ct - 1)); 
			this.save( );
			
		} catch (IOException e) {
			this.scriptProperties = fallback;
			throw new ScriptPropertiesException("An attempt to save \"" + scriptFile + "\" failed because of an " +
					"IOException.", e, this.scriptType, this.scriptFile);
			
		} catch (ScriptPropertiesException e) {
			this.scriptProperties = fallback;
			throw e;
		}
	}
	
	/**
	 * Removes one or more entries from properties Script object, and saves file.
	 * 
	 * @param fallback, Properties restored if the remove operation fails
	 * @param keyPrefix corresponding to the script type
	 * @param keySuffix to distinguish between delete and restore files
	 * @param values, to remove from the properties object
	 * @param ct current File Count
	 * @param subtractEntryCt, true if the entryCt should be subtracted
	 * @return int count of the number of files successfully removed from the script object.
	 * @throws ScriptPropertiesException 
	 */
	private int removeMultiples(Properties fallback, String keyPrefix, String keySuffix, String [] values, int ct, boolean subtractEntryCt) throws ScriptPropertiesException {
		int removedCt = 0;
		
		try {
			int pos = 0;
			
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					// The position is looked up again for each value because every removal shifts
					// later entries down by one index. Example: after file2.restore is removed,
					// the former file4.restore is found at index 3.
					pos = getFilePosition(values[i], keyPrefix, keySuffix, this.fileCt);
					this.removeNoSave(keyPrefix, keySuffix, pos);
					removedCt++;
				}
			}
			
			// If files were removed then save to a file
			if (removedCt > 0) {
				// entryCount drops by the number actually removed; null elements are skipped and
				// not counted.
				if (subtractEntryCt) this.scriptProperties.setProperty("entryCount", Integer.toString(ct - removedCt)); 
				try {
					this.save( );
					
				} catch (IOException e) {
					// The wrapped exception is thrown inside the outer try, so the catch below
					// also puts back the fallback properties when saving fails.
					throw new ScriptPropertiesException("An attempt to save \"" + scriptFile + "\" failed because of an " +
					"IOException.", e, this.scriptType, this.scriptFile);
				}
			}
			
		} catch (ScriptPropertiesException e) {
			this.scriptProperties = fallback;
			throw e;
			
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("An attempt to remove files from \"" + this.scriptFile + "\" failed because a null object was " +
				"encountered.", e, this.scriptType, this.scriptFile);
		}
		return removedCt;
	}
	
	/**
	 * Removes a file pair from properties Script object, and saves file.
	 * 
	 * @param restore, restore file of the pair
	 * @param delete, delete file of the pair
	 * @throws ScriptPropertiesException 
	 */
	@Override
	public void removeFilePair(File restore, File delete) throws ScriptPropertiesException {
		// Check to make sure the script exists and a file exists in the list
		if (!isValid( )) {
			throw new ScriptPropertiesException("File Pair cannot be removed from \"" + this.scriptFile + "\" because \"" +
				this.scriptFile + "\" does not exist", this.scriptType, this.scriptFile);
		}
		
		try {
			// Position will indicate whether the file exists in the list
			int restorePos = getFilePosition(restore.toString( ), "file", ".restore", fileCt);
			int deletePos = getFilePosition(delete.toString( ), "file", ".delete", fileCt);
			
			if (restorePos == -1) {
				throw new ScriptPropertiesException("File pair cannot be deleted because the restore file " +
					"\"" + restore + "\" could not " +
					"be found in the script file.", this.scriptType, this.scriptFile);
			}
			
			if (deletePos == -1) {
				throw new ScriptPropertiesException("File pair cannot be deleted because the delete file " +
					"\"" + delete + "\" could not " +
					"be found in the script file.", this.scriptType, this.scriptFile);
			}
			
			// A pair is identified by a shared index, such as file3.restore with file3.delete;
			// matching names at different indexes are not a pair.
			if (restorePos != deletePos) {
				throw new ScriptPropertiesException("File pair cannot be deleted because \"" + restore + "\" and \"" +
						delete + "\" are not a pair.", this.scriptType, this.scriptFile);
			}
			
			// Remove the file pair from script
			Properties fallback = (Properties) this.scriptProperties.clone( );
			// The fallback is cloned before either removal, so a failure in the second call
			// restores the in-memory state from before the first.
			this.remove(fallback, "file", ".restore", restorePos, fileCt, false);
			this.remove(fallback, "file", ".delete", deletePos, fileCt, true);
			fileCt--;
	
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("An attempt to remove a file from \"" + this.scriptFile + "\" failed because a null object was " +
				" encountered.", e, this.scriptType, this.scriptFile);
		}
	}
	
	/**
	 * Removes file pairs from properties Script object. If one of the file pairs is not part of the script
	 * none of the file pairs are removed from the script.
	 * 
	 * @param filePairs, to remove from the script object
	 * @return count of the number of file pairs successfully removed from the script object.
	 * @throws ScriptPropertiesException 
	 */
	public int removeFilePairs(Map<File, File> filePairs) throws ScriptPropertiesException {
		// Check to make sure the script exists and a file exists in the list
		if (!isValid( )) {
			throw new ScriptPropertiesException("File Pair cannot be removed from \"" + this.scriptFile + "\" because \"" +
				this.scriptFile + "\" does not exist", this.scriptType, this.scriptFile);
		}
		
		// One fallback serves both passes, so a failure in the delete pass also puts back the
		// restore entries removed in memory by the first pass.
		Properties fallback = (Properties) this.scriptProperties.clone( );
		int removedCt = 0;
		
		try {
			int filePairsCt = filePairs.size( );
			String [] restoreValues = new String[filePairsCt];
			String [] deleteValues = new String[filePairsCt];
			
			int i = 0;
			int fileCt = this.fileCt;
			Set<Map.Entry<File, File>> s = filePairs.entrySet( );
			for (Map.Entry<File, File> me : s) {
				restoreValues[i] = me.getKey( ).toString( );
				deleteValues[i++] = me.getValue( ).toString( );
			}
			
			// Every pair is checked before anything is removed, as in removeFilePair: a file that is
			// not listed, or files at different indexes, leave the script as it was.
			for (int j = 0; j < filePairsCt; j++) {
				if (getFilePosition(restoreValues[j], "file", ".restore", fileCt) != getFilePosition(deleteValues[j], "file", ".delete", fileCt)) {
					throw new ScriptPropertiesException("File pairs cannot be removed because \"" + restoreValues[j] + "\" and \"" +
						deleteValues[j] + "\" are not a pair.", this.scriptType, this.scriptFile);
				}
			}
			
			// Remove all of the restore file pairs first.
			removedCt = this.removeMultiples(fallback, "file", ".restore", restoreValues, fileCt, false);
			// Restore entries are removed first; removedCt is taken from the delete pass, and
			// entryCount is lowered only there.
			removedCt = this.removeMultiples(fallback, "file", ".delete", deleteValues, fileCt, true);
			this.fileCt -= removedCt;
			
		} catch (NullPointerException e) {
			throw new ScriptPropertiesException("An attempt to remove file pairs to \"" + this.scriptFile + "\" failed because a null object was passed to " +
				"removeFilePairs().", e, this.scriptType, this.scriptFile);
		}
		
		return removedCt;
	}
	
	
	/**
	 * Adjusts entry keys after an entry has been removed from the key list, moving later entries into the gap.
	 */
	private void adjustKeys(String keyPrefix, String keySuffix) {
		// Adjust entries to ensure the numeric ID's are contiguous
		for (int i = 1; i < fileCt + 1; i++) {
			String value = this.scriptProperties.getProperty(keyPrefix + i + keySuffix);	
			// A gap at index i is filled from the nearest later entry, which leaves a gap at that
			// entry's old index for a later pass to fill. Example: with fileCt 4 and index 2
			// removed, entry 3 moves to 2, then entry 4 moves to 3. The field fileCt bounds the
			// scan, so callers lower it only after all removals.
			if (value == null) {
				for (int j = i + 1; j < fileCt + 1; j++) {
					value = this.scriptProperties.getProperty(keyPrefix + j + keySuffix);
					if (value != null) {
						this.scriptProperties.setProperty(keyPrefix + i + keySuffix, value);
						this.scriptProperties.remove(keyPrefix + j + keySuffix);
						break;
					}
				}
			}
		}
	}
	
	private int getFilePosition(String value, String keyPrefix, String keySuffix, int ct) throws ScriptPropertiesException {
		int pos = -1;
		if (keyPrefix != null && keySuffix != null && value != null) {
			for (int i = 1; i < ct + 1; i++) {
				String key = keyPrefix + i + keySuffix;
				// The default keeps filename non-null so equals is never called on null; when a
				// name appears more than once, the first matching index wins.
				String filename = this.scriptProperties.getProperty(key, "");
			
				if (filename.equals(value)) {
					pos = i;
					break;
				}
			}
		}
		// A value that is not found, or any null argument, raises an exception rather than
		// returning -1.
		if (pos == -1) {
			throw new ScriptPropertiesException("A file entry named \"" + value + "\" could not be " +
				"found in the script file \"" +	scriptFile + "\".", this.scriptType, this.scriptFile);
		}
		
		return pos;
	}
	

	
	/**
	 * Saves changes in properties to the scripts file name. 
	 * 
	 * @throws IOException
	 */
	private void save( ) throws IOException {		
		// Save the scripts properties to a file
		FileOutputStream scriptOutStream = new FileOutputStream(scriptFile);
		
		try {
			// store rewrites the whole file with every current entry, and the stream is closed
			// even if store throws.
			scriptProperties.store(scriptOutStream, null);
		} finally {
			scriptOutStream.close( );
		}
	}
	
	/**
	 * Parses the script file to determine if the section exists that holds the file or file pair entries. The section
	 * MUST exist in order for the script to be considered valid. Script file MUST exist. Script file parameters are 
	 * only checked for the first entry.
	 * 
	 * @return true if the section exists, false otherwise.
	 */
	private boolean doSectionsExist( ) throws ScriptPropertiesException {
		// Validation always reloads from disk and replaces the in-memory properties, so entries
		// added but not yet saved are dropped.
		this.scriptProperties = loadProperties( );
		
		boolean sectionsExist = true;
		
		// Check to see whether the appropriate entries are formatted for the script
		if (this.scriptType == ScriptType.From) {
			// A From script is valid with file.1, or without it through script.1 alone; path.1 or
			// a full restore pair marks the file as another type. Only index 1 is checked, and an
			// existing file holding neither entry is rejected.
			if (this.scriptProperties.getProperty("file.1") == null) {
				if (this.scriptProperties.getProperty("path.1") != null ||
						(this.scriptProperties.getProperty("file1.restore") != null && 
					 	 this.scriptProperties.getProperty("file1.delete") != null)) 
				{
					sectionsExist = false;
				} else if (this.scriptProperties.getProperty("script.1") == null) {
					sectionsExist = false;
				}	
			}
			
		} else if (this.scriptType == ScriptType.To) {
			// Same rule for To scripts, with path.1 as the primary entry.
			if (this.scriptProperties.getProperty("path.1") == null) {
				if (this.scriptProperties.getProperty("file.1") != null ||
					(this.scriptProperties.getProperty("file1.restore") != null && 
					 this.scriptProperties.getProperty("file1.delete") != null)) 
				{
					sectionsExist = false;
				} else if (this.scriptProperties.getProperty("script.1") == null) {
					sectionsExist = false;
				}
			}
			
		} else if (this.scriptType == ScriptType.Restore) { 
			// Without the full first pair, a Restore script is valid only through script.1 and
			// only when no file.1 or path.1 entry exists. For any other script type sectionsExist
			// stays true.
			if (this.scriptProperties.getProperty("file1.restore") == null ||
				this.scriptProperties.getProperty("file1.delete") == null) 
			{
				if (this.scriptProperties.getProperty("file.1") != null ||
					this.scriptProperties.getProperty("path.1") != null) 
				{
					sectionsExist = false;
				} else if (this.scriptProperties.getProperty("script.1") == null) {
					sectionsExist = false;
				}			
			}
		} 
		
		return sectionsExist;
	}
}
