/*
 * Accepts a name when it ends with any suffix in a list, and always lets directories through. The
 * suffix list is copied at construction and then shared through its getter, so changes made to the
 * returned list alter what later accept calls let pass.
 */
package custom.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Filename filter that will allow any number of extensions as a filtering mechanism.
 *
 */
public class ExtListFilenameFilter implements FilenameFilter
{
    private LinkedList<String> extList = null;

    public ExtListFilenameFilter()
    {
        extList = new LinkedList<String>();
    }
    
    public ExtListFilenameFilter(Collection<String> c)
    {
        extList = new LinkedList<String>(c);
    }
    
    public boolean accept(File directory, String fileName)
    {
        boolean status = true;
        
        // Directories are found by building the full path and asking the file system, and they
        // skip the suffix check.
        if((extList != null) && !(new File(directory.toString() + System.getProperty("file.separator") + fileName).isDirectory()))
        {
            // Status starts false, so an empty list rejects every file; the loop stops at the
            // first suffix that matches, and the match is case-sensitive.
            status = false;
            String ext;
            for(Iterator iterator = extList.iterator(); iterator.hasNext();)
            {
                ext = (String)iterator.next();
                if(status = fileName.endsWith(ext))
                {
                    break;
                }//-if
            }//-for
        }//-if
        
        return status;
    }
    
    public LinkedList<String> getExtList()
    {
        return extList;
    }

}
