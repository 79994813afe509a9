package filecopier.script;

import custom.xml.DOMHelperException;

import filecopier.Singleton;
import filecopier.script.ScriptEntry.PathType;
import filecopier.script.ScriptEntry.SavedState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Copy script uses the DOMUtilities abstraction class to model the script within a XML document.
 * This Copy script can be an temp script or permanent script. A permanent script has the following XML fragment within its DOM document:
 *   <pre>
 *   {@code
 *   <CopyScript xmlns="http://sourceforge.net/projects/filecopier01/copy">
 *   or
 *   <CopyScript xmlns="http://sourceforge.net/projects/filecopier01/copy" Temp="bogus">
 *   }
 *   </pre>
 *  (note that "Temp=blahblah" means that the script will be a permanent script).
 *  A temp script has the following XML fragment:
 *   <pre>
 *   {@code
 *   <CopyScript xmlns="http://sourceforge.net/projects/filecopier01/copy" Temp="true">
 *   }
 *   </pre>
 *  Example:
 *   <pre>
 *   {@code
 *   <CopyScript xmlns="http://sourceforge.net/projects/filecopier01/copy" [Temp="bogus"]>
 *      <Path Type="normal">C:\Users\jdoe\Desktop\copyme</Path>
 *      <Path Type="script">C:\Users\jdoe\FileCopier\UserScripts\project01.xml</Path>
 *      <Path Type="normal">C:\Users\jdoe\Desktop\foo.txt</Path>
 *   </CopyScript>
 *   }
 *   </pre>
 *
 */
public class CopyScript extends AbstractScript {
   // namespace associated with this CopyScript
   private final static String namespace = "http://sourceforge.net/projects/filecopier01/copy";

   /**
    * Set by the two-argument constructor and by setTemp; isTemp ignores this field and reads the
    * Temp attribute of the document instead.
    */
   private boolean tempScript = false;

   /**
    * Constructor - Creates a new script file.
    *
    * @throws DOMHelperException - if unable to set up the DOMHelper's configuration.
    */
   public CopyScript() throws DOMHelperException {
      // The schema is looked up as a resource next to this class, in the filecopier/script
      // package.
      super(CopyScript.class.getResource("CopyScript.xsd"), Singleton.getInstance().getOptions().getCopyPath());
   }

   /**
    * Constructor - Reads and parses a script file.
    *
    * @param scriptFile - the file to be read.
    *
    * @throws DOMHelperException - if unable to set up the DOMHelper's configuration.
    * @throws IOException Signals that an I/O exception has occurred.
    */
   public CopyScript(File scriptFile) throws DOMHelperException, IOException {
      super(CopyScript.class.getResource("CopyScript.xsd"), Singleton.getInstance().getOptions().getCopyPath(), scriptFile);
   }

   /**
    * Constructor - Creates a new script file. The "tempScript" parameter lets the caller
    * designate the new script as a temp script or permanent script.
    *
    * @param scriptFile - the file to be created.
    * @param tempScript - if true, the new script file will be a temp script.
    * @throws DOMHelperException - if unable to set up the DOMHelper's configuration.
    * @throws IOException
    */
   public CopyScript(File scriptFile, boolean tempScript) throws DOMHelperException, IOException {
      super(CopyScript.class.getResource("CopyScript.xsd"), Singleton.getInstance().getOptions().getCopyPath(), scriptFile);
      // Set only after super() returns, so any code the superclass constructor runs still sees
      // false here. setTemp also marks the document, which isTemp reads.
      setTemp(tempScript);
   }

   @Override
   public boolean addScriptEntry(ScriptEntry scriptEntry) {
      boolean added = true;
      if (scriptEntry == null) {
         throw new IllegalArgumentException("addScriptEntry() was passed a null for the ScriptEntryInterface.");
      }
      if (!(scriptEntry instanceof CopyScriptEntry)) {
         throw new IllegalArgumentException("addScriptEntry() was passed a ScriptEntryInterface object that was not of type CopyScriptEntry.");
      }

      // The argument is marked Added before the duplicate check, so an entry that is rejected as a
      // duplicate is still changed.
      scriptEntry.setSavedState(SavedState.Added);

      // if doesn't equal a path already in this script, then add to the end of the Paths list.
      for (ScriptEntry se : scriptEntries) {
         // Duplicates are found by CopyScriptEntry.equals (same path and same type). Entries kept
         // in the list with state Removed still count as present.
         if (se.equals(scriptEntry)) {
            added = false;
            break;
         }
      }
      if (added) {
         scriptEntries.add(scriptEntry);
      }
      return added;
   }

   @Override
   public boolean insertScriptEntry(ScriptEntry scriptEntry, int idx) {
      if (scriptEntry == null) {
         throw new IllegalArgumentException("insertScriptEntry() was passed a null for the ScriptEntryInterface.");
      }
      if (!(scriptEntry instanceof CopyScriptEntry)) {
         throw new IllegalArgumentException("addScriptEntry() was passed a ScriptEntryInterface object that was not of type CopyScriptEntry.");
      }

      scriptEntry.setSavedState(SavedState.Added);
      // Unlike addScriptEntry, there is no duplicate check here. An idx outside 0..size throws
      // IndexOutOfBoundsException from the list.
      scriptEntries.add(idx, scriptEntry);
      return true;
   }

   @Override
   public boolean removeScriptEntry(ScriptEntry scriptEntry) {
      boolean removed = false;
      if (scriptEntry == null) {
         throw new IllegalArgumentException("removeScriptEntry() was passed a null for the ScriptEntry object.");
      }
      if (!(scriptEntry instanceof CopyScriptEntry)) {
         throw new IllegalArgumentException("removeScriptEntry() was passed a ScriptEntry object that was not of type CopyScriptEntry.");
      }

      // Search for the entry to be removed
      ScriptEntry scriptToRemove = null;
      for (ScriptEntry se : scriptEntries) {
         boolean equal = se.equals(scriptEntry);
         if (equal) {
            scriptToRemove = se;
            break;
         }
      }

      if (scriptToRemove != null) {
         // A Saved entry stays in the list, marked Removed, so later code can still see it. Only
         // the first equal entry is affected.
         if (scriptToRemove.getSavedState() == SavedState.Saved) {
            scriptToRemove.setSavedState(SavedState.Removed);
         } else {
            // An entry that was never saved is dropped from the list outright.
            scriptEntries.remove(scriptToRemove);
         }
         removed = true;
      }

      return removed;
   }

   @Override
   public List<ScriptEntry> getScriptEntries(PathType pathType) {
      List<ScriptEntry> typeEntries;
      if (pathType == null) {
         throw new IllegalArgumentException("getScriptEntries() was passed a null for the PathType.");
      }
      typeEntries = new LinkedList<>();
      for (ScriptEntry se : scriptEntries) {
         // getPath(pathType) is non-null only when the entry has that type. Entries in every
         // SavedState are returned, including Removed ones.
         if (se.getPath(pathType) != null) {
            typeEntries.add(se);
         }
      }
      return typeEntries;
   }

   @Override
   public List<ScriptEntry> getScriptEntries(SavedState savedState) {
      List<ScriptEntry> typeEntries;
      if (savedState == null) {
         throw new IllegalArgumentException("getScriptEntries() was passed a null for the SavedState.");
      }
      typeEntries = new LinkedList<>();
      for (ScriptEntry se : scriptEntries) {
         if (se.getSavedState() == savedState) {
            typeEntries.add(se);
         }
      }
      return typeEntries;
   }

   @Override
   public boolean isTemp() {
      boolean tempScript = false;
      // This is the CopyScript root only when no node, such as a comment, comes before it. A node
      // without attributes yields false.
      Node firstChild = domUtilities.getDocument().getFirstChild();
      if (firstChild != null) {
         NamedNodeMap attrs = firstChild.getAttributes();
         if (attrs != null) {
            Node temp = attrs.getNamedItem("Temp");
            // Only the exact value "true" marks a temp script. "bogus", "True" or a missing
            // attribute all mean permanent.
            tempScript = temp != null && temp.getNodeValue().equals("true");
         }
      }
      return tempScript;
   }

   @Override
   public void setTemp(boolean temp) {
      this.tempScript = temp;
      // isTemp reads the document, so the Temp attribute is written for true and removed for false.
      Element copyScript = domUtilities.getDocument().getDocumentElement();
      if (temp) {
         copyScript.setAttribute("Temp", "true");
      } else {
         copyScript.removeAttribute("Temp");
      }
   }

   @Override
   protected List<ScriptEntry> initScriptEntries() {
      // An existing list is reused and appended to, not cleared, so calling this twice would
      // repeat every entry.
      if (scriptEntries == null) {
         scriptEntries = new LinkedList<>();
      }

      // Add each Path node of the document as a saved script entry
      int length;
      NodeList nodeList;
      Node firstChild = domUtilities.getDocument().getFirstChild();
      if (firstChild != null) {
         nodeList = firstChild.getChildNodes();
         length = nodeList != null ? nodeList.getLength() : 0;
         for (int i = 0; i < length; i++) {
            Node node = nodeList.item(i);
            // Only direct children named "Path" are taken. Whitespace text nodes between them are
            // skipped by this name test.
            if (node.getNodeName().equals("Path")) {
               PathType pathType = getPathTypeFromNode(node);
               // Precondition: each Path element holds its path text as its first child node.
               String pathStr = node.getFirstChild().getNodeValue();
               ScriptEntry scriptEntry = new CopyScriptEntry(pathType, SavedState.Saved, new File(pathStr));
               scriptEntries.add(scriptEntry);
            }
         }
      }
      return scriptEntries;
   }

   @Override
   protected Document createDocument() throws IOException {
      return createDocument(false);
   }

   @Override
   protected Document createDocument(boolean tempScript) throws IOException {
      // createNewFile leaves an existing file untouched and returns false instead of throwing.
      scriptFile.createNewFile();
      Document doc = domUtilities.getDocument();
      // The document must not have a root yet, because DOM allows only one document element.
      Element copyScript = doc.createElementNS(namespace, "CopyScript");
      copyScript.setAttribute("xmlns", namespace);
      // The attribute is left out for permanent scripts. isTemp treats a missing Temp attribute as
      // permanent.
      if (tempScript) {
         copyScript.setAttribute("Temp", "true");
      }

      // Add the CopyScript node as the root of the document
      doc.appendChild(copyScript);
      return doc;
   }

   @Override
   protected Element createElement(ScriptEntry scriptEntry) {
      Element path;
      Document document = domUtilities.getDocument();
      path = document.createElement("Path");
      // Normal is written as "normal" and every other type as "script". getPathTypeFromNode reads
      // these values back.
      path.setAttribute("Type", scriptEntry.getPathType() == PathType.Normal ? "normal" : "script");
      path.appendChild(document.createTextNode(scriptEntry.getPath().toString()));
      Element copyScript = document.getDocumentElement();
      // The new Path is appended last, so document order follows the order of the calls.
      copyScript.appendChild(path);
      return path;
   }

   @Override
   protected Element insertElement(ScriptEntry scriptEntry, int idx) {
      Element path = null;
      Document document = domUtilities.getDocument();
      Element copyScript = document.getDocumentElement();
      NodeList nodeList = copyScript.getElementsByTagName("Path");
      int length = nodeList.getLength();
      if (idx < length) {
         path = document.createElement("Path");
         path.setAttribute("Type", scriptEntry.getPathType() == PathType.Normal ? "normal" : "script");
         path.appendChild(document.createTextNode(scriptEntry.getPath().toString()));
         // The new Path goes in front of the one currently at idx, so it takes index idx.
         copyScript.insertBefore(path, nodeList.item(idx));
      } else {
         path = createElement(scriptEntry);
      }
      return path;
   }

   @Override
   protected boolean removeElement(ScriptEntry se) {
      boolean removed = false;
      Element copyScript = domUtilities.getDocument().getDocumentElement();
      // The NodeList is live. The loop stops right after a removal, so indexes never shift under
      // it.
      NodeList nodeList = copyScript.getElementsByTagName("Path");
      for (int i = 0; !removed && i < nodeList.getLength(); i++) {
         Node path = nodeList.item(i);
         NodeList pathChildren = path.getChildNodes();
         for (int j = 0; j < pathChildren.getLength(); j++) {
            Node pathChild = pathChildren.item(j);
            // Matching uses the exact path text and ignores the Type attribute. Only the first
            // matching Path is removed.
            if (pathChild.getNodeValue().equals(se.getPath().getPath())) {
               NodeList plc = pathChild.getChildNodes();
               if (plc != null && plc.getLength() > 0) {
                  for (int k = 0; k < plc.getLength(); k++) {
                     pathChild.removeChild(plc.item(i));
                  }
               }
               path.removeChild(pathChild);
               copyScript.removeChild(path);
               removed = true;
               break;
            }
         }
      }
      return removed;
   }

   /**
    * Converts the script file to DOM XML format if it was in the old (plain-text) format.
    * If the file was already in the new format, the file is untouched.
    *
    * @return true if the script file was converted from the old format
    * @throws DOMHelperException
    * @throws IOException
    */
   @Override
   protected boolean convertOldScript() throws DOMHelperException, IOException {
      boolean converted = false;
      Properties properties = new Properties();
      File oldScriptFile = null;
      File scriptFile = getScriptFile();
      try {
         // Open the file
         // See if the file is in the old format
         InputStream is = new FileInputStream(scriptFile);
         // Properties.load reads any text as key=value lines. A file already in the XML format has
         // no file.1, path.1 or script.1 key, so it is left alone.
         try {
            properties.load(is);
         } finally {
            is.close();
         }
         if (isOldScript(properties)) {
            // Rename the existing file by adding an old-version suffix (we are not going to change this file)
            String oldScriptName = buildOldScriptName(scriptFile.getPath());
            oldScriptFile = new File(oldScriptName);
            // renameTo does not change File objects. scriptFile still names the original path,
            // which is now free for the converted XML.
            scriptFile.renameTo(oldScriptFile);

            init();
            int addedCt = 0;
            String section = null;

            // Add the simple files/paths
            if (properties.getProperty("file.1") != null) {
               // file.N entries take precedence. path.N entries are read only when there is no
               // file.1.
               section = "file.";
            } else if (properties.getProperty("path.1") != null) {
               section = "path.";
            }
            if (section != null) {
               int i = 1;
               String value;
               // Numbering must be consecutive from 1. With file.1, file.2 and file.4, only two
               // entries are read.
               while ((value = properties.getProperty(section + i)) != null) {
                  ScriptEntry se = new CopyScriptEntry(PathType.Normal, new File(value));
                  addScriptEntry(se);
                  addedCt++;
                  i++;
               }
            }

            /*
             * Add the new script files. Since CopyScript script files can be in older or new formats, we must also convert those before.
             */
            Map<String, String> srchReplaceMap = null;
            int i = 1;
            String value;
            while ((value = properties.getProperty("script." + i)) != null) {
               addedCt++;
               ScriptEntry se = new CopyScriptEntry(PathType.Script, new File(value));

               /*
                * A CopyScript script can have other CopyScript script as its paths. If any of those paths are in the old format, then we must convert those.
                */
               try {
                  // Constructing the nested script parses it. A DOMHelperException from it aborts
                  // the whole conversion.
                  new CopyScript(new File(value));
                  if (srchReplaceMap == null) {
                     srchReplaceMap = new TreeMap<>();
                  }
                  // Maps each nested script path to its old-format name, for example "a/s.xml" to
                  // "a/s.1.04.xml".
                  srchReplaceMap.put(value, buildOldScriptName(value));
               } catch (DOMHelperException dhe) {
                  // Since DOMHelperException was thrown, rename our script and throw an exception
                  oldScriptFile.renameTo(scriptFile);
                  throw dhe;
               }

               // Add a new ScriptEntry object to the list
               addScriptEntry(se);

               addedCt++;
               i++;
            }
            if (addedCt > 0) {
               if (srchReplaceMap != null) {
                  // Rewrites references in the renamed old-format copy so that they point at the
                  // old-format copies of the nested scripts.
                  srchAndReplaceFileNames(srchReplaceMap, oldScriptFile);
               }
               // Clear scriptFile before writing the converted script to disk
               this.scriptFile = null;
               // The local scriptFile still holds the original path, so the converted XML takes
               // the old file's name.
               saveToDisk(scriptFile);
               try {
                  validate();
               } catch (DOMHelperException dhe) {
                  // Since DOMHelperException was thrown, rename our script and throw the same exception
                  oldScriptFile.renameTo(scriptFile);
                  throw dhe;
               }
               converted = true;
               Singleton.getInstance().getFileConsoleLogger().info("\""
                     + scriptFile + "\" was in the old format." + " It was successfully converted to the new format. A copy of the script file in the old format was" + " saved to \"" + oldScriptName + "\"");
            } else {
               // Since no files were added, revert the old/existing script file to its original name and return
               oldScriptFile.renameTo(scriptFile);
               Singleton.getInstance().getFileConsoleLogger().warn("\""
                     + scriptFile + "\" was in the old format." + " It could not be converted to the new format.");
            }
         }
      } catch (IOException ioe) {
         if (oldScriptFile != null) {
            // oldScriptFile is set only once the rename was attempted, so an earlier failure has
            // nothing to undo.
            oldScriptFile.renameTo(scriptFile);
         }
         throw ioe;
      }
      return converted;
   }

   /**
    * Builds a script name based on the original. A version number (1) and 04, each preceded by
    * a separator, are inserted before the extension of the original name.
    *
    * @param scriptName - the original name
    * @return - the name to be used when it is saved
    */
   public String buildOldScriptName(String scriptName) {
      String str = "";
      String sep = "";

      String nameOnly;
      String ext;
      // This is the last dot anywhere in the string, including one inside a directory name when
      // the file name itself has no extension.
      int idx = scriptName.lastIndexOf('.');
      if (idx != -1) {
         nameOnly = scriptName.substring(0, idx);
         ext = scriptName.substring(idx);
         sep = ".";
      } else {
         nameOnly = scriptName;
         ext = "";
         sep = "_";
      }

      // Add the version suffix and the extension
      str += nameOnly + sep + "1" + sep + "04" + ext;
      return str;
   }

   /**
    * Replaces text in the received source file and replaces it with text specified in the map as key/value pairs.
    *
    * @param srchReplaceMap - map of key value pairs to search for and replace.
    * @param oldScript - an older script file that contains text that will be replaced.
    * @throws IOException
    */
   private void srchAndReplaceFileNames(Map<String, String> srchReplaceMap, File oldScript) throws IOException {
      // Read the older script and find all occurrences of search strings that
      // will be replaced with corresponding replace strings
      BufferedReader br = new BufferedReader(new FileReader(oldScript));
      try {
         String line;
         // Read the source file and do a search and replace
         StringBuilder src = new StringBuilder();
         StringBuilder dest = new StringBuilder();
         line = null;
         while ((line = br.readLine()) != null) {
            // Every line ending becomes the platform separator, and the last line gains a trailing
            // separator.
            src.append(line + System.getProperty("line.separator"));
         }
         String newContents = src.toString();
         int changeCt = 0;
         for (Map.Entry<String, String> mapEntry : srchReplaceMap.entrySet()) {
            String srchStr = mapEntry.getKey();
            String replaceStr = mapEntry.getValue();
            String result = srchAndReplace(newContents, srchStr, replaceStr);
            if (result != null) {
               changeCt++;
               newContents = result;
            }
         }

         // The file is rewritten only when at least one search string was found.
         if (changeCt > 0) {
            BufferedWriter bw = new BufferedWriter(new FileWriter(oldScript));
            try {
               bw.write(newContents);
            } finally {
               bw.close();
            }
         }
      } finally {
         br.close();
      }
   }

   /**
    * Performs search and replace. If no matches are found, null is returned. If matches are found, the receiving text is replaced and the result is returned.
    *
    * @param subject - the text to be searched
    * @param srchStr - the text to search for
    * @param replaceStr - the replacement
    * @return the text with replacements or null.
    * @throws IOException
    */
   private String srchAndReplace(String subject, String srchStr, String replaceStr) throws IOException {
      int matchCt = 0;
      int matchStart, matchEnd;
      StringBuilder dest = new StringBuilder();
      // The search text is a file name, so it is matched literally
      Pattern srchPattern = Pattern.compile(Pattern.quote(srchStr));
      Matcher srchMatcher = srchPattern.matcher(subject);
      int startIdx = 0;

      // Replace any/all occurrences of the searched text
      while (srchMatcher.find()) {
         matchCt++;
         matchStart = srchMatcher.start();
         matchEnd = srchMatcher.end();
         dest.append(subject.substring(startIdx, matchStart));
         // The replacement is appended as-is, so '$' and '\' are not treated as group references
         // the way Matcher.replaceAll would treat them.
         dest.append(replaceStr);
         startIdx = matchEnd;
      }
      dest.append(subject.substring(startIdx));
      // Matches are replaced left to right without overlap. "x=a.xml" with "a.xml" replaced by
      // "a.1.04.xml" gives "x=a.1.04.xml". Null signals that nothing matched.
      return matchCt > 0 ? dest.toString() : null;
   }

   /**
    * Checks the properties to see if they meet the standard for an old script file.
    *
    * @param properties - the properties to be tested
    * @return true if the script file is considered to be an old format (properties)
    */
   private boolean isOldScript(Properties properties) {
      // Only the first key of each list is checked, so a file numbered from 2 is not treated as
      // old.
      return properties.getProperty("file.1") != null
            || properties.getProperty("path.1") != null
            || properties.getProperty("script.1") != null;
   }

   /**
    * Gets the PathType of a script entry based on the value of the Type attribute of the Path node.
    *
    * @param node The &lt;Path/&gt; node that is being processed
    * @return the PathType object associated with the path.
    */
   private PathType getPathTypeFromNode(Node node) {
      Node type = node.getAttributes().getNamedItem("Type");
      String pathTypeStr = type.getNodeValue();
      // Any value other than "normal" maps to Script. The Path node must carry a Type attribute.
      return pathTypeStr.equals("normal") ? PathType.Normal : PathType.Script;
   }
}
