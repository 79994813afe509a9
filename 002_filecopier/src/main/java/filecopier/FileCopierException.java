/*
 * Checked exception that can carry, besides its message or cause, a separate inner exception
 * returned by getInnerException; the inner exception stays null with the one-argument
 * constructors, and Singleton passes the same exception as both cause and inner exception.
 */
package filecopier;

public class FileCopierException extends Exception
{
   private Exception innerException = null;
   
   public FileCopierException(Throwable t)
   {
      super(t);
   }
   
   public FileCopierException(String s)
   {
      super(s);
   }
   
   public FileCopierException(Throwable t, Exception innerEx)
   {
      super(t);
      this.innerException = innerEx;
   }
   
   public FileCopierException(String s, Exception innerEx)
   {
      super(s);
      this.innerException = innerEx;
   }
   
   public Exception getInnerException() { return innerException; }
}
