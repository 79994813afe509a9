package custom.util;

import java.io.File;
import java.io.IOException;

/**
 * Callbacks that settle conflicts and receive outcomes. FileCopy calls them from inside its
 * recursion, so an exception they throw ends the run. handleExistingFile is also asked about
 * existing destination directories, and a true from handleFileInUse causes exactly one retry.
 */
public interface FileCopyHelper {

	/*
	 * handleExistingFile
	 * for handling the cases in which a move/copy encounters a file that exists and what to do about it
	 * @param
	 * 	dest - the file that already exists
	 * 	source - the file being copied
	 * @return
	 * 	boolean - status; true for proceeding with copy; false for not.
	 * 
	 * @assumptions:
	 * 	dest exists
	 * 	source exists and can be read
	 */
	boolean handleExistingFile(File dest, File source) throws FileCopyCancelException;
	
	/*
	 * handleFileInUse
	 * for handling the cases in which a move/copy encounters a file that is locked by another 
	 * process and what to do about it
	 * @param
	 * 	dest - the file in use
	 * @return
	 * 	boolean - status; true for proceeding with copy or re-try; false for not.
	 * 
	 */
	boolean handleFileInUse(File dest);

	/*
	 * handle any system IOExceptions that came out of a copy attempt
	 */
	void handleException(IOException e);
	
	/*
	 * report file copying status
	 */
	void reportCopyStatus(String copyStatus, boolean success) throws FileCopyCancelException;

	/*
	 * retrieve the number of items already restored
	 */
	int getRestoreCount();
}
