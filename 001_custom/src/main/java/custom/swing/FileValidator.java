package custom.swing;

import java.io.File;

/**
 * Interface for implementing file validation.
 */
public interface FileValidator
{
    /**
     * Returns whether the given file passes this validator's checks.
     */
    boolean isValid(File file);
}
