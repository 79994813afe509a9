/*
 * Lists the restore scripts (files ending in ".rsc") found in each directory of the configured
 * restore path, newest first, and lets the user view, delete or run the selected one. The list
 * model is built lazily when the list is first created and filled through getRestoreFiles and
 * putRestoreFile. Afterwards the delete button and property change events add or remove its
 * entries. doAction reads the selected path, wraps it in a RestoreScript and passes it to a
 * RestoreGuiWorker, registering this panel so the worker's restoreScriptDeleted events remove that
 * path from the list. A checkbox mirrors and updates the prompt-before-restore option.
 */
package filecopier.gui.tabs;

import custom.swing.SortedMapListModel;
import custom.swing.UniqueStackComboBoxModel;
import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.restore.RestoreGuiWorker;
import filecopier.gui.restore.RestoreScriptPathWrapper;
import filecopier.gui.scripteditor.RestoreScriptViewerDialog;
import filecopier.options.Options;
import filecopier.script.RestoreScript;
import filecopier.script.Script;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Panel to select, view and execute a restore script.
 */
public class RestorePanel extends JPanel
	implements FilenameFilter, Comparator<Long>, PropertyChangeListener, ActionCommand {
	private JList restoreList = null;
	private JScrollPane restoreScrollPane = null;
	private JButton viewBtn = null;
	private JButton deleteBtn = null;
	private JComboBox activeRestorePath = null;
	private Box buttonBox = null;
	private Box northBox = null;
	private Box restorePromptBox = null;
	private JCheckBox restorePromptChk = null;
	private Options options = null;
	/**
	 * Cached copy of the prompt option; it is set from Options when the checkbox is built and
	 * flipped on each click.
	 */
	private boolean promptForRestore = false;
	private RestoreScriptPathWrapper restoreScriptPathWrapper = null;
	/**
	 * Maps a unique last-modified key to a script path; the JList shows the path values, so its
	 * selected values are path strings.
	 */
	private SortedMapListModel<Long,String> restoreFileModel = null;

	/** Constructor */
	public RestorePanel() {
		super();
		initialize();
	}

	private void initialize() {
		options = Singleton.getInstance().getOptions();
		restoreScriptPathWrapper = options.getRestorePathWrapper();
		// Add prompt checkbox and active restore path to north, restore list
		// to center, buttons to east
		BorderLayout borderLayout = new BorderLayout();
		borderLayout.setHgap(10);
		borderLayout.setVgap(10);
		setLayout(borderLayout);
		add(getNorthBox(), BorderLayout.NORTH);
		add(getRestoreScrollPane(), BorderLayout.CENTER);
		add(getButtonBox(), BorderLayout.EAST);
		// getRestoreScriptCount reads restoreFileModel directly, and that model exists only after
		// getRestoreScrollPane has built the list, so this check must stay after the CENTER add.
		if (this.getRestoreScriptCount() > 0) {
			restoreList.setSelectedIndex(0);
		}
	}

	private ListModel getRestoreFileListModel() {
		if (restoreFileModel == null) {
			// Rows are keyed by last-modified time and ordered by this panel's compare(), so the
			// newest script is at index 0. See putRestoreFile for equal times.
			restoreFileModel = new SortedMapListModel<>(this);
			List<File> restoreFiles = getRestoreFiles();
			for (File f : restoreFiles) {
				putRestoreFile(f);
			}
		}
		return restoreFileModel;
	}

	/**
	 * A script whose last-modified time is already a key gets the next lower free key, so
	 * scripts with equal times are all listed.
	 */
	private void putRestoreFile(File f) {
		// Example: two scripts both modified at time 1000 get keys 1000 and 999; a third at 999
		// would then take 998, and all three stay listed.
		long key = f.lastModified();
		while (restoreFileModel.containsKey(key)) key--;
		restoreFileModel.put(key, f.getPath());
	}

	private List<File> getRestoreFiles() {
		List<File> allRestoreFiles = new ArrayList<>();
		// Every directory of the restore path is scanned, not only the one selected in the combo
		// box.
		String[] pathArray = Singleton.getInstance().getOptions()
			.getRestorePathWrapper().getRestorePath().getPathArray();
		File[] restoreFiles = null;
		for (String path : pathArray) {
			// listFiles returns null when the path is not a readable directory, so such entries
			// are skipped rather than failing the scan; only names passing accept() are returned.
			restoreFiles = new File(path).listFiles(this);
			if (restoreFiles != null) {
				for (File f : restoreFiles) {
					allRestoreFiles.add(f);
				}
			}
		}
		return allRestoreFiles;
	}

	private JScrollPane getRestoreScrollPane() {
		if (restoreScrollPane == null) {
			restoreScrollPane = new JScrollPane(getRestoreList());
			restoreScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return restoreScrollPane;
	}

	private JList getRestoreList() {
		if (restoreList == null) {
			restoreList = new JList<>(getRestoreFileListModel());
			restoreList.setToolTipText("List of all restore scripts");
			// Several adjacent rows can be selected, but the button handlers and doAction use
			// getSelectedValue, which yields only the first selected path.
			restoreList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		return restoreList;
	}

	private int getRestoreScriptCount() {
		return restoreFileModel.getSize();
	}

	private JCheckBox getRestorePromptChk() {
		if (restorePromptChk == null) {
			restorePromptChk = new JCheckBox("Prompt Before Restoring");
			restorePromptChk.setMnemonic(KeyEvent.VK_B);
			restorePromptChk.setToolTipText("Confirm before restoring a file in a restore script");
			// The listener toggles this field on each click rather than reading the checkbox, so
			// it depends on the field starting equal to the checkbox state set here.
			promptForRestore = options.promptForRestore();
			restorePromptChk.setSelected(promptForRestore);
			restorePromptChk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					promptForRestore = !promptForRestore;
					options.setPromptForRestore(promptForRestore);
				}
			});
		}
		return restorePromptChk;
	}

	private Box getRestorePromptBox() {
		if (restorePromptBox == null) {
			restorePromptBox = Box.createHorizontalBox();
			restorePromptBox.add(getRestorePromptChk());
			restorePromptBox.add(Box.createHorizontalGlue());
		}
		return restorePromptBox;
	}

	private Box getButtonBox() {
		if (buttonBox == null) {
			buttonBox = Box.createVerticalBox();
			// Called only to create viewBtn and deleteBtn, which the following lines add by field:
			// View above a 16-pixel gap, then Delete.
			getDeleteBtn();
			getViewBtn();
			buttonBox.add(viewBtn);
			buttonBox.add(Box.createRigidArea(new Dimension(0, 16)));
			buttonBox.add(deleteBtn);
		}
		return buttonBox;
	}

	private JButton getViewBtn() {
		if (viewBtn == null) {
			viewBtn = new JButton("View");
			viewBtn.setMnemonic(KeyEvent.VK_V);
			viewBtn.setToolTipText("View the selected restore script file");
			viewBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Null when no row is selected, which leads to the error dialog below instead
					// of opening a script.
					String restoreFileName = (String)restoreList.getSelectedValue();
					if (restoreFileName != null) {
						Script script;
						try {
							script = new RestoreScript(new File(restoreFileName));
							new RestoreScriptViewerDialog(script, false);
						} catch (DOMHelperException dhe) {
							showInvalidScript(restoreFileName, dhe);
						} catch (IOException ioe) {
							showInvalidScript(restoreFileName, ioe);
						}
					} else {
						JOptionPane.showMessageDialog(
								RestorePanel.this,
								"Please select a restore script to view.",
								"No Restore Script Selected",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		return viewBtn;
	}

	private void showInvalidScript(String restoreFileName, Exception e) {
		JOptionPane.showMessageDialog(this, "\"" + restoreFileName + "\" could not be read.",
				"Invalid Restore Script", JOptionPane.ERROR_MESSAGE);
		// The user sees only the file name; the exception detail goes to the file log.
		Singleton.getInstance().getFileLogger().error(e);
	}

	private JButton getDeleteBtn() {
		if (deleteBtn == null) {
			deleteBtn = new JButton("Delete");
			deleteBtn.setMnemonic(KeyEvent.VK_D);
			deleteBtn.setToolTipText("Delete the selected restore script file and remove its name from the list");
			deleteBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String restoreFileName = (String)restoreList.getSelectedValue();
					if (restoreFileName != null) {
						File restoreFile = new File(restoreFileName);
						// The list entry is removed only if the file was deleted; on failure the
						// list and selection stay as they were.
						if (restoreFile.delete()) {
							removeRestoreScriptFromList(restoreFileName);
						} else {
							JOptionPane.showMessageDialog(
								RestorePanel.this,
								"Failed to delete file " + restoreFile,
								"Delete Failed",
								JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(
							RestorePanel.this,
							"Please select a restore script to delete.",
							"No Restore Script Selected",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		return deleteBtn;
	}

	private Box getNorthBox() {
		if (northBox == null) {
			northBox = Box.createVerticalBox();
			northBox.add(getRestorePromptBox());
			northBox.add(getActiveRestorePath());
		}
		return northBox;
	}

	public JComboBox getActiveRestorePath() {
		if (activeRestorePath == null) {
			// Filled with every directory in the restore path array.
			activeRestorePath = new JComboBox<>(
				new UniqueStackComboBoxModel(
						restoreScriptPathWrapper.getRestorePath().getPathArray()));
			activeRestorePath.setToolTipText("<html><B>Active restore path</B>. Restore files will be written to " +
				"this directory.  To change to another restore path, select<br>another path in the " +
				"drop down list. To add another " +
				"directory to the restore path, go to the Miscellaneous tab.");
			restoreScriptPathWrapper.setJComboBox(activeRestorePath);
		}
		return activeRestorePath;
	}

	// -----------------------------------------------------------
	// Implementation of FilenameFilter
	// -----------------------------------------------------------
	@Override
	public boolean accept(File dir, String name) {
		// The directory argument is ignored and the match is case-sensitive, so a file ending in
		// ".RSC" is not listed.
		return name.endsWith(".rsc");
	}

	// -----------------------------------------------------------
	// Implementation of Comparator
	// -----------------------------------------------------------
	@Override
	public int compare(Long a, Long b) {
		int status;
		// Reverses natural order: compare(2000L, 1000L) returns -1, so the later time sorts first.
		if (a > b) status = -1;
		else if (b > a) status = 1;
		else status = 0;
		return status;
	}

	// -----------------------------------------------------------
	// Implementation of PropertyChangeListener
	// -----------------------------------------------------------
	/**
	 * Receives restoreScriptDeleted and restoreScriptCreated events.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		if (propertyName.equals("restoreScriptDeleted")) {
			// The event's new value must be a File; its path is matched against the list values.
			removeRestoreScriptFromList(((File)e.getNewValue()).getPath());
		} else if (propertyName.equals("restoreScriptCreated")) {
			addRestoreScriptToList((File)e.getNewValue());
		}
	}

	/**
	 * Adds a newly created restore script to the list.
	 *
	 * @param restoreScript the new restore script file
	 */
	private void addRestoreScriptToList(File restoreScript) {
		putRestoreFile(restoreScript);
		// Row 0 holds the highest key, so it is selected and scrolled into view after the insert.
		restoreList.setSelectedIndex(0);
		restoreList.ensureIndexIsVisible(0);
	}

	/**
	 * Removes a restore script from the list.
	 *
	 * @param restoreScriptNm name of the script to remove.
	 */
	private void removeRestoreScriptFromList(String restoreScriptNm) {
		// Looks the script up by its path string, not by key; -1 means it is not listed and
		// nothing changes.
		int index = restoreFileModel.indexOf(restoreScriptNm);
		if (index >= 0 && restoreFileModel.remove(index) != null) {
			int size = restoreFileModel.getSize();
			// Keeps a selection near the removed row. Example: with rows 0 to 2, removing row 2
			// leaves size 2, so index becomes 1, the new last row; removing row 0 keeps index 0,
			// now the former row 1.
			if (size > 0 && index == size) index--;
			restoreList.setSelectedIndex(index);
			restoreList.ensureIndexIsVisible(index);
		}
	}

	// -----------------------------------------------------------
	// Implementation of ActionCommand
	// -----------------------------------------------------------
	/**
	 * Restores data or displays an error dialog and continues.
	 */
	@Override
	public void doAction() {
		try {
			// With no selection this is null, and new File(null) throws the NullPointerException
			// handled below as the no-selection dialog.
			String restoreName = (String)restoreList.getSelectedValue();
			Script restoreScript = new RestoreScript(new File(restoreName));
			RestoreGuiWorker restoreWorker = new RestoreGuiWorker(restoreScript);
			// Only restoreScriptDeleted is subscribed here, so a script the worker deletes leaves
			// the list through propertyChange.
			restoreWorker.getPropertyChangeSupport().addPropertyChangeListener(
				"restoreScriptDeleted", this);
			restoreWorker.doAction();
		} catch (DOMHelperException e) {
			// Unreadable or invalid scripts are only logged; no dialog is shown for these two
			// cases.
			Singleton.getInstance().getFileLogger().error(e);
		} catch (IOException e) {
			Singleton.getInstance().getFileLogger().error(e);
		} catch (NullPointerException e) {
			JOptionPane.showMessageDialog(
				Singleton.getInstance().getFrame(),
				"Please select a restore script to restore.",
				"No Restore Script Selected",
				JOptionPane.ERROR_MESSAGE);
			Singleton.getInstance().getFileLogger().error(e);
		} catch (ActionCancelException e) {
			// A cancelled action shows its message as a warning and is logged at warning level,
			// not as an error.
			JOptionPane.showMessageDialog(
				Singleton.getInstance().getFrame(),
				e.getMessage(),
				"File Copy cancelled",
				JOptionPane.WARNING_MESSAGE);
			Singleton.getInstance().getFileLogger().warn(e.getMessage());
		}
	}

}
