package filecopier.gui.tabs;

import custom.swing.UniqueStackComboBoxModel;
import custom.util.MostRecentlyUsed;
import custom.xml.DOMHelperException;

import filecopier.Singleton;
import filecopier.gui.scripteditor.ScriptEditorDialog;
import filecopier.options.Options;
import filecopier.script.CopyScript;
import filecopier.script.Script;
import filecopier.script.ScriptPath;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Box containing a field to select either a From or To script, a Browse button,
 * and an Edit button.
 */
public class ScriptSelectorBox extends Box implements PropertyChangeListener {
	private String browseToolTip = null;
	private String editToolTip = null;
	private String newToolTip = null;
	private int browseMnemonic = 0;
	private int editMnemonic = 0;
	private int newMnemonic = 0;
	private Options.CopyScriptType copyScriptType = null;
	private JComboBox scriptComboBox =  null;
	private JButton browseBtn = null;
	private JButton editBtn = null;
	private MostRecentlyUsed mru = null; // set in constructor based on value of mruIdx
	private ScriptPath copyPath = null;

	/**
	 * Constructor.
	 *
	 * @param mruIdx index into the most recently used lists
	 * @param copyScriptType specifies whether this box is for to or from scripts
	 * @param copyPath containing a directory to start the file chooser in
	 * @param browseToolTip tool tip value
	 * @param browseMnemonic mnemonic value
	 * @param editToolTip tool tip value
	 * @param editMnemonic mnemonic value
	 * @param newToolTip tool tip value
	 * @param newMnemonic mnemonic value
	 */
	public ScriptSelectorBox(
			int mruIdx,
			Options.CopyScriptType copyScriptType,
			ScriptPath copyPath,
			String browseToolTip,
			int browseMnemonic,
			String editToolTip,
			int editMnemonic,
			String newToolTip,
			int newMnemonic) {
		super(BoxLayout.X_AXIS);
		// mruIdx must be a valid index into the most-recently-used array, or this throws.
		this.mru = Singleton.getInstance().getOptions().getMostRecentlyUsed()[mruIdx];
		setButtonValues(browseToolTip, browseMnemonic, editToolTip, editMnemonic,
			newToolTip, newMnemonic);
		// copyPath and the button values must be set before initialize(), because the Browse
		// listener reads copyPath when it is created and the buttons read the tool tips and
		// mnemonics.
		this.copyPath = copyPath;
		initialize(copyScriptType);
	}

	/**
	 * Initializes the display.
	 *
	 * @param copyScriptType specifies whether this box is for to or from scripts
	 */
	private void initialize(Options.CopyScriptType copyScriptType) {
		this.copyScriptType = copyScriptType;
		setBorder(BorderFactory.createTitledBorder(
			new EmptyBorder(10, 1, 10, 1), // top, left, bottom, right
			copyScriptType == Options.CopyScriptType.From ? "From Script:" : "To Script:"));
		// This runs before the combo box is built, so a valid command-line script is already in
		// the MRU items that seed the box. It also relies on copyScriptType having been set just
		// above.
		chkCmdLineForScript();
		add(getScriptComboBox(mru.getItems()));
		add(Box.createRigidArea(new Dimension(4, 0)));
		add(getBrowseBtn());
		add(Box.createRigidArea(new Dimension(4, 0)));
		add(getEditBtn());
		// With no scripts, Edit becomes New; pressing it then opens the editor on an empty
		// CopyScript.
		if (scriptComboBox.getModel().getSize() == 0) {
			changeEditBtnText("New", newToolTip, newMnemonic);
		}
	}

	/**
	 * Adds script to mru if it is a valid script.
	 */
	private void chkCmdLineForScript() {
		String scriptName = null;
		if (copyScriptType == Options.CopyScriptType.From) {
			scriptName = Singleton.getInstance().getOptions().getFromScriptStr();
		} else {
			scriptName = Singleton.getInstance().getOptions().getToScriptStr();
		}
		if (scriptName != null) {
			try {
				// The script is built only to check that the file parses; an unparsable file is
				// never added to the MRU.
				new CopyScript(new File(scriptName));
				mru.add(scriptName);
			} catch (DOMHelperException e) {
				JOptionPane.showMessageDialog(
					Singleton.getInstance().getFrame(),
					"\"" + scriptName + "\" is in an invalid format.",
					"Invalid Script",
					JOptionPane.ERROR_MESSAGE);

			} catch (IOException e) {
				JOptionPane.showMessageDialog(
					Singleton.getInstance().getFrame(),
					"\"" + scriptName + "\" is in an invalid format.",
					"Invalid Script",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Sets various button tool tip and mnemonic values.
	 */
	private void setButtonValues(
			String browseToolTip,
			int browseMnemonic,
			String editToolTip,
			int editMnemonic,
			String newToolTip,
			int newMnemonic) {
		this.browseToolTip = browseToolTip;
		this.browseMnemonic = browseMnemonic;
		this.editToolTip = editToolTip;
		this.editMnemonic = editMnemonic;
		this.newToolTip = newToolTip;
		this.newMnemonic = newMnemonic;
	}

	/**
	 * Returns the script combo box.
	 */
	private JComboBox getScriptComboBox(String[] items) {
		if (scriptComboBox == null) {
			scriptComboBox = new JComboBox<>(new UniqueStackComboBoxModel(items));
			scriptComboBox.setEditable(true);
			scriptComboBox.setToolTipText((copyScriptType == Options.CopyScriptType.From ?
				"From" : "To") + " script file path");
			// Fixing the preferred size and capping the maximum height lets the X-axis layout
			// widen the box without stretching it vertically.
			Dimension preferredSize = scriptComboBox.getPreferredSize();
			scriptComboBox.setPreferredSize(preferredSize);
			scriptComboBox.setMaximumSize(
				new Dimension(Short.MAX_VALUE, preferredSize.height));
			scriptComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Item events also fire for DESELECTED; only the newly selected item is
					// handled.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// chk if item is already there
						int ct = scriptComboBox.getItemCount();
						boolean found = false;
						String item = (String)e.getItem();
						// The box is editable, so typed text may not be one of the items yet.
						for (int i = 0; i < ct; i++) {
							if (((String)scriptComboBox.getItemAt(i)).equals(item)) {
								found = true;
								break;
							}
						}
						if (!found) {
							// try to add item as a new script
							if (!addScriptToComboBox(new File(item))) {
								scriptComboBox.setSelectedIndex(
									scriptComboBox.getItemCount() > 0 ? 0 : -1);
							}
						} else {
							// move to top of stack
							mru.add(item);
						}
					}
				}
			});
		}
		return scriptComboBox;
	}

	/**
	 * Returns the script combo box
	 *
	 * @return combo box instance
	 */
	public JComboBox getScriptComboBox() {
		return scriptComboBox;
	}

	/**
	 * Gets a script.
	 *
	 * @param file script file
	 * @return script instance
	 */
	private Script getScript(File file) {
		Script script = null;
		try {
			script = new CopyScript(file);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
				Singleton.getInstance().getFrame(),
				"\"" + file.getPath() + "\" is in an invalid format.",
				"Invalid Script",
				JOptionPane.ERROR_MESSAGE);
			script = null;
		} catch (DOMHelperException e) {
			JOptionPane.showMessageDialog(
				Singleton.getInstance().getFrame(),
				"\"" + file.getPath() + "\" is in an invalid format.",
				"Invalid Script",
				JOptionPane.ERROR_MESSAGE);
			script = null;
		}
		return script;
	}

	/**
	 * Adds a script to the script combo box.
	 *
	 * @param file script file
	 * @return true if script added, false otherwise
	 */
	private boolean addScriptToComboBox(File file) {
		boolean added = false;
		Script script = getScript(file);
		if (script != null) {
			String scriptName = script.getScriptName();
			scriptComboBox.addItem(scriptName);

			// change button to edit if first item in combo box
			if (scriptComboBox.getItemCount() == 1) {
				changeEditBtnText("Edit", editToolTip, editMnemonic);
			}
			mru.add(scriptName);
			added = true;
		}
		return added;
	}

	/**
	 * Returns the Browse button.
	 *
	 * @return the BrowseBtn
	 */
	private JButton getBrowseBtn() {
		if (browseBtn == null) {
			browseBtn = new JButton("Browse");
			browseBtn.setMnemonic(browseMnemonic);
			browseBtn.setToolTipText(browseToolTip);
			browseBtn.addActionListener(new ActionListener() {
				private File lastChosenDirectory = new File(copyPath.getPathEntryValue(0));
				// The filter is built when the listener is created; copyScriptType is already set
				// by then, so it accepts "csc" plus "tsc" for To or "fsc" for From.
				private FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(
					"Copy Script Files",
					new String[] {"csc", getExtension()});

				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser fileChooser = new JFileChooser(lastChosenDirectory);
					fileChooser.setFileFilter(fileFilter);
					// Hidden files are shown so scripts in hidden locations can still be chosen.
					fileChooser.setFileHidingEnabled(false);
					if (fileChooser.showOpenDialog(ScriptSelectorBox.this) == JFileChooser.APPROVE_OPTION) {
						// This holds the chosen file, not a directory. JFileChooser opens in the
						// parent of a non-directory file, so the next browse starts in the same
						// folder.
						lastChosenDirectory = fileChooser.getSelectedFile();
						addScriptToComboBox(lastChosenDirectory);
					}
				}

				private String getExtension() {
					String extension = null;
					if (copyScriptType == Options.CopyScriptType.To) {
						extension = "tsc";
					} else {
						extension = "fsc";
					}
					return extension;
				}
			});
		}
		return browseBtn;
	}

	/**
	 * Returns the Edit button.
	 *
	 * @return the editBtn
	 */
	private JButton getEditBtn() {
		if (editBtn == null) {
			editBtn = new JButton("Edit");
			editBtn.setMnemonic(editMnemonic);
			editBtn.setToolTipText(editToolTip);
			editBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String item = (String)scriptComboBox.getSelectedItem();
					File scriptFile = item != null ? new File(item) : null;
					Script script = null;
					try {
						if (scriptFile != null) {
							script = new CopyScript(scriptFile);
						}
						else {
							// No selection means the box is empty, so the editor opens a new blank
							// script.
							script = new CopyScript();
						}
						new ScriptEditorDialog(copyScriptType, script, ScriptSelectorBox.this, false);
					} catch (IOException ioe) {
						JOptionPane.showMessageDialog(
							Singleton.getInstance().getFrame(),
							ioe.getMessage(),
							"Invalid Script",
							JOptionPane.ERROR_MESSAGE);
						// A script that fails to load is dropped from the box.
						scriptComboBox.removeItem(item);
					} catch (DOMHelperException dhe) {
						JOptionPane.showMessageDialog(
							Singleton.getInstance().getFrame(),
							dhe.getMessage(),
							"Invalid Script",
							JOptionPane.ERROR_MESSAGE);
						scriptComboBox.removeItem(item);
					}
				}
			});
		}
		return editBtn;
	}

	/**
	 * Changes the text, tool tip and mnemonic of the edit button if the text differs.
	 */
	private void changeEditBtnText(String text, String toolTip, int mnemonic) {
		// The button is only changed when its text differs, so repeated calls with the same text
		// change nothing.
		if (!editBtn.getText().equals(text)) {
			editBtn.setText(text);
			editBtn.setToolTipText(toolTip);
			editBtn.setMnemonic(mnemonic);
		}
	}

	/**
	 * Returns the current script name.
	 *
	 * @return name of the script.
	 */
	public String getScriptName() {
		return (String)scriptComboBox.getSelectedItem();
	}

	// -----------------------------------------------------------
	// Implementation of PropertyChangeListener
	// -----------------------------------------------------------
	/**
	 * Receives new script names and adds them to the combo box.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// The new value must be a path String; the script is validated and added only if it
		// parses.
		addScriptToComboBox(new File((String)pce.getNewValue()));
	}
}
