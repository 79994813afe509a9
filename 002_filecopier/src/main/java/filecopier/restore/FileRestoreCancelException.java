package filecopier.restore;

/**
 * FileRestoreCancelException is thrown whenever the user cancels the restore 
 * process for a file.
 */
public class FileRestoreCancelException extends Exception
 {
  
  /**
   * Constructor.  This will pass the throwable cause to the super Exception 
   * class.
   * @param e - the throwable cause.
   */
  public FileRestoreCancelException (Throwable e)
   {
    // Throwable(Throwable) makes the detail message the cause's toString().
    super(e);
   }

  /**
   * Constructor. This will pass the message to the super Exception class.
   * @param message - the detail message.
   */
  public FileRestoreCancelException (String message)
   {
    // This form carries a message and no cause.
    super(message);
   }

 }//end class FileRestoreCancelException
