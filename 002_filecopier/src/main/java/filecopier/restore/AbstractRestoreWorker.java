package filecopier.restore;

import filecopier.ActionCancelException;
import filecopier.Singleton;
import filecopier.script.Script;

import java.io.File;
import java.io.IOException;

/**
 * This is the abstract FileCopier file restore class.  This class will 
 * restore a file from a copy to an overwritten document.
 */
public abstract class AbstractRestoreWorker
 {
  //the FileCopier script to restore the files from
  protected Script restoreScript = null;
  
  //whether the user is asked before each file is restored
  protected boolean promptForRestore = false;

  /**
   * Constructor.
   * @param restoreScript - the script to restore files for.
   */
  public AbstractRestoreWorker (Script restoreScript)
   {
    this.restoreScript = restoreScript;
    // The option is read once here, so changing it later does not affect a worker that already
    // exists.
    promptForRestore = Singleton.getInstance().getOptions().promptForRestore();
   }

  /**
   * This method will restore the files of the restore script.
   * @throw ActionCancelException - if the user cancels the restore action
   */
  public abstract void restoreFiles () throws ActionCancelException;

  /**
   * The method restoreFile will put restoreMissingFile in place of deleteFile.
   * Preconditions
   * 1. The restoreMissingFile and deleteFile must exist.
   * 2. The user is prompted to overwrite the deleteFile with the restoreMissingFile 
   *    if FileCopierOptions.promptForRestore is true.
   * Post Conditions
   * 1. The original deleteFile (renamed with a ".delete" suffix) is deleted, 
   *    recursively if it is a folder.
   * 2. The deleteFile is the restoreMissingFile.
   *
   * @param restoreMissingFile - the file to restore.
   * @param deleteFile - the file that will be replaced by restoreMissingFile.
   * @throws IOException - if restoreMissingFile or deleteFile does not exist,
   * if the user chose not to restore, if a file could not be renamed, or on error 
   * deleting the replaced file or folder.
   * @throws FileRestoreCancelException - if the user canceled the restore.
   */
  public void restoreFile (File restoreMissingFile, File deleteFile) throws IOException, 
                                                                           FileRestoreCancelException
   {
    // Both files are checked before the prompt, so the user is never asked about a restore that
    // cannot happen.
    if (!restoreMissingFile.exists())
     {
      throw new IOException("\"" + restoreMissingFile + "\" cannot be renamed to \"" + deleteFile + 
                            "\" because \"" + restoreMissingFile + "\" does not exist.");
     }
    if (!deleteFile.exists())
     {
      throw new IOException("\"" + restoreMissingFile + "\" cannot be renamed to \"" + deleteFile + 
                            "\" because \"" + deleteFile + "\" does not exist.");
     }
    // proceed() is only called when prompting is on. If it throws FileRestoreCancelException, that
    // happens before any file has been moved.
    if (!promptForRestore || (promptForRestore && proceed(restoreMissingFile, deleteFile)))
     {
      //Either the user is not asked, or the user chose to restore the file 
      //(proceed() returned true).

      //move the deleteFile out of the way under a temporary ".delete" name.
      File deleteTempFile = new File(deleteFile + ".delete");
      // The original is moved aside first so its name is free for the restored file. If the second
      // rename fails, the original is moved back to its own name.
      if (deleteFile.renameTo(deleteTempFile))
       {
        //rename the restoreMissingFile to the deleteFile to restore the file 
        if (restoreMissingFile.renameTo(deleteFile))
         {
          //Delete the replaced file or folder.
          if (deleteTempFile.isFile())
           {
            if (!deleteTempFile.delete())
             {
              throw new IOException("\"" + deleteTempFile + "\" could not be deleted. " + 
                                    "File must be deleted manually.");
             }
           }
          else
           {
            // Anything that is not a regular file is handed to deleteFolder().
            deleteFolder(deleteTempFile);
           }
         }
        else
         {
          deleteTempFile.renameTo(deleteFile);
          throw new IOException("\"" + restoreMissingFile + "\" could not be renamed to \"" + 
                                deleteFile + "\"");
         }
       }
      else
       {
        throw new IOException("\"" + deleteFile + "\" could not be renamed to \"" + 
                              deleteTempFile + "\"");
       }
     }
    else
     {
      // Declining a single file is reported as an IOException. Only an exception thrown by
      // proceed() signals a cancel.
      throw new IOException("\"" + restoreMissingFile + "\" was not renamed to \"" + deleteFile + 
                            "\" because user chose not to restore.");
     }
   }

  /**
   * The method deleteFolder will delete deleteFile and its contents recursively.
   * @param deleteFile - the folder to delete.
   * @throws IOException - if a file fails to delete.
   */
  public void deleteFolder (File deleteFile) throws IOException
   {
    //Get all the files and folders in the delete folder
    File [] deleteFileAry = deleteFile.listFiles();
    if (deleteFileAry == null)
     {
      throw new IOException(deleteFile + " could not be read. It must be deleted manually.");
     }
    // Deletion is depth first: the contents go before the folder, because File.delete() fails on a
    // directory that is not empty.
    for (File delete : deleteFileAry)
     {
      //delete file
      if (delete.isFile())
       {
        // The first failure stops the whole deletion. Entries already deleted stay deleted.
        if (!delete.delete())
         {
          throw new IOException(delete + " in " + deleteFile + " could not be deleted. " + 
                                "File must be deleted manually.");
         }
       }
      //recursively call deleteFolder(delete)
      else
       {
        // Any entry that is not a regular file is treated as a subfolder and recursed into.
        deleteFolder(delete);
       }
     }

    //Delete the folder
    if (!deleteFile.delete())
     {
      throw new IOException(deleteFile + " could not be deleted. " + 
                            "File must be deleted manually.");
     }
   }

  /**
   * The method proceed will ask the user to continue with the restoring of the file.
   * @return true if the user chose to restore the file, false if they chose not to 
   * restore the file.
   * @param restoreMissingFile - the file to restore.
   * @param deleteFile - the file that will be replaced.
   * @throw FileRestoreCancelException - if the user chose to cancel the restore action
   */
  protected abstract boolean proceed (File restoreMissingFile, File deleteFile) throws 
                                                                                      FileRestoreCancelException;

}//end class AbstractRestoreWorker
