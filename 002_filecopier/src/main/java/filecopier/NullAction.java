/*
 * ActionCommand whose doAction does nothing and never throws ActionCancelException.
 */
package filecopier;

public class NullAction implements ActionCommand
{
   public void doAction() throws ActionCancelException
   {
      return;
   }
}
