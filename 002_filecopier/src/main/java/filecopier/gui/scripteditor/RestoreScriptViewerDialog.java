/*
 * Shows a read-only dialog that lists a restore script's entries, one line per entry, under the
 * script's name or "Untitled" when there is no script. The constructor builds the content, packs
 * the dialog and shows it. The OK button disposes the dialog.
 */
package filecopier.gui.scripteditor;

import filecopier.Singleton;
import filecopier.script.Script;
import filecopier.script.ScriptEntry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RestoreScriptViewerDialog extends JDialog {

	public static final long serialVersionUID = 1L;
	private String scriptName = null;
	
	private JPanel jContentPane = null;
	private JLabel scriptLabel = null;
	private JList scriptContentList = null;
	private JScrollPane scrollPane = null;
	private JButton okBtn = null;
	
	private JFrame owner = null;
	private Script script = null;
	
	public RestoreScriptViewerDialog(Script script, boolean modal) {
		super(Singleton.getInstance().getFrame(), (script != null) ? script.getScriptName() : "Untitled", modal);
		this.script = script;
		initialize();
	}
	
	private void initialize() {
		setContentPane(getJContentPane());
		pack();
		// Showing the dialog happens inside the constructor, so with modal set to true the
		// constructor does not return until the dialog is closed.
		setVisible(true);
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout(10,10));
			jContentPane.add(getScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getOkBtn(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	private JList getScriptContentList() {
		if (scriptContentList == null) {
			// A missing script or missing entry list gives null here, which produces an empty list
			// instead of an error.
			Vector<String> scriptContents = loadScriptContentList();
			if (scriptContents != null) {
				scriptContentList = new JList(scriptContents);
			}
			else {
				scriptContentList = new JList();
			}
		}
		return scriptContentList;
	}
	
	private JButton getOkBtn() {
		if (okBtn == null) {
			okBtn = new JButton("OK");
			okBtn.setMnemonic(KeyEvent.VK_O);
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return okBtn;
	}
	
	private Vector<String> loadScriptContentList() {
		Vector<String> scriptContents = null;
		List<ScriptEntry> scriptEntries = null;
		
		if (script != null) {
			if ((scriptEntries = script.getScriptEntries()) != null) {
				// Sized to the entry count, since each entry produces exactly one line.
				scriptContents = new Vector<String>(scriptEntries.size());
				for (ScriptEntry se : scriptEntries) {
					// An entry whose restore path is /a and delete path is /b is shown as: Restore
					// "/a" to "/b".
					String entry = "Restore \"" + se.getPath(ScriptEntry.PathType.Restore) + "\" to \"" + se.getPath(ScriptEntry.PathType.Delete) + "\"";
					scriptContents.add(entry);
				}
			}
		}
		
		return scriptContents;
	}
	
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getScriptContentList());
		}
		return scrollPane;
	}
}
