/*
 * Runs the application in console mode, and the constructor does all the work in one pass. It
 * first has initScripts turn the script names held in the shared Options into Script objects and
 * pick a copy or restore mode. It then prints any requested paths or the version. Next it hands
 * the scripts to a copy or restore console worker and runs that worker through the ActionCommand
 * interface. When no mode is chosen and nothing was printed, it logs usage text instead, read from
 * a bundled resource, with usageBkup's built-in text as the fallback. Options are stored at the
 * end after success or after a caught cancel or FileCopierException.
 */
package filecopier.console;

import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.FileCopierException;
import filecopier.NullAction;
import filecopier.Singleton;
import filecopier.console.copy.CopyConsoleWorker;
import filecopier.console.restore.RestoreConsoleWorker;
import filecopier.options.Options;
import filecopier.script.CopyScript;
import filecopier.script.RestoreScript;
import filecopier.script.Script;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class FileCopier
{
    /**
     * Source and destination copy scripts, assigned only in the copy branch of initScripts;
     * CopyConsoleWorker receives them only when that branch completed and returned Copy.
     */
    private Script fromScript = null;
    private Script toScript = null;
    /**
     * Assigned only when the from/to pair is incomplete and a restore script name is present.
     */
    private Script restoreScript = null;

    /**
     * Starts as a NullAction so that doAction can be called unconditionally at the end of the
     * constructor, even when neither copy nor restore mode was selected.
     */
    private ActionCommand actionCommand = new NullAction();
    /**
     * The file-and-console logger used for warnings, fatal errors and usage text; it is assigned
     * first in the constructor, before usage or either catch block can need it.
     */
    private Logger logger = null;

    public FileCopier()
    {
        Singleton.getInstance().getFileAlwaysLogger().info("FileCopier starting in console mode.");

        logger = Singleton.getInstance().getFileConsoleLogger();

        try
        {
            // Scripts are loaded before anything else. A bad or unreadable script raises
            // FileCopierException here, which skips the printing and the action and goes straight
            // to the fatal log and then storeProperties.
            Options.ActionMode actionMode = initScripts();
            Options options = Singleton.getInstance().getOptions();
            Logger consoleLogger = Singleton.getInstance().getConsoleLogger();

            // Counts the informational lines printed below and only decides whether usage is
            // shown. Running with just the version flag gives ct = 1 and mode Unknown, so no usage
            // is printed and the NullAction runs. Running with no options gives ct = 0, so usage
            // is printed.
            int ct = 0;

            // The copy path is printed both when it was just set and when it was asked for; with
            // both flags the same line appears twice and ct rises by 2.
            if(options.wasCopyScriptPathSet())
            {
                consoleLogger.info("Copy Path = " + options.getCopyPath().getPath());
                ct++;
            }

            // Same pairing as for the copy path: setting the restore path and asking for it each
            // print the line and each add one to ct.
            if(options.wasRestoreScriptPathSet())
            {
                consoleLogger.info("Restore Path = " + options.getRestorePathWrapper().getRestorePath().getPath());
                ct++;
            }

            if(options.printCopyScriptPath())
            {
                consoleLogger.info("Copy Path = " + options.getCopyPath().getPath());
                ct++;
            }

            if(options.printRestoreScriptPath())
            {
                consoleLogger.info("Restore Path = " + options.getRestorePathWrapper().getRestorePath().getPath());
                ct++;
            }

            if(options.printVersion())
            {
                consoleLogger.info("FileCopier Version = " + Singleton.getInstance().getAppVersion());
                ct++;
            }

            // An explicit mode takes precedence over the ct check, so any paths or version printed
            // above are followed by the copy or restore run when scripts were also given.
            if(actionMode == Options.ActionMode.Copy)
            {
                actionCommand = new CopyConsoleWorker(this.fromScript, this.toScript);
            }
            else if(actionMode == Options.ActionMode.Restore)
            {
                actionCommand = new RestoreConsoleWorker(this.restoreScript);
            }
            else if(ct == 0)
            {
                // Logging usage does not change actionCommand, so the NullAction's doAction is
                // still called on the next line.
                usage();
            }

            // An ActionCancelException or FileCopierException thrown from the selected worker
            // lands in the matching catch below, and the constructor still goes on to store
            // options.
            actionCommand.doAction();
        }
        catch(ActionCancelException e)
        {
            // A cancel is logged only as a warning, at a lower level than the fatal entry used for
            // FileCopierException.
            logger.warn("ActionCancelException encountered.", e);
        }
        catch(FileCopierException e)
        {
            logger.fatal("FileCopierException encountered", e);
        }

        // Reached after success and after either caught exception, so properties are stored in all
        // three cases.
        Singleton.getInstance().getOptions().storeProperties();
    }

    /**
     * Returns Copy when both a from and a to script name are present, Restore when that pair is
     * incomplete but a restore name exists, and Unknown otherwise. Copy wins: with from, to and
     * restore names all given, the restore name is never read. With only a from name, the pair is
     * incomplete, so the restore name is checked next.
     */
    private Options.ActionMode initScripts() throws FileCopierException
    {
        String restoreScriptStr = null;
        Options.ActionMode actionMode = Options.ActionMode.Unknown;
        Options options = Singleton.getInstance().getOptions();
        String fromScriptStr = options.getFromScriptStr();
        String toScriptStr = options.getToScriptStr();

        if(fromScriptStr != null && toScriptStr != null)
        {
            try
            {
                File fromFile = new File(fromScriptStr);
                File toFile = new File(toScriptStr);
                // If the from script loads but the to script fails, fromScript stays assigned
                // while the exception propagates; the constructor then never reaches the worker
                // that would use it.
                this.fromScript = new CopyScript(fromFile);
                this.toScript = new CopyScript(toFile);
                actionMode = Options.ActionMode.Copy;
            }
            catch(DOMHelperException e)
            {
                // Parse and I/O failures are both wrapped, so callers only need to catch
                // FileCopierException; this branch uses the two-argument constructor with the same
                // exception twice, while the restore branch below uses the one-argument form.
                throw new FileCopierException(e, e);
            }
            catch(IOException e)
            {
                throw new FileCopierException(e, e);
            }
        }
        else if((restoreScriptStr = options.getRestoreScriptStr()) != null)
        {
            try
            {
                File restoreFile = new File(restoreScriptStr);
                this.restoreScript = new RestoreScript(restoreFile);
                actionMode = Options.ActionMode.Restore;
            }
            catch(DOMHelperException e)
            {
                throw new FileCopierException(e);
            }
            catch(IOException e)
            {
                throw new FileCopierException(e);
            }
        }
        // Unknown passes through unchanged when neither branch ran, which makes the constructor
        // fall back to the ct check.
        return actionMode;
    }

    /**
     * Builds the full usage text with the platform line separator, logs it at error level through
     * the file-console logger and returns it; the only caller, usage, ignores the returned string.
     */
    private String usageBkup()
    {
        // The first usage line goes into the builder's constructor, and every later line is
        // appended after an explicit separator, so the text never ends without a newline.
        StringBuilder usageMsg = new StringBuilder("Usage: java -jar <path>/filecopier.jar -c -f <from script file> -t <to script path>");
        // The platform separator keeps the logged text's line endings native to the running
        // system.
        String newLine = System.getProperty("line.separator");
        usageMsg.append(newLine).append("\tor: java -jar <path>filecopier.jar -c -r <resore script file>").append(newLine).append("\tor: java -jar <path>filecopier.jar (No arguments opens filecopier in GUI mode)").append(newLine + newLine).append("Arguments:").append(newLine).append("\t-a, --rename-fmt-string <format string>").append(newLine)
                .append("\t\tRename format string filecopier will use to rename files that already exist.")
                .append(newLine).append("\t\tIt can be a regular expression. The default is \"_%tY%tm%td_%tH%tM%tS%tL\".")
                .append(newLine + newLine).append("\t-c, --console").append(newLine)
                .append("\t\tOpen filecopier in console mode. Absence of this argument opens filecopier")
                .append(newLine)
                .append("\t\tin GUI mode.").append(newLine + newLine)
                .append("\t-d, --dir-name-copy-filter <filter>").append(newLine)
                .append("\t\tA filter for directories. Directories whose name matches the filter will")
                .append(newLine)
                .append("\t\tor will not be copied, depending on if it is inclusive or exclusive.")
                .append(newLine + newLine)
                .append("\t-D, --dir-name-flatten-filter <filter>").append(newLine)
                .append("\t\tA filter for directories. Directories whose name matches the filter will")
                .append(newLine)
                .append("\t\tor will not be flattened, depending on if it is inclusive or exclusive.")
                .append(newLine + newLine)
                .append("\t-e, --file-exists [RenameAuto, RenameManual, Overwrite, Skip]").append(newLine)
                .append("\t\tAction FileCopier takes if a file already exists. \"RenameAuto\"").append(newLine)
                .append("\t\trenames the file according to the rename format string. \"RenameMaual\"").append(newLine)
                .append("\t\tprompts for a new name. \"Overwrite\" overwrites the existing file.").append(newLine)
                .append("\t\t\"Skip\" skips the file, taking no action. The default is \"RenameAuto\".")
                .append(newLine + newLine)
                .append("\t-f, --from-script <from script file>").append(newLine)
                .append("\t\tThe copy script file that contains the full path of the files to copy. The")
                .append(newLine)
                .append("\t\tname only of the from script file can be entered if the script file exists")
                .append(newLine)
                .append("\t\tin the Copy Path. This argument is reguired in console mode (-c) to copy")
                .append(newLine)
                .append("\t\tfiles.").append(newLine + newLine)
                .append("\t-F, --max-dir-flatten-level <integer value>").append(newLine)
                .append("\t\tThe maximum level of directories to flatten. If the value is -1, no").append(newLine)
                .append("\t\tdirectories are flattened. If the value is 0, all directories are flattened.")
                .append(newLine)
                .append("\t\tThe default is -1.")
                .append(newLine + newLine)
                .append("\t-g, --regex-file-copy-filter").append(newLine)
                .append("\t\tTreat the file name filter supplied with -n as a regular expression. The").append(newLine)
                .append("\t\tdefault is false.").append(newLine + newLine)
                .append("\t-G, --gmt").append(newLine)
                .append("\t\tConvert the date in the rename format string to Greenwich Mean Time.")
                .append(newLine + newLine)
                .append("\t-h, --regex-dir-flatten-filter").append(newLine)
                .append("\t\tTreat the directory name flatten filter supplied with -D as a regular expression.")
                .append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-H, --case-sensitive-dir-flatten-filter").append(newLine)
                .append("\t\tTreat the directory name flatten filter supplied with -D as case sensitive.")
                .append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-i, --regex-dir-merge-filter").append(newLine)
                .append("\t\tTreat the directory name merge filter supplied with -N as a regular expression.")
                .append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-I, --case-sensitive-dir-merge-filter").append(newLine)
                .append("\t\tTreat the directory name merge filter supplied with -N as case sensitive.").append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-j, --regex-dir-copy-filter").append(newLine)
                .append("\t\tTreat the directory name copy filter supplied with -d as a regular expression.")
                .append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-k, --exclusive-dir-flatten-filter").append(newLine)
                .append("\t\tTreat the directory name flatten filter supplied with -D as exclusive.").append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-K, --exclusive-dir-merge-filter").append(newLine)
                .append("\t\tTreat the directory name merge filter supplied with -N as exclusive.").append(newLine)
                .append("\t\tThe default is false.").append(newLine + newLine)
                .append("\t-l, --log [DEFAULT, INFO, WARN, ERROR]").append(newLine)
                .append("\t\tThe level at which to set the logger. The default is INFO. Only the file").append(newLine)
                .append("\t\tlogger can be set to WARN or ERROR.").append(newLine + newLine)
                .append("\t-m, --max-dir-merge-level <integer value>").append(newLine)
                .append("\t\tThe maximum level of directories to merge. If the value is -1, no").append(newLine)
                .append("\t\tdirectories are merged. If the value is 0, all directories are merged.")
                .append(newLine)
                .append("\t\tThe default is -1.").append(newLine + newLine)
                .append("\t-n, --file-name-copy-filter <filter>").append(newLine)
                .append("\t\tA filter for files. Files whose name matches the filter will or will not")
                .append(newLine)
                .append("\t\tbe copied, depending on if it is inclusive or exclusive.")
                .append(newLine + newLine)
                .append("\t-N, --dir-name-merge-filter <filter>").append(newLine)
                .append("\t\tA filter for directories. Directories whose name matches the filter will")
                .append(newLine)
                .append("\t\tor will not be merged, depending on if it is inclusive or exclusive.")
                .append(newLine + newLine)
                .append("\t-o, --set-copy-path <copy path>").append(newLine)
                .append("\t\tSet the copy path to the path or list of paths that are entered. The")
                .append(newLine)
                .append("\t\tprevious copy path is overwritten.").append(newLine + newLine)
                .append("\t-O, --get-copy-path").append(newLine)
                .append("\t\tView the copy path. This option is ignored if started in GUI mode.")
                .append(newLine + newLine)
                .append("\t-p, --prompt-restore").append(newLine)
                .append("\t\tPrompt before restoring each file when restoring files.")
                .append(newLine + newLine)
                .append("\t-q, --set-restore-path <restore path>").append(newLine)
                .append("\t\tSet the restore path to the path or list of paths that are entered. The")
                .append(newLine)
                .append("\t\tprevious restore path is overwritten.").append(newLine + newLine)
                .append("\t-Q, --get-restore-path").append(newLine)
                .append("\t\tView the restore path. This option is ignored if started in GUI mode.")
                .append(newLine + newLine)
                .append("\t-r, --restore-script  <restore script file>").append(newLine)
                .append("\t\tThe restore script file that contains the full path of the files to").append(newLine)
                .append("\t\trestore. The name only of the from script file can be entered if the script")
                .append(newLine)
                .append("\t\tfile exists in the Restore Path. This argument is reguired in console mode")
                .append(newLine).append("\t\t (-c) to restore files.").append(newLine + newLine)
                .append("\t-R, --no-restore").append(newLine)
                .append("\t\tDo not build a restore script when copying files. The default is false.")
                .append(newLine + newLine)
                .append("\t-s, --case-sensitive-file-copy-filter").append(newLine)
                .append("\t\tThe file name filter supplied with -n is case-sensitive. The default is").append(newLine)
                .append("\t\tfalse.").append(newLine + newLine)
                .append("\t-S, --case-sensitive-dir-copy-filter").append(newLine)
                .append("\t\tThe directory name filter supplied with -d is case-sensitive. The default is")
                .append(newLine)
                .append("\t\tcase-insensitive.").append(newLine + newLine)
                .append("\t-t, --to-file").append(newLine)
                .append("\t\tThe copy script file that contains the full path of the directories to")
                .append(newLine)
                .append("\t\twhich to copy. The name only of the to script file can be entered if the")
                .append(newLine)
                .append("\t\tscript file exists in the Copy Path. This argument is reguired in console")
                .append(newLine)
                .append("\t\tmode (-c) to copy files.").append(newLine + newLine)
                .append("\t-u, --update").append(newLine)
                .append("\t\tCopy files only if the origin file is newer than the destination file.")
                .append(newLine + newLine)
                .append("\t\t-v, --version").append(newLine)
                .append("\t\tView the application version. This option is ignored if started in GUI mode.")
                .append(newLine + newLine)
                .append("\t-w, --prompt-overwrite").append(newLine)
                .append("\t\tPrompt before overwriting a file.").append(newLine + newLine)
                .append("\t-x, --exclusive-file-copy-filter").append(newLine)
                .append("\t\tTreat the file filter as an exclusive filter. The default is inclusive.")
                .append(newLine + newLine)
                .append("\t-X, --exclusive-dir-copy-filter").append(newLine)
                .append("\t\tTreat the directory filter as an exclusive filter. The default is inclusive.")
                .append(newLine + newLine)
                .append("\t-y, --max-dir-copy-level <integer value>").append(newLine)
                .append("\t\tThe maximum level of directories to copy. 0 means copy all directories")
                .append(newLine).append("\t\tThe default is 0.").append(newLine + newLine);

        // Error level passes a log4j threshold of WARN or ERROR, so the usage text still appears
        // when the logger is set to either of those levels.
        this.logger.error(usageMsg.toString());
        return usageMsg.toString();
    }

    /**
     * Logs usage from the bundled usage.txt resource line by line; if the resource opens but
     * reading it throws, usageBkup supplies and logs the text instead. When getResourceAsStream
     * returns null, neither text is logged and the method returns without output.
     */
    private void usage()
    {
        // An absolute name, so the file is found in the filecopier package both from a classes
        // folder and inside the jar.
        InputStream is = FileCopier.class.getResourceAsStream("/filecopier/usage.txt");
        if(is != null)
        {
            // The reader decodes the resource with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            try
            {
                StringBuilder sb = new StringBuilder();
                String line = null;
                String sep = System.getProperty("line.separator");

                // readLine strips line endings, so each line is re-terminated with the platform
                // separator to keep the resource's line breaks on any system.
                while((line = br.readLine()) != null)
                {
                    sb.append(line + sep);
                }

                // The StringBuilder is passed as the message object; log4j renders it through
                // toString when the event is written, at the same error level usageBkup uses.
                this.logger.error(sb);
            }
            catch(Exception e)
            {
                // Fall back to the built-in usage text if usage.txt can't be read. usageBkup logs
                // the text itself.
                usageBkup();
            }
            finally
            {
                // Closes the raw stream first and then both wrappers; any IOException from closing
                // is discarded, so cleanup never propagates out of usage into the constructor.
                try
                {
                    is.close();
                    isr.close();
                    br.close();
                }
                catch(IOException e)
                {}
            }
        }
    }

}
