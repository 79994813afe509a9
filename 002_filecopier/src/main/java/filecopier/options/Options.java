package filecopier.options;

import custom.io.RegExFilenameFilter;
import custom.util.MRUException;
import custom.util.MostRecentlyUsed;
import custom.xml.DOMHelperException;

import filecopier.FileCopierException;
import filecopier.Singleton;
import filecopier.gui.restore.RestoreScriptPathWrapper;
import filecopier.script.CopyScript;
import filecopier.script.ScriptPath;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.IllegalOptionValueException;
import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.OptionException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Level;

/**
 * Program options, loaded from FileCopier.properties in the filecopier.home directory, overridden
 * by command-line arguments and saved back by storeProperties. Most getters and setters lock on
 * the object the field holds at the time of the call.
 */
public class Options {
  public static final int COPY_IDX = 0;
  public static final int RESTORE_IDX = 1;
  public static final int EXISTINGFILES_IDX = 2;
  public static final int SRCDIRS_IDX = 3;
  public static final int MISC_IDX = 4;
  /**
   * These indices equal the SrchFilter ordinals. The filter arrays are indexed by sf.ordinal(), so
   * reordering SrchFilter changes which property key each filter uses.
   */
  public static final int FILE_COPY_FILTER = 0;
  public static final int DIR_COPY_FILTER = 1;
  public static final int DIR_FLATTEN_FILTER = 2;
  public static final int DIR_MERGE_FILTER = 3;
  /**
   * Indices into the mru array: FROM_IDX holds the FromScripts list and TO_IDX the ToScripts list.
   */
  public static final int FROM_IDX = 0;
  public static final int TO_IDX = 1;
  /**
   * Cached because values() returns a new array on each call.
   */
  public static final SrchFilter[] srchFilterValues = SrchFilter.values();

  public static final Boolean defaultBuildRestoreScript = new Boolean(true);
  public static final Boolean defaultCaseSensitiveFilter = new Boolean(false);
  public static final Boolean defaultExclusiveFilter = new Boolean(false);
  public static final Boolean defaultPromptForOverwrite = new Boolean(false);
  public static final Boolean defaultPromptForRestore = new Boolean(false);
  public static final Boolean defaultRegExFilter = new Boolean(false);
  public static final Boolean defaultUpdateOnly = new Boolean(false);
  public static final Boolean defaultUseGMT = new Boolean(false);
  public static final Boolean defaultUseWindowDecorations = new Boolean(false);
  public static final Integer defaultMaxDirCopyLevel = new Integer(0);
  public static final Integer defaultMaxDirMergeLevel = new Integer(-1);
  public static final Integer defaultMaxDirFlattenLevel = new Integer(-1);
  /**
   * Formatter date/time conversions: four-digit year, two-digit month and day, then 24-hour hour,
   * minute and second, then three-digit milliseconds. With every conversion given the same time,
   * the suffix has the shape _YYYYMMDD_HHMMSSmmm, 19 characters.
   */
  public static final String defaultRenameFmtStr = "_%tY%tm%td_%tH%tM%tS%tL";
  public static final Level defaultLogLevel = Level.INFO;
  public static final RenameType defaultRenameType = RenameType.RenameAuto;
  public static final FilenameFilter defaultRegExFilenameFilter = new RegExFilenameFilter("");
  public static final String defaultRegExFilenameFilterStr = "";
  public static final UIMode defaultUIMode = UIMode.Gui;
  public static final TabIndex defaultTabIndex = TabIndex.Copy;
  /**
   * Capacity passed to each MostRecentlyUsed list.
   */
  public static final int defaultMostRecentlyUsed = 4;
  public static UIManager.LookAndFeelInfo defaultLookAndFeel = null;

  private File fileCopierIni = null;
  private Properties fileCopierProperties = null;

  private RenameType renameType = defaultRenameType;
  private Level logLevel = defaultLogLevel;
  /**
   * Set when the log level differs from the one last saved or set; cleared by logLevelUpdated.
   */
  private boolean logLevelChanged = false;
  private TabIndex tabIndex = null;
  private UIMode uiMode = defaultUIMode;
  private File tempScriptDirectory = null;
  private Boolean buildRestoreScript = defaultBuildRestoreScript;
  private Boolean promptForOverwrite = defaultPromptForOverwrite;
  private Boolean updateOnly = defaultUpdateOnly;
  private Boolean promptForRestore = defaultPromptForRestore;
  private boolean getCopyScriptPath = false;
  private boolean getRestoreScriptPath = false;
  private boolean getVersion = false;
  private boolean setCopyScriptPath = false;
  private boolean setRestoreScriptPath = false;

  /**
   * Two-element starting arrays; initProperties replaces them with four-element arrays, one entry
   * per SrchFilter.
   */
  private Boolean[] caseSensitiveFilter = { defaultCaseSensitiveFilter, defaultCaseSensitiveFilter };
  private Boolean[] regExFilter = { defaultRegExFilter, defaultRegExFilter };
  private Boolean[] exclusiveFilter = { defaultExclusiveFilter, defaultExclusiveFilter };
  /**
   * Null until initProperties fills in one filter per SrchFilter.
   */
  private FilenameFilter[] regExFilenameFilter = null;
  private String renameFmtStr = defaultRenameFmtStr;
  private RenameFmtString renameFmtString = null;
  private Boolean useGMT = defaultUseGMT;
  /**
   * Indices into maxDirLevels; getMaxDirLevel and setMaxDirLevel accept only these three.
   */
  public static final int MAX_DIR_COPY_IDX = 0;
  public static final int MAX_DIR_FLATTEN_IDX = 1;
  public static final int MAX_DIR_MERGE_IDX = 2;
  private Integer[] maxDirLevels = { defaultMaxDirCopyLevel,
                                     defaultMaxDirFlattenLevel,
                                     defaultMaxDirMergeLevel };
  /**
   * The property key names, indexed by the *_FILTER constants. setOptionsToDefaults uses them
   * before initProperties runs, so they are set here.
   */
  private String[] caseSensitiveFilterKeys = {
  "CaseSensitiveFileCopyFilter", "CaseSensitiveDirCopyFilter",
  "CaseSensitiveDirFlattenFilter", "CaseSensitiveDirMergeFilter",
  };
  private String[] regExFilterKeys = { "RegExFileCopyFilter",
                                       "RegExDirCopyFilter",
                                       "RegExDirFlattenFilter",
                                       "RegExDirMergeFilter" };
  private String[] exclusiveFilterKeys = { "ExclusiveFileCopyFilter",
                                           "ExclusiveDirCopyFilter",
                                           "ExclusiveDirFlattenFilter",
                                           "ExclusiveDirMergeFilter"
                                         };
  private String[] regExFilenameFilterKeys = { "FileNameCopyFilter",
                                               "DirNameCopyFilter",
                                               "DirNameFlattenFilter",
                                               "DirNameMergeFilter" };

  private String fromScriptStr = null;
  private String toScriptStr = null;
  private String restoreScriptStr = null;
  private ScriptPath copyPath = null;
  private RestoreScriptPathWrapper restorePathWrapper = null;
  private UIManager.LookAndFeelInfo activeLookAndFeel = null;
  private Rectangle bounds = null;
  private MostRecentlyUsed[] mru;
  private Boolean useWindowDecorations = defaultUseWindowDecorations;

  public enum RenameType { Overwrite, Skip, RenameAuto, RenameManual};
  /**
   * Ordinal order is the index into every per-filter array and key array.
   */
  public enum SrchFilter {FileCopyFilter, DirCopyFilter, DirFlattenFilter, DirMergeFilter};
  public enum ActionMode {Unknown, Copy, Restore};
  public enum UIMode { Console, Gui };
  public enum CopyScriptType { From, To };
  public enum TabIndex {Copy, Restore, ExistingFiles, SrcDirs, Miscellaneous};

  /**
   * Constructor. Initializes the command line options using the options in the
   * <code>args</code> array.
   * 
   * @param args
   *          an array of strings containing command line options
   * @throws FileCopierException
   *           if a problem occurs when reading or writing to the
   *           FileCopier.properties file
   * @throws OptionException
   *           if there is a problem on the command line specific to an option
   */
  public Options ( String[] args ) throws FileCopierException, OptionException {
    // Order matters. The file must exist and be loaded before parseCmdLine writes command-line
    // values into it. initProperties then rereads the file, so those values, or the defaults that
    // replaced omitted options, become the field values.
    this.initFileCopierProperties();
    // parseCmdLine also sets uiMode, which initProperties checks before reading window bounds;
    // with no arguments uiMode stays Gui.
    this.parseCmdLine( args );
    this.initProperties();
  }

  /**
   * Returns a Boolean value indicating if a restore script should be built so
   * that a source directory can be restored to its original state.
   * 
   * @return true if a restore script is desired
   */
  public boolean buildRestoreScript () {
    synchronized ( buildRestoreScript ) {
      return buildRestoreScript;
    }
  }

  /**
   * Returns a Boolean value indicating if case sensitivity is selected for
   * the given name filter, i.e. can "source" match "Source".
   * 
   * @param sf
   *          the search filter setting for which case sensitivity is desired
   * 
   * @return true if case sensitive searches are enabled
   */
  public boolean getCaseSensitiveFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( caseSensitiveFilter[idx] ) {
      return caseSensitiveFilter[idx];
    }
  }

  /**
   * Returns the copy script path.
   * 
   * @return copy path
   */
  public ScriptPath getCopyPath () {
    synchronized ( copyPath ) {
      return copyPath;
    }
  }

  /**
   * @return the maxDirFlattenLevel
   */
  public int getMaxDirFlattenLevel () {
    synchronized ( maxDirLevels[MAX_DIR_FLATTEN_IDX] ) {
      return maxDirLevels[MAX_DIR_FLATTEN_IDX].intValue();
    }
  }

  /**
   * @return the logLevelChanged
   */
  public boolean didLogLevelChange () {
    return logLevelChanged;
  }

  /**
   * @return the bounds
   */
  public Rectangle getBounds () {
    return bounds;
  }

  /**
   * Returns a Boolean value indicating whether the items in the filter texts
   * field are included or excluded.
   * 
   * @param sf
   *          -- the type of filter
   * 
   * @return true if the matching items are excluded, false if they are included
   */
  public boolean getExclusiveFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( exclusiveFilter[idx] ) {
      return exclusiveFilter[idx];
    }
  }

  /**
   * Returns the pathname of the user-specified script describing the copy
   * operation.
   * 
   * @return a string specifying the pathname of the user-specified script
   *         describing the copy operation
   */
  public String getFromScriptStr () {
    return fromScriptStr;
  }

  /**
   * Returns the pathname of the user-specified script describing the copy
   * operation.
   * 
   * @return a string specifying the pathname of the user-specified script
   *         describing the copy operation
   */
  public String getToScriptStr () {
    return toScriptStr;
  }

  /**
   * Returns the pathname of the user-specified script describing the restore
   * operation.
   * 
   * @return a string specifying the pathname of the user-specified script
   *         describing the restore operation
   */
  public String getRestoreScriptStr () {
    return restoreScriptStr;
  }

  /**
   * Returns the Log4J logging level level. One of Level.ERROR, Level.WARN,
   * Level.INFO or Level.DEBUG. Defaults to Level.INFO
   * 
   * @return Level.ERROR, Level.WARN, Level.INFO or Level.DEBUG.
   */
  public Level getLogLevel () {
    // Locking on null would throw NullPointerException, so the lock is taken only when a level is
    // set.
    if ( logLevel != null ) {
      synchronized ( logLevel ) {
        return logLevel;
      }
    }
    return logLevel;
  }

  /**
   * Returns the current look-and-feel that is in effect.
   * 
   * @return the <code>UIManager.LookAndFeelInfo</code> for the currently active
   *         look and feel
   */
  public UIManager.LookAndFeelInfo getLookAndFeel () {
    synchronized ( activeLookAndFeel ) {
      return activeLookAndFeel;
    }
  }

  public int getMaxDirLevel ( int idx ) {
    // Valid indices are the MAX_DIR_*_IDX constants.
    if ( idx >= MAX_DIR_COPY_IDX && idx <= MAX_DIR_MERGE_IDX ) {
      synchronized ( maxDirLevels[idx] ) {
        return maxDirLevels[idx].intValue();
      }
    } else {
      throw new IllegalArgumentException( "getMaxDirLevel() was passed an index that is out of range." );
    }
  }

  /**
   * Returns the maximum depth a directory tree may be searched to.
   * 
   * @return the max level of directory tree recursion
   */
  public int getMaxDirCopyLevel () {
    synchronized ( maxDirLevels[MAX_DIR_COPY_IDX] ) {
      return maxDirLevels[MAX_DIR_COPY_IDX].intValue();
    }
  }

  /**
   * Called after the new log level has been changed based on the current
   * operation.
   */
  public void logLevelUpdated () {
    // Clears the flag set by setLogLevel or parseCmdLine once the caller has applied the new
    // level.
    this.logLevelChanged = false;
  }

  /**
   * Returns the maxDirMergeLevel.
   * 
   * @return the maxDirMergeLevel
   */
  public int getMaxDirMergeLevel () {
    synchronized ( maxDirLevels[MAX_DIR_MERGE_IDX] ) {
      return maxDirLevels[MAX_DIR_MERGE_IDX].intValue();
    }
  }

  /**
   * Returns a Boolean value indicating whether a prompt should be posted to
   * approve each file copy operation.
   * 
   * @return true if a prompt is to be posted before performing the copy
   *         operation
   */
  public boolean promptForOverwrite () {
    synchronized ( promptForOverwrite ) {
      return promptForOverwrite;
    }
  }

  /**
   * Returns a Boolean value indicating whether a prompt should be posted to
   * approve each file restore operation.
   * 
   * @return true if a prompt is to be posted before performing the restore
   *         operation
   */
  public boolean promptForRestore () {
    synchronized ( promptForRestore ) {
      return promptForRestore;
    }
  }

  /**
   * Returns the filename filter
   * 
   * @return the filenameFilter
   */
  public FilenameFilter getRegExFilenameFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( regExFilenameFilter[idx] ) {
      return regExFilenameFilter[idx];
    }
  }

  /**
   * Returns a Boolean value indicating whether regular expression filtering is
   * enabled for the given filter.
   * 
   * @return true if regular expression filtering is requested
   */
  public boolean getRegExFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( regExFilter[idx] ) {
      return regExFilter[idx];
    }
  }

  /**
   * @return the renameFmtString
   */
  public RenameFmtString getRenameFmtString () {
    return renameFmtString;
  }

  /**
   * Returns a RenameType enum specifying what to do when the file copy utility
   * encounters a file in the destination directory with the same name and
   * extension.
   * 
   * @return a RenameType enum with one of the following values: RenameAuto,
   *         RenameManual, Skip or Overwrite
   */
  public RenameType getRenameType () {
    synchronized ( renameType ) {
      return renameType;
    }
  }

  /**
   * Returns the restore script directory path.
   * 
   * @return the restore script directory path
   */
  public RestoreScriptPathWrapper getRestorePathWrapper () {
    synchronized ( restorePathWrapper ) {
      return restorePathWrapper;
    }
  }

  /**
   * Returns the index of the tab that currently displays.
   * 
   * @return the index of the tab that currently displays
   */
  public TabIndex getTabIndex () {
    return tabIndex;
  }

  /**
   * @return the tempScriptDirectory
   */
  public File getTempScriptDirectory () {
    return this.tempScriptDirectory;
  }

  /**
   * Return a Boolean value is the option to update only files with a later last
   * modified timestamp is enabled.
   * 
   * @return true if the update option is enabled
   */
  public boolean getUpdateOnly () {
    synchronized ( updateOnly ) {
      return updateOnly;
    }
  }

  /**
   * Returns the mode in which the user chose the application to run. UIMode is
   * "Gui" or "Console"
   * 
   * @return UIMode.Console or UIMode.Gui
   */
  public UIMode getUIMode () {
    return uiMode;
  }

  /**
   * Returns whether time time values are stored as GMT or local time. <br>
   * <br>
   * If the value is true, date/time values are stored in GMT. <br>
   * <br>
   * If the value is false, date/time values are stored in local time. <br>
   * <br>
   * The value will be reflected in the default rename format string. It can be
   * changed before the copy operation runs.
   * 
   * @return if date and time in the rename format string are stored as GMT or
   *         local time
   */

  public boolean getUseGMT () {
    synchronized ( useGMT ) {
      return useGMT;
    }
  }

  /**
   * @return the mru
   */
  public MostRecentlyUsed[] getMostRecentlyUsed () {
    synchronized ( mru ) {
      return mru;
    }
  }

  /**
   * @return the useWindowDecorations
   */
  public boolean useWindowDecorations () {
    synchronized ( useWindowDecorations ) {
      return useWindowDecorations.booleanValue();
    }
  }

  /**
   * @param set
   *          the useWindowDecorations to set
   */
  public void setWindowDecorations ( boolean set ) {
    this.useWindowDecorations = set;
  }

  /**
   * Reads the window location and dimensions from the properties.
   * 
   * @return the <code>Rectangle</code> that describes the window location and
   *         dimensions
   */
  private Rectangle initBoundsFromProperties () {
    // Missing entries fall back to a 439 by 394 window at 0,0. A non-numeric entry throws
    // NumberFormatException out of the constructor. Rectangle takes width before height.
    int x = new Integer( fileCopierProperties.getProperty( "Window.x", "0" ) );
    int y = new Integer( fileCopierProperties.getProperty( "Window.y", "0" ) );
    int height = new Integer( fileCopierProperties.getProperty( "Window.height",
        "394" ) );
    int width = new Integer(
        fileCopierProperties.getProperty( "Window.width", "439" ) );
    this.bounds = new Rectangle( x, y, width, height );
    return bounds;
  }

  /**
   * Applies values to the BuildRestoreScript field.
   */
  private Boolean initBuildRestoreScriptFromProperties () {
    String status = fileCopierProperties.getProperty( "BuildRestoreScript",
        defaultBuildRestoreScript.toString() );
    // new Boolean(String) yields true only for "true" in any case; any other text, including a
    // misspelling, reads as false. The other Boolean settings below follow the same rule.
    this.buildRestoreScript = new Boolean( status );
    return buildRestoreScript;
  }

  /**
   * Reads the case sensitivity setting stored under the given key.
   */
  private Boolean initCaseSensitiveFilterFromProperties ( String nameFilter ) {
    String status = fileCopierProperties.getProperty( nameFilter,
        defaultCaseSensitiveFilter.toString() );
    Boolean caseSensitiveFilter = new Boolean( status );
    return caseSensitiveFilter;
  }

  /**
   * Reads the copy script path from the properties and updates the
   * corresponding system property.
   */
  private ScriptPath initCopyPathFromProperties () {
    this.copyPath = new ScriptPath( "filecopier.copy.path",
        ";",
        System.getProperty( "filecopier.scripts.copy" ),
        fileCopierProperties.getProperty( "CopyPath",
            System.getProperty( "filecopier.scripts.copy" ) ) );
    // The system property is replaced by the resolved path, so later readers of
    // filecopier.scripts.copy see the same value. System.setProperty rejects a null value, so
    // either CopyPath or the system property must be set.
    System.setProperty( "filecopier.scripts.copy",
        fileCopierProperties.getProperty( "CopyPath",
            System.getProperty( "filecopier.scripts.copy" ) ) );
    return copyPath;
  }

  /**
   * Applies values to the MaxDirFlattenLevel field.
   */
  private Integer initMaxDirFlattenLevelFromProperties () {
    String status = fileCopierProperties.getProperty( "MaxDirFlattenLevel",
        defaultMaxDirFlattenLevel.toString() );
    // new Integer(String) throws NumberFormatException for text that is not a decimal int, so a
    // damaged entry stops construction.
    maxDirLevels[MAX_DIR_FLATTEN_IDX] = new Integer( status );
    return maxDirLevels[MAX_DIR_FLATTEN_IDX];
  }

  /**
   * Reads the exclusive filter setting stored under the given key.
   */
  private Boolean initExclusiveFilterFromProperties ( String filenameFilter ) {
    String status = fileCopierProperties.getProperty( filenameFilter,
        defaultExclusiveFilter.toString() );
    Boolean exclusiveFilter = new Boolean( status );
    return exclusiveFilter;
  }

  /**
   * Creates the FileCopier.properties file if needed and loads the Properties
   * that contain program option settings from it.
   * 
   * @throws FileCopierException
   *           if a problem occurs when reading or creating the
   *           FileCopier.properties file
   */
  private Properties initFileCopierProperties () throws FileCopierException {
    try {
      // If filecopier.home is unset, string concatenation puts "null" at the front of the path.
      this.fileCopierIni = new File( System.getProperty( "filecopier.home" )
          + System.getProperty( "file.separator" ) + "FileCopier.properties" );
      // createNewFile leaves an existing file untouched and otherwise creates an empty one, so the
      // read below finds a file on the first run.
      fileCopierIni.createNewFile();
      this.fileCopierProperties = new Properties();
      FileInputStream fis = null;
      try {
        fis = new FileInputStream( fileCopierIni );
        fileCopierProperties.load( fis );
      } finally {
        fis.close();
      }
      return fileCopierProperties;
    } catch ( IOException e ) {
      throw new FileCopierException( e, e );
    }
  }

  /**
   * Returns the <code>Log4J</code> logging level based on the <code>LogLevel</code> property in the 
   * properties file.
   * 
   * @return the Log4J Level
   */
  private Level initLogLevelFromProperties () {
    Level logLevel = null;
    // Only debug, warn and error are recognised here, ignoring case. Anything else, including info
    // or a missing entry, gives INFO.
    String status = fileCopierProperties.getProperty( "LogLevel", "" );
    if ( status.equalsIgnoreCase( "debug" ) ) {
      logLevel = Level.DEBUG;
    } else if ( status.equalsIgnoreCase( "warn" ) ) {
      logLevel = Level.WARN;
    } else if ( status.equalsIgnoreCase( "error" ) ) {
      logLevel = Level.ERROR;
    } else {
      logLevel = defaultLogLevel;
    }
    return logLevel;
  }

  /**
   * Retrieves the last Look and Feel in effect.
   */
  private UIManager.LookAndFeelInfo initLookAndFeelFromProperties () {
    UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager
        .getInstalledLookAndFeels();
    // Names are compared ignoring case; if several installed entries match, the last one wins.
    String name = fileCopierProperties.getProperty( "LookAndFeel", "Metal" );
    for ( UIManager.LookAndFeelInfo lfi : installedLookAndFeels ) {
      if ( lfi.getName().equalsIgnoreCase( name ) ) {
        this.activeLookAndFeel = lfi;
      }
      if ( lfi.getName().equalsIgnoreCase( "Metal" ) ) {
        defaultLookAndFeel = lfi;
      }
    }
    // Fallback order is the saved name, then Metal, then the first installed look and feel.
    // defaultLookAndFeel is static and is reassigned by each instance that runs this method.
    if ( activeLookAndFeel == null ) {
      if ( defaultLookAndFeel != null ) {
        this.activeLookAndFeel = defaultLookAndFeel;
      } else {
        this.activeLookAndFeel = installedLookAndFeels[0];
        defaultLookAndFeel = installedLookAndFeels[0];
      }
    }
    return this.activeLookAndFeel;
  }

  /**
   * Retrieves the previous Properties value or the default for MaxDirCopyLevel.<br>
   * MaxDirCopyLevel is then set to the retrieved value.<br>
   * 
   * @return MaxDirCopyLevel
   */
  private Integer initMaxDirCopyLevelFromProperties () {
    String status = fileCopierProperties.getProperty( "MaxDirCopyLevel",
        defaultMaxDirCopyLevel.toString() );
    maxDirLevels[MAX_DIR_COPY_IDX] = new Integer( status );
    return maxDirLevels[MAX_DIR_COPY_IDX];
  }

  /**
   * Retrieves the previous Properties value or the default for MaxDirMergeLevel.<br>
   * MaxDirMergeLevel is then set to the retrieved value.<br>
   * 
   * @return MaxDirMergeLevel
   */
  private Integer initMaxDirMergeLevelFromProperties () {
    String status = fileCopierProperties.getProperty( "MaxDirMergeLevel",
        defaultMaxDirMergeLevel.toString() );
    maxDirLevels[MAX_DIR_MERGE_IDX] = new Integer( status );
    return maxDirLevels[MAX_DIR_MERGE_IDX];
  }

  /**
   * Each list is backed by the same properties file under its own section, is given
   * defaultMostRecentlyUsed as its size, and is loaded immediately. An MRUException is rethrown
   * wrapped in a FileCopierException.
   */
  private MostRecentlyUsed initMRU ( String section )
      throws FileCopierException {
    MostRecentlyUsed mru = null;
    try {
      mru = new MostRecentlyUsed( fileCopierIni, section,
          Options.defaultMostRecentlyUsed );
      mru.load();
      return mru;
    } catch ( MRUException e ) {
      throw new FileCopierException( e, e );
    }
  }

  /**
   * Applies values to the PromptForOverwrite field.
   */
  private Boolean initPromptForOverwriteFromProperties () {
    String status = fileCopierProperties.getProperty( "PromptForOverwrite",
        defaultPromptForOverwrite.toString() );
    this.promptForOverwrite = new Boolean( status );
    return promptForOverwrite;
  }

  /**
   * Applies values to the PromptForRestore field.
   */
  private Boolean initPromptForRestoreFromProperties () {
    String status = fileCopierProperties.getProperty( "PromptForRestore",
        defaultPromptForRestore.toString() );
    this.promptForRestore = new Boolean( status );
    return promptForRestore;
  }

  /**
   * Loads the properties file and initializes the option fields from it.
   * 
   * @throws FileCopierException
   */
  private void initProperties () throws FileCopierException {
    // The value arrays are indexed like the key arrays, by the *_FILTER constants, which must
    // match the SrchFilter ordinals.
    this.mru = new MostRecentlyUsed[2];
    mru[FROM_IDX] = initMRU( "FromScripts" );
    mru[TO_IDX] = initMRU( "ToScripts" );
    this.regExFilenameFilter = new FilenameFilter[4];
    this.caseSensitiveFilter = new Boolean[4];
    this.regExFilter = new Boolean[4];
    this.exclusiveFilter = new Boolean[4];
    FileInputStream fis = null;
    try {
      try {
        fis = new FileInputStream( fileCopierIni );
        // The file is read again because parseCmdLine may have rewritten it. load adds to and
        // replaces entries already in memory rather than clearing them.
        fileCopierProperties.load( fis );

        // Set Values from Properties
        this.buildRestoreScript = this.initBuildRestoreScriptFromProperties();
        this.promptForOverwrite = this.initPromptForOverwriteFromProperties();
        this.promptForRestore = this.initPromptForRestoreFromProperties();
        this.maxDirLevels[MAX_DIR_FLATTEN_IDX] = this
            .initMaxDirFlattenLevelFromProperties();
        this.maxDirLevels[MAX_DIR_MERGE_IDX] = this
            .initMaxDirMergeLevelFromProperties();
        this.maxDirLevels[MAX_DIR_COPY_IDX] = initMaxDirCopyLevelFromProperties();
        this.renameType = this.initRenameTypeFromProperties();
        this.logLevel = initLogLevelFromProperties();
        this.tabIndex = this.initTabIndexFromProperties();
        this.activeLookAndFeel = this.initLookAndFeelFromProperties();
        this.updateOnly = this.initUpdateOnlyFromProperties();
        // useGMT must be read before the rename format string, because the Calendar time zone for
        // that string is chosen from it.
        this.useGMT = this.initUseGMTFromProperties();
        // Built only while renameFmtString is still null, so a later call keeps the first format
        // and time zone.
        this.renameFmtString = this.initRenameFmtStringFromProperties();
        this.copyPath = this.initCopyPathFromProperties();
        this.restorePathWrapper = this.initRestorePathWrapperFromProperties();
        this.useWindowDecorations = this
            .initUseWindowDecorationsFromProperties();

        // Window bounds are read only in Gui mode; in Console mode bounds stays null.
        if ( this.uiMode == UIMode.Gui ) {
          this.bounds = this.initBoundsFromProperties();
        }

        // Per-filter settings, indexed by SrchFilter ordinal. Only the file copy filter matches
        // file names; the three directory filters match subnames. When a filter's pattern is
        // empty, the two copy filters accept every name and the flatten and merge filters reject
        // every name. For example, an empty DirNameFlattenFilter yields a
        // NullFilenameFilter(false).
        boolean[] filterSubNames = { false, true, true, true };
        boolean[] filterFileNames = { true, false, false, false };
        boolean[] toAccept = { true, true, false, false };
        for ( SrchFilter sf : srchFilterValues ) {
          int idx = sf.ordinal();
          this.regExFilenameFilter[idx] = this
              .initRegExFilenameFilterFromProperties( sf,
                  filterSubNames[idx], filterFileNames[idx], toAccept[idx] );
        }
      } finally {
        fis.close();
      }
    } catch ( IOException e ) {
      throw new FileCopierException( e, e );
    }

  }

  /**
   * Besides building the filter, this stores the case, regex and exclusive flags for the filter,
   * so the flag getters reflect the properties after initProperties.
   */
  private FilenameFilter initRegExFilenameFilterFromProperties (
      SrchFilter sf, boolean filterSubNames, boolean filterFileNames,
      boolean toAccept ) {
    int idx = sf.ordinal();
    String regexString = fileCopierProperties.getProperty(
        this.regExFilenameFilterKeys[idx], "" );
    this.caseSensitiveFilter[idx] = initCaseSensitiveFilterFromProperties(
        this.caseSensitiveFilterKeys[idx] );
    this.regExFilter[idx] = initRegExFilterFromProperties(
        this.regExFilterKeys[idx] );
    this.exclusiveFilter[idx] = initExclusiveFilterFromProperties(
        exclusiveFilterKeys[idx] );
    FilenameFilter filenameFilter = setRegExFilenameFilter( sf,
        regexString, this.caseSensitiveFilter[idx], this.exclusiveFilter[idx],
        this.regExFilter[idx], filterSubNames, filterFileNames, toAccept );
    return filenameFilter;
  }

  /**
   * Reads the regular expression setting stored under the given key.
   */
  private Boolean initRegExFilterFromProperties ( String nameFilter ) {
    String status = fileCopierProperties.getProperty( nameFilter,
        defaultRegExFilter.toString() );
    Boolean regExFilter = new Boolean( status );
    return regExFilter;
  }

  /**
   * Applies values to the RenameFmtString field if it has not been set yet.
   * 
   * @return the rename format string based on a <code>Calendar</code>
   *         object as the argument to <code>Formatter</code>
   */
  private RenameFmtString initRenameFmtStringFromProperties () {
    if ( renameFmtString == null ) {
      this.renameFmtStr = fileCopierProperties.getProperty( "RenameFmtString",
          defaultRenameFmtStr );
      this.renameFmtString = new RenameFmtString( this.renameFmtStr,
          this.useGMT ? Calendar.getInstance( new SimpleTimeZone( 0, "GMT" ) )
              : Calendar.getInstance() );
    }
    return renameFmtString;
  }

  /**
   * Returns the renameType based on the IfFileExists property.<br>
   * If the property doesn't exist, or has an invalid value, RenameAuto is
   * returned.
   * 
   * @return one of RenameAuto, RenameManual, Skip, or Overwrite
   */
  private RenameType initRenameTypeFromProperties () {
    RenameType renameType;
    // Matching ignores case; a missing or unknown value gives RenameAuto.
    String status = fileCopierProperties.getProperty( "IfFileExists", "" );
    if ( status.equalsIgnoreCase( "RenameManual" ) ) {
      renameType = RenameType.RenameManual;
    } else if ( status.equalsIgnoreCase( "Overwrite" ) ) {
      renameType = RenameType.Overwrite;
    } else if ( status.equalsIgnoreCase( "Skip" ) ) {
      renameType = RenameType.Skip;
    } else {
      renameType = RenameType.RenameAuto;
    }
    return renameType;
  }

  /**
   * Retrieves restore script path from Properties. If the properties do not
   * contain a restore path, the filecopier.scripts.restore system property is
   * used.
   */
  private RestoreScriptPathWrapper initRestorePathWrapperFromProperties () {
    ScriptPath restorePath = new ScriptPath( "filecopier.script.path",
        ";",
        System.getProperty( "filecopier.scripts.restore" ),
        fileCopierProperties.getProperty( "RestorePath",
            System.getProperty( "filecopier.scripts.restore" ) ) );
    // As with the copy path, the system property is replaced by the resolved restore path, and a
    // null value is rejected by System.setProperty.
    System.setProperty( "filecopier.scripts.restore",
        fileCopierProperties.getProperty( "RestorePath",
            System.getProperty( "filecopier.scripts.restore" ) ) );
    return new RestoreScriptPathWrapper( restorePath );
  }

  /**
   * Retrieves the last tab that was selected. If the property wasn't set the
   * Copy tab is used; an unrecognized value selects the SrcDirs tab.
   */
  private TabIndex initTabIndexFromProperties () {
    // Matching is exact and case-sensitive. A missing entry gives Copy, and any unrecognised text,
    // as well as "SrcDirs", gives SrcDirs. The tabIndex field is also assigned as a side effect.
    String status = fileCopierProperties.getProperty( "Tab", "Copy" );
    if ( status.equals( TabIndex.Copy.toString() ) ) {
      tabIndex = TabIndex.Copy;
    } else if ( status.equals( TabIndex.ExistingFiles.toString() ) ) {
      tabIndex = TabIndex.ExistingFiles;
    } else if ( status.equals( TabIndex.Miscellaneous.toString() ) ) {
      tabIndex = TabIndex.Miscellaneous;
    } else if ( status.equals( TabIndex.Restore.toString() ) ) {
      tabIndex = TabIndex.Restore;
    } else {
      tabIndex = TabIndex.SrcDirs;
    }
    return tabIndex;
  }

  /**
   * Applies values to the UpdateOnly field.
   */
  private Boolean initUpdateOnlyFromProperties () {
    String status = fileCopierProperties.getProperty( "UpdateOnly",
        defaultUpdateOnly.toString() );
    this.updateOnly = new Boolean( status );
    return updateOnly;
  }

  /**
   * Returns the UIMode enum based on the <code>UIMode</code> property in the
   * properties file.
   * 
   * @return one of UIMode.Console or UIMode.Gui representing either a command
   *         line or GUI UI mode
   */
  private UIMode initUIModeFromProperties () {
    String status = fileCopierProperties.getProperty( "UIMode",
        defaultUIMode.toString() );
    // valueOf is case-sensitive and throws IllegalArgumentException for anything other than
    // Console or Gui.
    return UIMode.valueOf( status );
  }

  /**
   * Applies values to the UseGMT field.
   */
  private Boolean initUseGMTFromProperties () {
    String status = fileCopierProperties.getProperty( "GMT",
        defaultUseGMT.toString() );
    this.useGMT = new Boolean( status );
    return useGMT;
  }

  /**
   * Applies values to the UseWindowDecorations field.
   */
  private Boolean initUseWindowDecorationsFromProperties () {
    String status = fileCopierProperties.getProperty( "WindowDecorations",
        defaultUseWindowDecorations.toString() );
    this.useWindowDecorations = new Boolean( status );
    return useWindowDecorations;
  }

  /**
   * Reads arguments from the command line and stores them in the properties
   * file. When any arguments are given, options that are not on the command
   * line are reset to their default values.
   * 
   * @param args
   *          an array of strings containing command line options
   * @throws FileCopierException
   * @throws OptionException
   *           if an option or option value on the command line is invalid
   */
  private void parseCmdLine ( String[] args ) throws FileCopierException,
      OptionException {
    String renameFmtStr;
    boolean noBuildRestoreSct;
    int maxCopyLevel;
    int maxFlattenLevel;
    int maxMergeLevel;
    String logLevelStr;
    String prevLogLevelStr;
    String regexString;
    boolean promptForOverwrite;
    boolean promptForRestore;
    boolean exclusiveFilter;
    boolean regexFilter;
    boolean caseSensitiveFilter;
    RenameType renameType;
    boolean update;

    // With no arguments the stored settings are kept as they are. With any argument, every option
    // handled below is first reset to its default and then overwritten only by what the command
    // line gives.
    if ( ( args != null ) && ( args.length > 0 ) ) {
      FileOutputStream fos = null;
      try {
        // Opening the stream truncates the file, but the settings are already held in memory, and
        // the finally block writes them back whether or not parsing succeeds. If parse throws an
        // OptionException, the file receives the defaults written by setOptionsToDefaults together
        // with the entries it does not touch.
        fos = new FileOutputStream( fileCopierIni );
        this.setOptionsToDefaults();
        CmdLineParser parser = new CmdLineParser();
        Option renameFmtStringOption = parser.addStringOption( 'a',
            "rename-fmt-string" );
        Option consoleModeOption = parser.addBooleanOption( 'c', "console" );
        Option dirNameCopyFilterOption = parser.addStringOption( 'd',
            "dir-name-copy-filter" );
        Option dirNameFlattenFilterOption = parser.addStringOption( 'D',
            "dir-name-flatten-filter" );

        Option renameTypeOption = parser.addStringOption( 'e', "file-exists" );
        Option fromScriptOption = parser.addStringOption( 'f', "from-script" );
        Option maxFlattenOption = parser.addIntegerOption( 'F',
            "max-dir-flatten-level" );
        Option regexFileFilterOption = parser.addBooleanOption( 'g',
            "regex-file-copy-filter" );
        Option gmtOption = parser.addBooleanOption( 'G', "gmt" );
        Option dirFlattenRegexFilterOption = parser.addBooleanOption( 'h',
            "regex-dir-flatten-filter" );
        Option dirFlattenCaseSensitiveFilterOption = parser
            .addBooleanOption( 'H', "case-sensitive-dir-flatten-filter" );
        Option dirMergeRegexFilterOption = parser.addBooleanOption( 'i',
            "regex-dir-merge-filter" );
        Option dirMergeCaseSensitiveFilterOption = parser.addBooleanOption( 'I',
            "case-sensitive-dir-merge-filter" );
        Option dirCopyRegexFilterOption = parser.addBooleanOption( 'j',
            "regex-dir-copy-filter" );
        Option dirFlattenExclusiveFilterOption = parser.addBooleanOption( 'k',
            "exclusive-dir-flatten-filter" );
        Option dirMergeExclusiveFilterOption = parser.addBooleanOption( 'K',
            "exclusive-dir-merge-filter" );
        Option logLevelOption = parser.addStringOption( 'l', "log" );
        Option maxMergeOption = parser.addIntegerOption( 'm',
            "max-dir-merge-level" );

        Option fileNameCopyFilterOption = parser.addStringOption( 'n',
            "file-name-copy-filter" );
        Option dirNameMergeFilterOption = parser.addStringOption( 'N',
            "dir-name-merge-filter" );
        Option setCopyScriptPathOption = parser.addStringOption( 'o',
            "set-copy-path" );
        Option getCopyScriptPathOption = parser.addBooleanOption( 'O',
            "get-copy-path" );
        Option promptRestoreOption = parser.addBooleanOption( 'p',
            "prompt-restore" );
        Option setRestoreScriptPathOption = parser.addStringOption( 'q',
            "set-restore-path" );
        Option getRestoreScriptPathOption = parser.addBooleanOption( 'Q',
            "get-restore-path" );
        Option restoreScriptOption = parser.addStringOption( 'r',
            "restore-script" );
        Option noRestoreFileOption = parser.addBooleanOption( 'R', "no-restore" );

        Option fileCopyCaseSensitiveFilterOption = parser.addBooleanOption( 's',
            "case-sensitive-file-copy-filter" );
        Option dirCopyCaseSensitiveFilterOption = parser.addBooleanOption( 'S',
            "case-sensitive-dir-copy-filter" );
        Option toScriptOption = parser.addStringOption( 't', "to-script" );
        Option updateOption = parser.addBooleanOption( 'u', "update" );
        Option getVersionOption = parser.addBooleanOption( 'v', "version" );

        Option promptOverwriteOption = parser.addBooleanOption( 'w',
            "prompt-overwrite" );
        Option fileCopyExclusiveFilterOption = parser.addBooleanOption( 'x',
            "exclusive-file-copy-filter" );
        Option dirCopyExclusiveFilterOption = parser.addBooleanOption( 'X',
            "exclusive-dir-copy-filter" );
        Option maxCopyOption = parser.addIntegerOption( 'y',
            "max-dir-copy-level" );

        parser.parse( args );

        // Null when the option is not given.
        this.fromScriptStr = (String) parser.getOptionValue( fromScriptOption );
        this.toScriptStr = (String) parser.getOptionValue( toScriptOption );
        this.restoreScriptStr = (String) parser
            .getOptionValue( restoreScriptOption );
        // A missing console flag reads as false and so selects Gui mode.
        this.uiMode = ( ( (Boolean) parser
            .getOptionValue( consoleModeOption, false ) ).booleanValue() ) ? UIMode.Console
            : UIMode.Gui;

        renameFmtStr = (String) parser.getOptionValue( renameFmtStringOption,
            Options.defaultRenameFmtStr );
        fileCopierProperties.setProperty( "RenameFmtString", renameFmtStr );
        // The -e value must match a RenameType name exactly, including case. An omitted option
        // falls back to the default name.
        renameType = setRenameType( renameTypeOption, (String) parser
            .getOptionValue( renameTypeOption, defaultRenameType.toString() ) );
        fileCopierProperties.setProperty( "IfFileExists",
            renameType.toString() );

        caseSensitiveFilter = ( (Boolean) parser.getOptionValue(
            fileCopyCaseSensitiveFilterOption, defaultCaseSensitiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "CaseSensitiveFileCopyFilter",
            Boolean.toString( caseSensitiveFilter ) );

        regexFilter = ( (Boolean) parser.getOptionValue( regexFileFilterOption,
            defaultRegExFilter ) ).booleanValue();
        fileCopierProperties.setProperty( "RegExFileCopyFilter",
            Boolean.toString( regexFilter ) );

        exclusiveFilter = ( (Boolean) parser.getOptionValue(
            fileCopyExclusiveFilterOption, defaultExclusiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "ExclusiveFileCopyFilter",
            Boolean.toString( exclusiveFilter ) );

        caseSensitiveFilter = ( (Boolean) parser.getOptionValue(
            dirCopyCaseSensitiveFilterOption, defaultCaseSensitiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "CaseSensitiveDirCopyFilter",
            Boolean.toString( caseSensitiveFilter ) );

        regexFilter = ( (Boolean) parser.getOptionValue(
            dirCopyRegexFilterOption, defaultRegExFilter ) ).booleanValue();
        fileCopierProperties.setProperty( "RegExDirCopyFilter",
            Boolean.toString( regexFilter ) );

        exclusiveFilter = ( (Boolean) parser.getOptionValue(
            dirCopyExclusiveFilterOption, defaultExclusiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "ExclusiveDirCopyFilter",
            Boolean.toString( exclusiveFilter ) );

        caseSensitiveFilter = ( (Boolean) parser.getOptionValue(
            dirFlattenCaseSensitiveFilterOption, defaultCaseSensitiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "CaseSensitiveDirFlattenFilter",
            Boolean.toString( caseSensitiveFilter ) );

        regexFilter = ( (Boolean) parser.getOptionValue(
            dirFlattenRegexFilterOption, defaultRegExFilter ) ).booleanValue();
        fileCopierProperties.setProperty( "RegExDirFlattenFilter",
            Boolean.toString( regexFilter ) );

        exclusiveFilter = ( (Boolean) parser.getOptionValue(
            dirFlattenExclusiveFilterOption, defaultExclusiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "ExclusiveDirFlattenFilter",
            Boolean.toString( exclusiveFilter ) );

        caseSensitiveFilter = ( (Boolean) parser.getOptionValue(
            dirMergeCaseSensitiveFilterOption, defaultCaseSensitiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "CaseSensitiveDirMergeFilter",
            Boolean.toString( caseSensitiveFilter ) );

        regexFilter = ( (Boolean) parser.getOptionValue(
            dirMergeRegexFilterOption, defaultRegExFilter ) ).booleanValue();
        fileCopierProperties.setProperty( "RegExDirMergeFilter",
            Boolean.toString( regexFilter ) );

        exclusiveFilter = ( (Boolean) parser.getOptionValue(
            dirMergeExclusiveFilterOption, defaultExclusiveFilter ) )
            .booleanValue();
        fileCopierProperties.setProperty( "ExclusiveDirMergeFilter",
            Boolean.toString( exclusiveFilter ) );

        promptForRestore = ( (Boolean) parser.getOptionValue(
            promptRestoreOption, defaultPromptForRestore ) ).booleanValue();
        fileCopierProperties.setProperty( "PromptForRestore",
            Boolean.toString( promptForRestore ) );

        promptForOverwrite = ( (Boolean) parser.getOptionValue(
            promptOverwriteOption, defaultPromptForOverwrite ) ).booleanValue();
        fileCopierProperties.setProperty( "PromptForOverwrite",
            Boolean.toString( promptForOverwrite ) );

        // The empty default is written back as an empty pattern, which reloads as a
        // NullFilenameFilter.
        regexString = (String) parser.getOptionValue( fileNameCopyFilterOption,
            Options.defaultRegExFilenameFilterStr );
        fileCopierProperties.setProperty( "FileNameCopyFilter", regexString );

        regexString = (String) parser.getOptionValue( dirNameCopyFilterOption,
            Options.defaultRegExFilenameFilterStr );
        fileCopierProperties.setProperty( "DirNameCopyFilter", regexString );

        regexString = (String) parser.getOptionValue(
            dirNameFlattenFilterOption, Options.defaultRegExFilenameFilterStr );
        fileCopierProperties
            .setProperty( "DirNameFlattenFilter", regexString );

        regexString = (String) parser.getOptionValue(
            dirNameMergeFilterOption, Options.defaultRegExFilenameFilterStr );
        fileCopierProperties.setProperty( "DirNameMergeFilter", regexString );

        logLevelStr = setLogLevel( logLevelOption, (String) parser.getOptionValue(
            logLevelOption, defaultLogLevel.toString() ) ).toString();
        // LogLevel is not reset by setOptionsToDefaults, so this is the level saved by the
        // previous run. The comparison ignores case, so "debug" after "DEBUG" is not counted as a
        // change.
        prevLogLevelStr = fileCopierProperties.getProperty( "LogLevel" );
        if ( ( prevLogLevelStr == null ) || ( !prevLogLevelStr
            .equalsIgnoreCase( logLevelStr ) ) ) {
          fileCopierProperties.setProperty( "LogLevel", logLevelStr );
          this.logLevelChanged = true;
        }

        // parser.parse has already rejected non-integer values for the integer options, so the
        // cast here sees an Integer or the default.
        maxMergeLevel = ( (Integer) parser.getOptionValue( maxMergeOption,
            defaultMaxDirMergeLevel ) ).intValue();
        fileCopierProperties.setProperty( "MaxDirMergeLevel",
            Integer.toString( maxMergeLevel ) );

        maxFlattenLevel = ( (Integer) parser.getOptionValue(
            maxFlattenOption, defaultMaxDirFlattenLevel ) ).intValue();
        fileCopierProperties.setProperty( "MaxDirFlattenLevel",
            Integer.toString( maxFlattenLevel ) );

        maxCopyLevel = ( (Integer) parser.getOptionValue( maxCopyOption,
            defaultMaxDirCopyLevel ) ).intValue();
        fileCopierProperties.setProperty( "MaxDirCopyLevel",
            Integer.toString( maxCopyLevel ) );

        // The option turns the restore script off, so its value is stored inverted: giving -R
        // stores BuildRestoreScript=false, and omitting it stores true.
        noBuildRestoreSct = ( (Boolean) parser
            .getOptionValue( noRestoreFileOption, false ) ).booleanValue();
        fileCopierProperties.setProperty( "BuildRestoreScript",
            Boolean.toString( !noBuildRestoreSct ) );

        update = ( (Boolean) parser.getOptionValue( updateOption,
            defaultUpdateOnly ) ).booleanValue();
        fileCopierProperties.setProperty( "UpdateOnly",
            Boolean.toString( update ) );

        fileCopierProperties.setProperty( "GMT", parser.getOptionValue(
            gmtOption, defaultUseGMT ).toString() );

        String userCopyScriptPath = (String) parser
            .getOptionValue( setCopyScriptPathOption );
        // The flag records that the option was given even when expansion leaves an empty path; an
        // empty result leaves the previous CopyPath entry untouched.
        if ( userCopyScriptPath != null ) {
          this.setCopyScriptPath = true;
          userCopyScriptPath = setPath( userCopyScriptPath,
              fileCopierProperties );
          if ( ( userCopyScriptPath != null )
              && ( userCopyScriptPath.length() > 0 ) ) {
            fileCopierProperties.setProperty( "CopyPath", userCopyScriptPath );
          }
        }

        String userRestoreScriptPath = (String) parser
            .getOptionValue( setRestoreScriptPathOption );
        if ( userRestoreScriptPath != null ) {
          this.setRestoreScriptPath = true;
          userRestoreScriptPath = setPath( userRestoreScriptPath,
              fileCopierProperties );
          if ( ( userRestoreScriptPath != null )
              && ( userRestoreScriptPath.length() > 0 ) ) {
            fileCopierProperties.setProperty( "RestorePath",
                userRestoreScriptPath );
          }
        }
        // These only record that a print was requested; printCopyScriptPath,
        // printRestoreScriptPath and printVersion report them.
        this.getCopyScriptPath = ( (Boolean) parser.getOptionValue(
            getCopyScriptPathOption, false ) ).booleanValue();
        this.getRestoreScriptPath = ( (Boolean) parser.getOptionValue(
            getRestoreScriptPathOption, false ) ).booleanValue();
        this.getVersion = ( (Boolean) parser.getOptionValue( getVersionOption,
            false ) ).booleanValue();

      } catch ( IOException e ) {
        throw new FileCopierException( e, e );
      } finally {
        try {
          if ( fos != null ) {
            fileCopierProperties.store( fos, null );
            fos.close();
          }
        } catch ( IOException e ) {
          throw new FileCopierException( e, e );
        }
      }
    }
  }

  /**
   * @return the printCopyScriptPath
   */
  public boolean printCopyScriptPath () {
    return getCopyScriptPath;
  }

  /**
   * @return the printRestoreScriptPath
   */
  public boolean printRestoreScriptPath () {
    return getRestoreScriptPath;
  }

  /**
   * @return the getVersion
   */
  public boolean printVersion () {
    return getVersion;
  }

  /**
   * Expands $name and ${name} references in a script path. filecopier.scripts.copy and
   * filecopier.scripts.restore resolve to the CopyPath and RestorePath entries in properties,
   * falling back to the system properties of the same names. Any other name resolves to a system
   * property, and names with no value are not replaced. If nothing was replaced, the argument is
   * returned as given. Example: with system property a.b set to C, "${a.b}/s;$a.b" becomes
   * "C/s;C".
   */
  private String setPath ( String scriptPath, Properties properties ) {
    // The braces are optional, and the name may hold word characters, dots and question marks. A
    // semicolon or slash ends the name.
    Pattern p = Pattern.compile( "\\$\\{?[\\w\\.?]+\\}?" );
    Matcher m = p.matcher( scriptPath );
    StringBuilder dest = new StringBuilder();
    boolean appendToDest = false;
    int start = 0;
    int end = 0;
    int startIdx = 0;
    while ( m.find() ) {
      start = m.start();
      end = m.end();
      // Now get the property name
      String value = scriptPath.substring( start, end );
      // Pulls the bare name out of the match, dropping the "$" and the braces.
      Pattern namePattern = Pattern.compile( "[\\w\\.?]+" );
      Matcher nameMatcher = namePattern.matcher( value );
      if ( nameMatcher.find() ) {
        int startVal = nameMatcher.start();
        int endVal = nameMatcher.end();
        value = value.substring( startVal, endVal );
        // Now test if property is a supported special property
        if ( value.equals( "filecopier.scripts.copy" ) ) {
          String copyPathStr = properties.getProperty( "CopyPath",
              System.getProperty( "filecopier.scripts.copy" ) );
          dest.append( scriptPath.substring( startIdx, start ) );
          dest.append( copyPathStr );
          // startIdx marks where the next copy of literal text begins, just past this reference.
          startIdx = end;
          appendToDest = true;
          continue;
        }
        if ( value.equals( "filecopier.scripts.restore" ) ) {
          String restorePathStr = properties.getProperty( "RestorePath",
              System.getProperty( "filecopier.scripts.restore" ) );
          dest.append( scriptPath.substring( startIdx, start ) );
          dest.append( restorePathStr );
          startIdx = end;
          appendToDest = true;
          continue;
        }
        // Finally, check if its a system property
        String propVal = System.getProperty( value );
        if ( propVal != null ) {
          dest.append( scriptPath.substring( startIdx, start ) );
          dest.append( propVal );
          startIdx = end;
          appendToDest = true;
          continue;
        }
      }
    }
    // Only rebuild the path when at least one substitution was made
    if ( appendToDest ) {
      dest.append( scriptPath.substring( startIdx ) ); // Append last portion
      scriptPath = dest.toString();
    }
    return scriptPath;
  }

  /**
   * @return the setCopyScriptPath
   */
  public boolean wasCopyScriptPathSet () {
    return setCopyScriptPath;
  }

  /**
   * @return the setRestoreScriptPath
   */
  public boolean wasRestoreScriptPathSet () {
    return setRestoreScriptPath;
  }

  /**
   * Removes scripts that can no longer be loaded from the given MRU list.
   * 
   * @param idx
   *          FROM_IDX or TO_IDX
   */
  private void removeDeletedScripts ( int idx ) {
    // Each MRU entry is kept only if it still loads as a CopyScript; an IOException or
    // DOMHelperException drops it. The surviving entries keep their order, and the list is
    // rewritten only when something was dropped. Example: items a, b, c with b unreadable become
    // a, c.
    String[] items = mru[idx].getItems();
    boolean[] validIdxs = new boolean[items.length];
    int validCt = 0;
    boolean foundDeleted = false;
    for ( int i = 0 ; i < items.length ; i++ ) {
      try {
        new CopyScript( new File( items[i] ) );
        validIdxs[i] = true;
        validCt++;
      } catch ( IOException e ) {
        validIdxs[i] = false;
        foundDeleted = true;
      } catch ( DOMHelperException e ) {
        validIdxs[i] = false;
        foundDeleted = true;
      }
    }
    if ( foundDeleted ) {
      String[] editedItems = new String[validCt];
      for ( int j = 0, k = 0 ; j < validIdxs.length ; j++ ) {
        if ( validIdxs[j] ) {
          editedItems[k++] = items[j];
        }
      }
      mru[idx].removeAll();
      mru[idx].addAll( editedItems );
    }
  }

  /**
   * Sets whether a restore script is built
   * 
   * @param buildRestoreScript
   *          true to build a restore script
   */
  public void setBuildRestoreScript ( boolean buildRestoreScript ) {
    synchronized ( this.buildRestoreScript ) {
      this.buildRestoreScript = buildRestoreScript;
    }
  }

  /**
   * Set the case sensitive filter option
   * 
   * @param sf
   *          the search filter setting to change
   * 
   * @param caseSensitiveFileFilter
   *          a boolean value indicating whether the filter is case sensitive
   */
  public void setCaseSensitiveFilter ( SrchFilter sf,
      boolean caseSensitiveFileFilter ) {
    int idx = sf.ordinal();
    synchronized ( caseSensitiveFilter[idx] ) {
      this.caseSensitiveFilter[idx] = caseSensitiveFileFilter;
    }
  }

  /**
   * @param maxFlattenLevel
   *          the maxDirFlattenLevel to set
   */
  public void setMaxDirFlattenLevel ( int maxFlattenLevel ) {
    synchronized ( maxDirLevels[MAX_DIR_FLATTEN_IDX] ) {
      this.maxDirLevels[MAX_DIR_FLATTEN_IDX] = maxFlattenLevel;
    }
  }

  /**
   * Set the exclusive filter option
   * 
   * @param sf
   *          the search filter setting to change
   * 
   * @param exclusiveFilter
   *          a boolean value indicating whether to perform an exclusive
   *          filename match instead of an inclusive filename match
   */
  public void setExclusiveFilter ( SrchFilter sf,
      boolean exclusiveFilter ) {
    int idx = sf.ordinal();
    synchronized ( this.exclusiveFilter[idx] ) {
      this.exclusiveFilter[idx] = exclusiveFilter;
    }
  }

  /**
   * @param logLevel
   *          the logLevel to set
   */
  public void setLogLevel ( Level logLevel ) {
    // Flags a change only when the level differs, and the flag stays set until logLevelUpdated
    // clears it. this.logLevel must be non-null when this is called.
    synchronized ( this.logLevel ) {
      if ( !this.logLevel.equals( logLevel ) )
        logLevelChanged = true;
      this.logLevel = logLevel;
    }
  }

  /**
   * Sets the current look-and-feel
   * 
   * @param lfi
   *          the <code>LookAndFeelInfo</code> object that describes the new
   *          look-and-feel
   */
  public void setLookAndFeel ( UIManager.LookAndFeelInfo lfi ) {
    synchronized ( activeLookAndFeel ) {
      this.activeLookAndFeel = lfi;
    }
  }

  /**
   * @param logLevelOption
   *          the command line option being parsed
   * 
   * @param logLevelStr
   *          the log level name
   * 
   * @throws IllegalOptionValueException
   */
  private Level setLogLevel ( Option logLevelOption, String logLevelStr )
      throws IllegalOptionValueException {
    // A null string gives null, and an unknown name is reported as an illegal option value. Unlike
    // initLogLevelFromProperties, info is matched explicitly.
    Level logLevel = null;
    if ( logLevelStr != null ) {
      if ( logLevelStr.equalsIgnoreCase( "debug" ) ) {
        logLevel = Level.DEBUG;
      } else if ( logLevelStr.equalsIgnoreCase( "info" ) ) {
        logLevel = Level.INFO;
      } else if ( logLevelStr.equalsIgnoreCase( "warn" ) ) {
        logLevel = Level.WARN;
      } else if ( logLevelStr.equalsIgnoreCase( "error" ) ) {
        logLevel = Level.ERROR;
      } else {
        throw new CmdLineParser.IllegalOptionValueException( logLevelOption, logLevelStr );
      }
    }
    return logLevel;
  }

  public void setMaxDirLevel ( int idx, int maxDirLevel ) {
    if ( idx >= MAX_DIR_COPY_IDX && idx <= MAX_DIR_MERGE_IDX ) {
      synchronized ( maxDirLevels[idx] ) {
        this.maxDirLevels[idx] = maxDirLevel;
      }
    } else {
      throw new IllegalArgumentException( "setMaxDirLevel() was passed an index that is out of range." );
    }
  }

  /**
   * Set the maximum depth a directory tree may be searched to.
   * 
   * @param maxDirLevel
   *          the maxDirCopyLevel to set
   */
  public void setMaxDirCopyLevel ( int maxDirLevel ) {
    synchronized ( maxDirLevels[MAX_DIR_COPY_IDX] ) {
      this.maxDirLevels[MAX_DIR_COPY_IDX] = maxDirLevel;
    }
  }

  /**
   * @param maxMergeLevel
   *          the maxDirMergeLevel to set
   */
  public void setMaxDirMergeLevel ( int maxMergeLevel ) {
    synchronized ( maxDirLevels[MAX_DIR_MERGE_IDX] ) {
      this.maxDirLevels[MAX_DIR_MERGE_IDX] = maxMergeLevel;
    }
  }

  /**
   * Sets the program options to default values. MRU and Window position values are not set
   */
  private void setOptionsToDefaults () {
    // Resets only the settings the command line controls. LogLevel, LookAndFeel,
    // WindowDecorations, CopyPath, RestorePath, the MRU lists and the Window.* entries keep their
    // stored values.
    fileCopierProperties.setProperty( "BuildRestoreScript",
        defaultBuildRestoreScript.toString() );
    fileCopierProperties.setProperty( "MaxDirFlattenLevel",
        defaultMaxDirFlattenLevel.toString() );
    fileCopierProperties.setProperty( "MaxDirMergeLevel",
        defaultMaxDirMergeLevel.toString() );
    fileCopierProperties.setProperty( "PromptForOverwrite",
        defaultPromptForOverwrite.toString() );
    fileCopierProperties.setProperty( "PromptForRestore",
        defaultPromptForRestore.toString() );
    fileCopierProperties.setProperty( "UpdateOnly",
        defaultUpdateOnly.toString() );
    fileCopierProperties.setProperty( "GMT", defaultUseGMT.toString() );
    fileCopierProperties.setProperty( "MaxDirCopyLevel",
        defaultMaxDirCopyLevel.toString() );
    fileCopierProperties.setProperty( "RenameFmtString", defaultRenameFmtStr );
    fileCopierProperties.setProperty( "Tab", defaultTabIndex.toString() );
    fileCopierProperties
        .setProperty( "IfFileExists", defaultRenameType.toString() );
    // Four passes, one per SrchFilter, using the key arrays as they stand when this runs.
    for ( int i = 0 ; i <= 3 ; i++ ) {
      fileCopierProperties.setProperty( regExFilenameFilterKeys[i],
          defaultRegExFilenameFilterStr );
      fileCopierProperties.setProperty( caseSensitiveFilterKeys[i],
          defaultCaseSensitiveFilter.toString() );
      fileCopierProperties.setProperty( regExFilterKeys[i],
          defaultRegExFilter.toString() );
      fileCopierProperties.setProperty( exclusiveFilterKeys[i],
          defaultExclusiveFilter.toString() );
    }
  }

  /**
   * Sets to operation to prompt for approval before before performing each file
   * copy
   * 
   * @param promptForOverwrite
   *          true if approval is desired
   */
  public void setPromptForOverwrite ( boolean promptForOverwrite ) {
    synchronized ( this.promptForOverwrite ) {
      this.promptForOverwrite = promptForOverwrite;
    }
  }

  /**
   * Sets to operation to prompt for approval before before performing each file
   * restore
   * 
   * @param promptForRestore
   *          true if approval is desired
   */
  public void setPromptForRestore ( boolean promptForRestore ) {
    synchronized ( this.promptForRestore ) {
      this.promptForRestore = promptForRestore;
    }
  }

  /**
   * Turns regular expression filtering on or off for the given filter.
   * 
   * @param sf
   *          -- the search filter setting to change
   * 
   * @param regExFilter
   *          a boolean value indicating whether to perform a regular expression
   *          match
   */
  public void setRegExFileFilter ( SrchFilter sf, boolean regExFilter ) {
    int idx = sf.ordinal();
    synchronized ( this.regExFilter[idx] ) {
      this.regExFilter[idx] = regExFilter;
    }
  }

  /**
   * Sets the <code>FilenameFilter</code> used for inclusive/exclusive
   * filename/subname matching
   * 
   * @param filenameFilter
   *          the filename filter to use
   */
  public void setRegExFilenameFilter ( SrchFilter sf,
      FilenameFilter filenameFilter ) {
    // The filter given must be a NullFilenameFilter or a RegExFilenameFilter, because
    // storeRegExFilenameFilter casts every other filter to the latter.
    int idx = sf.ordinal();
    synchronized ( regExFilenameFilter[idx] ) {
      this.regExFilenameFilter[idx] = filenameFilter;
    }
  }

  /**
   * Creates the <code>FilenameFilter</code> used for inclusive/exclusive
   * filename/subname matching
   * 
   * @param filterSubname
   *          true to enable subname filtering
   * 
   * @param filterFilename
   *          true to enable regular filename filtering
   * 
   * @param toAccept
   *          the result of the NullFilenameFilter used when no name filter is
   *          given
   * 
   * @return a RegExFilenameFilter or a NullFilenameFilter
   */
  public FilenameFilter setRegExFilenameFilter ( SrchFilter sf,
      String nameFilter, boolean filterCaseSensitive, boolean filterExclusive,
      boolean filterRegex, boolean filterSubname, boolean filterFilename,
      boolean toAccept ) {
    // A null or empty pattern gives a NullFilenameFilter that returns toAccept for every name.
    // Otherwise a RegExFilenameFilter is built from the two flag sets below.
    FilenameFilter filenameFilter = null;
    if ( ( nameFilter != null ) && ( nameFilter.length() > 0 ) ) {
      // Enable RegEx flags based on user preferences
      int regexFlags = 0;
      // CASE_INSENSITIVE on its own folds only US-ASCII letters.
      if ( !filterCaseSensitive )
        regexFlags |= Pattern.CASE_INSENSITIVE;
      // LITERAL makes regex metacharacters match as plain text when regex mode is off. Example: a
      // case-insensitive, non-regex, exclusive file filter gives regexFlags 2|16 = 18 and
      // filenameFlags 4|1 = 5.
      if ( !filterRegex )
        regexFlags |= Pattern.LITERAL;
      int filenameFlags = 0;
      if ( filterExclusive )
        filenameFlags |= RegExFilenameFilter.EXCLUSIVE;
      if ( filterFilename )
        filenameFlags |= RegExFilenameFilter.FILTERFILENAMES;
      if ( filterSubname )
        filenameFlags |= RegExFilenameFilter.FILTERDIRNAMES;

      filenameFilter = new RegExFilenameFilter( nameFilter, regexFlags,
          filenameFlags );

    } else {
      // Empty regex, use NullFilenameFilter
      filenameFilter = new NullFilenameFilter( toAccept );
    }
    return filenameFilter;
  }

  /**
   * Sets the renameType field.
   * 
   * @param renameType
   *          one of RenameAuto, RenameManual, Skip or Overwrite
   */
  public void setRenameType ( RenameType renameType ) {
    synchronized ( this.renameType ) {
      this.renameType = renameType;
    }
  }

  /**
   * Returns the renameType matching the string argument.<br>
   * If the string does not contain one of "RenameAuto", "RenameManual", "Skip"
   * or "Overwrite",<br>
   * an exception is thrown.
   * 
   * @param fileExistAction
   *          the command line option to set
   * 
   * @param renameTypeStr
   *          the command line option value to set
   * 
   * @throws OptionException
   *           if the renameTypeStr is not RenameAuto, RenameManual, Skip or
   *           Overwrite
   */
  private RenameType setRenameType ( Option fileExistAction,
      String renameTypeStr ) throws OptionException {
    // Unlike the properties reader, matching here is exact and case-sensitive; any other text is
    // reported as an illegal option value.
    RenameType renameType = null;
    if ( renameTypeStr.equals( "RenameAuto" ) ) {
      renameType = RenameType.RenameAuto;
    } else if ( renameTypeStr.equals( "RenameManual" ) ) {
      renameType = RenameType.RenameManual;
    } else if ( renameTypeStr.equals( "Skip" ) ) {
      renameType = RenameType.Skip;
    } else if ( renameTypeStr.equals( "Overwrite" ) ) {
      renameType = RenameType.Overwrite;
    } else {
      throw new CmdLineParser.IllegalOptionValueException( fileExistAction,
          renameTypeStr );
    }
    return renameType;
  }

  /**
   * Sets the index of the tab that currently displays.
   * 
   * @param tabIndex
   *          the index of the tab that currently displays
   */
  public void setTabIndex ( TabIndex tabIndex ) {
    this.tabIndex = tabIndex;
  }

  /**
   * Enable and disable copying only files with a later last modified
   * timestamp.
   * 
   * @param updateOnly
   *          true to enable copying only files with a later timestamp
   */
  public void setUpdateOnly ( boolean updateOnly ) {
    synchronized ( this.updateOnly ) {
      this.updateOnly = updateOnly;
    }
  }

  /**
   * If useGMT is enabled the date and time values in the rename format string
   * are stored in GMT. Otherwise date and time values are local time values.
   * 
   * @param useGMT
   *          true to enable using GMT times
   */
  public void setUseGMT ( boolean useGMT ) {
    synchronized ( this.useGMT ) {
      this.useGMT = useGMT;
    }
  }

  private void storeBuildRestoreScript () {
    synchronized ( buildRestoreScript ) {
      fileCopierProperties.setProperty( "BuildRestoreScript",
          buildRestoreScript.toString() );
    }
  }

  private void storeUseWindowDecorations () {
    fileCopierProperties.setProperty( "WindowDecorations",
        useWindowDecorations.toString() );
  }

  private void storeCaseSensitiveFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( caseSensitiveFilter[idx] ) {
      fileCopierProperties.setProperty( caseSensitiveFilterKeys[idx],
          caseSensitiveFilter[idx].toString() );
    }
  }

  private void storeCopyPath () {
    synchronized ( copyPath ) {
      this.fileCopierProperties.setProperty( "CopyPath", copyPath.getPath() );
    }
  }

  private void storeMaxDirFlattenLevel () {
    synchronized ( maxDirLevels[MAX_DIR_FLATTEN_IDX] ) {
      fileCopierProperties.setProperty( "MaxDirFlattenLevel",
          maxDirLevels[MAX_DIR_FLATTEN_IDX].toString() );
    }
  }

  private void storeExclusiveFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( exclusiveFilter[idx] ) {
      fileCopierProperties.setProperty( exclusiveFilterKeys[idx],
          exclusiveFilter[idx].toString() );
    }
  }

  /**
   * Store the dimensions and position in Properties
   * 
   * @param size
   *          the dimensions
   * 
   * @param location
   *          the position
   * 
   * @param extendedState
   *          the window's extended state
   */
  private void storeFrameProperties ( Dimension size, Point location,
      int extendedState ) {
    // For a maximized frame only the state is updated, so the earlier size and location stay in
    // the properties for when the window is restored. The comparison is exact, so any other state
    // value stores the current size and location.
    synchronized ( fileCopierProperties ) {
      fileCopierProperties.setProperty( "Window.state",
          Integer.toString( extendedState ) );
      if ( extendedState != Frame.MAXIMIZED_BOTH ) {
        fileCopierProperties.setProperty( "Window.height",
            Integer.toString( size.height ) );
        fileCopierProperties.setProperty( "Window.width",
            Integer.toString( size.width ) );
        fileCopierProperties.setProperty( "Window.x",
            Integer.toString( location.x ) );
        fileCopierProperties.setProperty( "Window.y",
            Integer.toString( location.y ) );
      }
    }
  }

  /**
   * Only the name is saved, and initLookAndFeelFromProperties matches it back ignoring case.
   */
  private void storeLookAndFeel () {
    synchronized ( activeLookAndFeel ) {
      this.fileCopierProperties.setProperty( "LookAndFeel",
          activeLookAndFeel.getName() );
    }
  }

  private void storeLogLevel () {
    synchronized ( logLevel ) {
      fileCopierProperties.setProperty( "LogLevel", logLevel.toString() );
    }
  }

  private void storeMaxDirCopyLevel () {
    synchronized ( maxDirLevels[MAX_DIR_COPY_IDX] ) {
      fileCopierProperties.setProperty( "MaxDirCopyLevel",
      maxDirLevels[MAX_DIR_COPY_IDX].toString() );
    }
  }

  private void storeMaxDirMergeLevel () {
    synchronized ( maxDirLevels[MAX_DIR_MERGE_IDX] ) {
      fileCopierProperties.setProperty( "MaxDirMergeLevel",
      maxDirLevels[MAX_DIR_MERGE_IDX].toString() );
    }
  }

  private void storePromptForOverwrite () {
    synchronized ( promptForOverwrite ) {
      fileCopierProperties.setProperty( "PromptForOverwrite",
          promptForOverwrite.toString() );
    }
  }

  private void storePromptForRestore () {
    synchronized ( promptForRestore ) {
      fileCopierProperties.setProperty( "PromptForRestore",
          promptForRestore.toString() );
    }
  }

  /**
   * Saves the properties list to the FileCopier.properties file.
   * 
   */
  public void storeProperties ( Dimension size, Point loc, int extendedState ) {
    FileOutputStream fos = null;
    // Opening the stream truncates the file, so it is opened only once every value is in the
    // properties, right before the store call. An IOException or MRUException from any step is
    // logged rather than thrown.
    try {
      this.storeFrameProperties( size, loc, extendedState );
      this.storeLookAndFeel();
      this.storeTabIndex();
      this.storeBuildRestoreScript();
      this.storePromptForOverwrite();
      this.storePromptForRestore();
      this.storeMaxDirFlattenLevel();
      this.storeMaxDirMergeLevel();
      this.storeRenameType();
      this.storeLogLevel();
      this.storeScripts( Options.FROM_IDX );
      this.storeScripts( Options.TO_IDX );
      this.storeUpdateOnly();
      this.storeRenameFmtString();
      this.storeUseGMT();
      this.storeMaxDirCopyLevel();
      this.storeCopyPath();
      this.storeRestorePath();
      this.storeUseWindowDecorations();

      for ( SrchFilter sf : srchFilterValues ) {
        this.storeCaseSensitiveFilter( sf );
        this.storeRegExFilter( sf );
        this.storeExclusiveFilter( sf );
        this.storeRegExFilenameFilter( sf );
      }
      synchronized ( fileCopierIni ) {
        fos = new FileOutputStream( fileCopierIni );
      }
      fileCopierProperties.store( fos, null );
    } catch ( IOException e ) {
      Singleton.getInstance().getFileLogger().error( "IOException", e );
    } catch ( MRUException e ) {
      Singleton.getInstance().getFileLogger().error( "MRUException", e );
    } finally {
      try {
        if ( fos != null ) {
          fos.close();
        }
      } catch ( IOException e ) {
        Singleton.getInstance().getFileLogger().error( "IOException", e );
      }
    }
  }

  /**
   * Saves the properties used by the program, excluding window position values, to the FileCopier.properties file.
   * 
   */
  public void storeProperties () {
    // Unlike the other storeProperties, this leaves out the window, look-and-feel, tab and
    // window-decoration values, and it reports errors to both the file and console loggers.
    FileOutputStream fos = null;
    try {
      synchronized ( fileCopierIni ) {
        fos = new FileOutputStream( fileCopierIni );
      }
      this.storeBuildRestoreScript();
      this.storePromptForOverwrite();
      this.storePromptForRestore();
      this.storeMaxDirFlattenLevel();
      this.storeMaxDirMergeLevel();
      this.storeRenameType();
      this.storeLogLevel();
      this.storeScripts( Options.FROM_IDX );
      this.storeScripts( Options.TO_IDX );
      this.storeUpdateOnly();
      this.storeRenameFmtString();
      this.storeUseGMT();
      this.storeMaxDirCopyLevel();
      this.storeCopyPath();
      this.storeRestorePath();

      for ( SrchFilter sf : srchFilterValues ) {
        this.storeCaseSensitiveFilter( sf );
        this.storeRegExFilter( sf );
        this.storeExclusiveFilter( sf );
        this.storeRegExFilenameFilter( sf );
      }
      fileCopierProperties.store( fos, null );
      fos.close();
    } catch ( IOException e ) {
      Singleton.getInstance().getFileLogger().error( "IOException", e );
      Singleton.getInstance().getConsoleLogger().error( "IOException: " + e.getMessage() );
    } catch ( MRUException e ) {
      Singleton.getInstance().getFileLogger().error( "MRUException", e );
      Singleton.getInstance().getConsoleLogger().error( "MRUException: " + e.getMessage() );
    } finally {
      try {
        if ( fos != null ) {
          fos.close();
        }
      } catch ( IOException e ) {
        Singleton.getInstance().getFileLogger().error( "IOException", e );
        Singleton.getInstance().getConsoleLogger().error( "IOException: " + e.getMessage() );
      }
    }
  }

  /**
   * The cast requires every entry to be a NullFilenameFilter or a RegExFilenameFilter. A
   * NullFilenameFilter is saved as an empty pattern, which reloads as a NullFilenameFilter.
   */
  private void storeRegExFilenameFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( regExFilenameFilter[idx] ) {
      fileCopierProperties.setProperty( regExFilenameFilterKeys[idx],
          regExFilenameFilter[idx] instanceof NullFilenameFilter ? ""
              : ( (RegExFilenameFilter) regExFilenameFilter[idx] ).pattern() );
    }
  }

  private void storeRegExFilter ( SrchFilter sf ) {
    int idx = sf.ordinal();
    synchronized ( regExFilter[idx] ) {
      fileCopierProperties.setProperty( regExFilterKeys[idx],
          regExFilter[idx].toString() );
    }
  }

  /**
   * Saves the format held by renameFmtString, not the renameFmtStr field.
   */
  private void storeRenameFmtString () {
    synchronized ( renameFmtString ) {
      fileCopierProperties.setProperty( "RenameFmtString",
          renameFmtString.getRenameFmtString() );
    }
  }

  /**
   * Writes the same names that initRenameTypeFromProperties reads back; the last branch covers
   * Skip.
   */
  private void storeRenameType () {
    String renameText;
    synchronized ( renameType ) {
      if ( renameType == RenameType.RenameAuto ) {
        renameText = "RenameAuto";
      } else if ( renameType == RenameType.RenameManual ) {
        renameText = "RenameManual";
      } else if ( renameType == RenameType.Overwrite ) {
        renameText = "Overwrite";
      } else {
        renameText = "Skip";
      }
      fileCopierProperties.setProperty( "IfFileExists", renameText );
    }
  }

  /**
   * Saves the restore path to the properties.
   */
  private void storeRestorePath () {
    synchronized ( restorePathWrapper ) {
      fileCopierProperties.setProperty( "RestorePath", restorePathWrapper
          .getRestorePath().getPath() );
    }
  }

  /**
   * Removes scripts that no longer load from the MRU list at idx and saves
   * the list in the properties.
   * 
   * @throws MRUException
   */
  private void storeScripts ( int idx ) throws MRUException {
    // Pruning and saving happen under one lock on the mru array, so the saved list is the pruned
    // one.
    synchronized ( mru ) {
      this.removeDeletedScripts( idx );
      mru[idx].saveInProperties( fileCopierProperties );
    }
  }

  /**
   * Saves the current tab to the properties.
   */
  private void storeTabIndex () {
    synchronized ( tabIndex ) {
      fileCopierProperties.setProperty( "Tab", tabIndex.toString() );
    }
  }

  private void storeUpdateOnly () {
    synchronized ( updateOnly ) {
      fileCopierProperties.setProperty( "UpdateOnly", updateOnly.toString() );
    }
  }

  /**
   * Saves whether time time values are stored as GMT or local time. <br>
   * <br>
   * If the value is true, date/time values are stored in GMT. <br>
   * <br>
   * If the value is false, date/time values are stored in local time.
   */
  private void storeUseGMT () {
    synchronized ( useGMT ) {
      fileCopierProperties.setProperty( "GMT", useGMT.toString() );
    }    
  }

  /**
   * Change the current Look and Feel
   * 
   * @param lookAndFeelClassName
   *          the look and feel classname to set
   * @param w
   *          the UI window whose look and feel is to be changed
   */
  public static void updateLookAndFeel ( String lookAndFeelClassName, Window w ) {
    try {
      // Any failure, including an unknown class name, is ignored, and the window keeps its current
      // look and feel.
      UIManager.setLookAndFeel( lookAndFeelClassName );
      SwingUtilities.updateComponentTreeUI( w );
    } catch ( Exception e ) {
    }
  }

  /**
   * Returns the text produced by formatting cal with the string, or null when cal is null or
   * formatting throws an IllegalFormatException. Each conversion without an explicit index
   * consumes the next argument, and running out of arguments also returns null.
   */
  public static String validateRenameFmtString (
      String internalFmtString, Calendar cal ) {
    boolean validFmt = false;
    Formatter fmt = new Formatter();
    if ( cal != null ) {
      try {
        fmt.format( internalFmtString, cal );
        validFmt = true;
      } catch ( IllegalFormatException efe ) {
        validFmt = false;
      }
    }
    return ( validFmt ) ? fmt.toString() : null;
  }

  /**
   * Used as the filename filter when the regex string is empty; accepts or
   * rejects every name.
   *
   */
  public static class NullFilenameFilter implements FilenameFilter {
    private boolean toAccept = true;

    /**
     * The no-argument form accepts every name.
     */
    public NullFilenameFilter () {
    }

    public NullFilenameFilter ( boolean toAccept ) {
      this.toAccept = toAccept;
    }

    @Override
    public boolean accept ( File dir, String name ) {
      return toAccept;
    }
  }

}
