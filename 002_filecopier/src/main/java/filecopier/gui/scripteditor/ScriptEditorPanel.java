/*
 * Edits a copy script inside a dialog: a "Files" tab holds plain paths and a "Scripts" tab holds
 * paths to other scripts, both filled from the Script by path type. On save, a new CopyScript is
 * built from the two lists and written to disk. Button action commands and window closing are
 * routed to handlers for new, open, save, save as, temporary save, delete and close. A
 * scriptChanged flag is set by the first list edit and cleared by a load or a successful save, and
 * it decides whether to prompt before work is discarded. Changes to that flag and to the script
 * name are published as "scriptChanged" and "scriptName" property events, and the dialog title
 * shows the current script name, or "Untitled" after New or Delete.
 */
package filecopier.gui.scripteditor;

import custom.swing.FileListPanel;
import custom.swing.GenericListModel;
import custom.xml.DOMHelperException;

import filecopier.Singleton;
import filecopier.options.Options;
import filecopier.script.CopyScript;
import filecopier.script.CopyScriptEntry;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class ScriptEditorPanel extends JPanel implements ActionListener, WindowListener {
	
	 //***********************
    // INSTANCE VARIABLES
    //***********************

	private JTabbedPane editorTabbedPane = null;
	
	/**
	 * Lists the Normal-type entries; its list model is read directly when saving and refilled in
	 * place when a script is opened.
	 */
	private FileListPanel fileListPanel = null;
	
	/**
	 * Lists the Script-type entries; it is handled the same way as the file list.
	 */
	private ScriptListPanel scriptListPanel = null;
	
	/**
	 * Source for the initial list contents; it is replaced by a new CopyScript on every New, Open
	 * or save, so it can be null before the first of these.
	 */
	private Script script = null;
	
	/**
	 * Picks the browse mode of the file list and the script-specific extension accepted by the
	 * chooser filter.
	 */
	private Options.CopyScriptType copyScriptType = null;
	
	/**
	 * True from the first list edit until the next load or successful save, and read by
	 * promptToSave to tell whether Yes actually saved.
	 */
	private boolean scriptChanged = false;
	
	/**
	 * Read directly by the open and save choosers, so it must be built before either can run.
	 */
	private FileFilter fileFilter = null;
	
	/**
	 * The owning dialog: its title holds the script name and is the source of the old name in
	 * scriptName events.
	 */
	private JDialog dialog = null;
	
	private PropertyChangeSupport propertyChangeSupport = null;
	
	//***********************
    // CONSTRUCTOR
    //***********************
	
	public ScriptEditorPanel(JDialog dialog, Options.CopyScriptType copyScriptType, Script script) {
		// The fields are assigned before initialize, because building the panels reads script and
		// copyScriptType.
		this.script = script;
		this.copyScriptType = copyScriptType;
		this.dialog = dialog;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		initialize();
	}
	
	//***********************
    // BEAN GETTERS / SETTERS
    //***********************
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propertyChangeSupport;
	}
	
	//***********************
    // OTHER METHODS
    //***********************
	
	private void initialize() {
		// Builds the filter eagerly, since handleOpenBtn and handleSaveAsBtn read the field rather
		// than calling this getter.
		getFileFilter();
		setLayout(new BorderLayout());
		add(getEditorTabbedPane(),BorderLayout.CENTER);
	}
	
	private void setScriptChanged(boolean scriptChanged) {
		this.scriptChanged = scriptChanged;
		// The old value is always the opposite of the new one, so PropertyChangeSupport never
		// drops the event as unchanged.
		this.propertyChangeSupport.firePropertyChange("scriptChanged", !scriptChanged, scriptChanged);
	}
	
	private void setScriptName(String oldName, String newName) {
		this.propertyChangeSupport.firePropertyChange("scriptName", oldName, newName);
	}
	
	
	private JTabbedPane getEditorTabbedPane() {
		if (this.editorTabbedPane == null) {
			this.editorTabbedPane = new JTabbedPane();
			this.editorTabbedPane.addTab("Files", getFileListPanel());
			
			this.editorTabbedPane.addTab("Scripts", getScriptListPanel());
		}
		return this.editorTabbedPane;
	}
	
	private FileListPanel getFileListPanel() {
		if (this.fileListPanel == null) {
			// the browse mode depends on the script type
			this.fileListPanel = new FileListPanel(Singleton.getInstance().getFrame(),
					getFileList(ScriptEntry.PathType.Normal),
					(copyScriptType == Options.CopyScriptType.From ? FileListPanel.FILES_AND_DIRECTORIES : FileListPanel.DIRECTORIES_ONLY),
					true);
			// Guarded by the flag, so only the first edit after a load or save fires a
			// scriptChanged event.
			this.fileListPanel.getListModel().addListDataListener(new ListDataListener(){
				public void contentsChanged(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}

				public void intervalAdded(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}

				public void intervalRemoved(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}});
		}
		return this.fileListPanel;
	}
	
	private FileFilter getFileFilter() {
		if (this.fileFilter == null) {
			String ext = null;
			if (copyScriptType == Options.CopyScriptType.From)
				ext = "fsc";
			else if (copyScriptType == Options.CopyScriptType.To)
				ext = "tsc";
			// Accepts ".csc" plus ".fsc" for From scripts or ".tsc" for To scripts.
			this.fileFilter = new FileNameExtensionFilter("Copy Script Files", "csc", ext);
		}
		return this.fileFilter;
	}
	
	private ScriptListPanel getScriptListPanel() {
		if (this.scriptListPanel == null) {
			this.scriptListPanel = new ScriptListPanel(this.dialog, getFileList(ScriptEntry.PathType.Script), copyScriptType);
			// Scripts are browsed from the first entry of the configured copy path.
			this.scriptListPanel.setInitBrowseDir(new File(Singleton.getInstance().getOptions().getCopyPath().getPathArray()[0]));
			this.scriptListPanel.getListModel().addListDataListener(new ListDataListener(){
				public void contentsChanged(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}

				public void intervalAdded(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}

				public void intervalRemoved(ListDataEvent e) {
					if (!scriptChanged)
						setScriptChanged(true);
				}});
		}
		return this.scriptListPanel;
	}
	
	/**
	 * Converts the script's entries of one path type into their paths, in script order, and
	 * returns null when there is no script.
	 */
	private List<File> getFileList(ScriptEntry.PathType pathType) {
		List<File> fileList = null;
		if (this.script != null) {
			List<ScriptEntry> scriptEntries = script.getScriptEntries(pathType);
			fileList = new ArrayList<File>(scriptEntries.size());
			for (ScriptEntry se : scriptEntries)
				fileList.add(se.getPath());
		}
		return fileList;
	}
	
	private void handleNewBtn() {
		boolean status = true;
		if (this.scriptChanged)
			status = promptToSave();
		if (status) {
			this.fileListPanel.clearFileList();
			this.scriptListPanel.clearFileList();
			this.dialog.setTitle("Untitled");
			// Set directly after the lists are cleared, so any change notice from the clearing
			// does not leave the new, empty script marked as changed.
			this.scriptChanged = false;
			this.repaint();
			try {
				this.script = new CopyScript();
			}
			catch (DOMHelperException e) {
				Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", e);
			}
		}
	}
	
	private void handleOpenBtn() {
		JFileChooser fileChooser = null;
		boolean status = true;
		if (this.scriptChanged)
			status = promptToSave();
		if (status) {
			File scriptFile = null;
			// The previous file is kept in scriptFile so it can be reported as the old name after
			// a successful load.
			if (this.script == null || (scriptFile = this.script.getScriptFile()) == null) {
				fileChooser = new JFileChooser((Singleton.getInstance().getOptions().getCopyPath().getPathEntryValue(0)));
			}
			else
				fileChooser = new JFileChooser(scriptFile.getPath());
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setFileFilter(this.fileFilter);
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					this.script = new CopyScript(fileChooser.getSelectedFile());
					// Both panels' models are refilled from the loaded script, split by path type.
					// They stay the models in use, so the listeners that track changes keep working.
					GenericListModel<File> fileListModel = (GenericListModel<File>)this.fileListPanel.getListModel();
					fileListModel.clear();
					fileListModel.addAll(getFileList(ScriptEntry.PathType.Normal));
					GenericListModel<File> scriptListModel = (GenericListModel<File>)this.scriptListPanel.getListModel();
					scriptListModel.clear();
					scriptListModel.addAll(getFileList(ScriptEntry.PathType.Script));
					// Goes after the refill, because refilling the models fires the change
					// listeners.
					setScriptChanged(false);
					this.dialog.setTitle(this.script.getScriptName());
					setScriptName((scriptFile != null ? scriptFile.getPath() : null), this.script.getScriptName());
					this.repaint();
				}
				catch (DOMHelperException e) {
					JOptionPane.showMessageDialog(dialog, "\"" + fileChooser.getSelectedFile() + "\" is in an invalid format.", "Invalid Script File", JOptionPane.ERROR_MESSAGE);
					Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", e);
				} 
				catch (IOException e) {
					JOptionPane.showMessageDialog(dialog, "\"" + fileChooser.getSelectedFile() + "\" is in an invalid format.", "Invalid Script File", JOptionPane.ERROR_MESSAGE);
					Singleton.getInstance().getFileLogger().error("IOException encountered", e);
				}
			}
		}
	}
	
	private void handleSaveBtn() {
		// The script name is used as the file path; without a script or a name, Save falls back to
		// Save As.
		if (this.script != null && this.script.getScriptName() != null) {
			try {
				saveScriptFile(this.script.getScriptName(), false);
			}
			catch (DOMHelperException e) {
				showSaveError(this.script.getScriptName());
				Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", e);
			} 
			catch (IOException e) {
				showSaveError(this.script.getScriptName());
				Singleton.getInstance().getFileLogger().error("IOException encountered", e);
			}
		}
		else {
			handleSaveAsBtn();
		}
	}
	
	private void handleSaveAsBtn() {
		boolean status = false;
		// Starts in the current script's file, or else in the first copy path entry.
		JFileChooser fileChooser = new JFileChooser((this.script != null ? this.script.getScriptFile() : new File(Singleton.getInstance().getOptions().getCopyPath().getPathEntryValue(0))));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(this.fileFilter);
		if (this.script != null)
			fileChooser.setSelectedFile(this.script.getScriptFile());
		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String newScriptName = fileChooser.getSelectedFile().getPath();
			try {
				// Case-insensitive comparison: choosing the same path with different case counts
				// as unchanged and gets no ".csc" suffix.
				boolean nameChanged = ((this.script != null && this.script.getScriptName() != null) ? (!this.script.getScriptName().equalsIgnoreCase(newScriptName)) : true);
				String oldScriptName = null;
				if (nameChanged) {
					oldScriptName = this.dialog.getTitle();
					// A changed name gets ".csc" when it lacks it, for example "/scripts/run"
					// becomes "/scripts/run.csc".
					if (!newScriptName.endsWith(".csc"))
						newScriptName += ".csc";
					this.dialog.setTitle(newScriptName);
				}
				saveScriptFile(newScriptName, false);
				// The name event fires only after a successful save of a changed name whose dialog
				// had a title.
				if (oldScriptName != null)
					setScriptName(oldScriptName, newScriptName);
			}
			catch (DOMHelperException e) {
				showSaveError(newScriptName);
				Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", e);
			} 
			catch (IOException e) {
				showSaveError(newScriptName);
				Singleton.getInstance().getFileLogger().error("IOException encountered", e);
			}
		}
	}
	
	private void handleSaveAsTempBtn() {
		String tempNm = generateTempScriptFileNm();
		try {
			// Passes true so the script is saved as a temporary script; the title and name event
			// are updated only if this succeeds.
			saveScriptFile(tempNm, true);
			setScriptName(this.dialog.getTitle(), tempNm);
			this.dialog.setTitle(tempNm);
		}
		catch (DOMHelperException e) {
			showSaveError(tempNm);
			Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", e);
		} 
		catch (IOException e) {
			showSaveError(tempNm);
			Singleton.getInstance().getFileLogger().error("IOException encountered", e);
		}
	}
	
	private void showSaveError(String scriptName) {
		JOptionPane.showMessageDialog(dialog, "\"" + scriptName + "\" could not be saved.", "Script Not Saved", JOptionPane.ERROR_MESSAGE);
	}
	
	private void handleDeleteBtn() {
		// Needs a named script, a title other than "Untitled" and a confirmed prompt before the
		// file is removed.
		if (this.script != null && this.script.getScriptName() != null && !(this.dialog.getTitle().equals("Untitled")) && promptToDelete()) {
			this.script.getScriptFile().delete();
			this.dialog.setTitle("Untitled");
			// Clears the flag first so handleNewBtn does not ask to save the deleted script before
			// resetting the lists.
			setScriptChanged(false);
			handleNewBtn();
		}
	}
	
	private void handleCloseBtn() {
		// The dialog is closed only when nothing is unsaved or the save prompt lets the caller
		// continue.
		boolean status = (this.scriptChanged ? promptToSave() : true);
		if (status)
			this.dialog.dispose();
	}

	private void saveScriptFile(String scriptName, boolean isTempScript) throws DOMHelperException, IOException {
		ScriptEntry[] scriptEntries = getAllScriptEntries();
		// With both lists empty nothing is written, yet the flag is still cleared; if saving
		// throws, the flag stays set, which promptToSave relies on.
		if (scriptEntries != null) {
			this.script = new CopyScript();
			this.script.addScriptEntries(scriptEntries);
			this.script.saveToDisk(new File(scriptName), isTempScript);
		}
		setScriptChanged(false);
	}
	
	private ScriptEntry[] getScriptEntries(ScriptEntry.PathType pathType, GenericListModel<File> listModel) {
		ScriptEntry[] scriptEntries = null;
		int size = listModel.getSize();
		// Returns null for an empty model rather than an empty array; getAllScriptEntries treats
		// null as no entries.
		if (listModel != null && size > 0) {
			scriptEntries = new CopyScriptEntry[size];
			for (int i = 0; i < size; i++)
				scriptEntries[i] = new CopyScriptEntry(pathType, listModel.get(i).getAbsoluteFile());
		}
		return scriptEntries;
	}
	
	private ScriptEntry[] getAllScriptEntries() {
		ScriptEntry[] allScriptEntries = null;
		// Empty rows are removed first so they never become script entries.
		this.fileListPanel.deleteEmptyEntries();
		this.scriptListPanel.deleteEmptyEntries();
		GenericListModel<File> listModel = (GenericListModel<File>)this.fileListPanel.getListModel();
		ScriptEntry[] normalScriptEntries = getScriptEntries(ScriptEntry.PathType.Normal, listModel);
		listModel = (GenericListModel<File>)this.scriptListPanel.getListModel();
		ScriptEntry[] scriptScriptEntries = getScriptEntries(ScriptEntry.PathType.Script, listModel);
		// Normal entries come first, then script entries: with 2 files and 3 scripts, slots 0–1
		// hold files and slots 2–4 hold scripts.
		if (normalScriptEntries != null && scriptScriptEntries != null) {
			allScriptEntries = new ScriptEntry[normalScriptEntries.length+scriptScriptEntries.length];
			int i = 0;
			for (i = 0; i < normalScriptEntries.length; i++)
				allScriptEntries[i] = normalScriptEntries[i];
			for (int j = 0; j < scriptScriptEntries.length; j++)
				allScriptEntries[i++] = scriptScriptEntries[j];
		}
		else if (normalScriptEntries != null)
			allScriptEntries = normalScriptEntries;
		else if (scriptScriptEntries != null)
			allScriptEntries = scriptScriptEntries;
		return allScriptEntries;
	}
	
	private String generateTempScriptFileNm() {
		// The directory comes from the "filecopier.scripts.temp" system property.
		String tempDirNm = System.getProperty("filecopier.scripts.temp");
		String tempPathNm = null;
		do {
			// Masking keeps the low 16 bits, so the number falls in 0–65535; for example, 0x12345
			// masks to 0x2345, which gives "Temp9029.csc".
			String tempFileName = "Temp" + Integer.toString(new Random().nextInt() & 0xffff) + ".csc";
			tempPathNm = tempDirNm + System.getProperty("file.separator") + tempFileName;
		} while (new File(tempPathNm).exists());
		return tempPathNm;
	}
	
	//***********************
    // EVENT HANDLING METHODS
    //***********************
	
	private boolean promptToSave() {
		// Yes saves and continues unless the save failed or was cancelled, and No continues
		// without saving. Cancel returns false. Closing the prompt any other way also lets the
		// caller continue.
		boolean status = true;
		int result = JOptionPane.showConfirmDialog(this.dialog,
				"The text in the " + this.dialog.getTitle() + " file has changed.",
				"Do you want to save the changes?",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (result == JOptionPane.YES_OPTION) {
			handleSaveBtn();
			// A failed or cancelled save leaves the flag set, so the caller is stopped.
			status = !this.scriptChanged;
		}
		else if (result == JOptionPane.CANCEL_OPTION) {
			status = false;
		}
		return status;
	}
	
	private boolean promptToDelete() {
		boolean status = false;
		int result = JOptionPane.showConfirmDialog(this.dialog,
				"Are you sure you want to delete the file " + this.dialog.getTitle() + "?",
				"This file has been marked for deletion.",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (result == JOptionPane.YES_OPTION)
			status = true;
		return status;
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Only button events are handled, and commands that match no case are ignored.
		if (ae.getSource() instanceof JButton) {
			String actionCommand = ae.getActionCommand();
			if (actionCommand.equals("New")) {
				handleNewBtn();
			}
			else if (actionCommand.equals("Open")) {
				handleOpenBtn();
			}
			else if (actionCommand.equals("Save")) {
				handleSaveBtn();
			}
			else if (actionCommand.equals("Save As")) {
				handleSaveAsBtn();
			}
			else if (actionCommand.equals("Save As Temp")) {
				handleSaveAsTempBtn();
			}
			else if (actionCommand.equals("Delete")) {
				handleDeleteBtn();
			}
			else if (actionCommand.equals("Close")) {
				handleCloseBtn();
			}
		}
	}

	public void windowActivated(WindowEvent e) {
    }
	
	public void windowClosed(WindowEvent e) {
    }
	
	public void windowDeactivated(WindowEvent e) {
    }
	
	public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
		// Closing the window goes through the same unsaved-changes check as the Close button.
		handleCloseBtn();
    }

}
