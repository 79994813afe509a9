package filecopier.script;

import java.io.File;

/**
 * A CopyScriptEntry specifies what type of entry it is (normal or script) and
 * its path.
 *
 */
public class CopyScriptEntry extends AbstractScriptEntry {
   // the file or directory path
   private File path = null;
   /* the type of the path (e.g. normal or script). This CopyScriptEntry doesn't
   support restore or delete paths. */
   private PathType pathType = null;

   /**
    * Creates an entry for a copy script.
    *
    * @param pathType
    * @param path
    */
   public CopyScriptEntry(PathType pathType, File path) {
      this.pathType = pathType;
      this.path = path;
   }

   /**
    * Creates an entry for a copy script.
    *
    * @param pathType
    * @param savedState
    * @param path
    */
   protected CopyScriptEntry(PathType pathType, SavedState savedState, File path) {
      this(pathType, path);
      // Lets entries read back from a document start in a given state, such as Saved, instead of
      // the default.
      this.savedState = savedState;
   }

   @Override
   public File getPath() {
      return path;
   }

   @Override
   public File getPath(PathType pathType) {
      File path = null;
      if (pathType == null) {
         throw new IllegalArgumentException("getPath() received a null for the PathType as its parameter.");
      }
      if (pathType == this.pathType) {
         path = this.path;
      }
      return path;
   }

   @Override
   public PathType getPathType() {
      return pathType;
   }

   @Override
   public PathType getPathType(File path) {
      PathType pathType = null;
      if (path == null) {
         throw new IllegalArgumentException("getPathType() received a null for the File as its parameter.");
      }
      // Compares the path strings exactly, so on a case-insensitive file system this can disagree
      // with equals, which uses File.equals.
      if (path.toString().equals(this.path.toString())) {
         pathType = this.pathType;
      }
      return pathType;
   }

   @Override
   public boolean equals(Object anObject) {
      boolean equal = false;
      if (anObject != null) {
         if (this == anObject) {
            equal = true;
         } else {
            if (anObject instanceof CopyScriptEntry) {
               CopyScriptEntry cse = (CopyScriptEntry) anObject;
               // Entries are equal when both path and type match. The saved state plays no part.
               equal = path.equals(cse.path) && pathType == cse.pathType;
            }
         }
      }
      return equal;
   }

   /**
    * Sets the path of this entry to be either a file or directory.
    *
    * @param path
    */
   @Override
   public void setPath(File path) {
      if (path == null) {
         throw new IllegalArgumentException("CopyScriptEntry.setPath() received a null for the File as its parameter.");
      }
      // Setting the same path again does nothing and keeps the current saved state.
      if (this.path == null || (this.path != null && !this.path.equals(path))) {
         this.path = path;
         savedState = SavedState.Added;
      }
   }

   /**
    * Sets the path of this entry to be either a file or directory.
    *
    * @param pathType
    * @param path
    */
   @Override
   public void setPath(PathType pathType, File path) {
      // The path is set first, so if setPathType throws, the new path and the Added state remain.
      setPath(path);
      setPathType(pathType);
   }

   /**
    * Sets the path type (normal or script).This entry doesn't support restore or
    * delete paths.
    *
    * @param pathType
    */
   @Override
   public void setPathType(PathType pathType) {
      if (pathType == null) {
         throw new IllegalArgumentException("CopyScriptEntry.setPathType() received a null for the ScriptEntry.PathType as its parameter.");
      }
      // Copy scripts hold only Normal and Script paths.
      if (pathType == PathType.Restore || pathType == PathType.Delete) {
         throw new UnsupportedOperationException("Copy scripts cannot have their file paths set to the type of " + pathType.toString());
      }
      // The state becomes Added only when the type actually changes.
      if (this.pathType == null || (this.pathType != null && !this.pathType.equals(pathType))) {
         this.pathType = pathType;
         savedState = SavedState.Added;
      }
   }

}
