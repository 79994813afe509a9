/*
 * Keeps a ScriptPath in step with an optional text field and an optional combo box, both
 * registered through their setters. When the text field gains focus its text is saved. When it
 * loses focus with different text, the path is replaced and the combo box is refilled from the
 * path array. Picking an entry in the combo box moves that entry to the front of the path and
 * writes the whole path back into the text field.
 */
package filecopier.gui.restore;

import filecopier.script.ScriptPath;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class RestoreScriptPathWrapper 
	implements FocusListener, ItemListener {

	private ScriptPath scriptPath = null;
	private JTextField textField = null;
	private JComboBox comboBox = null;
	/**
	 * Text captured on focus gain, so that leaving the field unchanged does not rebuild the combo
	 * box.
	 */
	private String textFieldValue = null; 
	
	public RestoreScriptPathWrapper(ScriptPath scriptPath) {
		setRestorePath(scriptPath);
	}
	
	public void setRestorePath(ScriptPath scriptPath) {
		this.scriptPath = scriptPath;
	}
	
	public ScriptPath getRestorePath() {
		return scriptPath;
	}
	
	public void setJTextField(JTextField textField) {
		this.textField = textField;
		this.textField.addFocusListener(this);
	}
	
	public void setJComboBox(JComboBox comboBox) {
		this.comboBox = comboBox;
		this.comboBox.addItemListener(this);
	}
	
	public void focusGained(FocusEvent fe) {
		if (textField != null) {
			textFieldValue = textField.getText();
		}
	}
	
	public void focusLost(FocusEvent fe) {
		if (textField != null 
				&& !textField.getText().equals(textFieldValue)) {
			updatePath(textField.getText());
		}
	}
	
	private void updatePath(String pathValue) {
		scriptPath.setPath(pathValue);
		
		if (comboBox != null) {
			String[] pathArray = scriptPath.getPathArray();
			
			try {
				// The listener is detached while items are removed and re-added, so selection
				// events fired by the rebuild do not reorder the path; the finally block
				// reattaches it even if adding fails.
				comboBox.removeItemListener(this);
				comboBox.removeAllItems();
				// Items are added from the end of the path array, so the last array entry appears
				// first in the combo box.
				for (int i = pathArray.length-1; i >= 0; i--) {
					comboBox.addItem(pathArray[i]);
				}
			}
			finally {
				comboBox.addItemListener(this);
			}
		}
	}
		
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			int idx = scriptPath.getPathEntryIndex((String)e.getItem());
			// Index 0 is already at the front, so only a positive index reorders anything.
			if (idx > 0) {
				scriptPath.reorderPath(0, idx);
			}
			if (textField != null) {
				textField.setText(scriptPath.getPath());
			}
		}
	}
}
