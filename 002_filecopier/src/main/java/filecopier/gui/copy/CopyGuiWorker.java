package filecopier.gui.copy;

import custom.log4j.JTextAreaAppender;
import custom.util.FileCopyCancelException;
import custom.util.FileCopyHelper;
import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.copy.AbstractCopyWorker;
import filecopier.gui.ProgressBarPanel;
import filecopier.gui.WorkerMessage;
import filecopier.options.Options;
import filecopier.options.RenameFmtString;
import filecopier.script.RestoreScript;
import filecopier.script.RestoreScriptEntry;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class builds on the functionality of the base AbstractCopyWorker and adds specific functionality
 * for creating the GUI and tracking progress. It publishes changes to the user interface.
 */
public class CopyGuiWorker extends AbstractCopyWorker implements ActionCommand, PropertyChangeListener {
	private PropertyChangeSupport pcs = null;
	private ProgressBarPanel progressBarPanel = null;
	private File newNameFile = null;

	public CopyGuiWorker(Script fromScript, Script toScript) {
		super(fromScript, toScript);
		pcs = new PropertyChangeSupport(this);
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return pcs;
	}

	@Override
	public void doAction() throws ActionCancelException {
		copyFiles();

	}

	@Override
	public void copyFiles() throws ActionCancelException {
		// Created before the worker because the CopySwingWorker constructor reads the panel's text
		// area.
		progressBarPanel = new ProgressBarPanel("Copying files...");

		// execute() returns at once, so this method finishes before any file is copied. An
		// ActionCancelException thrown by doInBackground does not leave this method.
		new CopySwingWorker().execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if ("confirmOverwritePrompt".equals(pce.getPropertyName())) {
			confirmOverwrite((File) pce.getNewValue());
		} else if ("newNamePrompt".equals(pce.getPropertyName())) {
			promptForNewName((File) pce.getNewValue());
		}
	}

	/**
	 * Prompts the user for new name for a file the user wishes to rename.
	 * 
	 * @param newNameFile
	 *            File suggestion for new name.
	 */
	private void promptForNewName(File newNameFile) {
		// The suggested file is only proposed in the chooser, not created, so that the existing
		// file or folder can take its name.
		Singleton.getInstance().getFileAlwaysLogger().info("Prompting user for new name");
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setApproveButtonMnemonic('R');
		fileChooser.setCurrentDirectory(new File(newNameFile.getParent()));
		fileChooser.setSelectedFile(newNameFile);
		int rename = fileChooser.showDialog(Singleton.getInstance().getFrame(), "Rename");
		if (JFileChooser.APPROVE_OPTION == rename) {
			this.newNameFile = fileChooser.getSelectedFile();
		} else {
			// Set to null on cancel or error. The worker uses this field only when the answer is
			// APPROVE_OPTION.
			this.newNameFile = null;
		}

		// The chosen file is stored before this event fires, because the worker reads newNameFile
		// as soon as it sees the answer. An old value of null makes the event fire even when the
		// same answer repeats.
		pcs.firePropertyChange("newNameValue", null, rename);
	}

	/**
	 * Prompts the user confirmation of file to be overwritten.
	 * 
	 * @param existingFile
	 *            The File proposed to be overwritten.
	 */
	private void confirmOverwrite(File existingFile) {
		Object[] possibleValues = { "Yes", "Yes To All", "No", "No To All" };

		int val = JOptionPane.showOptionDialog(Singleton.getInstance().getFrame(),
				existingFile + " already exists. Are you sure you want to overwrite?", "Confirm Overwrite",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[0]);

		// Sends the index of the chosen button, 0 to 3 in the order of possibleValues, or
		// CLOSED_OPTION (-1) if the dialog was closed. The null old value makes every answer fire.
		pcs.firePropertyChange("confirmOverwriteValue", null, val);
	}

	/**
	 * An internal class which is an extension of SwingWorker. Handles the nuts and bolts of the
	 * file copy process and provides methods for the FileCopyHelper interface. It publishes
	 * changes to the user interface.
	 */
	private class CopySwingWorker extends SwingWorker<Void, WorkerMessage> implements PropertyChangeListener,
			FileCopyHelper {
		private int fileCt = 0; // total files to be copied
		private int attemptCt = 0; // files copied or attempted to be copied
		private float oneFilePercent = 0; // progress after copying one file
		private Logger logger = null;

		private Script restoreScript = null;
		private File restoreScriptFile = null;

		private boolean update = false; // only update older duplicate files
		private boolean confirmOverwrite = false;
		private boolean useGMT = false;
		private RenameFmtString renameFmtString = null;
		private Options.RenameType renameType = null;
		private int restoreCount = 0;

		private int copiedCt = 0; // successful copy count

		// Holds result of property change event when user answers prompt for
		// overwriting an existing file
		private volatile int confirmOverwriteValue = PROMPT_INIT_VALUE;

		// Holds result of property change event when user answers prompt for
		// renaming an existing file
		private volatile int newNameValue = PROMPT_INIT_VALUE;

		/**
		 * Written by propertyChange on the event dispatch thread and read by reportCopyStatus on
		 * the background thread.
		 */
		private volatile Boolean cancelRequest = false;

		/**
		 * Marker value meaning the user has not yet answered a pending prompt.
		 */
		private static final int PROMPT_INIT_VALUE = -2;

		private static final int YES_OPTION = 0;
		private static final int YESTOALL_OPTION = 1;
		private static final int NO_OPTION = 2;
		private static final int NOTOALL_OPTION = 3;

		public CopySwingWorker() {
			// Must run before init(), which replaces logger with the file-and-GUI logger. The
			// lasting effect of this call is pointing the text area appender at this panel's text
			// area.
			logger = getLogger(progressBarPanel.getTextArea());
			init();
		}

		/**
		 * Initializes instance variables.
		 */
		public void init() {
			Options options = Singleton.getInstance().getOptions();
			useGMT = options.getUseGMT();
			update = options.getUpdateOnly();
			renameType = options.getRenameType();
			confirmOverwrite = options.promptForOverwrite();
			renameFmtString = options.getRenameFmtString();
			logger = Singleton.getInstance().getFileGuiLogger();

			initRestoreScript();
		}

		/**
		 * Initializes the restore script if one is to be built. Determines the default restore
		 * script file location and name. Creates an instance of RestoreScript if one can be built.
		 */
		private void initRestoreScript() {
			if (Singleton.getInstance().getOptions().buildRestoreScript()) {
				// The file location is set even when RestoreScript creation fails. With
				// restoreScript null, renames are not recorded and nothing is saved.
				restoreScriptFile = buildDefaultRestoreScriptFile(fromScript, toScript);
				try {
					restoreScript = new RestoreScript();
				} catch (DOMHelperException e) {
					Singleton.getInstance().getFileLogger()
							.error("The restore script \"" + restoreScriptFile + "\" cannot be built", e);
					Singleton
							.getInstance()
							.getGuiLogger()
							.error(
									"The restore script \"" + restoreScriptFile + "\" cannot be built:"
											+ e.getMessage());
					restoreScript = null;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.SwingWorker#doInBackground()
		 */
		@Override
		protected Void doInBackground() throws ActionCancelException {

			List<File> fromFiles = getFiles(fromScript);
			List<File> toFiles = getFiles(toScript);

			fileCt = countFiles(fromFiles, toFiles, Singleton.getInstance().getOptions());

			// Use the value for each file over total to determine progress for
			// each file.
			oneFilePercent = 100.0f / fileCt;

			addPropertyChangeListeners();
			addCopyGuiWorkerPropertyChangeListeners();
			addProgressBarPanelPropertyChangeListeners();
			addCopySwingWorkerChangeListeners();

			int copyCt = 0; // Total count of copied files

			try {
				copyCt = getFileCopy(this).copy(fromFiles, toFiles);
			} catch (FileCopyCancelException e) {
				// Handle restore script, if any and
				// exit gracefully

				handleRestoreScript();
				// The restore script is saved before the cancel is rethrown, so renames already
				// done can still be undone.
				throw new ActionCancelException(e);
			}
			handleRestoreScript();
			// Delete temporary script files, if any and if all files were
			// copied (i.e. copyCt == fileCt);
			if (copyCt == fileCt) {
				if (fromScript.isTemp()) {
					if (fromScript.getScriptFile().delete()) {
						publish(new WorkerMessage(logger, Level.INFO, "Temporary copy script file \""
								+ fromScript.getScriptName() + "\" was deleted."));
						setTempScriptDeleted(fromScript.getScriptName());
					}
				}
				if (toScript.isTemp()) {
					if (toScript.getScriptFile().delete()) {
						publish(new WorkerMessage(logger, Level.INFO, "Temporary copy script file \""
								+ toScript.getScriptName() + "\" was deleted."));
						setTempScriptDeleted(toScript.getScriptName());
					}
				}
			}

			return null;
		}

		private void handleRestoreScript() {
			// Save the restore script if it has entries, delete its file otherwise
			if (restoreScript != null) {
				// A script is written only when at least one rename was recorded; otherwise any
				// existing script file is deleted.
				if (getRestoreCount() > 0) {
					try {
						publish(new WorkerMessage(Singleton.getInstance().getGuiLogger(), Level.INFO,
								"Saving restore script..."));
						restoreScript.saveToDisk(restoreScriptFile);
						publish(new WorkerMessage(logger, Level.INFO,
								"Files that were renamed can be restored by running the restore script \""
										+ restoreScript.getScriptName() + "\"."));
						setRestoreScriptCreated(restoreScriptFile);
					} catch (DOMHelperException e) {
						Singleton s = Singleton.getInstance();
						WorkerMessage guiMessage = new WorkerMessage(s.getGuiLogger(), Level.ERROR,
								"The restore script + \"" + restoreScript.getScriptName() + "\" could not be saved");
						WorkerMessage fileMessage = new WorkerMessage(s.getFileLogger(), Level.ERROR,
								"The restore script + \"" + restoreScript.getScriptName() + "\" could not be saved", e);

						publish(guiMessage, fileMessage);
					} catch (IOException e) {
						Singleton s = Singleton.getInstance();
						WorkerMessage guiMessage = new WorkerMessage(s.getGuiLogger(), Level.ERROR,
								"The restore script + \"" + restoreScript.getScriptName() + "\" could not be saved");
						WorkerMessage fileMessage = new WorkerMessage(s.getFileLogger(), Level.ERROR,
								"The restore script + \"" + restoreScript.getScriptName() + "\" could not be saved", e);

						publish(guiMessage, fileMessage);
					}
				} else {
					File restoreFile = restoreScript.getScriptFile();
					if (restoreFile != null) {
						restoreFile.delete();
					}
				}
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.SwingWorker#process(java.util.List)
		 */
		@Override
		protected void process(List<WorkerMessage> chunks) {
			// Runs on the event dispatch thread, so messages published from the background thread
			// reach the loggers and the text area there.
			for (WorkerMessage wm : chunks) {
				if (wm.getException() == null) {
					wm.getLogger().log(wm.getLevel(), wm.getMessage());
				} else {
					wm.getLogger().log(wm.getLevel(), wm.getMessage(), wm.getException());
				}
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			// Runs on the event dispatch thread after doInBackground ends, including after a
			// cancel.
			firePropertyChange("summaryRpt", null, copiedCt + " out of " + fileCt + " files successfully copied.");

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propertyName = pce.getPropertyName();

			// Capture value from user prompt to overwrite existing file.
			if (propertyName.equals("confirmOverwriteValue")) {
				confirmOverwriteValue = (Integer) pce.getNewValue();

				// Capture value from user rename prompt
			} else if (propertyName.equals("newNameValue")) {
				newNameValue = (Integer) pce.getNewValue();

				// Cancel button clicked
			} else if (propertyName.equals("cancel")) {
				cancelRequest = true;
			}

		}

		/**
		 * Adds the CopyGuiWorker outer class as a PropertyChangeListener. The CopyGuiWorker class will
		 * publish PropertyChangeEvents from UI when user responds to prompts. These events will be handled
		 * by the inner CopySwingWorker class instance. The inner CopySwingWorker class handles the actual
		 * copying of the files. When user interaction is needed to determine how a file is copied, the
		 * inner CopySwingWorker class will fire a PropertyChangeEvent.
		 */
		private void addPropertyChangeListeners() {
			// Inside this inner class the unqualified getPropertyChangeSupport() resolves to the
			// SwingWorker's own support, not the outer one. So the outer class listens for prompt
			// events fired by this worker, and SwingWorker delivers those on the event dispatch
			// thread, where the dialogs are shown.
			PropertyChangeSupport pcs = getPropertyChangeSupport();
			pcs.addPropertyChangeListener("confirmOverwritePrompt", CopyGuiWorker.this);
			pcs.addPropertyChangeListener("newNamePrompt", CopyGuiWorker.this);
		}

		/**
		 * Adds this CopySwingWorker inner class as a PropertyChangeListener for the
		 * CopyGuiWorker outer class, so it receives the user's answers to prompts.
		 */
		private void addCopyGuiWorkerPropertyChangeListeners() {
			// Answers travel the other way, through the outer class's plain PropertyChangeSupport.
			// That support calls this worker's propertyChange on the firing thread, which is the
			// event dispatch thread once a dialog closes.
			PropertyChangeSupport pcs = CopyGuiWorker.this.getPropertyChangeSupport();
			pcs.addPropertyChangeListener("confirmOverwriteValue", this);
			pcs.addPropertyChangeListener("newNameValue", this);

		}

		/**
		 * Adds this CopySwingWorker inner class as a PropertyChangeListener for the
		 * ProgressBarPanel class so that a cancel request is received.
		 */
		private void addProgressBarPanelPropertyChangeListeners() {

			progressBarPanel.addPropertyChangeListener("cancel", this);
		}

		/**
		 * Adds ProgressBarPanel class as a PropertyChangeListener for this CopySwingWorker inner class.
		 * The SwingWorker parent class will fire PropertyChangeEvents regarding its progress. The
		 * ProgressBarPanel class responds to these changes to update progress bar.
		 */
		private void addCopySwingWorkerChangeListeners() {
			// Again the SwingWorker's own support: "progress" and "state" are fired by SwingWorker
			// itself, and "summaryRpt" by done().
			getPropertyChangeSupport().addPropertyChangeListener("progress", progressBarPanel);
			getPropertyChangeSupport().addPropertyChangeListener("state", progressBarPanel);
			getPropertyChangeSupport().addPropertyChangeListener("summaryRpt", progressBarPanel);
		}

		/**
		 * Obtains the GUI logger. If it has a JTextAreaAppender, that appender is pointed at
		 * the given text area so that messages are displayed there.
		 * 
		 * @param textArea
		 *        The text area where messages are displayed.
		 */
		private Logger getLogger(JTextArea textArea) {
			logger = Singleton.getInstance().getGuiLogger();

			Appender textAreaAppender = logger.getAppender("JTextAreaAppender");

			if (textAreaAppender != null && (textAreaAppender instanceof JTextAreaAppender)) {
				((JTextAreaAppender) textAreaAppender).setTextArea(textArea);
			}

			return logger;
		}

		/**
		 * Updates file copy progress.
		 */
		private void updateProgress() {
			float progressFloat = attemptCt * oneFilePercent;
			int progress = (int) progressFloat;

			// While files remain, the value is held at or below 100. Once attemptCt reaches fileCt
			// it is raised to at least 100, so float rounding cannot leave the bar short. For
			// example, with 3 files, 3 * 33.333332f comes to just under 100, which truncates to 99
			// and is lifted to 100.
			setProgress((attemptCt < fileCt) ? Math.min(progress, 100) : Math.max(progress, 100));
		}

		/**
		 * Handles IO Exceptions that may occur at different points of the
		 * file copy and rename operations. Publishes the messages to the
		 * GUI and writes to the log file; updates the number of processed
		 * files; log and update progress bar.
		 *
		 * @param e
		 *        A IOException
		 */
		public void handleException(IOException e) {

			Singleton s = Singleton.getInstance();
			WorkerMessage guiMessage = new WorkerMessage(s.getGuiLogger(), Level.ERROR, e.getMessage());
			WorkerMessage fileMessage = new WorkerMessage(s.getFileLogger(), Level.ERROR, "IOException", e);

			publish(guiMessage, fileMessage);
			// Failed files count as attempts, so progress still reaches 100 when some copies fail.
			attemptCt++;

			updateProgress();
		}

		/**
		 * Handles logic related to what is done when an existing file is encountered
		 * (for example, skip, overwrite, or rename). Publishes message to user interface.
		 *
		 * @param existingFile
		 *        The destination file that already exists.
		 * @param sourceFile
		 *        the source file
		 * @return true if the copy is to proceed, or false otherwise.
		 */
		public boolean handleExistingFile(File existingFile, File sourceFile) throws FileCopyCancelException {
			boolean status = true;

			// Checked before the rename type, so in update mode a destination that is not older is
			// skipped even when Overwrite is chosen. Equal timestamps also skip. When either side
			// is a directory, the date check is bypassed.
			if (update && !existingFile.isDirectory() && !sourceFile.isDirectory()
					&& (existingFile.lastModified() >= sourceFile.lastModified())) {
				publish(new WorkerMessage(logger, Level.INFO, "\"" + existingFile + "\" is not older than "
						+ sourceFile + "\". Skipping file."));
				status = false;
			} else if (renameType == Options.RenameType.Skip) {
				publish(new WorkerMessage(logger, Level.INFO, "\"" + existingFile + "\" already exists. Skipping file."));
				status = false;
			} else if (renameType == Options.RenameType.Overwrite) {
				status = handleOverwrite(existingFile);
			} else if (renameType == Options.RenameType.RenameAuto) {
				status = handleRenameAuto(existingFile);
			} else {
				status = handleRenameManual(existingFile);
			}

			return status;
		}

		/**
		 * Handles logic related to whether a rename operation should take place when it was previously
		 * determined to overwrite but due to an exception encountered when attempted to do the overwrite.
		 * Currently only indicates that if overwrite fails due to file being locked, then a rename operation
		 * should occur.
		 * @param existingFile That old existing file that proposed to be overwritten.
		 * @return True if the existing file was renamed, or false otherwise.
		 */
		public boolean handleFileInUse(File existingFile) {
			boolean status = false;

			// Only Overwrite mode falls back to an automatic rename; in every other mode a file in
			// use returns false.
			if (renameType == Options.RenameType.Overwrite) {
				publish(new WorkerMessage(logger, Level.INFO, "Overwrite failed because \"" + existingFile
						+ "\" is in use by another process. Attempting rename."));
				status = handleRenameAuto(existingFile);
			}

			return status;
		}

		/**
		 * Logs and publishes the status of the file copy operation to the GUI.
		 *
		 * @param msg
		 *        String message associated with the result.
		 * @param status
		 *        true of the copy was successful, or false otherwise.
		 */
		public void reportCopyStatus(String msg, boolean status) throws FileCopyCancelException {
			if (status) {
				publish(new WorkerMessage(logger, Level.INFO, msg));
				// Only successes count toward copiedCt, which feeds the summary; attemptCt counts
				// both outcomes.
				copiedCt++;
			} else {
				publish(new WorkerMessage(logger, Level.WARN, msg));
			}

			attemptCt++;
			updateProgress();

			// Cancel is checked only here, after a file's status is reported, so a cancel click
			// takes effect once the current file is finished.
			if (cancelRequest) {
				throw new FileCopyCancelException("Copy Operations cancelled.");
			}
		}

		/* (non-Javadoc)
		 * @see custom.util.FileCopyHelper#getRestoreCount()
		 */
		@Override
		public int getRestoreCount() {
			return restoreCount;
		}

		/**
		 * Returns status for whether a file should be overwritten, which may prompt the user
		 * for how to handle this and subsequent operations.
		 * @param existingFile File that already exists
		 * @return True if the existing file is to be overwritten, or false otherwise
		 * @throws FileCopyCancelException If the user selects to not perform this or all subsequent copy
		 * operation.
		 */
		private boolean handleOverwrite(File existingFile) throws FileCopyCancelException {
			boolean status = true;

			if (confirmOverwrite) {
				setConfirmOverwritePrompt(existingFile);

				// Polls every 250 ms on the background thread until propertyChange stores the
				// user's answer. The dialog runs on the event dispatch thread, so this wait does
				// not hold it up.
				while (confirmOverwriteValue == PROMPT_INIT_VALUE) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException ignore) {
						// Ignore. Nothing to do.
					}
				}

				int confirmStatus = confirmOverwriteValue;
				// Reset before acting on the answer so the next prompt waits for a fresh reply
				// instead of reusing this one.
				confirmOverwriteValue = PROMPT_INIT_VALUE;

				// Any answer other than 0, 1, 2 or -1 falls to the last branch, which skips this
				// and every later existing file while the other files are still copied.
				if (YES_OPTION == confirmStatus) {
					status = true;
				} else if (YESTOALL_OPTION == confirmStatus) {
					// Turns off prompting for the rest of this run; later existing files are
					// overwritten without asking.
					confirmOverwrite = false;
					status = true;
				} else if (NO_OPTION == confirmStatus || JOptionPane.CLOSED_OPTION == confirmStatus) {
					status = false;
				} else {
					// NOTOALL_OPTION: don't overwrite in any subsequent operations
					renameType = Options.RenameType.Skip;
					status = false;
				}
			}

			return status;
		}

		/**
		 * Rename a file by inserting its last modification date between its name and extension.
		 * If the file has no extension then the date is appended to the end of the name.
		 *
		 * @param existingFile
		 *        File to be renamed
		 * @return true if file renamed successfully. Otherwise false
		 */
		private boolean handleRenameAuto(File existingFile) {
			// On failure the error is published and counted as an attempt through handleException,
			// and false is returned.
			boolean status = true;

			try {
				createNewFileWithLastModified(existingFile);
			} catch (IOException e) {
				status = false;
				handleException(e);
			}

			return status;
		}

		/**
		 * Handles logic related to manually renaming file (prompt user for new name, confirm
		 * abort subsequent operations, etc).
		 * @param existingFile File that already exists
		 * @return True if the existing file is to be renamed, or false otherwise
		 * @throws FileCopyCancelException If the user selects to not perform this or all subsequent copy
		 * operation.
		 */
		private boolean handleRenameManual(File existingFile) throws FileCopyCancelException {
			boolean status = true;
			try {
				status = promptForNewName(existingFile);

			} catch (IOException e) {
				status = false;
				handleException(e);
			}

			if (!status) {
				publish(new WorkerMessage(logger, Level.ERROR, "Renaming of \"" + existingFile + "\" failed."));
				Object[] answer = { "Yes", "No" };
				int result = JOptionPane.showOptionDialog(Singleton.getInstance().getFrame(), "Renaming of \""
						+ existingFile + "\" failed." + "Do you want to abort all subsequent copy operations?",
						"Rename Aborted", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, answer,
						answer[0]);

				// Index 0 is "Yes", meaning abort. Choosing No or closing the dialog continues,
				// with this file not renamed.
				if (result == 0) {
					throw new FileCopyCancelException("Subsequent copy operations aborted");
				}
			}

			return status;
		}

		/**
		 * Prompts for a new name of for the file we want to rename to.
		 * @param toFile
		 * @return True If a new name was given, or false if one was not given
		 * @throws IOException
		 */
		private boolean promptForNewName(File toFile) throws IOException {
			boolean status = false;
			File newToFile = new File(toFile.getParent(), createNewName(toFile.getName(), toFile.lastModified(), useGMT, renameFmtString));
			int idx = 1;

			// Each pass replaces the trailing _n_ index: if "x.txt" is taken, it tries "x_1_.txt",
			// then "x_2_.txt", until a name is free.
			while (newToFile.exists() && (idx <= Integer.MAX_VALUE)) {
				String newName = newToFile.getName();
				newName = incrementNewFileName(newName, idx++);

				newToFile = new File(newToFile.getParent(), newName);
			}

			setNewNamePrompt(newToFile);
			while (newNameValue == PROMPT_INIT_VALUE) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException ignore) {
					// Ignore. Nothing to do.
				}
			}

			int newNameStatus = newNameValue;
			newNameValue = PROMPT_INIT_VALUE;

			// JFileChooser.APPROVE_OPTION is also 0, so comparing with YES_OPTION tests whether
			// the rename dialog was approved. newNameFile here is the outer field, set before the
			// answer was fired.
			if (newNameStatus == YES_OPTION) {
				if (!toFile.renameTo(newNameFile)) {
					throw new IOException("File NOT renamed from \"" + toFile + "\" to \"" + newNameFile + "\"");
				}
				publish(new WorkerMessage(logger, Level.INFO, "File renamed from \"" + toFile + "\" to \"" + newNameFile
						+ "\""));
				status = true;

				// Add file to memory for restore script if exists
				if (restoreScript != null) {
					// Records the new and the original file so the restore script can undo this
					// rename.
					ScriptEntry rse = new RestoreScriptEntry(newNameFile, toFile);
					restoreScript.addScriptEntry(rse);
					restoreCount++;
				}
			}

			return status;
		}

		/**
		 * Rename a file by inserting its last modification date between its name and extension.
		 * If the file has no extension then the date is appended to the end of the name. A
		 * numeric suffix is added while the new name is already taken.
		 *
		 * @param toFile
		 *        File to be renamed
		 */
		private void createNewFileWithLastModified(File toFile) throws IOException {
			File newToFile = new File(toFile.getParent(), createNewName(toFile.getName(), toFile.lastModified(), useGMT, renameFmtString));
			int idx = 1;

			while (newToFile.exists()) {
				String newName = newToFile.getName();
				newName = incrementNewFileName(newName, idx++);

				newToFile = new File(newToFile.getParent(), newName);
			}
			if (!toFile.renameTo(newToFile)) {
				throw new IOException("File NOT renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
			}
			publish(new WorkerMessage(logger, Level.INFO, "File renamed from \"" + toFile + "\" to \"" + newToFile
					+ "\""));

			// Add file to memory for restore script if exists
			if (restoreScript != null) {
				ScriptEntry rse = new RestoreScriptEntry(newToFile, toFile);
				restoreScript.addScriptEntry(rse);
				restoreCount++;
			}
		}

		/**
		 * Fires PropertyChangeEvent to show prompt asking user whether to confirm
		 * an overwrite operation.
		 *
		 * @param existingFile
		 *        The file that is about to be overwritten.
		 */
		private void setConfirmOverwritePrompt(File existingFile) {
			firePropertyChange("confirmOverwritePrompt", null, existingFile);
		}

		/**
		 * Fires PropertyChangeEvent to show prompt asking user for a new name of a file
		 * proposed to be renamed.
		 *
		 * @param newName
		 *        Suggested new name for the file.
		 */
		private void setNewNamePrompt(File newName) {
			firePropertyChange("newNamePrompt", null, newName);
		}

		/**
		 * Fires PropertyChangeEvent to indicate that a restore script file has been
		 * created.
		 * @param restoreScriptFile The file restore script file
		 */
		private void setRestoreScriptCreated(File restoreScriptFile) {
			// Uses the outer class's support, so listeners on CopyGuiWorker receive this event on
			// the calling background thread.
			pcs.firePropertyChange("restoreScriptCreated", null, restoreScriptFile);
		}

		/**
		 * Fires PropertyChangeEvent to indicate that a temporary script file has been
		 * deleted.
		 * @param tempScriptName The name of temporary script file.
		 */
		private void setTempScriptDeleted(String tempScriptName) {
			pcs.firePropertyChange("tempScriptDeleted", null, tempScriptName);
		}
	}
}
