/*
 * Checked exception declared by the helper callbacks; copy catches only IOException, so this one
 * escapes and ends the whole copy.
 */
package custom.util;

public class FileCopyCancelException extends Exception {

	public static final long serialVersionUID = 1L;

	public FileCopyCancelException(String reason){
		super(reason);
	}
		
}
