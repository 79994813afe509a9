/*
 * Console-driven implementation of FileCopyHelper that decides what happens when a copy target
 * already exists or is in use. handleExistingFile first applies the update date check, then
 * dispatches on renameType to skip, overwrite with optional confirmation, automatic rename or
 * prompted rename. handleFileInUse acts only in Overwrite mode, where it renames the busy file
 * aside. Answers at the prompts change shared state for later calls: "yes to all" clears
 * confirmOverwrite and "no to all" switches renameType to Skip. Every prompt reads through
 * readAnswer, which throws FileCopyCancelException when no console input can be read.
 */
package custom.util;

import java.io.File;
import java.io.IOException;

public class FileCopyHelperTest implements FileCopyHelper
{
	public static enum RenameType
	{
		Overwrite,		
		Skip,		
		RenameAuto,
		RenameManual
	}
	
	/**
	 * Selects the branch taken in handleExistingFile; a null value, like RenameManual, falls
	 * through to the final else and prompts for a new name.
	 */
	private RenameType renameType = null;
	// if true, existing files that are not older than the source file are skipped
	private boolean update = false;
	/**
	 * When true, handleOverwrite asks before each overwrite; a "yes to all" answer clears it so
	 * later overwrites proceed without asking.
	 */
	private boolean confirmOverwrite = false;
	
	public FileCopyHelperTest(RenameType renameType, boolean update, boolean confirmOverwrite)
	{
		this.renameType = renameType;
		this.update = update;
		this.confirmOverwrite = confirmOverwrite;
	}

	/**
	 * Turns a failed rename into a false result instead of an exception, after printing the error
	 * through handleException.
	 */
	private boolean handleRenameAuto(File existingFile)
	{
		boolean status = true;
		try
		{
			createNewFileWithLastModified(existingFile);
		}
		catch (IOException e)
		{
			status = false;
			handleException(e);
		}
		return status;
	}

	/**
	 * Appends "new_" and a counter to the given path and returns the first candidate that does not
	 * exist, trying 0, 1, 2 in turn; for "/d/a.txt" it yields "/d/a.txtnew_0", or "/d/a.txtnew_1"
	 * if that one exists.
	 */
	private String createNewName(String fileName)
	{
		boolean newNameNotFound = true;
		String newFileName = null;
		for (int i = 0; newNameNotFound; i++)
		{
			newFileName = fileName + "new_" + i;
			
			File newFile = new File(newFileName);
			if (newFile.exists())
			{
				continue;
			}
			newNameNotFound = false;
		}
		return newFileName;
	}

	/**
	 * Moves the existing file to a free name in its own directory, freeing the original path; a
	 * rename that fails is reported as an IOException.
	 */
	private void createNewFileWithLastModified(File toFile) throws IOException
	{
		File newToFile = new File(createNewName(toFile.getAbsolutePath()));
	
		if (!toFile.renameTo(newToFile))
		{
			throw new IOException("File NOT renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
		}
	
		System.out.println("File renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
	}

	/**
	 * Returns false in every mode except Overwrite, where the result of renaming the busy file
	 * aside is returned.
	 */
	public boolean handleFileInUse(File existingFile)
	{
		boolean status = false;
		
		if (renameType == RenameType.Overwrite)
		{
			System.out.println("Overwrite failed because \"" + existingFile 
					+ "\" is in use by another process. Attempting rename.");
			status = handleRenameAuto(existingFile);
		}
		
		return status;
	}
	
	/**
	 * Returns true when the caller may proceed with this file and false when it is skipped. The
	 * update check runs before renameType, so with update set a target that is not older is
	 * skipped even in Overwrite mode; directories on either side bypass the date comparison.
	 */
	public boolean handleExistingFile(File existingFile, File sourceFile) throws FileCopyCancelException
	{
		boolean status = true;
		
		// if update flag set and modified date of existing file is >= modified date of from file
		if (update && !existingFile.isDirectory() && !sourceFile.isDirectory() && 
				existingFile.lastModified() >= sourceFile.lastModified())
		{
			System.out.println("\"" + existingFile + "\" is not older than " + sourceFile + "\". Skipping file.");
			status = false;
		}
		else if (renameType == RenameType.Skip)
		{
			System.out.println("\"" + existingFile + "\" already exists. Skipping file.");
			status = false;
		}
		else if (renameType == RenameType.Overwrite)
		{
			status = handleOverwrite(existingFile);
		}
		else if (renameType == RenameType.RenameAuto)
		{
			status = handleRenameAuto(existingFile);
		}
		else
		{
			status = handleRenameManual(existingFile);
		}
		
		return status;
	}

	/**
	 * Without confirmation the overwrite is allowed at once; otherwise answers are read until one
	 * matches. Accepted forms, in any case: y or yes, ya or yes to all, n or no, na or no to all.
	 */
	private boolean handleOverwrite(File existingFile) throws FileCopyCancelException
	{
		boolean status = false;
		
		if (confirmOverwrite)
		{
			boolean wrongAnswer = false;
			System.out.println(existingFile + " already exists. " +
					"Are you sure you want to overwrite?(yes or y, yes to all or ya, no or n, no to all or na " +
					"(case insensitive))");
			do
			{
				String answer = readAnswer();
				if (answer.matches("[Yy]([Ee][Ss])?"))
				{
					status = true;
					wrongAnswer = false;
				}
				else if (answer.matches("[Yy]([Ee][Ss] [Tt][Oo] )?[Aa]([Ll][Ll])?"))
				{
					// Clearing the flag makes every later call overwrite without prompting.
					confirmOverwrite = false;
					status = true;
					wrongAnswer = false;
				}
				else if (answer.matches("[Nn][Oo]?"))
				{
					status = false;
					wrongAnswer = false;
				}
				else if (answer.matches("[Nn]([Oo] [Tt][Oo] )?[Aa]([Ll][Ll])?"))
				{
					// no to all: later existing files are skipped, the other files are still copied
					renameType = RenameType.Skip;
					status = false;
					wrongAnswer = false;
				}
				else
				{
					wrongAnswer = true;
					System.out.println(answer + " is an invalid answer. Valid answers are: " +
							"(yes or y, yes to all or ya, no or n, no to all or na " +
							"(case insensitive)) Do you want to overwrite?");
				}
			} while (wrongAnswer);
		}
		else
		{
			status = true;
		}
		return status;
	}
	
	/**
	 * If the rename fails, asks whether to abort; yes throws FileCopyCancelException, no returns
	 * false so only this file is skipped.
	 */
	private boolean handleRenameManual(File existingFile) throws FileCopyCancelException
	{
		boolean status = true;
		try
		{
			status = promptForNewName(existingFile); 
		}
		catch (IOException e)
		{
			status = false;
			handleException(e);
		}
		
		// if rename failed
		if (!status)
		{
			System.out.println("Renaming of \"" + existingFile + 
					"\" failed. Do you want to abort subsequent copy operations" +
					"(yes or y, or no n (case insensitive))");
			
			boolean wrongAnswer = false;
			do
			{
				String answer = readAnswer();
				if (answer.matches("[Yy]([Ee][Ss])?"))
				{
					throw new FileCopyCancelException("Subsequent copy operations aborted");
				}
				else if (answer.matches("[Nn][Oo]?"))
				{
					// do nothing
					wrongAnswer = false;
				}
				else
				{
					wrongAnswer = true;
					System.out.println(answer + " is an invalid answer. Valid answers are: " +
							"(yes or y, or no n (case insensitive)) Do you want to abort subsequent copy operations?");
				}
			} while (wrongAnswer);
		}
		return status;
	}
	
	/**
	 * Reads one answer from the console. Without a console, or at the end of its input, the
	 * remaining copy operations are cancelled.
	 */
	private String readAnswer() throws FileCopyCancelException
	{
		String answer = System.console() != null ? System.console().readLine() : null;
		if (answer == null)
		{
			throw new FileCopyCancelException("No answer could be read from the console. Subsequent copy operations aborted");
		}
		return answer;
	}

	/**
	 * Offers the generated free name as the default: pressing Enter keeps it, and any other answer
	 * becomes the file name in the same directory. Returns true only after a successful rename,
	 * otherwise throws IOException.
	 */
	private boolean promptForNewName(File toFile) throws IOException, FileCopyCancelException
	{
		boolean status = false;
		// The absolute path is passed, so the free name is looked for in the file's own directory.
		File newToFile = new File(createNewName(toFile.getAbsolutePath()));
	
		System.out.println();
		System.out.println("\"" + toFile + "\" already exists. " +
				"To what do you want to rename the file? (To rename the file to \"" + 
				newToFile.getName() + 
				"\" press Enter"); 
	
		// Get new name of file from user
		String answer = readAnswer();
		if (!answer.equals(""))
		{
			newToFile = new File(newToFile.getParent() + System.getProperty("file.separator"), answer);
		}

		if (!toFile.renameTo(newToFile))
		{
			throw new IOException("File NOT renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
		}
	
		System.out.println("File renamed from \"" + toFile + "\" to \"" + newToFile + "\"");
		status = true;
	
		return status;
	}
	
	public void handleException(IOException e)
	{
		System.out.println(e.getMessage());
	}

	public int getRestoreCount()
	{
		return 0;
	}
	
	/**
	 * Prints the message only; the status flag is not used.
	 */
	public void reportCopyStatus(String msg, boolean status)
	{
		System.out.println(msg);
	}
} // end FileCopyHelperTest
