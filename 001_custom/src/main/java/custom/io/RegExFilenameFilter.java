/*
 * Accepts or rejects names by searching them with a compiled regular expression. A bit mask
 * chooses whether plain files, directories or both are tested, and whether a match means reject
 * instead of accept. The pattern text is kept beside the compiled Pattern so that setRegexFlags
 * and the regex flag toggles can recompile the same text with new flags. Entries of a kind not
 * selected by the mask pass unchecked.
 */
package custom.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filename filter that will use regular expression patterns as a filtering mechanism.
 *
 */
public class RegExFilenameFilter implements FilenameFilter
{
    private Pattern pattern = null;
    private String regex = null;
    /**
     * The default tests only plain files, so directories pass unless FILTERDIRNAMES is turned on.
     */
    private int filenameFlags = FILTERFILENAMES;
    public static final int FILTERFILENAMES = 0x00000001;
    public static final int FILTERDIRNAMES = 0x00000002;
    public static final int EXCLUSIVE = 0x00000004;
    
    /**
     * An empty pattern is found in every name, so this filter accepts every tested entry until
     * compile is called, or rejects them all if EXCLUSIVE is set.
     */
    public RegExFilenameFilter()
    {
        pattern = Pattern.compile("");
    }
    
    public RegExFilenameFilter(int regexFlags)
    {
        pattern = Pattern.compile("", regexFlags);
    }
    
    public RegExFilenameFilter(int regexFlags, int filenameFlags)
    {
        pattern = Pattern.compile("", regexFlags);
        setFilenameFlags(filenameFlags);
    }

    public RegExFilenameFilter(String regex)
    {
        this.regex = regex;
        pattern = Pattern.compile(regex);
    }
    
    public RegExFilenameFilter(String regex, int regexFlags)
    {
        this.regex = regex;
        pattern = Pattern.compile(regex, regexFlags);
    }
    
    public RegExFilenameFilter(String regex, int regexFlags, int filenameFlags)
    {
        this.regex = regex;
        pattern = Pattern.compile(regex, regexFlags);
        setFilenameFlags(filenameFlags);
    }
    
    public void setFilenameFlags(int filenameFlags)
    {
        this.filenameFlags = filenameFlags;
    }
    
    public int getFilenameFlags()
    {
        return filenameFlags;
    }
    
    public void turnOnFilenameFlag(int filenameFlag)
    {
        // Only a single known bit is accepted; a combined mask such as FILTERFILENAMES | EXCLUSIVE
        // is ignored here, unlike setFilenameFlags, which stores any value.
        if((filenameFlag == FILTERFILENAMES) || (filenameFlag == FILTERDIRNAMES) || (filenameFlag == EXCLUSIVE))
        {
            if((filenameFlags & filenameFlag) == 0)
            {
                filenameFlags |= filenameFlag;
            }//-if
        }//-if
    }
    
    public void turnOffFilenameFlag(int filenameFlag)
    {
        if((filenameFlag == FILTERFILENAMES) || (filenameFlag == FILTERDIRNAMES) || (filenameFlag == EXCLUSIVE))
        {
            if((filenameFlags & filenameFlag) > 0)
            {
                filenameFlags &= ~filenameFlag;
            }//-if
        }//-if
    }
    
    public boolean isFilenameFlagSet(int filenameFlag)
    {
        boolean set = false;
        
        if((filenameFlag == FILTERFILENAMES) || (filenameFlag == FILTERDIRNAMES) || (filenameFlag == EXCLUSIVE))
        {
            set = (filenameFlags & filenameFlag) > 0;
        }//-if
        
        return set;
    }
    
    public void compile(String regex)
    {
        this.regex = regex;
        pattern = Pattern.compile(regex);
    }

    public void compile(String regex, int flags)
    {
        pattern = Pattern.compile(regex, flags);
        this.regex = regex;
    }

    /**
     * Recompiles the stored text, or an empty pattern when none was given, with the given flags;
     * these replace all earlier flags rather than adding to them.
     */
    public void setRegexFlags(int regexFlags)
    {
        pattern = Pattern.compile((regex != null) ? regex: "", regexFlags);
    }
    
    public boolean accept(File directory, String name)
    {
        boolean status = true;
        Matcher matcher = null;
        
        if((pattern != null) && (directory != null) && (name != null))
        {
            // The file system is checked on the full path, so a name that exists as neither a file
            // nor a directory is accepted untested.
            File fileName = new File(directory.toString() + System.getProperty("file.separator") + name);
            if( ((fileName.isFile() && ((filenameFlags & FILTERFILENAMES) > 0)) || 
                 (fileName.isDirectory() && ((filenameFlags & FILTERDIRNAMES) > 0)))
            )
            {
                matcher = pattern.matcher(name);
                // find looks for the pattern anywhere in the name, not across the whole name; for
                // example, with "\\.txt$" and EXCLUSIVE set, file a.txt is found and so rejected,
                // while a.log is accepted.
                status = ((filenameFlags & EXCLUSIVE) > 0) ? !matcher.find() : matcher.find();
            }//-if
        }//-if
        
        return status;
    }

    public int getRegexFlags()
    {
        return pattern != null ? pattern.flags() : 0;
    }
    
    public void turnOnRegexFlag(int regexFlag)
    {
        // Only LITERAL and CASE_INSENSITIVE can be toggled, and other values leave the pattern as
        // it is; the pattern is recompiled even when the flag was already on.
        if((regexFlag == Pattern.LITERAL) || (regexFlag == Pattern.CASE_INSENSITIVE))
        {
            int regexFlags = getRegexFlags();
            if((regexFlags & regexFlag) == 0)
            {
                regexFlags |= regexFlag;
            }//-if
            setRegexFlags(regexFlags);
        }//-if
    }
    
    public void turnOffRegexFlag(int regexFlag)
    {
        if((regexFlag == Pattern.LITERAL) || (regexFlag == Pattern.CASE_INSENSITIVE))
        {
            int regexFlags = getRegexFlags();
            if((regexFlags & regexFlag) > 0)
            {
                regexFlags &= ~regexFlag;
            }//-if
            setRegexFlags(regexFlags);
        }//-if
    }
    
    public boolean isRegexFlagSet(int regexFlag)
    {
        boolean set = false;

        if((regexFlag == Pattern.LITERAL) || (regexFlag == Pattern.CASE_INSENSITIVE))
        {
            int regexFlags = getRegexFlags();
            set = (regexFlags & regexFlag) > 0;
        }//-if

        return set;
    }
    
    public String pattern()
    {
        return (pattern != null ? pattern.pattern() : null);
    }
}
