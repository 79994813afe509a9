package custom.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A <code>FilenameFilter</code> that filters by file extension.
 *
 */
public class ExtFileNameFilter
    implements FilenameFilter
{

	/**
	 * Null means no extension filter, so every name is accepted.
	 */
	private String ext = null;

	/**
	 * Creates a new <code>ExtFileNameFilter</code> object.
	 *
	 * @param e A <code>String</code> containing the extension.
	 */
	public ExtFileNameFilter( String e ) {
		ext = e;
	}//end constructor

	/**
	 * Decides whether this accepts a given file or not.
	 *
	 * @param dir The directory the file resides in.
	 * @param name The filename to decide about.
	 */
	public boolean accept( File dir, String name ) {
		boolean status = true;	//  Default acceptance.
		
		// Plain case-sensitive suffix test: "txt" also matches "atxt", so include the dot if it
		// matters.
		if( ext != null ) {
			status = name.endsWith(ext);
		}//-if

		return ( status );
	}//end method

}//end class
