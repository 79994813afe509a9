package filecopier.script;

import java.io.File;

/**
 * An exception specifying a problem with a {@link ScriptProperties}.
 * <p>
 * The {@link ScriptPropertiesInterface.ScriptType} and the {@link File} of the script concerned
 * are accessible from its instance.
 */
public class ScriptPropertiesException extends Exception {

    /**
     * Package-private and not final, so code in filecopier.script can replace either value after
     * construction. Every constructor stores its arguments unchecked, so either getter may return
     * null.
     */
    ScriptPropertiesInterface.ScriptType scriptType=null;
    File scriptFile=null;

    /**
     * @see Exception
     */
    public ScriptPropertiesException(String reason, ScriptPropertiesInterface.ScriptType scriptType, File scriptFile){
        super(reason);
        this.scriptType = scriptType;
        this.scriptFile = scriptFile;
    }

    /**
     * @see Exception
     */
    public ScriptPropertiesException(Throwable cause, ScriptPropertiesInterface.ScriptType scriptType, File scriptFile){
        // super(cause) makes the message the cause's toString(), or null when cause is null.
        super(cause);
        this.scriptType = scriptType;
        this.scriptFile = scriptFile;
    }

    /**
     * @see Exception
     */
    public ScriptPropertiesException(String reason, Throwable cause, ScriptPropertiesInterface.ScriptType scriptType, File scriptFile){
        super(reason,cause);
        this.scriptType = scriptType;
        this.scriptFile = scriptFile;
    }

    /**
     *
     * @return The {@link ScriptPropertiesInterface.ScriptType} of the script concerned
     */
    public ScriptPropertiesInterface.ScriptType getScriptType(){
        return(scriptType);
    }

    /**
     *
     * @return The {@link File} of the script concerned
     */
    public File getScriptFile(){
        return(scriptFile);
    }
}
