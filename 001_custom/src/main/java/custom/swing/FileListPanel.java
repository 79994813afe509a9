package custom.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Panel for working with reorderable lists of files.
 * <ul>
 * <li>Add, insert, move and delete file entries using the buttons
 * and/or an in-line editor.</li>
 * <li>Move files up and down using CTRL-UP and CTRL-DOWN.</li>
 * <li>Add files with a mouse drag-n-drop.</li>
 * </ul>
 */
public class FileListPanel extends JPanel {

	public static final long serialVersionUID = 1L;
	private JToolBar toolBar = null;
    private JPanel toolBarPanel = null;
    protected JList list = null;
    private GenericListModel<File> listModel = null;
    private JScrollPane scrollPane = null;
    private JButton browseBtn = null;
    private JTextField editFld = null;
    private JFileChooser fileChooser = null;
    /**
     * This is true exactly while the editor and the browse button are shown. showEditFld and
     * hideEditFld keep the three in step.
     */
    private boolean editVisible = false;
    /**
     * This is set only around validation in the editor's Enter handler.
     */
    private boolean validating = false;
    private boolean multiEnabled = false;
    private FileFilter fileFilter = null;
    private FileValidator fileValidator = null;
    private Frame owner = null;
    /**
     * This is the length of the editor text at the last typed key. 0 means there is nothing to
     * commit on Enter or on focus loss.
     */
    private int keyCount = 0;
    /**
     * This is the row the editor was last opened on, or the last clicked row or arrow-target row,
     * and -1 when there is none. A click on this row opens the editor.
     */
    private int prevIndex = -1;
    /**
     * This is the selected row as tracked by the selection listener, and -1 when nothing is
     * selected.
     */
    private int curIndex = -1;
    /**
     * The value is passed unchanged to JFileChooser.setFileSelectionMode. The constants below
     * therefore match JFileChooser's FILES_ONLY, DIRECTORIES_ONLY and FILES_AND_DIRECTORIES
     * values, 0, 1 and 2.
     */
    private int selectionMode=FileListPanel.FILES_ONLY;
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;
    
    /**
     * Create a new FileListPanel instance.
     */
    public FileListPanel() {
        initialize();
    }

    /**
     * Create a new FileListPanel instance.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     */
    public FileListPanel(Frame owner) {
        // owner is read each time the browser opens, so its position relative to initialize() does
        // not matter.
        setOwner(owner);
        initialize();
    }

    /**
     * Enable/disable multi-select (default is single-select).
     * @param multiEnabled If <code>true</code> then multi-selection is enabled
     */
    public FileListPanel(boolean multiEnabled) {
        // multiEnabled is read by initialize() when the chooser is built, so it must be set before
        // that call.
        this.multiEnabled = multiEnabled;
        initialize();
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files.
     * @param files Usually an ArrayList of Files.
     */
    public FileListPanel(Collection<? extends File> files) {
        initialize();
        // This must follow initialize(), which creates listModel and list.
        initListModel(files);
    }

    /**
     * Set a file filter for the file browser.
     * @param fileFilter 
     */
    public FileListPanel(FileFilter fileFilter) {
        // The filter is stored before initialize() copies it into the file chooser. If it were set
        // afterwards, it would not reach the chooser.
        setFileFilter(fileFilter);
        initialize();
    }

    /**
     * Add extra validation rules.
     * @param fileValidator 
     */
    public FileListPanel(FileValidator fileValidator) {
        setFileValidator(fileValidator);
        initialize();
    }

    /** 
     * Determine if files, directories, or both can be 
     * selected from the file browser
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(int fileSelectionMode) {
        // The mode is stored before initialize() copies it into the file chooser. If it were set
        // afterwards, it would not reach the chooser.
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        initialize();
    }

    /**
     * Set the Frame owner and initialize the file list 
     * with the contents of a list of files.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     */
    public FileListPanel(Frame owner, Collection<? extends File> files) {
        setOwner(owner);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner and a file filter for the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     */
    public FileListPanel(Frame owner, FileFilter fileFilter) {
        setOwner(owner);
        setFileFilter(fileFilter);
        initialize();
    }

    /**
     * Set the Frame owner and add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileValidator 
     */
    public FileListPanel(Frame owner, FileValidator fileValidator) {
        setOwner(owner);
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Set the Frame owner and determine if files, directories,
     * or both can be selected from the file browser
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, int fileSelectionMode) {
        setOwner(owner);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Initialize the file list and enable/disable multi-select (default is single-select).
     * @param files Usually an ArrayList of Files.
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        initialize();
        initListModel(files);
    }

    /**
     * Enable/disable multi-select and set a file filter for the file browser.
     * @param fileFilter
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(FileFilter fileFilter, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        initialize();
    }

    /**
     * Enable/disable multi-select and add extra validation rules.
     * @param fileValidator 
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(FileValidator fileValidator, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Enable/disable multi-select and determine if files, directories,
     * or both can be selected from the file browser
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(int fileSelectionMode, boolean multiEnabled) {
        setFileSelectionMode(fileSelectionMode);
        this.multiEnabled = multiEnabled;
        initialize();
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files and set a file filter for 
     * the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter) {
        setFileFilter(fileFilter);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files and add extra validation rules.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator 
     */
    public FileListPanel(Collection<? extends File> files, FileValidator fileValidator) {
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of a list of files 
     * and determine if files, directories,
     * or both can be selected from the file browser
     * @param files Usually an ArrayList of Files.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Collection<? extends File> files, int fileSelectionMode) {
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set a file filter and add extra validation rules.
     * @param fileFilter
     * @param fileValidator 
     */
    public FileListPanel(FileFilter fileFilter, FileValidator fileValidator) {
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Set a file filter and determine if files, directories,
     * or both can be selected from the file browser.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(FileFilter fileFilter, int fileSelectionMode) {
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Add extra validation rules and determine if files, directories,
     * or both can be selected from the file browser.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(FileValidator fileValidator, int fileSelectionMode) {
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner and initialize the file list with the contents of 
     * a list of files.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, set a file filter
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, FileFilter fileFilter, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        initialize();
    }

    /**
     * Set the Frame owner, add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, FileValidator fileValidator, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Set the Frame owner, determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, int fileSelectionMode, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of 
     * a list of files and set a file filter for 
     * the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter) {
        setOwner(owner);
        setFileFilter(fileFilter);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of 
     * a list of files and add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator 
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileValidator fileValidator) {
        setOwner(owner);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files 
     * and determine if files, directories,
     * or both can be selected from the file browser
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, int fileSelectionMode) {
        setOwner(owner);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, set a file filter and add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     * @param fileValidator 
     */
    public FileListPanel(Frame owner, FileFilter fileFilter, FileValidator fileValidator) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Set the Frame owner, set a file filter and determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, FileFilter fileFilter, int fileSelectionMode) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner, add extra validation rules and determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, FileValidator fileValidator, int fileSelectionMode) {
        setOwner(owner);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, set a file filter and enable/disable multi-select.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, boolean multiEnabled) {
        setFileFilter(fileFilter);
        this.multiEnabled = multiEnabled;
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, add extra validation rules and enable/disable multi-select.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, FileValidator fileValidator, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select.
     * @param files Usually an ArrayList of Files.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set a file filter, add extra validation rules and enable/disable multi-select
     * @param fileFilter
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(FileFilter fileFilter, FileValidator fileValidator, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
    }

    /**
     * Set a file filter, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(FileFilter fileFilter, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Add extra validation rules, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(FileValidator fileValidator, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, set a file filter and add extra validation rules.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator) {
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, set a file filter and determine if files, directories,
     * or both can be selected from the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, int fileSelectionMode) {
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of 
     * a list of files, add extra validation rules and
     * and determine if files, directories,
     * or both can be selected from the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Collection<? extends File> files, FileValidator fileValidator, int fileSelectionMode) {
        setFileSelectionMode(fileSelectionMode);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Set a file filter, add extra validation rules and 
     * and determine if files, directories,
     * or both can be selected from the file browser.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode) {
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files
     * and set a file filter for the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files
     * and add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileValidator fileValidator, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * determine if files, directories, or both can be selected from the file browser and
     * enable multi-select.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, int fileSelectionMode, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * add extra validation rules and set a file filter for the file browser.
     * @param files
     * @param fileFilter
     * @param fileValidator
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);

    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * set a file filter for the file browser and determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, int fileSelectionMode) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * add extra validation rules and determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileValidator fileValidator, int fileSelectionMode) {
        setOwner(owner);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, set a file filter and add extra validation rules.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     * @param fileValidator 
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Initialize the file list with the contents of a list of files, 
     * set a file filter and add extra validation rules.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of a list of files, 
     * set a file filter and determine if files, directories,
     * or both can be selected from the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multiple selection
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Initialize the file list with the contents of a list of files, add extra validation
     * and determine if files, directories, or both can be selected from the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multiple selection
     */
    public FileListPanel(Collection<? extends File> files, FileValidator fileValidator, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set a file filter, add extra validation rules and determine if files, directories,
     * or both can be selected from the file browser.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multiple selection
     */
    public FileListPanel(FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode, boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Initialize the file list with the contents of a list of files, 
     * add extra validation rules, set a file filter and determine if files, directories,
     * or both can be selected from the file browser.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode) {
        setFileValidator(fileValidator);
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * set a file filter, add extra validation rules and enable/disable multi-select.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator,
            boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * set a file filter, determine if files, directories, or both can be selected from
     * the file browser and enable/disable multi-select.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, int fileSelectionMode, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * add extra validation rules, determine if files, directories, or both can be selected from
     * the file browser and enable/disable multi-select.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileValidator fileValidator, int fileSelectionMode, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Set the Frame owner, set a file filter, add extra validation rules, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode, boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
    }

    /**
     * Set the Frame owner, initialize the file list with the contents of a list of files,
     * set a file filter, add extra validation rules and determine if files, directories,
     * or both can be selected from the file browser.
     * @param owner A Frame owner (usually the parent frame) 
     * which the FileListPanel is normally called from.  
     * The owner is used the parent frame is the file browser 
     * pops up to locate the proper directory.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode) {
        setOwner(owner);
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * initialize the file list with the contents of a list of files, set a file filter, 
     * add extra validation rules, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode,
            boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * initialize the file list with arg files, set a file filter, 
     * add extra validation rules, determine if files, directories,
     * or both can be selected from the file browser and enable/disable multi-select.
     * @param files Usually an ArrayList of Files.
     * @param fileFilter
     * @param fileValidator
     * @param fileSelectionMode Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     * @param multiEnabled Enable/disable multi-select
     */
    public FileListPanel(Frame owner, Collection<? extends File> files, FileFilter fileFilter, FileValidator fileValidator, int fileSelectionMode,
            boolean multiEnabled) {
        setOwner(owner);
        this.multiEnabled = multiEnabled;
        setFileFilter(fileFilter);
        setFileValidator(fileValidator);
        setFileSelectionMode(fileSelectionMode);
        initialize();
        initListModel(files);
    }

    /**
     * Load file list model with files from list.
     * @param files Usually an ArrayList of Files.
     */
    public void initListModel(Collection<? extends File> files) {
        // Null or empty input leaves the model unchanged, with no blank row and no selection.
        // Non-empty input is added without clearing the model first.
        if ((files != null) && (files.size() > 0)) {
            listModel.addAll(files);
            // The trailing blank row is the slot the editor fills next. getListModel strips it
            // again.
            appendSelection();
            // Selecting the first loaded file also sets curIndex, through the selection listener.
            list.setSelectedIndex(0);
        }
    }

    /**
     * Set the initial browse dir for the internal file browser.
     * @param initBrowseDir
     */
    public void setInitBrowseDir(File initBrowseDir) {
        // initBrowseDir must not be null. A path that does not exist or is not a directory is
        // ignored, and the chooser keeps its current directory.
        if (initBrowseDir.exists() && initBrowseDir.isDirectory()) {
            fileChooser.setCurrentDirectory(initBrowseDir);
        }
    }

    /**
     * Add buttons to tool bar.
     * @param toolBar
     */
    private void addButtons(JToolBar toolBar) {
        JButton button = null;
        ImageIcon icon = null;

        icon = createImageIcon("images/Add16.gif", "Add");
        button = new JButton(icon);
        button.setToolTipText("Add line(Insert)");
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The Add button inserts a blank row after the selection and opens the editor on
                // it, the same as the Insert key.
                insertSelection();
            }
        });
        toolBar.add(button);

        icon = createImageIcon("images/delete_edit.gif", "Delete");
        button = new JButton(icon);
        button.setToolTipText("Delete line(Delete)");
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                deleteSelection();
            }
        });
        toolBar.add(button);

        icon = createImageIcon("images/Up16.gif", "Up");
        button = new JButton(icon);
        button.setToolTipText("Line up(Ctrl-Up)");
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                moveSelectionUp();
            }
        });
        toolBar.add(button);

        icon = createImageIcon("images/Down16.gif", "Down");
        button = new JButton(icon);
        button.setToolTipText("Line down(Ctrl-Down)");
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                moveSelectionDown();
            }
        });
        toolBar.add(button);
    }

    /**
     * Add the file to the file list.
     * @param index 
     * @param file 
     */
    private void addFileToList(int index, File file) {
        // Delete the old file entry
        listModel.remove(index);
        // Add the new file entry
        listModel.add(index, file);
        // Select the new entry
        list.setSelectedIndex(index);
        // Hide the editor
        hideEditFld();
        // Reset the keyCount
        keyCount = 0;
        // Insert an empty entry after the current one
        insertSelection();
    }

    /**
     * Add a list component listener. 
     * 
     */
    protected void addListComponentListener() {
        if (list != null) {
            list.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    resizeEditFld();
                }
            });
        }
    }

    /**
     * Add a key listener to handle keystrokes.
     * The field edit keystrokes are handled in <code>getEditFld().addKeyListener()</code>
     */
    protected void addListKeyListener() {
        if (list != null) {
            list.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    if (keyCode == KeyEvent.VK_INSERT) {
                        insertSelection();
                    } else if (keyCode == KeyEvent.VK_ESCAPE) {
                        // Escape in the list hides the editor but leaves in place any blank row it
                        // was editing.
                        hideEditFld();
                    } else if (keyCode == KeyEvent.VK_DELETE) {
                        deleteSelection();
                    } else if (keyCode == KeyEvent.VK_UP) {
                        // getModifiers() must equal CTRL_MASK exactly. Ctrl combined with Shift or
                        // Alt falls through to the plain arrow handling.
                        if (e.getModifiers() == InputEvent.CTRL_MASK) {
                            moveSelectionUp();
                            e.consume();
                        } else {
                            // The list's own arrow handling runs after this listener, so the
                            // selected index has not moved yet. Plus or minus 1 is the row it
                            // moves to, and the next click there opens the editor at once. At the
                            // top or bottom edge the value points outside the list.
                            prevIndex = list.getSelectedIndex() - 1;
                            hideEditFld();
                        }
                    } else if (keyCode == KeyEvent.VK_DOWN) {
                        if (e.getModifiers() == InputEvent.CTRL_MASK) {
                            moveSelectionDown();
                            e.consume();
                        } else {
                            prevIndex = list.getSelectedIndex() + 1;
                            hideEditFld();
                        }
                    }
                }
            });
        }
    }

    /**
     * Add a mouse listener.
     * 
     */
    protected void addListMouseListener() {
        if (list != null) {
            list.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    int index = list.locationToIndex(e.getPoint());
                    // A click on the row already held in prevIndex opens the editor, and a click
                    // on any other row only records it. The first click selects, and a second
                    // click on the same row edits. On an empty list both values start at -1, so a
                    // single click opens the editor on a newly added blank row.
                    if (index == prevIndex) {
                        showEditFld(index);
                    } else {
                        hideEditFld();
                        prevIndex = index;
                    }
                }
            });
        }
    }

    /**
     * Add a list selection listener. 
     * 
     */
    protected void addListSelectionListener() {
        if (list != null) {
            list.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    // curIndex mirrors the selected index and is -1 when nothing is selected. The
                    // Enter and browse handlers add files at it.
                    curIndex = list.getSelectedIndex();
                }
            });
        }
    }

    /**
     * Add Jlist listeners.
     * 
     */
    private void addListListeners() {
        addListComponentListener();
        addListKeyListener();
        addListMouseListener();
        addListSelectionListener();
    }

    /**
     * Restore the file list panel to initial state.
     * 
     */
    public void clearFileList() {
        listModel.clear();
        curIndex = -1;
        prevIndex = -1;
        keyCount = 0;

        // Clearing the selection also sets curIndex to -1, through the selection listener.
        list.setSelectedIndex(-1);
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     * @param path 
     * @param description 
     * @return An ImageIcon
     */
    protected static ImageIcon createImageIcon(String path, String description) {
        // A path without a leading slash resolves relative to this class's package, so the icons
        // must sit in an images folder beside the class.
        URL imgURL = FileListPanel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            // A null icon gives a button with no image. The button and its tooltip are still
            // added.
            return null;
        }
    }

    /**
     * Delete entries with no data in them (i.e. " ").
     * This usually only shows up at the end of the list.
     * 
     */
    public void deleteEmptyEntries() {
        if ((listModel != null) && (listModel.getSize() > 0)) {
            int i = 0;
            // i advances only when nothing was removed, because a removal shifts the next entry
            // into slot i.
            while (i < listModel.getSize()) {
                File file = listModel.get(i);
                if (file.getPath() == " ") {
                    listModel.remove(i);
                } else
                    i++;
            }
        }
    }

    /**
     * Fire up the file browser.
     * 
     * @return JButton browseBtn
     */
    private JButton getBrowseBtn() {
        if (browseBtn == null) {
            browseBtn = new JButton("...");
            browseBtn.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // owner may be null. The dialog then opens with no parent frame.
                    if (fileChooser.showDialog(owner, "Select") == JFileChooser.APPROVE_OPTION) {
                        if (multiEnabled) {
                            File[] files = fileChooser.getSelectedFiles();
                            for (int i = 0; i < files.length; i++) {
                                // A file rejected by the validator is skipped without notice, and
                                // the remaining files are still added.
                                if (validateFile(files[i])) {
                                    // Each addFileToList call replaces the row at curIndex, then
                                    // inserts a new blank row after it and selects that row, which
                                    // moves curIndex forward. With a blank row at 3 and files f1
                                    // and f2 chosen, f1 lands at 3, f2 at 4, and a blank row ends
                                    // up at 5.
                                    addFileToList(curIndex, files[i]);
                                }
                            }
                        } else {
                            File file = fileChooser.getSelectedFile();
                            if (validateFile(file)) {
                                addFileToList(curIndex, file);
                            }
                        }
                    }

                    // If the editor is visible (i.e. the current entry
                    // is blank) then hide it.
                    if (editVisible)
                        hideEditFld();
                }
            });
            // Hide it by default.  The editor is the only thing that shows it.
            browseBtn.setVisible(false);
        }
        return browseBtn;
    }

    /**
     * Return the editor field.
     * 
     * @return JTextField
     */
    private JTextField getEditFld() {
        if (editFld == null) {
            editFld = new JTextField();
            // Invisible by default.  It's set to visible after a valid
            // selection
            editFld.setVisible(false);

            // Handle user keyboard keys
            editFld.addKeyListener(new KeyAdapter() {

                // If ENTER key pressed and they've actually typed something
                // then validate then add it to the list.
                // If ESC then hide editFld w/o adding anything to the list.
                @Override
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    // keyCount > 0 means text was typed since the editor was last reset. Enter on
                    // an untouched editor commits nothing.
                    if ((keyCode == KeyEvent.VK_ENTER) && (keyCount > 0)) {
                        String name = editFld.getText().trim();
                        File file = new File(name);
                        // Set validating flag to prevent double validation
                        // (see focusLost())
                        validating = true;
                        // An empty name is never committed.
                        if ((name.length() > 0) && validateFile(file)) {
                            // Enter commits to curIndex, which the selection listener keeps equal
                            // to the selected row. The typed file replaces the row under the
                            // editor.
                            addFileToList(curIndex, file);
                        }
                        validating = false;
                    } else if (keyCode == KeyEvent.VK_ESCAPE) {
                        hideEditFld();
                        // keyCount is reset so that a later focus loss does not commit the
                        // abandoned text.
                        keyCount = 0;
                    }
                }

                // Keep track of keystrokes for edit field
                @Override
                public void keyTyped(KeyEvent e) {
                    // This records the current text length rather than counting keystrokes. The
                    // value is the editor's length as seen when the key was typed, not a tally.
                    keyCount = editFld.getText().length();
                }
            });

            // Validate if the edit field loses focus on a new entry.
            editFld.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {}

                public void focusLost(FocusEvent e) {
                    if (keyCount > 0) {
                        String name = editFld.getText().trim();
                        File file = new File(name);
                        // validating is true only while the Enter handler is running. A focus loss
                        // raised during that handler therefore does not validate and add the same
                        // text a second time.
                        if (!validating) {
                            // After Enter, its key-typed event counts the new blank row, whose
                            // trimmed name is empty and is not committed.
                            if ((name.length() > 0) && validateFile(file)) {
                                // Focus loss commits to prevIndex, which showEditFld set to the
                                // row the editor was opened on. curIndex follows the list
                                // selection instead.
                                addFileToList(prevIndex, file);
                            }
                        }
                    }
                }
            });
        }
        return editFld;
    }

    /**
     * Return the JFileChooser
     * 
     * @return fileChooser
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * Return the list model.
     * 
     * @return this.listModel
     */
    private GenericListModel getGenericListModel() {
        if (listModel == null) {
            listModel = new GenericListModel<File>();
        }
        return listModel;
    }

    /**
     * Return the JList.
     * 
     * @return this.list
     */
    private JList getList() {
        if (list == null) {
            list = new JList<File>(getGenericListModel());
            list.setDragEnabled(true);
            list.setTransferHandler(new FileListTransferHandler());
            // The list is always single-select. multiEnabled affects only the file chooser.
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The editor and the browse button are children of the list and are placed over a cell
            // using that cell's bounds. They are created here, before the listeners, because
            // hideEditFld, showEditFld and resizeEditFld use them without null checks.
            list.add(getEditFld());
            list.add(getBrowseBtn());
            addListListeners();
        }
        return list;
    }

    /**
     * Get the list contents.
     * 
     * @return listModel of selected files.
     */
    public ListModel getListModel() {
        // For whatever reason, an empty line shows up
        // at the end of the list.  Remove it
        int size = listModel.getSize();
        // Only one trailing blank row is removed. The model is changed in place, so the caller and
        // the list see the same shorter model.
        if ((size > 0) && (listModel.get(size - 1).toString().equals(" "))) {
            listModel.remove(size - 1);
        }
        return listModel;
    }

    /**
     * Move the list item up.
     */
    private void moveSelectionUp() {
        int index = list.getSelectedIndex();
        // Row 0 cannot move up. -1, meaning no selection, is excluded as well.
        if (index > 0) {
            hideEditFld();
            File file = listModel.get(index);
            if ((file.getPath() != " ") && (listModel.getElementAt(index - 1).getPath() != " ")) {
                // Adding at index - 1 shifts the old copy of the moved file to index + 1, and that
                // copy is then removed. For [a, b, c] with c selected at 2, the add gives [a, c,
                // b, c] and the remove gives [a, c, b].
                listModel.add(index - 1, file);
                listModel.remove(index + 1);
                list.setSelectedIndex(index - 1);
                // prevIndex stays on the moved row, so the next click on it opens the editor.
                prevIndex = index - 1;
            }
        }
    }

    /**
     * Set the list contents
     * 
     */
    public void setListModel(GenericListModel<File> listModel) {
        // The new model is shown first and then stored. curIndex, prevIndex and keyCount are left
        // as they were.
        list.setModel(listModel);
        this.listModel = listModel;
    }

    /**
     * Return the value of prevIndex.
     * 
     * @return prevIndex
     */
    protected int getPrevIndex() {
        return prevIndex;
    }

    /**
     * Add the list to a scroll pane
     * 
     * @return this.scrollPane
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(getList());
        }
        return scrollPane;
    }

    /**
     * Return the toolbar.
     * 
     * @return this.toolBar
     */
    private JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new JToolBar();
            addButtons(toolBar);
        }
        return toolBar;
    }

    /**
     * Return the toolbar panel.
     * 
     * @return JPanel toolBarPanel
     */
    private JPanel getToolBarPanel() {
        if (toolBarPanel == null) {
            toolBarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            toolBarPanel.add(getToolBar());
        }
        return toolBarPanel;
    }

    /**
     * Hide the editor field.
     * In this case, the editor field is a JTextField component
     * overlaying the JList.  When an entry is selected, a JTextField
     * component is placed over the selected cell, to make the cell 
     * editable.
     * 
     */
    protected void hideEditFld() {
        // Hiding neither removes the blank row nor resets keyCount. Callers that need either do it
        // themselves.
        if (editVisible) {
            editFld.setVisible(false);
            browseBtn.setVisible(false);
            editVisible = false;
        }
    }

    /**
     * Initialize the JFileChooser.
     * 
     * @return fileChooser
     */
    private JFileChooser initFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(selectionMode);
            if (fileFilter != null) {
                fileChooser.setFileFilter(fileFilter);
            }
            fileChooser.setMultiSelectionEnabled(multiEnabled);
        }
        return fileChooser;
    }

    /**
     * Construct the main panel for FileListPanel
     */
    private void initialize() {

        this.setLayout(new BorderLayout());
        this.add(getToolBarPanel(), BorderLayout.NORTH);
        // getScrollPane() builds the list, editor, browse button and listeners. Nothing that uses
        // them can run before this line.
        this.add(getScrollPane(), BorderLayout.CENTER);

        // The chooser is built only once, here, from selectionMode, fileFilter and multiEnabled.
        // Later calls to setFileFilter or setFileSelectionMode, or a later change to multiEnabled,
        // do not reach it. That is why every constructor stores these settings before it calls
        // initialize().
        initFileChooser();

    }

    /**
     * Resize the editor after resizing the list panel.
     * 
     */
    private void resizeEditFld() {
        int index = list.getSelectedIndex();
        // Only a visible editor on a selected row is resized. The editor changes only its width,
        // and the button keeps its y while moving to the new right edge at r.width - 30.
        if ((index != -1) && editVisible) {
            Rectangle r = list.getCellBounds(index, index);
            Dimension size = new Dimension(r.width - 30, r.height);
            editFld.setSize(size);
            editFld.setPreferredSize(size);
            browseBtn.setLocation(r.width - 30, browseBtn.getLocation().y);
        }
    }

    /**
     * Add FileValidator interface to input when added to the list.
     * 
     * @param fileValidator
     */
    public void setFileValidator(FileValidator fileValidator) {
        // The validator is read on each validation, so it can be replaced at any time.
        this.fileValidator = fileValidator;
    }

    /**
     * Set the owner, usually the parent frame calling the FileListPanel.
     * This is used as a parent window for the file browser.  If the owner
     * is not set, the file browser will still pop up, but will position
     * itself somewhat at random without regard to the rest of the application.
     * 
     * @param owner
     */
    public void setOwner(Frame owner) {
        // owner is read each time the browse button opens the dialog, so it can be changed at any
        // time.
        this.owner = owner;
    }

    /**
     * Add a FileFilter interface to the file chooser.
     * 
     * @param fileFilter
     */
    public void setFileFilter(FileFilter fileFilter) {
        // The filter is read only when initialize() builds the chooser, so a call after
        // construction has no effect on it.
        this.fileFilter = fileFilter;
    }

    /** 
     * Determine if files, directories, or both can be
     * selected from the file browser.  Allowed values are:
     * <ul>
     * <li>FILES_ONLY : Only files can be selected</li>
     * <li>DIRECTORIES_ONLY : Only directories can be selected</li>
     * <li>FILES_AND_DIRECTORIES : Both files and directories can be selected.</li>
     * </ul>
     */
    public void setFileSelectionMode(int selectionMode) {
        // The mode is read only when initialize() builds the chooser, so a call after construction
        // has no effect on it.
        this.selectionMode = selectionMode;
    }

    /**
     * Set the previous list index.
     * 
     * @param prevIndex
     */
    protected void setPrevIndex(int prevIndex) {
        this.prevIndex = prevIndex;
    }

    /**
     * Show the editor field. (JTextField overlaying JList).
     * Display the Browse button at the same time.
     * 
     * @param index
     */
    protected void showEditFld(int index) {
        // A call made while the editor is already shown is ignored. The editor never jumps to a
        // second row without hideEditFld running first.
        if (!editVisible) {
            // When there is no row to edit, row 0 is used. An empty list first gets a blank row,
            // so that getCellBounds has a cell to measure.
            if (index == -1) {
                index = 0;
                if (listModel.getSize() == 0) {
                    listModel.add(index, new File(" "));
                }
                list.setSelectedIndex(index);
            }
            Rectangle r = list.getCellBounds(index, index);
            // The editor takes the cell width minus 30 pixels and the browse button takes the last
            // 30. For a cell 200 wide at y 40, the editor spans 0 to 170 and the button spans 170
            // to 200, both at y 40.
            editFld.setBounds(0, r.y, r.width - 30, r.height);
            browseBtn.setBounds(r.width - 30, r.y, 30, r.height);

            File file = null;
            if (listModel.getSize() > 0) {
                // The text comes from the selected row, not from index. insertSelection and the
                // index == -1 branch select index before this point.
                file = (File) list.getSelectedValue();
                editFld.setText(file.toString());
            } else {
                editFld.setText("");
            }
            // prevIndex marks the row under the editor, and focus loss commits to that row.
            prevIndex = index;
            editFld.setVisible(true);
            browseBtn.setVisible(true);
            editVisible = true;
        }
    }

    /**
     * Move a file entry in the list down.
     * 
     */
    private void moveSelectionDown() {
        int index = list.getSelectedIndex();
        // A move down needs a selection that is not the last row, so that index + 1 exists.
        if ((index > -1) && (index < (listModel.getSize() - 1))) {
            hideEditFld();
            File file = listModel.get(index);
            if ((file.getPath() != " ") && (listModel.getElementAt(index + 1).getPath() != " ")) {
                // Removing first shifts the next entry up into index, then the file is added after
                // it. For [a, b, c] with a selected, the remove gives [b, c] and the add at 1
                // gives [b, a, c].
                listModel.remove(index);
                listModel.add(index + 1, file);
                list.setSelectedIndex(index + 1);
                prevIndex = index + 1;
            }
        }
    }

    /**
     * Delete the specified file entry.
     * 
     */
    private void deleteSelection() {
        int index = list.getSelectedIndex();
        // Without a selection nothing is deleted.
        if (index != -1) {
            hideEditFld();
            listModel.remove(index);
            // Adjust the selected index
            if (index > (listModel.getSize() - 1)) {
                // Deleting the last row moves the selection to the new last row. With three rows,
                // deleting row 2 leaves two rows and selects row 1. Deleting the only row gives
                // -1, which clears the selection. prevIndex is updated only in this case.
                index--;
                prevIndex = index;
            }
            list.setSelectedIndex(index);
        }
    }

    /**
     * Insert a file entry in the list.
     * 
     */
    private void insertSelection() {
        // If editVisible then the current entry is a new line
        // waiting for editing.  Don't allow more than one.
        if (!editVisible) {
            // Adjust the selected index
            int index = list.getSelectedIndex();
            int size = listModel.getSize();
            // An index past the end is pulled back to the last row, so the blank row goes just
            // after the end. With no selection, index stays -1 and the blank row is inserted at 0.
            if (size <= index) {
                index = size - 1;
            }
            // Add the new entry
            listModel.add(index + 1, new File(" "));
            // Reset the selected index, and show the editor
            list.setSelectedIndex(index + 1);
            // The editor opens on the new blank row, and it is the row that Enter or focus loss
            // will replace.
            showEditFld(index + 1);
        }
    }

    /**
     * Append a selection to the end of the list, for editing.
     * 
     */
    private void appendSelection() {
        int size = listModel.getSize();
        // Adding at size puts the blank row last.
        listModel.add(size, new File(" "));
    }

    /**
     * Validate the file with the supplied FileValidator
     * interface (if implemented).
     * 
     * @param file File
     * @return boolean status
     */
    private boolean validateFile(File file) {
        boolean status = true;
        // Validate the file with the supplied FileValidator interface
        // if there is one.
        if (fileValidator != null) {
            // Without a validator, every file is accepted.
            status = fileValidator.isValid(file);
        }
        return status;
    }
}
