/*
 * Builds a bordered single-column panel of seven script-editor buttons, each created lazily by its
 * own getter during construction. Callers attach action listeners to all buttons at once or to one
 * button picked by its label. As a PropertyChangeListener it enables or disables the three save
 * buttons together, and those three start disabled.
 */
package filecopier.gui.scripteditor;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class ButtonPanel 
	extends JPanel
	implements PropertyChangeListener {

	private JButton newBtn = null;
	private JButton openBtn = null;
	private JButton saveBtn = null;
	private JButton saveAsBtn = null;
	private JButton saveAsTempBtn = null;
	private JButton deleteBtn = null;
	private JButton closeBtn = null;
	
	public ButtonPanel() {
		initialize();
	}
	
	/**
	 * Every button gets the same listener, so the listener must tell the buttons apart by event
	 * source or action command.
	 */
	public void addBtnActionListener(ActionListener al) {
		newBtn.addActionListener(al);
		openBtn.addActionListener(al);
		saveBtn.addActionListener(al);
		saveAsBtn.addActionListener(al);
		saveAsTempBtn.addActionListener(al);
		deleteBtn.addActionListener(al);
		closeBtn.addActionListener(al);
	}
	
	/**
	 * Matches the label exactly, so "Save As" reaches only saveAsBtn and never saveBtn. Text that
	 * matches no label attaches nothing. Must run after construction, since it reads each button's
	 * text.
	 */
	public void addBtnActionListener(ActionListener al, String btnText) {
		if (btnText.equals(newBtn.getText())) {
			newBtn.addActionListener(al);
		}
		else if (btnText.equals(openBtn.getText())) {
			openBtn.addActionListener(al);
		}
		else if (btnText.equals(saveBtn.getText())) {
			saveBtn.addActionListener(al);
		}
		else if (btnText.equals(saveAsBtn.getText())) {
			saveAsBtn.addActionListener(al);
		}
		else if (btnText.equals(saveAsTempBtn.getText())) {
			saveAsTempBtn.addActionListener(al);
		}
		else if (btnText.equals(deleteBtn.getText())) {
			deleteBtn.addActionListener(al);
		}
		else if (btnText.equals(closeBtn.getText())) {
			closeBtn.addActionListener(al);
		}
	}
	
	private void initialize() {
		// Seven rows in one column, one row per button, with 5 pixels between rows.
		GridLayout gridLayout = new GridLayout(7,1);
		gridLayout.setVgap(5);
		setLayout(gridLayout);
		setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
		// Each getter creates its button on first call, so all seven fields are set before the
		// constructor returns and the listener methods can use them.
		add(getNewBtn(), null);
		add(getOpenBtn(), null);
		add(getSaveBtn(), null);
		add(getSaveAsBtn(), null);
		add(getSaveAsTempBtn(), null);
		add(getDeleteBtn(), null);
		add(getCloseBtn(), null);
	}
	
	private JButton getNewBtn() {
		if (newBtn == null) {
			newBtn = new JButton("New");
			newBtn.setMnemonic(KeyEvent.VK_N);
			newBtn.setToolTipText("Create new copy script.");
		}
		return newBtn;
	}
	
	private JButton getOpenBtn() {
		if (openBtn == null) {
			openBtn = new JButton("Open");
			openBtn.setMnemonic(KeyEvent.VK_O);
			openBtn.setToolTipText("Browse for copy script.");
		}
		return openBtn;
	}
	
	private JButton getSaveBtn() {
		if (saveBtn == null) {
			saveBtn = new JButton("Save");
			saveBtn.setMnemonic(KeyEvent.VK_S);
			saveBtn.setToolTipText("Save copy script to disk.");
			// Stays disabled until a property change carrying true arrives.
			saveBtn.setEnabled(false);
		}
		return saveBtn;
	}
	
	private JButton getSaveAsBtn() {
		if (saveAsBtn == null) {
			saveAsBtn = new JButton("Save As");
			saveAsBtn.setMnemonic(KeyEvent.VK_A);
			saveAsBtn.setToolTipText("Save copy script as.");
			saveAsBtn.setEnabled(false);
		}
		return saveAsBtn;
	}
	
	private JButton getSaveAsTempBtn() {
		if (saveAsTempBtn == null) {
			saveAsTempBtn = new JButton("Save As Temp");
			saveAsTempBtn.setMnemonic(KeyEvent.VK_T);
			saveAsTempBtn.setToolTipText("Save script file in temporary folder. Temporary files are deleted after successful use.");
			saveAsTempBtn.setEnabled(false);
		}
		return saveAsTempBtn;
	}
	
	private JButton getDeleteBtn() {
		if (deleteBtn == null) {
			deleteBtn = new JButton("Delete");
			deleteBtn.setMnemonic(KeyEvent.VK_D);
			deleteBtn.setToolTipText("Delete script file.");
		}
		return deleteBtn;
	}
	
	private JButton getCloseBtn() {
		if (closeBtn == null) {
			closeBtn = new JButton("Close");
			closeBtn.setMnemonic(KeyEvent.VK_C);
			closeBtn.setToolTipText("Close script editor.");
		}
		return closeBtn;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		// Acts on any property it is registered for and expects a Boolean new value: any other
		// type throws ClassCastException, and null fails when it is unboxed for setEnabled.
		Boolean enable = (Boolean)e.getNewValue();
		saveBtn.setEnabled(enable);
		saveAsBtn.setEnabled(enable);
		saveAsTempBtn.setEnabled(enable);
	}
}
