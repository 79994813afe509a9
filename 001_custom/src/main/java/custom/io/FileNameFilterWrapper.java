/*
 * Combines several filters so that a name is accepted only when every one of them accepts it,
 * checked in array order and stopping at the first rejection; an empty array accepts everything.
 */
package custom.io;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilterWrapper implements FilenameFilter
{
    FilenameFilter[] filenameFilters = null;
    
    public FileNameFilterWrapper(FilenameFilter[] filenameFilters)
    {
        this.filenameFilters = filenameFilters;
    }
    
    public boolean accept(File dir, String name)
    {
        boolean status = true;
        
        int i=0;
        while(status && (i < filenameFilters.length))
        {
            status = filenameFilters[i].accept(dir, name);
            i++;
        }//-while
        
        return status;
    }
}
