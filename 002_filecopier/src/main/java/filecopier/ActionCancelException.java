/*
 * Checked exception thrown by ActionCommand.doAction, built from a message or a cause.
 */
package filecopier;

public class ActionCancelException extends Exception
{
   public ActionCancelException(Throwable t)
   {
      super(t);
   }
   
   public ActionCancelException(String s)
   {
      super(s);
   }
}
