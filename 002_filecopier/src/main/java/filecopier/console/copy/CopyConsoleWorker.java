/*
 * copyFiles gathers the files of both scripts, counts them, and hands both lists to a FileCopy
 * that has this worker as its helper. During the copy, FileCopy calls back handleExistingFile,
 * handleFileInUse, handleException and reportCopyStatus. These callbacks settle conflicts using
 * the options read in the constructor, and each successful rename is added to the restore script
 * and counted. saveRestoreScript runs after the copy and also on cancel, and writes the script
 * only when it holds entries.
 */
package filecopier.console.copy;

import custom.util.FileCopyCancelException;
import custom.util.FileCopyHelper;
import custom.util.FileCopyHelperTest;
import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.copy.AbstractCopyWorker;
import filecopier.options.Options;
import filecopier.options.RenameFmtString;
import filecopier.script.RestoreScript;
import filecopier.script.RestoreScriptEntry;
import filecopier.script.Script;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Console copy worker: copies the files of the from script into each folder of the to script,
 * settles existing files as the options say, asking on the console where needed, and records
 * renames in a restore script.
 */
public class CopyConsoleWorker extends AbstractCopyWorker implements ActionCommand, FileCopyHelper {

	private Logger logger = null;
	private boolean update = false;
	private boolean confirmOverwrite = false;
	private boolean useGMT = false;
	private RenameFmtString renameFmtString = null;
	private Options.RenameType renameType = null;
	// asks the overwrite question on the console; "yes to all" stops its questions
	private FileCopyHelperTest overwritePrompt = null;

	/**
	 * Null when the options want no restore script or it could not be created; renames then go
	 * unrecorded.
	 */
	private Script restoreScript = null;
	private File restoreScriptFile = null;
	/**
	 * The number of renames recorded in the restore script; at zero the script is not saved.
	 */
	private int restoreCount = 0;
	/**
	 * Raised by reportCopyStatus for each success and used only for the summary line; deleting the
	 * temporary scripts depends on copy's return value instead.
	 */
	private int copiedCt = 0;

	public CopyConsoleWorker(Script fromScript, Script toScript) {
		super(fromScript, toScript);
		logger = Singleton.getInstance().getFileConsoleLogger();
		Options options = Singleton.getInstance().getOptions();
		useGMT = options.getUseGMT();
		update = options.getUpdateOnly();
		renameType = options.getRenameType();
		confirmOverwrite = options.promptForOverwrite();
		renameFmtString = options.getRenameFmtString();
		overwritePrompt = new FileCopyHelperTest(FileCopyHelperTest.RenameType.Overwrite, false, true);

		if (options.buildRestoreScript()) {
			// The file name is fixed first, so a failure to build the script can still be logged
			// with it.
			restoreScriptFile = buildDefaultRestoreScriptFile(fromScript, toScript);
			try {
				restoreScript = new RestoreScript();
			} catch (DOMHelperException e) {
				logger.error("The restore script \"" + restoreScriptFile + "\" cannot be built", e);
			}
		}
	}

	@Override
	public void doAction() throws ActionCancelException {
		copyFiles();
	}

	@Override
	public void copyFiles() throws ActionCancelException {
		List<File> fromFiles = getFiles(fromScript);
		List<File> toFiles = getFiles(toScript);
		// fileCt is the expected total, used both for the summary and to decide whether the
		// temporary scripts can go.
		int fileCt = countFiles(fromFiles, toFiles, Singleton.getInstance().getOptions());

		try {
			// copy calls back into this worker for each conflict and result, so copiedCt and
			// restoreCount change during this call.
			int copyCt = getFileCopy(this).copy(fromFiles, toFiles);
			saveRestoreScript();
			// Temporary scripts go only when every counted file was copied.
			if (copyCt == fileCt) {
				deleteTempScript(fromScript);
				deleteTempScript(toScript);
			}
		} catch (FileCopyCancelException e) {
			// Renames done before the cancel can still be undone.
			saveRestoreScript();
			// The cancel is rethrown as the action's own exception, and the finally block still
			// logs how many files were copied.
			throw new ActionCancelException(e);
		} finally {
			logger.info(copiedCt + " out of " + fileCt + " files successfully copied.");
		}
	}

	private void deleteTempScript(Script script) {
		// The && ensures only a temporary script is deleted, and nothing is logged if the delete
		// fails.
		if (script.isTemp() && script.getScriptFile().delete()) {
			logger.info("Temporary copy script file \"" + script.getScriptName() + "\" was deleted.");
		}
	}

	private void saveRestoreScript() {
		if (restoreScript != null && restoreCount > 0) {
			try {
				restoreScript.saveToDisk(restoreScriptFile);
				logger.info("Files that were renamed can be restored by running the restore script \"" + restoreScript.getScriptName() + "\".");
			} catch (DOMHelperException e) {
				logError("The restore script \"" + restoreScriptFile + "\" could not be saved", e);
			} catch (IOException e) {
				logError("The restore script \"" + restoreScriptFile + "\" could not be saved", e);
			}
		}
	}

	private void logError(String msg, Exception e) {
		// The console gets only the message, while the file log also gets the stack trace.
		Singleton.getInstance().getConsoleLogger().error(msg);
		Singleton.getInstance().getFileLogger().error(msg, e);
	}

	@Override
	public boolean handleExistingFile(File existingFile, File sourceFile) throws FileCopyCancelException {
		boolean status = true;

		// Update mode skips a target that is as new as the source or newer, but only between two
		// files; folders fall through to the rename type. For example, a target modified at 2000
		// ms with a source at 1500 ms returns false.
		if (update && !existingFile.isDirectory() && !sourceFile.isDirectory() && (existingFile.lastModified() >= sourceFile.lastModified())) {
			logger.info("\"" + existingFile + "\" is not older than " + sourceFile + "\". Skipping file.");
			status = false;
		} else if (renameType == Options.RenameType.Skip) {
			logger.info("\"" + existingFile + "\" already exists. Skipping file.");
			status = false;
		} else if (renameType == Options.RenameType.Overwrite) {
			// Without confirmation the file is overwritten; with it, the console prompt's answer
			// decides.
			status = !confirmOverwrite || overwritePrompt.handleExistingFile(existingFile, sourceFile);
		} else if (renameType == Options.RenameType.RenameAuto) {
			status = renameFile(existingFile, getNewFile(existingFile));
		} else {
			// Any remaining rename type is handled as a manual rename.
			status = handleRenameManual(existingFile);
		}

		return status;
	}

	/**
	 * Only in Overwrite mode is a file in use renamed, so that the copy can be tried again.
	 */
	@Override
	public boolean handleFileInUse(File existingFile) {
		boolean status = false;

		if (renameType == Options.RenameType.Overwrite) {
			logger.info("Overwrite failed because \"" + existingFile + "\" is in use by another process. Attempting rename.");
			// The file in use is moved to a generated name, and the rename is recorded like any
			// other.
			status = renameFile(existingFile, getNewFile(existingFile));
		}

		return status;
	}

	@Override
	public void handleException(IOException e) {
		logError(e.getMessage(), e);
	}

	@Override
	public void reportCopyStatus(String msg, boolean status) {
		if (status) {
			logger.info(msg);
			// Only successful reports count toward the summary.
			copiedCt++;
		} else {
			logger.warn(msg);
		}
	}

	@Override
	public int getRestoreCount() {
		return restoreCount;
	}

	/**
	 * Asks for the new name of an existing file; Enter takes the suggested one.
	 */
	private boolean handleRenameManual(File existingFile) throws FileCopyCancelException {
		File newFile = getNewFile(existingFile);

		System.out.println("\"" + existingFile + "\" already exists. To what do you want to rename the file? (To rename the file to \"" + newFile.getName() + "\" press Enter)");
		// Without a console, as when input is piped, there is no answer to read, and a null answer
		// cancels the whole copy.
		String answer = System.console() != null ? System.console().readLine() : null;
		if (answer == null) {
			throw new FileCopyCancelException("No answer could be read from the console. Subsequent copy operations aborted");
		}
		// An empty answer keeps the suggested name; any other text is taken as a name in the same
		// folder.
		if (!answer.equals("")) {
			newFile = new File(existingFile.getParent(), answer);
		}

		return renameFile(existingFile, newFile);
	}

	/**
	 * The existing file's name with its last-modified date in the rename format, and an _n_ index
	 * while that name is taken.
	 */
	private File getNewFile(File existingFile) {
		File newFile = new File(existingFile.getParent(), createNewName(existingFile.getName(), existingFile.lastModified(), useGMT, renameFmtString));
		// idx starts at 1 and rises with each name that is taken, so the first free variant is
		// used.
		int idx = 1;

		while (newFile.exists()) {
			newFile = new File(newFile.getParent(), incrementNewFileName(newFile.getName(), idx++));
		}

		return newFile;
	}

	/**
	 * Renames the existing file and records the rename for the restore script.
	 */
	private boolean renameFile(File existingFile, File newFile) {
		// renameTo reports failure only through its return value. The failure is passed to
		// handleException, which writes it to both logs.
		if (!existingFile.renameTo(newFile)) {
			handleException(new IOException("File NOT renamed from \"" + existingFile + "\" to \"" + newFile + "\""));
			return false;
		}
		logger.info("File renamed from \"" + existingFile + "\" to \"" + newFile + "\"");

		if (restoreScript != null) {
			// The entry pairs the new name with the original path, so a restore can move the file
			// back.
			restoreScript.addScriptEntry(new RestoreScriptEntry(newFile, existingFile));
			restoreCount++;
		}

		return true;
	}
}
