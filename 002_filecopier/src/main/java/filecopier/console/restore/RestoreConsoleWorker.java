/*
 * Restores the entries of a restore script from the console. For each entry, proceed asks the user
 * first, and the inherited restoreFile then puts the entry's restore path back over its delete
 * path. Entries whose restoreFile call throws are dropped from the working list. The entries left
 * in the list are then removed from the script and the script is saved, so only the dropped
 * entries stay in the script. If nothing was dropped, the script file is deleted instead.
 */
package filecopier.console.restore;

import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.restore.AbstractRestoreWorker;
import filecopier.restore.FileRestoreCancelException;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class RestoreConsoleWorker extends AbstractRestoreWorker implements ActionCommand {

	private Logger logger = null;

	public RestoreConsoleWorker(Script restoreScript) {
		super(restoreScript);
		logger = Singleton.getInstance().getFileConsoleLogger();
	}

	@Override
	public void doAction() throws ActionCancelException {
		restoreFiles();
	}

	@Override
	public void restoreFiles() throws ActionCancelException {
		if (restoreScript != null) {
			List<ScriptEntry> scriptEntries = restoreScript.getScriptEntries();

			// The finally block compares against this count to tell whether any entry was dropped;
			// an empty script gives 0 == 0, so its file is deleted.
			int restoreCt = scriptEntries.size();
			try {
				for (int i=0; i<scriptEntries.size(); i++) {
					ScriptEntry se = scriptEntries.get(i);

					try {
						File restorePath = se.getPath(ScriptEntry.PathType.Restore);
						File deletePath = se.getPath(ScriptEntry.PathType.Delete);

						restoreFile(restorePath, deletePath);

						logger.info("File renamed from \"" + restorePath + "\" to \"" + deletePath + "\".");

					} catch (IOException e) {
						logger.warn("IOException: ", e);
						scriptEntries.remove(se);
						// With 5 entries and a failure at index 1, the old index 2 shifts into
						// slot 1 and is read next.
						i--;     //adjust index since we've removed a ScriptEntry problematic entry

					} catch (FileRestoreCancelException e) {
						//skip remaining files since the user cancelled
						for (;i<scriptEntries.size();) {
							// Removing at index i until the list is that short drops the current
							// entry and every later one, leaving only entries already restored.
							se = scriptEntries.get(i);
							scriptEntries.remove(se);
						}
						throw new ActionCancelException(e);
					}
				}
			} finally {
				// This also runs on cancel. With 5 entries and a cancel at index 2, 2 entries
				// remain, so those 2 are removed from the script and it is saved before the
				// ActionCancelException propagates.
				if (scriptEntries.size() == restoreCt) {
					restoreScript.getScriptFile().delete();
					String restoreScriptName = restoreScript.getScriptName();
					logger.info("All files in \"" + restoreScriptName + "\" were restored. \"" + restoreScriptName + "\" was deleted.");

				} else {
					ScriptEntry seArray[] = new ScriptEntry[scriptEntries.size()];
					scriptEntries.toArray(seArray);
					restoreScript.removeScriptEntries(seArray);

					try {
						restoreScript.saveToDisk();
						logger.info(seArray.length + " out of " + restoreCt + ((restoreCt==1)? " file was ":" files were ") + "restored. All files that were restored were removed from \"" + restoreScript.getScriptName() + "\".");

					} catch (DOMHelperException e) {
						logger.error("RestoreScript \"" + restoreScript.getScriptName() + "\" could not be updated.", e);
					}
				}
			}
		}
	}

	@Override
	protected boolean proceed(File restoreFile, File deleteFile) throws FileRestoreCancelException {
		boolean restore = false;

		if ((restoreFile != null) && (deleteFile != null)) {
			boolean wrongAnswer = false;

			System.out.println("Are you sure you want to replace " + deleteFile + " with " + restoreFile + "? (yes or y, yes to all or ya, no or n, no to all or na (case insensitive))");
			do {
				// A missing console or end of input gives null, which aborts the remaining
				// restores rather than prompting again.
				String answer = System.console() != null ? System.console().readLine() : null;
				if (answer == null) {
					throw new FileRestoreCancelException("No answer could be read from the console. Subsequent restore operations aborted");
				}
				if (answer.matches("[Yy]([Ee][Ss])?")) {
					restore = true;
					wrongAnswer = false;

				} else if (answer.matches("[Yy]([Ee][Ss] [Tt][Oo] )?[Aa]([Ll][Ll])?")) {
					// String.matches needs the whole line to match, so this branch takes ya, yall,
					// yes to a or yes to all, and it also clears the inherited promptForRestore
					// flag.
					restore = true;
					promptForRestore = false;
					wrongAnswer = false;

				} else if (answer.matches("[Nn][Oo]?")) {
					restore = false;
					wrongAnswer = false;

				} else if (answer.matches("[Nn]([Oo] [Tt][Oo] )?[Aa]([Ll][Ll])?")) {
					// This branch takes na, nall or no to all, and restoreFiles turns the
					// exception into an ActionCancelException.
					throw new FileRestoreCancelException("Subsequent restore operations aborted");

				} else {
					wrongAnswer = true;
					System.out.println("" + answer + " is an invalid answer. " + "Valid answers are: (yes or y, yes to all or ya, no or n, no to all or na (case insensitive)) " + "Do you want to restore?");
				}

			} while (wrongAnswer);
		}

		return restore;
	}
}
