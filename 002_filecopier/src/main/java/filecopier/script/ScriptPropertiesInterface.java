package filecopier.script;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Allows the access of TO, FROM or RESTORE ScriptProperties content.
 */
public interface ScriptPropertiesInterface {

    /**
     * Sets the script-type and the file of this script.
     *
     * @param type The new {@link ScriptType}
     * @param file The file of the script
     * @throws ScriptPropertiesException If something goes wrong while setting the new file
     */
    void setScriptFile(ScriptType type, File file) throws ScriptPropertiesException;

    /**
     * Validates the current ScriptPropertiesInterface.
     * @return Whether this ScriptPropertiesInterface is valid
     * @throws ScriptPropertiesException If something goes wrong while validating
     */
    boolean isValid() throws ScriptPropertiesException;

    /**
     * Adds a file.
     * @param file The file to add
     * @throws ScriptPropertiesException If the file could not be added
     */
    void addFile(File file) throws ScriptPropertiesException;

    /**
     * See {@link ScriptPropertiesInterface#addFile(File)}.
     *
     * @param files The files to add
     * @return The number of files added
     */
    int addFiles(File[] files) throws ScriptPropertiesException;

    /**
     * Adds a subscript.
     *
     * @param script The ScriptProperties to add
     * @throws ScriptPropertiesException If the ScriptProperties could not be added
     */
    void addScript(ScriptProperties script) throws ScriptPropertiesException;

    /**
     * See {@link ScriptPropertiesInterface#addScript(ScriptProperties)}.
     *
     * @param scripts An Array of the scripts to add
     * @return The number of scripts added
     * @throws ScriptPropertiesException If some ScriptProperties in the array could not be added
     */
    int addScripts(ScriptProperties[] scripts) throws ScriptPropertiesException;

    /**
     * Adds a source-target pair of Files to a ScriptProperties.
     *
     * @param source The file of the source (from)
     * @param target The file of the target (to)
     * @throws ScriptPropertiesException If the filePair cannot be added
     */
    void addFilePair(File source, File target) throws ScriptPropertiesException;

    /**
     * See {@link ScriptPropertiesInterface#addFilePair(File, File)}.
     *
     * @param pairs File pairs to add
     * @return The amount of file pairs added
     */
    int addFilePairs(Map<File,File> pairs) throws ScriptPropertiesException;

    /**
     * Returns a List of all files in this ScriptPropertiesInterface.
     *
     * @return A List of all the files specified in this ScriptPropertiesInterface
     */
    List<File> getFiles() throws ScriptPropertiesException;

    /**
     * Returns a Map of all source-target pairs in this ScriptPropertiesInterface.
     *
     * @return A Map containing the pair of files specified in this ScriptPropertiesInterface
     */
    Map<File,File> getFilePairs() throws ScriptPropertiesException;

    /**
     *
     * @return The type of this ScriptPropertiesInterface
     */
    ScriptType getScriptType();

    /**
     *
     * @return The name of this ScriptPropertiesInterface
     */
    String getScriptName();

    /**
     *
     * @return The File of this ScriptProperties
     */
    File getScriptFile();

    /**
     * Removes a source/target-Pair of this ScriptProperties
     * @param source The source File
     * @param target The target File
     * @throws ScriptPropertiesException If the pair cannot be removed
     */
    void removeFilePair(File source, File target) throws ScriptPropertiesException;

    /**
     * Describes the type of this ScriptProperties.
     */
    enum ScriptType{
        /**
         * Declaration order fixes ordinal(), compareTo() and the order of values(). Inserting or
         * reordering constants changes these for any code that stores or compares ordinals.
         */
        To,

        /**
         * valueOf is case-sensitive and matches the mixed-case names exactly. The uppercase FROM
         * in the interface description would throw IllegalArgumentException; only "From" resolves.
         */
        From,

        /**
         * name() and toString() return "Restore" as written. Renaming a constant changes any text
         * built from them.
         */
        Restore
    }
}
