/*
 * Checked exception that MostRecentlyUsed throws with a reason message or a wrapped IOException.
 */
package custom.util;

public class MRUException extends Exception
{
	public static final long serialVersionUID = 1L;

	public MRUException(String reason)
	{
		super(reason);
	}
	
	public MRUException(Throwable t)
	{
		super(t);
	}
} // end MRUException
