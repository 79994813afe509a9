/*
 * Checks that a RestoreScriptPathWrapper keeps a combo box and a text field in step with one
 * ScriptPath. Leaving the edited field fills the box in path order with the first entry selected.
 * Choosing an item moves it to the front of both the path and the field.
 */
package filecopier.gui.restore;

import static org.junit.Assert.assertEquals;

import custom.swing.UniqueStackComboBoxModel;

import filecopier.script.ScriptPath;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class RestoreScriptPathWrapperTest {

	@Test
	public void pathBoxListsTheActivePathFirstAndAChosenPathMovesUp() {
		ScriptPath restorePath = new ScriptPath("filecopier.test.restore.path", ";", "/r1", "/r1");
		RestoreScriptPathWrapper wrapper = new RestoreScriptPathWrapper(restorePath);
		JComboBox<String> box = new JComboBox<String>(new UniqueStackComboBoxModel<String>(restorePath.getPathArray()));
		JTextField field = new JTextField(restorePath.getPath());
		wrapper.setJComboBox(box);
		wrapper.setJTextField(field);

		// The Miscellaneous tab's field is edited, then left.
		wrapper.focusGained(null);
		field.setText("/r1;/r2;/r3");
		wrapper.focusLost(null);
		assertEquals(3, box.getItemCount());
		assertEquals("/r1", box.getItemAt(0));
		assertEquals("/r3", box.getItemAt(2));
		assertEquals("/r1", box.getSelectedItem());

		// /r3, chosen from /r1;/r2;/r3, goes to the front while the rest keep their order.
		box.setSelectedItem("/r3");
		assertEquals("/r3;/r1;/r2", restorePath.getPath());
		assertEquals("/r3;/r1;/r2", field.getText());
	}
}
