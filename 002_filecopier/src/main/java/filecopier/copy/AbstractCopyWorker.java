package filecopier.copy;

import custom.io.FileNameFilterWrapper;
import custom.util.FileCopy;
import custom.util.FileCopyHelper;
import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.Singleton;
import filecopier.options.Options;
import filecopier.options.RenameFmtString;
import filecopier.script.CopyScript;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for copy workers. Both scripts are required and are never null after construction.
 */
public abstract class AbstractCopyWorker {
	protected Script fromScript = null;
	protected Script toScript = null;

	public AbstractCopyWorker(Script fromScript, Script toScript) {
		if (fromScript == null) {
			throw new IllegalArgumentException("No From Script specified");
		} else if (toScript == null) {
			throw new IllegalArgumentException("No To Script specified");
		} else {
			this.fromScript = fromScript;
			this.toScript = toScript;
		}
	}

	public abstract void copyFiles() throws ActionCancelException;


	protected List<File> getFiles(Script script) {
		if (script == null) {
			throw new IllegalArgumentException("getFiles was passed null for its Script object.");
		}

		List<File> files = new ArrayList<File>();
		List<ScriptEntry> entries = script.getScriptEntries();

		for (ScriptEntry se : entries) {
			File pathEntry = se.getPath();
			if (se.getPathType() == ScriptEntry.PathType.Normal) {
				files.add(pathEntry);
			} else {
				//the entry references another script, so collect its files recursively
				try {
					// A non-Normal entry is loaded as a copy script and expanded recursively. An
					// unreadable script is logged and skipped, so the other entries still count.
					Script innerScript = new CopyScript(pathEntry);
					List<File> innerFiles = getFiles(innerScript);
					files.addAll(innerFiles);

				} catch (DOMHelperException e) {
					Singleton.getInstance().getFileLogger().error("\"" + pathEntry + "\", a script referenced in \"" + script.getScriptName() + "\", is not a valid script file.", e);

				} catch (IOException e) {
					Singleton.getInstance().getFileLogger().error("\"" + pathEntry + "\", a script referenced in \"" + script.getScriptName() + "\", is not a valid script file.", e);
				}
			}
		}

		return files;
	}

	protected FileCopy getFileCopy(FileCopyHelper fileCopyHelper) {
		Options options = Singleton.getInstance().getOptions();
		FilenameFilter dirFlattenFilter = options.getRegExFilenameFilter(Options.SrchFilter.DirFlattenFilter);
		FilenameFilter dirMergeFilter = options.getRegExFilenameFilter(Options.SrchFilter.DirMergeFilter);
		FileCopy fileCopy = new FileCopy(fileCopyHelper, getFilenameFilter(options), dirFlattenFilter, dirMergeFilter, true, options.getMaxDirFlattenLevel(), options.getMaxDirMergeLevel(), options.getMaxDirCopyLevel());

		return fileCopy;
	}

	protected FilenameFilter getFilenameFilter(Options options) {
		FilenameFilter filenameFilter = null;

		FilenameFilter[] filters = new FilenameFilter[2];
		filters[0] = options.getRegExFilenameFilter(Options.SrchFilter.FileCopyFilter);
		filters[1] = options.getRegExFilenameFilter(Options.SrchFilter.DirCopyFilter);
		filenameFilter = new FileNameFilterWrapper(filters);

		return filenameFilter;
	}

	protected File buildDefaultRestoreScriptFile(Script fromScript, Script toScript) {
		File restoreScriptFile = null;

		if ((fromScript != null) && (toScript != null)) {
			String fromScriptName = fromScript.getScriptFile().getName();
			// Only the last extension is stripped, so "a.b.xml" becomes "a.b" and a name without a
			// dot is kept whole.
			int idx = fromScriptName.lastIndexOf('.');
			if (idx > -1) {
				fromScriptName = fromScriptName.substring(0, idx); //filter off file extension
			}

			String toScriptName = toScript.getScriptFile().getName();
			idx = toScriptName.lastIndexOf('.');
			if (idx > -1) {
				toScriptName = toScriptName.substring(0, idx); //filter off file extension
			}

			Calendar currentTime = Calendar.getInstance();
			Formatter fmt = new Formatter();
			// %< reuses the same Calendar, giving ".yyyyMMdd.hhmmssSSS". %tI is a 12-hour hour
			// with no AM/PM marker, so a stamp can repeat.
			fmt.format(".%tY%<tm%<td.%<tI%<tM%<tS%<tL", currentTime);
			// For example, "daily.xml" to "backup.xml" yields "daily.backup.<stamp>.rsc" in the
			// first restore path.
			String restoreScriptName = fromScriptName + "." + toScriptName + fmt.toString();
			String restoreScriptPath = Singleton.getInstance().getOptions().getRestorePathWrapper().getRestorePath().getPathArray()[0] + System.getProperty("file.separator") + restoreScriptName + ".rsc";
			restoreScriptFile = new File(restoreScriptPath);
			restoreScriptFile = ensureRestoreScriptUniqueness(restoreScriptFile);
		}

		return restoreScriptFile;
	}

	protected int countFiles(List<File> fromFiles, List<File> toFiles, Options options) {
		int ct = 0;

		File fromFileArray[] = new File[fromFiles.size()];
		fromFileArray = fromFiles.toArray(fromFileArray);

		for (File fromFile : fromFileArray) {
			ct += countFiles(fromFile, 0, getFilenameFilter(options), options.getMaxDirCopyLevel());
		}

		// Every source is copied to every destination, so 3 files and 2 targets count as 6.
		ct *= toFiles.size();

		return ct;
	}

	/**
	 * Top-level plain files are counted without the filter. Files inside a directory are counted
	 * only if the filter accepts them.
	 */
	private int countFiles(File fromFile, int curDirLevel, FilenameFilter copyFilenameFilter, int copyDirLevel) {
		int ct = 0;

		if (fromFile != null) {
			if (!fromFile.isDirectory()) {
				ct++;
			} else {
				// The given directory is level 1, so a copy level of 1 counts only its direct
				// files and rejects its subdirectories at level 2.
				curDirLevel++;
				//descend only into directories accepted by the filter and within the maximum copy level
				if (toCopy(fromFile, curDirLevel, copyDirLevel, copyFilenameFilter)) {
					File innerFiles[] = fromFile.listFiles(copyFilenameFilter);
					for (File f : innerFiles) {
						ct += countFiles(f, curDirLevel, copyFilenameFilter, copyDirLevel);
					}
				}
			}
		}

		return ct;
	}

	private boolean toCopy(File source, int curDirLevel, int copyDirLevel, FilenameFilter copyFilenameFilter) {
		boolean copy = copyFilenameFilter.accept(source.getParentFile(), source.getName());
		if (copy) {
			// A copy level of 0 means no depth limit.
			copy = ((copyDirLevel == FileCopy.COPY_ALL_DIRS) || (copyDirLevel >= curDirLevel));
		}

		return copy;
	}

	private File ensureRestoreScriptUniqueness(File restoreScriptFile) {
		String initialName = restoreScriptFile.getName();
		int count = 1;
		// Appends "[1]", "[2]" and so on after the full name, extension included (x.rsc[1]), in
		// the directory named by the filecopier.scripts.restore property.
		while (restoreScriptFile.exists()) {
			String restoreScriptName = initialName + "[" + count + "]";
			String restoreScriptPath = System.getProperty("filecopier.scripts.restore") + System.getProperty("file.separator") + restoreScriptName;
			restoreScriptFile = new File(restoreScriptPath);
			count++;
		}

		return restoreScriptFile;
	}

	/**
	 * Builds a new file name by inserting the formatted last modification date between
	 * the name and its extension. If the name has no extension then the date is appended
	 * to the end of the name.
	 *
	 * @param fileName name of file
	 * @param lastModMillis The last modification of the file.
	 * @param useGMT true to format the date in GMT
	 * @param renameFmtString the rename format
	 * @return New name for the file
	 */
	protected String createNewName(String fileName, long lastModMillis, boolean useGMT, RenameFmtString renameFmtString) {
		int idx = fileName.lastIndexOf('.');
		String nameOnly;
		String ext;

		// idx > 0 keeps a leading-dot name such as ".profile" whole, so the date goes at its
		// end. "a.b.txt" splits at the last dot into "a.b" and ".txt".
		if (idx > 0) {
			nameOnly = fileName.substring(0, idx);
			ext = fileName.substring(idx);
		} else {
			nameOnly = fileName;
			ext = "";
		}

		Calendar cal = null;
		// GMT uses a zero-offset zone, otherwise the default zone, so the same file can get a
		// different stamp depending on this option.
		if (useGMT) {
			cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		} else {
			cal = Calendar.getInstance();
		}
		cal.setTimeInMillis(lastModMillis);

		// The calendar is passed to validateRenameFmtString before the preview string is read
		// and placed between name and extension.
		renameFmtString.validateRenameFmtString(cal);
		String newFileName = nameOnly + renameFmtString.getPreviewRenameFmtString() + ext;

		return newFileName;
	}

	/**
	 * Builds a new file name by adding an integer index to the file name.
	 *
	 * @param name Name of file to be renamed
	 * @param idx Index for the new name for the file
	 * @return new name of file
	 */
	protected String incrementNewFileName(String name, int idx) {
		int extIdx = name.lastIndexOf('.');
		String nameOnly;
		String ext;

		if (extIdx > 0) {
			nameOnly = name.substring(0, extIdx);
			ext = name.substring(extIdx);
		} else {
			nameOnly = name;
			ext = "";
		}
		// See if there is a numeric pattern surrounded by
		// underscores at the end and replace it with the given index.

		// For example, a file named "abc_d_1_.txt" given
		// index 2 will be named "abc_d_2_.txt".

		// find pattern
		Pattern pattern = Pattern.compile("_\\d+_" + ext + "$");
		Matcher matcher = pattern.matcher(name);
		int start = -1;
		int end = -1;
		// The pattern is anchored at the end, so only an _n_ directly before the extension is
		// replaced.
		while (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
		}

		StringBuilder sb = new StringBuilder();
		// Worked example: "report.txt" with index 1 becomes "report_1_.txt", "report_1_.txt"
		// with index 2 becomes "report_2_.txt", and "README" with index 3 becomes "README_3_".
		if (start > -1) {
			sb.append(name.substring(0, start)).append("_" + idx + "_").append(ext);
		} else {
			sb.append(nameOnly).append("_" + idx + "_").append(ext);
		}

		return sb.toString();
	}
}
