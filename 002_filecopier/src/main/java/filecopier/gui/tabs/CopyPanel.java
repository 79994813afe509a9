/*
 * Builds a vertically stacked panel with two script selectors, one for the "from" script and one
 * for the "to" script. doAction loads both selected files as copy scripts and passes them to a
 * CopyGuiWorker. It then subscribes the restore panel and this panel to the worker's property
 * change events and starts the worker. Load errors, a NullPointerException (reported as an empty
 * selector) and cancellation each end in a dialog. When the worker reports a deleted temporary
 * script, propertyChange removes that name from whichever selector currently shows it.
 */
package filecopier.gui.tabs;

import custom.xml.DOMHelperException;

import filecopier.ActionCancelException;
import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.FileCopier;
import filecopier.gui.copy.CopyGuiWorker;
import filecopier.options.Options;
import filecopier.script.CopyScript;
import filecopier.script.Script;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CopyPanel extends JPanel implements ActionCommand, PropertyChangeListener {
    
    /**
     * Indexed by Options.FROM_IDX and Options.TO_IDX. Filled in initialize and read by every other
     * method, so it depends on the constructor having run initialize.
     */
    private ScriptSelectorBox[] scriptSelectors = null;
    
    /**
     * Default Constructor
     */
    public CopyPanel() {
        
        // Call the super()'s default constructor
        super();
        
        // Initialize the CopyPanel
        this.initialize();
        
    }
    
    /**
     * Initializes the CopyPanel
     */
    private void initialize() {
        
        // Set the Layout of CopyPaneL
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Allocated before the two getScriptSelector calls below, because they read and fill slots
        // of this array.
        scriptSelectors = new ScriptSelectorBox[2];
        
        // The order of the two adds sets the layout: the from selector is placed above the to
        // selector.
        this.add(getScriptSelector(Options.FROM_IDX, Options.CopyScriptType.From, "Browse for from script",
                        KeyEvent.VK_B, "Edit from Script", KeyEvent.VK_T,
                        "Create new from script", KeyEvent.VK_N));
        
        this.add(getScriptSelector(Options.TO_IDX, Options.CopyScriptType.To, "Browse for to script", KeyEvent.VK_R,
                        "Edit to script", KeyEvent.VK_I, "Create new to script", KeyEvent.VK_W));
        
    }
    
    /**
     * Creates the selector for a slot only once and caches it. A second call with the same idx
     * returns the cached box and ignores all the other arguments. Each new box starts from the
     * copy path held in the shared options.
     */
    private ScriptSelectorBox getScriptSelector(int idx, Options.CopyScriptType copyScriptType,
                    String browseToolTip, int browseMnemonic, String editToolTip, int editMnemonic,
                    String newToolTip, int newMnemonic) {
        
        if (scriptSelectors[idx] == null) {
            
            scriptSelectors[idx] = new ScriptSelectorBox(idx, copyScriptType,
                            Singleton.getInstance().getOptions().getCopyPath(),
                            browseToolTip, browseMnemonic, editToolTip, editMnemonic, newToolTip,
                            newMnemonic);
            
        }
        
        return scriptSelectors[idx];
        
    }
    
    public ScriptSelectorBox getScriptSelector(int idx) {
        
        // Returns null instead of throwing when idx is 2 or more, so callers must check the
        // result.
        return (scriptSelectors.length > idx ? scriptSelectors[idx] : null);
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see filecopier.ActionCommand#doAction()
     */
    @Override
    public void doAction() {
        
        try {
            // The from script is loaded first, so if it fails the to script is never read. A null
            // script name makes new File throw NullPointerException, which the empty-box handler
            // below catches.
            Script fromScript = new CopyScript(
                            new File(scriptSelectors[Options.FROM_IDX].getScriptName()));
            Script toScript = new CopyScript(
                            new File(scriptSelectors[Options.TO_IDX].getScriptName()));
            
            /*
             * Create the CopyGuiWorker to handle the copy operation
             */
            CopyGuiWorker copyWorker = new CopyGuiWorker(fromScript, toScript);
            
            /*
             * Register the restore panel with the worker's PropertyChangeSupport so it is notified
             * of restore scripts that get created.
             */
            RestorePanel restorePanel = (RestorePanel) ((FileCopier) Singleton.getInstance().getFrame())
                            .getMainTabbedPane().getRestorePanel();
            
            // Both listeners are registered before doAction starts the worker, so events fired
            // once it runs reach them.
            copyWorker.getPropertyChangeSupport()
                            .addPropertyChangeListener("restoreScriptCreated", restorePanel);
            
            /*
             * Register itself to receive notice about temporary scripts that have been deleted
             */
            copyWorker.getPropertyChangeSupport()
                            .addPropertyChangeListener("tempScriptDeleted", this);
            
            // Start the copy worker
            copyWorker.doAction();
            
        } catch (DOMHelperException e) {
            JOptionPane.showMessageDialog(Singleton.getInstance().getFrame(), e.getMessage(),
                            "Invalid Script", JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(Singleton.getInstance().getFrame(), e.getMessage(),
                            "Invalid Script", JOptionPane.ERROR_MESSAGE);
        } catch (NullPointerException e) {
            // Every NullPointerException thrown in the try block lands here, not only the one from
            // a null script name.
            JOptionPane.showMessageDialog(Singleton.getInstance().getFrame(),
                            "From/To script boxes must contain a valid script",
                            "From/To Script box empty", JOptionPane.ERROR_MESSAGE);
        } catch (ActionCancelException e) {
            // Cancellation is shown to the user as a warning and also written to the file logger.
            JOptionPane.showMessageDialog(Singleton.getInstance().getFrame(), e.getMessage(),
                            "File Copy cancelled", JOptionPane.WARNING_MESSAGE);
            Singleton.getInstance().getFileLogger().warn("User cancelled file copy operation");
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        
        // Only the "tempScriptDeleted" property is handled; any other property name leaves the
        // panel unchanged.
        String propertyName = e.getPropertyName();
        
        /*
         * When the copy worker reports that a temporary script was deleted, remove it from the
         * combo box of the script selector that holds it.
         */
        if (propertyName.equals("tempScriptDeleted")) {
            
            JComboBox scriptComboBox = null;
            
            String tempScriptName = (String) e.getNewValue();
            String scriptName = null;
            
            /*
             * Find the ScriptSelectorBox holding the temporary script. It is either the from
             * script selector (FROM_IDX) or the to script selector (TO_IDX).
             */

            scriptName = scriptSelectors[Options.FROM_IDX].getScriptName();
            
            // The from selector is checked first. If both selectors show the deleted name, only
            // the from combo box loses it.
            if (scriptName != null && scriptName.equals(tempScriptName)) {
                
                scriptComboBox = scriptSelectors[Options.FROM_IDX].getScriptComboBox();
                
            } else {
                
                scriptName = scriptSelectors[Options.TO_IDX].getScriptName();
                
                if (scriptName != null && scriptName.equals(tempScriptName)) {
                    
                    scriptComboBox = scriptSelectors[Options.TO_IDX]
                                    .getScriptComboBox();
                    
                }
                
            }
            
            // If neither selector currently shows the deleted name, scriptComboBox stays null and
            // nothing is removed.
            if (scriptComboBox != null) {
                scriptComboBox.removeItem(tempScriptName);
            }
            
        }
        
    }
    
}
