/*
 * Single-method command whose doAction may abort by throwing ActionCancelException.
 */
package filecopier;

public interface ActionCommand
{
   public void   doAction() throws ActionCancelException;
}
