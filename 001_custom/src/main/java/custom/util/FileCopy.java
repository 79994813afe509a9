package custom.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Copies files and directory trees. The level settings and filters decide, for each directory,
 * whether it is nested, flattened into its parent destination or merged into an existing folder.
 * Existing files, locked files, IO errors and status reports go to the FileCopyHelper.
 */
public class FileCopy {
	
	private FileCopyHelper fileCopyHelper = null;
	
	private boolean reportCopyStatus = false;

	private FilenameFilter filenameCopyFilter = null;
	private FilenameFilter filenameFlattenFilter = null;
	private FilenameFilter filenameMergeFilter = null;

	/**
	 * Level rules: 0 covers every depth. A positive n covers depths 1 to n, where the top source
	 * directory is depth 1. -1 covers no depth, so only the matching filter can switch flattening
	 * or merging on.
	 */
	private int maxDirCopyLevel = COPY_ALL_DIRS;
	private int maxDirFlattenLevel = FileCopy.NO_FLATTEN;
	private int maxDirMergeLevel = FileCopy.NO_MERGE;
	
	/**
	 * Internal results of the validation helpers, turned into exception messages by the copy
	 * methods.
	 */
	private static final int VALID_FILE = 0;
	private static final int NO_FILE = 1;
	private static final int NOT_DIR = 2;
	private static final int NO_WRITE = 3;
	private static final int NO_READ = 4;
	
	public static final int NO_FLATTEN = -1;
	public static final int NO_MERGE = -1;
	
	public static final int FLATTEN_ALL_DIRS = 0;
	public static final int MERGE_ALL_DIRS = 0;
	public static final int COPY_ALL_DIRS = 0;
	
	//constructors
	public FileCopy(FileCopyHelper fileCopyHelper){
		setFileCopyHelper(fileCopyHelper);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter){
		setFileCopyHelper(fileCopyHelper);
		setFilenameCopyFilter(filenameCopyFilter);
		setFilenameFlattenFilter(filenameFlattenFilter);
		setFilenameMergeFilter(filenameMergeFilter);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, boolean reportCopyStatus){
		setFileCopyHelper(fileCopyHelper);
		setReportCopyStatus(reportCopyStatus);
	}

	public FileCopy(FileCopyHelper fileCopyHelper, boolean reportCopyStatus, int maxDirFlattenLevel){
		this(fileCopyHelper, reportCopyStatus);
		setMaxDirFlattenLevel(maxDirFlattenLevel);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, boolean reportCopyStatus, int maxDirFlattenLevel, int maxDirMergeLevel){
		this (fileCopyHelper, reportCopyStatus, maxDirFlattenLevel);
		setMaxDirMergeLevel(maxDirMergeLevel);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, boolean reportCopyStatus, int maxDirFlattenLevel, int maxDirMergeLevel, int maxDirCopyLevel){
		this(fileCopyHelper, reportCopyStatus, maxDirFlattenLevel, maxDirMergeLevel);
		setMaxDirCopyLevel(maxDirCopyLevel);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter, boolean reportCopyStatus, int maxDirFlattenLevel){
		this(fileCopyHelper, reportCopyStatus, maxDirFlattenLevel);
		setFilenameCopyFilter(filenameCopyFilter);
		setFilenameFlattenFilter(filenameFlattenFilter);
		setFilenameMergeFilter(filenameMergeFilter);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter, boolean reportCopyStatus, int maxDirFlattenLevel, int maxDirMergeLevel){
		this (fileCopyHelper, filenameCopyFilter, filenameFlattenFilter, filenameMergeFilter, reportCopyStatus, maxDirFlattenLevel);
		setMaxDirMergeLevel(maxDirMergeLevel);
	}
	
	public FileCopy(FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter, boolean reportCopyStatus, int maxDirFlattenLevel, int maxDirMergeLevel, int maxDirCopyLevel){
		this.set(fileCopyHelper, filenameCopyFilter, filenameFlattenFilter, filenameMergeFilter, reportCopyStatus, maxDirFlattenLevel, maxDirMergeLevel, maxDirCopyLevel);
	}
	
	/**
	 * Every path calls the helper without a null check, so null is refused here and therefore by
	 * every constructor.
	 */
	public void setFileCopyHelper(FileCopyHelper fileCopyHelper){
		if(fileCopyHelper == null){
			throw new IllegalArgumentException("FileCopy must have a FileCopyHelper object.");
		}
		this.fileCopyHelper = fileCopyHelper;
	}
	
	public void setReportCopyStatus(boolean reportCopyStatus){
		this.reportCopyStatus = reportCopyStatus;
	}
	
	public void setMaxDirFlattenLevel(int maxFlattenLevel){
		this.maxDirFlattenLevel = maxFlattenLevel;
	}
	
	public void setMaxDirMergeLevel(int maxMergeLevel){
		this.maxDirMergeLevel = maxMergeLevel;
	}
	
	public void setFilenameCopyFilter(FilenameFilter filenameCopyFilter){
		this.filenameCopyFilter = filenameCopyFilter;
	}
	
	public void setFilenameFlattenFilter(FilenameFilter filenameFlattenFilter){
		this.filenameFlattenFilter = filenameFlattenFilter;
	}
	
	public void setFilenameMergeFilter(FilenameFilter filenameMergeFilter){
		this.filenameMergeFilter = filenameMergeFilter;
	}
	
	public void setMaxDirCopyLevel(int maxDirLevel){
		this.maxDirCopyLevel = maxDirLevel;
	}
	
	public void set(FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter, boolean reportCopyStatus, int maxDirFlattenLevel, int maxDirMergeLevel, int maxDirCopyLevel){
		// Runs first so a null helper throws before any other setting is replaced.
		this.setFileCopyHelper(fileCopyHelper);
		this.setFilenameCopyFilter(filenameCopyFilter);
		this.setFilenameFlattenFilter(filenameFlattenFilter);
		this.setFilenameMergeFilter(filenameMergeFilter);
		this.setReportCopyStatus(reportCopyStatus);
		this.setMaxDirFlattenLevel(maxDirFlattenLevel);
		this.setMaxDirMergeLevel(maxDirMergeLevel);
		this.setMaxDirCopyLevel(maxDirCopyLevel);
	}	
	
	//******* Methods
	
	/*
	 * copy
	 * copies source to dest according to doOverwrite boolean.  throws exceptions if
	 * source or dest are null.
	 */
	
	//since destination can be an existing direcotry, copy needs to find that out and put the source in that existing directory.
		public static void copy(File source, File dest, boolean doOverwrite) throws IOException, FileNotFoundException{

			// This static variant needs no helper and throws every failure to the caller. An
			// existing destination is replaced only when doOverwrite is true and the file is
			// writable.
			if (dest == null){
				throw new IllegalArgumentException("Destination file object is null.");
			}
			if (source == null){
				throw new IllegalArgumentException("Source file object is null.");
			}
			
			int status = ensureValidSource(source);
			
			if(status != VALID_FILE){
				if (status == NO_FILE){
					// The directory join here only makes the message name the intended target
					// file.
					if (dest.isDirectory()){
						dest = new File(dest, source.getName());
					}
					throw new FileNotFoundException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+source+"\" does not exist.");
				}
				else if(status == NO_READ){
					if (dest.isDirectory()){
						dest = new File(dest, source.getName());
					}
					throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+source+"\" is not readable.");
				}
			}
			
			// Reached for existing, readable entries that are not plain files, such as
			// directories; this variant never recurses.
			if(!source.isFile()){
			//since source must be a file,if we find out that its a directory, then throw an exception
				throw new FileNotFoundException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+source+"\" is a directory.");
			}
			
			if(dest.isDirectory()){
				//this is the filename containing portion. 
				//if the dest is a directory, then the source file name has to be added to the dest path.
				dest = new File(dest, source.getName());
			}
			//at this point, source and dest are both files.
			
			if(dest.exists()){
				if (doOverwrite){	
					if (!dest.canWrite()){
						throw new FileNotFoundException("FileCopy: destination file is unwriteable: " + dest);
					}
				}
				else{//dest exists and may not be overwritten
					throw new IOException("FileCopy: destination file exists: " + dest);
				}
			}
			else{
				// Checked only when dest is new, since an existing dest already sits in a usable
				// parent.
				status = ensureValidDestinationParent(dest);
				
				if(status != VALID_FILE){
					if (status == NO_FILE){
						throw new FileNotFoundException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+(dest.getParent() != null ? dest.getParent() : dest)+"\" does not exist.");
					}
					else if (status == NOT_DIR){
						throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+dest.getParent()+"\" is not a directory.");
					}
					else if (status == NO_WRITE){
						throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+dest.getParent()+"\" is not writeable.");
					}
				}

			}
			
			//if i got this far, it should be a copy that can happen
			FileCopy.copyFile(source, dest);
		}
	
	/*
	 * copy
	 */
	public int copy(File source, File dest) throws FileCopyCancelException{
		// The top-level call starts at depth 0; a source directory becomes depth 1 when entered.
		return copy(source, dest, 0);
	}
	
	/*
	 * copy
	 * copies source to dest, recursing into directories.
	 * returns the count of files copied.
	 */
	private int copy(File source, File dest, int curDirLevel) throws FileCopyCancelException {

		// Only IOException is caught below, so a FileCopyCancelException from the helper unwinds
		// the whole recursion. Null arguments throw before the try and also escape. Returned
		// counts include files only, never directories.
		boolean status = true;
		int copyCt = 0;
		String copyStatusSuccessPreface = "File copied from ";
		String copyStatusFailurePreface = "File not copied from ";
		
		if (dest == null){
			throw new IllegalArgumentException("Destination file object is null.");
		}
		if (source == null){
			throw new IllegalArgumentException("Source file object is null.");
		}
		
		try{
			
			int valid = ensureValidSource(source);
			if(valid != VALID_FILE){
				if (valid == NO_FILE){
					if (dest.isDirectory()){
						dest = new File(dest, source.getName());
					}
					throw new FileNotFoundException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+source+"\" does not exist.");
				}
				else if(valid == NO_READ){
					if (dest.isDirectory()){
						dest = new File(dest, source.getName());
					}
					throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+source+"\" is not readable.");
				}
			}
			
			
			if(source.isDirectory()){			
				// Incremented before toCopy so a top-level directory is checked as depth 1, its
				// subdirectories as depth 2, and so on.
				curDirLevel++;
				if (toCopy(source, curDirLevel)){
					copyCt += copyDirectory(source, dest, curDirLevel); 
				}
			}
			else{
				String name = source.getName();
				
				//if we're copying to a directory, make a filepath of that and the 
				//filename that already exists
				if(dest.isDirectory()){
					dest = new File(dest, name);
				}
				
				//if file exists, ask the fileCopyHelper for the "doOverWrite" status
				if(dest.exists()){
					// A false answer skips this file, adds nothing to the count and is reported as
					// not copied.
					status = fileCopyHelper.handleExistingFile(dest, source);
				}
				
				//if we're overwriting/it doesn't exist, copy the file
				if(status){
					valid = ensureValidDestinationParent(dest);
					
					if (valid != VALID_FILE){
						if (valid == NO_FILE){
							throw new FileNotFoundException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+(dest.getParent() != null ? dest.getParent() : dest)+"\" does not exist.");
						}
						else if (valid == NOT_DIR){
							throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+dest.getParent()+"\" is not a directory.");
						}
						else if (valid == NO_WRITE){
							throw new IOException( "File not copied from \""+ source +"\" to \""+dest+"\" because \""+dest.getParent()+"\" is not writeable.");
						}
					}

					
					copyFile(source, dest);
					copyCt += 1;
				}
				// Only file outcomes are reported; directories and failures caught below never
				// reach reportCopyStatus from here.
				if(this.reportCopyStatus){
					String copyStatusPreface = status ? copyStatusSuccessPreface : copyStatusFailurePreface;
					fileCopyHelper.reportCopyStatus(copyStatusPreface + "\"" + source + "\" to \"" + dest + "\"", status);
				}
			}
		}
		catch(IOException e){
			 // The failure goes to the helper, and the returned count does not include this file
			 // whatever the helper does.
			 status = handleCopyFailure(dest, source, e);
		}
		
		return copyCt;
	}
	
	/**
	 * Arguments arrive as flatten, copy, merge, but set takes flatten, merge, copy, so the last
	 * two swap places on the way in.
	 */
	public int copy(File source, File dest, FileCopyHelper fileCopyHelper, FilenameFilter filenameCopyFilter, FilenameFilter filenameFlattenFilter, FilenameFilter filenameMergeFilter, boolean reportCopyStatus, int maxFlattenLevel, int maxDirLevel, int maxMergeLevel) throws FileCopyCancelException{
		
		//apply the new settings.
		this.set(fileCopyHelper, filenameCopyFilter, filenameFlattenFilter, filenameMergeFilter, reportCopyStatus, maxFlattenLevel, maxMergeLevel, maxDirLevel);	
		
		//copy with new settings.
		return copy(source, dest, 0);
	}
	
	
	/*
	 * copy, given a collection of fileObjects
	 */
	public int copy(File source, List<File> dests) throws FileCopyCancelException{
		// A null element throws IllegalArgumentException out of the loop, after earlier items have
		// already been copied.
		int copyCt = 0;
		if (dests == null){
			throw new IllegalArgumentException("List of destination file objects is null.");
		}
		//do a copy to the destination directory for every file in the list of directories
		for(File dest : dests){
			copyCt += copy(source, dest, 0);
		}
		return copyCt;
	}
	public int copy(List<File> sources, File dest) throws FileCopyCancelException{
		int copyCt = 0;
		
		if (sources == null){
			throw new IllegalArgumentException("List of source file objects is null.");
		}
		//do a copy for every destination directory for every file in the list of source directories
		for(File source : sources){
			copyCt += copy(source, dest, 0);
		}
		return copyCt;
	}
	/**
	 * Destinations form the outer loop, so each destination gets every source before the next one
	 * starts. The count sums every pair: 2 sources of 3 files each into 2 destinations gives 12.
	 */
	public int copy(List<File> sources, List<File> dests) throws FileCopyCancelException{
		int copyCt = 0;
		
		if (dests == null){
			throw new IllegalArgumentException("List of destination file objects is null.");
		}
		if (sources == null){
			throw new IllegalArgumentException("List of source file objects is null.");
		}
		//do a copy to the destination directory for every file in the list of directories
		for(File dest : dests){
			//do a copy for every file for every source directory in a given destination
			for(File source : sources){
				copyCt += copy(source, dest, 0);
			}
		}
		return copyCt;
	}
	
	/*
	 * copy, given a collection of fileObjects as arrays
	 */
	public int copy(File source, File[] dests) throws FileCopyCancelException{
		int copyCt = 0;
		
		if (dests == null){
			throw new IllegalArgumentException("Array of destination file objects is null.");
		}
		//do a copy to the destination directory for every file in the list of directories
		for(File dest : dests){
			copyCt += copy(source, dest, 0);
		}
		
		return copyCt;
	}
	public int copy(File[] sources, File dest) throws FileCopyCancelException{
		int copyCt = 0;
		
		if (sources == null){
			throw new IllegalArgumentException("Array of source file objects is null.");
		}
		//do a copy for every destination directory for every file in the list of source directories
		for(File source : sources){
			copyCt += copy(source, dest, 0);
		}
		return copyCt;
	}
	public int copy(File[] sources, File[] dests) throws FileCopyCancelException{
		int copyCt = 0;
		
		if (dests == null){
			throw new IllegalArgumentException("Array of destination file objects is null.");
		}
		if (sources == null){
			throw new IllegalArgumentException("Array of source file objects is null.");
		}
		//do a copy to the destination directory for every file in the list of directories
		for(File dest : dests){
			//do a copy for every file for every source directory in a given destination
			for(File source : sources){
				copyCt += copy(source, dest, 0);
			}
		}
		return copyCt;
	}
	
	/*
	 * copyFile
	 * does the actual copying new allocation of space using System mapped channels memory transfers,
	 * not copying onto buffers in heap space.
	 */
	private static void copyFile(File source, File dest) throws FileNotFoundException, IOException{

		// FileOutputStream creates or truncates dest before anything is read, so a file is never
		// copied onto itself. The source is mapped read-only and written straight from the mapping
		// rather than through a heap buffer.
		if(source.getCanonicalFile().equals(dest.getCanonicalFile())){
			throw new IOException("File not copied from \""+ source +"\" to \""+dest+"\" because they are the same file.");
		}
		FileInputStream inputSource = new FileInputStream(source);
		FileOutputStream inputDest = null;
		try{
			inputDest = new FileOutputStream(dest);
			FileChannel chanSource = inputSource.getChannel();
			FileChannel chanDest = inputDest.getChannel();
			long size = chanSource.size();
			// One mapping holds at most Integer.MAX_VALUE bytes, so larger files are mapped in parts.
			for(long position = 0; position < size; position += Integer.MAX_VALUE){
				MappedByteBuffer mappedBuffer = chanSource.map(FileChannel.MapMode.READ_ONLY, position, Math.min(size - position, Integer.MAX_VALUE));
				chanDest.write(mappedBuffer);
			}

			chanSource.close();
			chanDest.close();
		}
		finally{
			inputSource.close();
			if(inputDest != null){
				inputDest.close();
			}
		}
		
		// Applied after both streams are closed, so the copy ends with the source's modification
		// time.
		dest.setLastModified(source.lastModified());
	}

	/*
	 * copyDirectory
	 * returns the count of files copied
	 */
	private int copyDirectory(File source, File dest, int curDirLevel) throws IOException, FileCopyCancelException{
		
		// Children go into newDestFolder, which is dest itself when flattening and dest/sourceName
		// otherwise; dest must already be a directory.
		if(!dest.isDirectory()){
			//we could opt to make the file a directory. for now, throw and exception.
			throw new IOException("FileCopy: source file \"" + source + "\" is a directory. and destination file \""+dest+"\" is not.");
		}
		
		//execute file copy if filters allow
		boolean copyFile = true;
		boolean flattenDir = false;
		boolean mergeDir = false;
		int copyCt = 0;
		
		File newDestFolder = null;
		//check to see if running in flatten more
		flattenDir = toFlatten(source, curDirLevel);
		
		// Flattening drops this directory level: its children land directly in dest and no folder
		// is made for it.
		if(!flattenDir){
			//make the destination directory
			String destFolder = dest.getPath() + System.getProperty("file.separator") + source.getName();
			newDestFolder = new File(destFolder);
			
			//check to see if running in merge mode
			mergeDir = toMerge(source, curDirLevel);
			
			// An existing target folder needs the helper's approval unless merging. When merging,
			// each file inside gets its own existing-file check instead.
			if(newDestFolder.exists()){
				//if we are simply merging directories, then "copy" anyway since merging means that we need to go through each file anyway
				if(!mergeDir){
					copyFile = fileCopyHelper.handleExistingFile(newDestFolder, source);
				}
			}
			else{
				//only make the destination directory in that dir on the file system if mergeDir is true.
				if(mergeDir){
					newDestFolder.mkdir();
				}
			}
			//only actually write the directory if copyFile is true and we're in a correct copy (non-merge) dir depth.
			if (copyFile){
				// With NO_MERGE (-1) this holds at every depth, so the folder is made whenever
				// copyFile is true. With merge level 2 it holds from depth 3 down. With 0 it never
				// holds, leaving creation to the merge branch above.
				if(maxDirMergeLevel != 0 && maxDirMergeLevel < curDirLevel){
					newDestFolder.mkdir();
				}
			}
		}
		else{
			newDestFolder = dest;
		}
		
		//copy all of the child files of this directory, if copyFile is true
		if (copyFile){
			//call this method for each file in this (source) directory
			File[] srcFiles = (filenameCopyFilter != null ? source.listFiles(filenameCopyFilter) : source.listFiles());
			// The copy filter prunes children at every depth here. Each child keeps curDirLevel,
			// and copy raises it only for subdirectories.
			for(File file : srcFiles){			
				//"dest" takes on the name of the original source dir if we're not flattening
				//copyCt being added on for multiple copies called in one copyDirectory call ( if in mergemode )
				copyCt += copy(file, newDestFolder, curDirLevel);
			}
		}
		
		return copyCt;
	}
	
	/*
	 * toCopy
	 * helps us determine if we should be copying or not; 
	 * if we're looking at a top-level folder and we have a filter to check against, do it.
	 * the dirLevel being 1 means that we check it in the directory-copying situation. Anything longer
	 * then we know that the calling method is doing some copying.
	 */
	private boolean toCopy(File source, int curDirLevel){
		
		// At depth 1 the copy filter judges the top directory itself; deeper entries were already
		// filtered by listFiles in copyDirectory. maxDirCopyLevel then limits depth: with 2,
		// depths 1 and 2 are copied and depth-3 directories are skipped. Only directories reach
		// this method, so files are never depth-limited.
		boolean copy = true;
		
		if(curDirLevel == 1 && filenameCopyFilter != null){
			copy = filenameCopyFilter.accept(source.getParentFile(), source.getName());
		}
	
		if(copy && source.isDirectory()){
			copy= ((maxDirCopyLevel == COPY_ALL_DIRS) || (maxDirCopyLevel >= curDirLevel));
		}
		
		return copy;
	}
	
	/*
	 * toFlatten
	 * helps us determine if we should be flattening or not
	 * 1.) if the flattening filter can tell us, we'll use it as far as we're going. if it isn't a go,
	 * 2.) then if the flattenlevel parameter says its a go for all levels or the right level, then it happens
	 */
	private boolean toFlatten(File source, int curDirLevel){
		// The filter can only switch flattening on; if it rejects, the level rule still applies.
		// With the default NO_FLATTEN (-1), -1 >= depth never holds, so only the filter flattens.
		// With 0, every directory, the top one included, is flattened.
		boolean flatten = false;
		//throw everything into the directory if we're doing a fileFilter on this directory
		
		if(filenameFlattenFilter != null){
			flatten = filenameFlattenFilter.accept(source.getParentFile(), source.getName());
		}
		
		if(!flatten){
			flatten = ( ( maxDirFlattenLevel == FLATTEN_ALL_DIRS ) || ( maxDirFlattenLevel >= curDirLevel ) );
		}
		
		return flatten;
	}
	
	/*
	 * toMerge
	 * helps us determine if we should be merging or not
	 * 1.) if the merging filter can tell us, we'll use it as far as we're going. if it isn't a go,
	 * 2.) then if the mergelevel parameter says its a go for all levels or the right level, then it happens
	 */
	private boolean toMerge(File source, int curDirLevel){
		// Same precedence as toFlatten: the filter first, then the level. With the default
		// NO_MERGE (-1) only the filter can merge.
		boolean merge = false;
		//throw everything into the directory if we're doing a fileFilter on this directory
		
		if(filenameMergeFilter != null){
			merge = filenameMergeFilter.accept(source.getParentFile(), source.getName());
		}
		
		if(!merge){
			merge = ( ( maxDirMergeLevel == MERGE_ALL_DIRS ) || ( maxDirMergeLevel >= curDirLevel ) );
		}
		
		return merge;
	}
	
	/*
	 * ensureValidDestinationParent
	 * makes sure that the destination file has a valid parent to cause a file object to be able to be made
	 */
	private static int ensureValidDestinationParent(File dest){
		// Returns the first problem found with the parent: missing, a plain file, or not writable.
		// A dest with no parent part, such as "out.txt", has the working directory as its parent.
		int status = VALID_FILE;
		//parent of the dest ==> if we got this far, thats the only thing we need to be concerned about.

		String parent = dest.getParent();
		if (parent == null){
			parent = System.getProperty("user.dir");
		}
		
		File dir = new File(parent);
		if (!dir.exists()){
			status = NO_FILE;
		}
		else if (dir.isFile()){
			status = NOT_DIR;
		}
		else if (!dir.canWrite()){
			status = NO_WRITE;
		}
		
		return status;	
	}
	
	/*
	 * ensureValidSource
	 * makes sure something exists, can be read 
	 * @param	source	the File object being copied
	 * @returns	int	the status 
	 */
	private static int ensureValidSource(File source) {
		// Only NO_FILE or NO_READ can come back; callers check whether the source is a directory
		// themselves.
		int status = VALID_FILE;
		if(!source.exists()){
			status = NO_FILE;
		}
		else if (!source.canRead()){
			status = NO_READ;
		}
		
		return status;
	}
	
	/**
	 * Only this exact message text triggers a retry. Any other IOException, and a failed retry,
	 * goes to handleException. Returns true only when the retry copied the file.
	 */
	private boolean handleCopyFailure(File dest, File source, IOException e){
		boolean status = false;
		
		if(e.getMessage().contains("The process cannot access the file because it is being used by another process")){
			if(fileCopyHelper.handleFileInUse(dest)){
				try{
					copyFile(source, dest) ;
					status = true;
				}
				catch (IOException ie){
					fileCopyHelper.handleException(ie);
				}
			}
		}
		else{
			//send exception to helper to deal with
			fileCopyHelper.handleException(e);
		}
		
		return status;
	}
}
