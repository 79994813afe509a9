package filecopier.gui.scripteditor;

import custom.swing.FileListPanel;
import custom.xml.DOMHelperException;

import filecopier.Singleton;
import filecopier.options.Options;
import filecopier.script.CopyScript;
import filecopier.script.Script;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class describes a list panel that contains a list of script file paths.
 */
@SuppressWarnings("serial")
public class ScriptListPanel extends FileListPanel {
	
	private Options.CopyScriptType copyScriptType = null;
	
	private JDialog dialog = null;
	
    //***********************
    // CONSTRUCTORS
    //***********************
	
	/**
	 * Instantiates a ScriptListPanel object.
	 * 
	 * @param c - the initial file paths
	 * @param fileFilter - the filter used for file browsing
	 * @param selectionMode - the browse selection mode
	 */
	public ScriptListPanel(Collection<? extends File> c, FileFilter fileFilter, int selectionMode) {
		super(Singleton.getInstance().getFrame(), c, fileFilter, selectionMode);
	}
	
	/**
	 * Instantiates a ScriptListPanel object.
	 * 
	 * @param c - the initial file paths
	 * @param fileFilter - the filter used for file browsing
	 * @param selectionMode - the browse selection mode
	 * @param multiEnabled - if true, multiple paths can be browsed at the same time
	 */
	public ScriptListPanel(Collection<? extends File> c, FileFilter fileFilter, int selectionMode, boolean multiEnabled) {
		super(Singleton.getInstance().getFrame(), c, fileFilter, selectionMode, multiEnabled);
	}
	
	/**
	 * Instantiates a ScriptListPanel object that browses script files only.
	 * Double-clicking a selected item opens it in a script editor.
	 * 
	 * @param dialog - the dialog used as the parent of error messages
	 * @param c - the initial script file paths
	 * @param copyScriptType - the type of copy script, which determines the file filter
	 */
	public ScriptListPanel(JDialog dialog, Collection<? extends File> c, Options.CopyScriptType copyScriptType) {
		// The filter comes from a static helper because instance members cannot be used before the
		// superclass constructor runs.
		super(Singleton.getInstance().getFrame(), c, getFileFilter(copyScriptType), JFileChooser.FILES_ONLY);
		this.copyScriptType = copyScriptType;
		this.dialog = dialog;
	}
	
	/**
	* Gets the filter used by the file chooser for file browsing.
	*
	* @param copyScriptType - the type of copy script
	* @return the file chooser filter
	*/
	private static FileFilter getFileFilter(Options.CopyScriptType copyScriptType) {
		FileFilter fileFilter = null;
		String ext = null;
		if (copyScriptType == Options.CopyScriptType.From)
			ext = "fsc";
		else if (copyScriptType == Options.CopyScriptType.To)
			ext = "tsc";
		// "csc" is always accepted, plus "fsc" for From scripts and "tsc" for To scripts.
		fileFilter = new FileNameExtensionFilter("Copy Script Files", "csc", ext);
		return fileFilter;
	}
	
	/**
	 * A listener is attached only when the list already exists.
	 */
	protected void addListMouseListener() {
		if (this.list != null) {
			this.list.addMouseListener(new MouseAdapter(){
				
				public void mouseClicked(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					// A click on the row that was already selected acts on it: one click opens the
					// inline edit field, two clicks open the script. A click on any other row
					// closes the edit field and remembers that row.
					if (index == getPrevIndex()) {
						int clickCount = e.getClickCount();
						if (clickCount == 1) {
							showEditFld(index);
						}
						else if (clickCount == 2) {
                            hideEditFld();
                            File scriptFile = (File)list.getSelectedValue();
                            try {
                            	Script script  = new CopyScript(scriptFile);
                            	// The double-clicked script opens in a separate editor dialog.
                            	// Read failures are reported against this panel's dialog.
                            	new ScriptEditorDialog(copyScriptType, script, null, false);
                            }
                    		catch (DOMHelperException dhe) {
                    			// Both exception types produce the same "invalid format" message.
                    			JOptionPane.showMessageDialog(dialog, "\"" + scriptFile + "\" is in an invalid format.", "Invalid Script File", JOptionPane.ERROR_MESSAGE);
                    			Singleton.getInstance().getFileLogger().error("DOMHelperException encountered", dhe);
                    		} 
                    		catch (IOException ioe) {
                    			JOptionPane.showMessageDialog(dialog, "\"" + scriptFile + "\" is in an invalid format.", "Invalid Script File", JOptionPane.ERROR_MESSAGE);
                    			Singleton.getInstance().getFileLogger().error("IOException encountered", ioe);
                    		}
                        }
					}
					else {
						hideEditFld();
						setPrevIndex(index);
					}
				}});
		}
	}
}
