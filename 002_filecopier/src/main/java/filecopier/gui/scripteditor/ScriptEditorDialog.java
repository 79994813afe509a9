/*
 * Hosts a script editor panel with a button column on its left and wires them together. The
 * panel's "scriptChanged" events toggle the save buttons, and its "scriptName" events go to an
 * optional outside listener. Every button action is handled by the panel. Window closing is routed
 * to the panel. The script must not be null, because its name is read for the title before
 * anything else runs.
 */
package filecopier.gui.scripteditor;

import filecopier.Singleton;
import filecopier.options.Options;
import filecopier.script.Script;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ScriptEditorDialog extends JDialog {
	
	public ScriptEditorDialog(
		Options.CopyScriptType copyScriptType, Script script, 
		PropertyChangeListener pcl, boolean modal) {
		
		super(Singleton.getInstance().getFrame(), (script.getScriptName() != null) ? script.getScriptName() : "Untitled", modal);
		initialize(copyScriptType, script, pcl);
	}

	private void initialize(
		Options.CopyScriptType copyScriptType, Script script, 
		PropertyChangeListener pcl) {
		
		ScriptEditorPanel scriptEditorPanel = new ScriptEditorPanel(this, copyScriptType, script);
		ButtonPanel buttonPanel = new ButtonPanel();

		// Only "scriptChanged" events reach the button panel, whose handler treats each new value
		// as a Boolean enable flag.
		scriptEditorPanel.getPropertyChangeSupport()
			.addPropertyChangeListener("scriptChanged", buttonPanel);

		if (pcl != null) {
			scriptEditorPanel.getPropertyChangeSupport()
				.addPropertyChangeListener("scriptName", pcl);
		}
		
		buttonPanel.addBtnActionListener(scriptEditorPanel);
					
		getContentPane().setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.WEST);
		add(scriptEditorPanel, BorderLayout.CENTER);
		
		// The window is never closed automatically; the editor panel, registered as the window
		// listener, decides what happens on close.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(scriptEditorPanel);
		
		setIconImage(Singleton.getInstance().getImage16());
		pack();
		// Shown inside the constructor, so a modal editor blocks its caller until it is closed.
		setVisible(true);
	}
}
