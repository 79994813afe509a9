package filecopier.gui.tabs;

import custom.util.MRUException;

import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.Utilities;
import filecopier.gui.restore.RestoreScriptPathWrapper;
import filecopier.options.Options;
import filecopier.script.ScriptPath;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Level;

/**
 * 
 * <p>Title: MiscellaneousOptionsPanel</p>
 * <p>Description: Manages the user interface for a variety of options 
 *    that do not fit elsewhere within the Options panel.</p>
 *
 */
public class MiscellaneousOptionsPanel extends JPanel implements ActionCommand {

    private Box lookAndFeelBox  = null;
    private Box miscellaneousOptionsBox     = null;
    private Box copyPathBox     = null;
    private Box restorePathBox  = null;
    
    private Options options         = null; 

    /**
     * Constructor
     */
    public MiscellaneousOptionsPanel() {
        super();
        initialize();
    }
    
    /**
     * Assemble the panel
     */
    private void initialize() {
        // Options must be fetched before any child box is built, because every box reads its
        // initial state from this field while it is being built.
        options = Singleton.getInstance().getOptions();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(getMiscellaneousOptionsBox());
        add(getLookAndFeelBox());
        add(getCopyPathBox());
        add(getRestorePathBox());
    }
    
    /**
     * Getter for the copyPathBox field
     * @return the copy path panel
     */
    private Box getCopyPathBox() {
        if(copyPathBox == null) {
            copyPathBox = new PathBox(Options.ActionMode.Copy);
        }
        return copyPathBox;
    }
    
    /**
     * Getter for the restore path
     * @return the restore path panel
     */
    private Box getRestorePathBox() {
        if(restorePathBox == null) {
            restorePathBox = new PathBox(Options.ActionMode.Restore);
        }
        return restorePathBox;
    }
    
    /**
     * Getter for the miscellaneousOptionsBox field
     * @return the miscellaneous options panel
     */
    private Box getMiscellaneousOptionsBox() {
        if(miscellaneousOptionsBox == null) {
            miscellaneousOptionsBox = new MiscellaneousOptionsBox();
            // An alignment of 0.0 left-aligns this box in the Y-axis panel. The other boxes use
            // the same value, so they line up at the left edge rather than being offset from each
            // other.
            miscellaneousOptionsBox.setAlignmentX(0.0f);
        }
        return miscellaneousOptionsBox;
    }
    
    /**
     * Getter for the lookAndFeelBox field
     * @return the look and feel panel
     */
    private Box getLookAndFeelBox() {
        if(lookAndFeelBox == null) {
            lookAndFeelBox = new LookAndFeelBox();
            lookAndFeelBox.setAlignmentX(0.0f);
        }
        return lookAndFeelBox;
    }
    
    /**
     * The "restore defaults" button was pressed.
     * Reset all radio buttons and check boxes
     * for this panel to the default settings.
     */
    public void doAction() {
        ((MiscellaneousOptionsBox)miscellaneousOptionsBox).setDefaults();
        ((LookAndFeelBox)lookAndFeelBox).setDefaults();
        ((PathBox)copyPathBox).setDefaults();
        ((PathBox)restorePathBox).setDefaults();
    }

    /**
     * This panel manages a log level panel 
     * a maximum number of most recently used files
     * panel and a miscellaneousBox containing
     * those two panels plus any other panels
     * that need to be displayed 
     */
    class MiscellaneousOptionsBox extends Box {

        private Box logOptionsBox           = null;
        private Box mostRecentlyUsedMaxBox  = null;        
        private Box miscellaneousBox        = null;
        
        /**
         * Constructor
         */
        public MiscellaneousOptionsBox() {
            super(BoxLayout.X_AXIS);
            add(getLogOptionsBox());
            // A fixed 60-pixel horizontal gap between the log level box and the other options.
            add(Box.createRigidArea(new Dimension(60, 0)));
            add(getMiscellaneousBox());
        }

        /**
         * Getter for the logOptionsBox field
         * @return the log options panel
         */
        private Box getLogOptionsBox() {
            if(logOptionsBox == null) {
                logOptionsBox = new LogOptionsBox();
            }
            return logOptionsBox;
        }
        
        /**
         * Getter for the mostRecentlyUsedMaxBox field
         * @return the maximum most recently used panel
         */
        private Box getMostRecentlyUsedMaxBox() {
            if(mostRecentlyUsedMaxBox == null) {
                mostRecentlyUsedMaxBox = new MostRecentlyUsedMaxBox();
            }
            return mostRecentlyUsedMaxBox;
        }
        
        /**
         * Getter for the miscellaneousBox field
         * @return the miscellaneous options panel
         */
        private Box getMiscellaneousBox() {
            if(miscellaneousBox == null) {
                miscellaneousBox = new Box(BoxLayout.Y_AXIS);
                miscellaneousBox.add(getMostRecentlyUsedMaxBox());
            }
            return miscellaneousBox;
        }
        
        /**
         * Called by the doAction method to reset
         * to default values
         */
        public void setDefaults() {
            ((LogOptionsBox)logOptionsBox).setDefaults();
            ((MostRecentlyUsedMaxBox)mostRecentlyUsedMaxBox).setDefaults();
        }
        
        /**
         * 
         * <p>Title: LogOptionsBox<p>
         * <p>Description: Allow the user to specify a log level. The default
         *  level is Info. The more verbose
         *  levels should be used for debugging purposes.</p>
         */
        class LogOptionsBox extends Box {

            private ButtonGroup         buttonGrp    = null;
            
            private JRadioButton        debugBtn     = null;
            private JRadioButton        infoBtn      = null;
            private JRadioButton        warnBtn      = null;
            private JRadioButton        errorBtn     = null;

            /**
             * Constructor
             */
            public LogOptionsBox () {
                super(BoxLayout.Y_AXIS);
                initialize();
            }

            /**
             * Assemble the panel
             */
            private void initialize() {
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Log Level"),
                        BorderFactory.createEmptyBorder(5,5,5,5)));
                add(getDebugBtn());
                add(getInfoBtn());
                add(getWarnBtn());
                add(getErrorBtn());
                // This must run after the four button getters, because the group adds the button
                // fields as they are. Called earlier, it would add nulls and the radio buttons
                // would not be mutually exclusive.
                getButtonGrp();
            }

            /**
             * Create the button group
             * @return the button group
             */
            private ButtonGroup getButtonGrp() {
                if(buttonGrp == null) {
                    buttonGrp = new ButtonGroup();
                    buttonGrp.add(debugBtn);
                    buttonGrp.add(infoBtn);
                    buttonGrp.add(warnBtn);
                    buttonGrp.add(errorBtn);
                }
                return buttonGrp;
            }

            /**
             * Getter for the warnBtn field
             * @return warn button
             */
            private JRadioButton getWarnBtn() {
                if(warnBtn == null) {
                    warnBtn = new JRadioButton("Warn");
                    warnBtn.setMnemonic(KeyEvent.VK_W);
                    warnBtn.setToolTipText ("Log warnings and error messages only.");
                    // Each button is selected only if the stored level equals its own. If the
                    // stored level is none of the four, no button starts selected.
                    warnBtn.setSelected(options.getLogLevel().equals(Level.WARN));
                    warnBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The order matters: store the level in the options first, then push
                            // it to the loggers. The change is then logged through the file-always
                            // logger, so the message is written even when the new level would hide
                            // info messages.
                            options.setLogLevel(Level.WARN);
                            Singleton s = Singleton.getInstance();
                            s.setLoggerLevels();
                            s.getFileAlwaysLogger().info("Log level changed to " + Level.WARN);
                        }
                    });
                }
                return warnBtn;
            }

            /**
             * Getter for the infoBtn field
             * @return info button
             */
            private JRadioButton getInfoBtn() {
                if(infoBtn == null) {
                    infoBtn = new JRadioButton("Info");
                    infoBtn.setMnemonic(KeyEvent.VK_I);
                    infoBtn.setToolTipText ("Log most messages.");
                    infoBtn.setSelected(options.getLogLevel().equals(Level.INFO));
                    infoBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            options.setLogLevel(Level.INFO);
                            Singleton s = Singleton.getInstance();
                            s.setLoggerLevels();
                            s.getFileAlwaysLogger().info("Log level changed to " + Level.INFO);
                        }
                    });
                }
                return infoBtn;
            }

            /**
             * Getter for debugButton field
             * @return debug button
             */
            private JRadioButton getDebugBtn() {
                if(debugBtn == null) {
                    debugBtn = new JRadioButton("Debug");
                    debugBtn.setMnemonic(KeyEvent.VK_B);
                    debugBtn.setToolTipText ("Log debug messages.");
                    debugBtn.setSelected(options.getLogLevel().equals(Level.DEBUG));
                    debugBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            options.setLogLevel(Level.DEBUG);
                            Singleton s = Singleton.getInstance();
                            s.setLoggerLevels();
                            s.getFileAlwaysLogger().info("Log level changed to " + Level.DEBUG);
                        }
                    });
                }
                return debugBtn;
            }

            /**
             * Getter for errorBtn field
             * @return error button
             */
            private JRadioButton getErrorBtn() {
                if(errorBtn == null) {
                    errorBtn = new JRadioButton("Error");
                    errorBtn.setMnemonic(KeyEvent.VK_R);
                    errorBtn.setToolTipText ("Log error messages.");
                    errorBtn.setSelected(options.getLogLevel().equals(Level.ERROR));
                    errorBtn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            options.setLogLevel(Level.ERROR);
                            Singleton s = Singleton.getInstance();
                            s.setLoggerLevels();
                            s.getFileAlwaysLogger().info("Log level changed to " + Level.ERROR);
                        }
                    });
                }
                return errorBtn;
            }

            /**
             * Method setDefaults is invoked when the user
             * has requested a Restore Defaults action
             */
            public void setDefaults() {
                // Reset log options
                infoBtn.doClick();
            }
        }
        
        /**
         * 
         * <p>Title: MostRecentlyUsedMaxBox<p>
         * <p>Description: Allow the user to specify the maximum
         * number of most recently used file names to retain
         * in the To and From script lists. 1 <= max size <= 12.</p>
         */
        class MostRecentlyUsedMaxBox extends Box {

            private JFormattedTextField mostRecentlyUsedMaxField = null;
            private JLabel              prefix                   = null;
            private JLabel              suffix                   = null;

            /**
             * Holds the last value read by the property change listener; 0 until the first event.
             */
            private int newMax = 0;
            
            /**
             * Constructor
             */
            public MostRecentlyUsedMaxBox() {
                super(BoxLayout.X_AXIS);
                initialize();
            }
            
            /**
             * Assemble the panel
             */
            private void initialize() {
                add(getPrefix());
                add(getMostRecentlyUsedMaxField());
                add(getSuffix());
                setAlignmentX(0.0f);
            }
            
            /**
             * Getter for the prefix field
             * @return the prefix label
             */
            private JLabel getPrefix() {
                if(prefix == null) {
                    prefix = new JLabel("Retain ");
                }
                return prefix;
            }

            /**
             * Getter for the suffix field
             * @return the suffix label
             */
            private JLabel getSuffix() {
                if(suffix == null) {
                    suffix = new JLabel(" items in most recently used lists.");
                }
                return suffix;
            }

            /**
             * Getter for the mostRecentlyUsedMaxField
             * @return the formatted text field
             */
            private JFormattedTextField getMostRecentlyUsedMaxField() {
                if(mostRecentlyUsedMaxField == null) {
                    
                    // At most two digits are shown, and the formatter below limits committed
                    // values to the range 1 to 12. For example, 15 is never committed; the field
                    // keeps its previous value.
                    NumberFormat displayFormat = NumberFormat.getIntegerInstance();
                    displayFormat.setMinimumIntegerDigits(1);
                    displayFormat.setMaximumIntegerDigits(2);
                    
                    NumberFormatter displayFormatter = new NumberFormatter(displayFormat);
                    displayFormatter.setValueClass(Integer.class);
                    displayFormatter.setMinimum(1);
                    displayFormatter.setMaximum(12);
                    
                    mostRecentlyUsedMaxField = new JFormattedTextField(displayFormatter);
                    mostRecentlyUsedMaxField.setColumns(2);
                    mostRecentlyUsedMaxField.setToolTipText(
                        "<html>Maximum number of most recently used script file names to be saved for" +
                        "<p>retention in the To and From script lists. The maximum number can be" +
                        "<p>between 1 and 12.</html>");
                    // COMMIT saves a valid edit when focus leaves the field. An invalid edit
                    // leaves the value unchanged, so the listener only ever sees values from 1 to
                    // 12.
                    mostRecentlyUsedMaxField.setFocusLostBehavior(JFormattedTextField.COMMIT);
                    mostRecentlyUsedMaxField.setComponentPopupMenu(Utilities.createEditPopupMenu(mostRecentlyUsedMaxField));
                    // A maximum width of 24 keeps the X-axis box from stretching the two-column
                    // field across the panel.
                    mostRecentlyUsedMaxField.setMaximumSize(
                            new Dimension(24, mostRecentlyUsedMaxField.getPreferredSize().height));
                    
                    // Initialize the display 
                    mostRecentlyUsedMaxField.setValue(options.getMostRecentlyUsed()[Options.FROM_IDX].getMaxSize());
                    
                    // The listener is added after the initial setValue. Otherwise loading the
                    // stored maximum would fire a change and write it straight back to the most
                    // recently used lists.
                    mostRecentlyUsedMaxField.addPropertyChangeListener(new PropertyChangeListener() {

                        // This listener receives every property change on the field, not only
                        // value changes. The comparison below keeps unrelated events from causing
                        // a write.
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The cast holds because the formatter's value class is Integer.
                            newMax = ((Integer)mostRecentlyUsedMaxField.getValue()).intValue();
                            // Only the From list is compared, which relies on the From and To lists
                            // always having the same maximum. Both are set together here, From first;
                            // if the From list rejects the size, the To list is left unchanged.
                            if(newMax != options.getMostRecentlyUsed()[Options.FROM_IDX].getMaxSize()) {
                                try {
                                    options.getMostRecentlyUsed()[Options.FROM_IDX].setMaxSize(newMax);
                                    options.getMostRecentlyUsed()[Options.TO_IDX].setMaxSize(newMax);
                                }
                                catch(MRUException mre) {
                                    // Should not get this exception because the formatted text field
                                    // restricts user input between 1 and 12, inclusive.
                                }
                            }
                        }
                    });
                }
                return mostRecentlyUsedMaxField;
            }
            
            /**
             * Reset the most recently used maximum size field
             * to the default value.
             */
            public void setDefaults() {
                // setValue fires the property change listener, which applies the default to both
                // most recently used lists; skipping an equal value avoids a needless event.
                if(((Integer)mostRecentlyUsedMaxField.getValue()).intValue() != Options.defaultMostRecentlyUsed) {
                    mostRecentlyUsedMaxField.setValue(Options.defaultMostRecentlyUsed);
                }
            }
        }
    }
    
    /**
     * 
     * <p>Title: LookAndFeelBox<p>
     * <p>Description: Manages the look and feel panel</p>
     *
     */
    class LookAndFeelBox extends Box {

        private JComboBox lookAndFeelComboBox       = null;
        private JCheckBox useWindowDecorationsChk   = null;
        private JLabel    lookAndFeelMsgLbl         = null;
        
        private UIManager.LookAndFeelInfo[] installedLookAndFeels = null;
        
        /**
         * Constructor
         */
        public LookAndFeelBox() {
            super(BoxLayout.Y_AXIS);
            initialize();
        }
        
        /**
         * Assemble the look and feel panel
         */
        private void initialize() {
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Look & Feel"),
                    BorderFactory.createEmptyBorder(5,5,5,5)));
            add(getLookAndFeelMsgLbl());
            add(getLookAndFeelComboBox());
            add(getUseWindowDecorationsChkBox());
        }
        
        /**
         * Getter for the look and feels installed on this host
         * @return the array of installed look and feels
         */
        private UIManager.LookAndFeelInfo[] getInstalledLookAndFeels() {
            if(installedLookAndFeels == null) {
                installedLookAndFeels = UIManager.getInstalledLookAndFeels();
            }
            return installedLookAndFeels;
        }
        
        /**
         * Construct the combo box used to select a look and feel
         * @return a look and feel combo box
         */
        private JComboBox getLookAndFeelComboBox() {
            if(lookAndFeelComboBox == null) {
                // This fills the installedLookAndFeels field, which the lines below and the item
                // listener read directly.
                getInstalledLookAndFeels();
                String[] lookAndFeels = new String[installedLookAndFeels.length];
                for(int i=0; i < installedLookAndFeels.length; i++) {
                    lookAndFeels[i] = installedLookAndFeels[i].getName();
                }
                lookAndFeelComboBox = new JComboBox(lookAndFeels);
                // Height is capped at the preferred height so the Y-axis box does not stretch the
                // combo box vertically; the width may grow.
                lookAndFeelComboBox.setMaximumSize(
                        new Dimension(Short.MAX_VALUE, lookAndFeelComboBox.getPreferredSize().height));
                lookAndFeelComboBox.setToolTipText("Choose from a list of installed look and feels");
                // The stored look and feel is selected before the item listener is attached, so
                // this initial selection does not write back to the options.
                lookAndFeelComboBox.setSelectedItem(options.getLookAndFeel().getName());
                lookAndFeelComboBox.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        // A selection change fires one event for the item that was deselected and
                        // one for the item that was selected. Only the selected event is handled,
                        // so the options are written once.
                        if(e.getStateChange() == ItemEvent.SELECTED) {
                            int idx = lookAndFeelComboBox.getSelectedIndex();
                            // The index maps directly into installedLookAndFeels because the combo
                            // entries were built from that array in the same order. A negative
                            // index means nothing is selected.
                            if(idx >= 0) {
                                options.setLookAndFeel(installedLookAndFeels[idx]);
                            }
                        }
                    }
                });
            }
            return lookAndFeelComboBox;
        }
        
        /**
         * Getter for the check box used to indicate that the JFileCopier 
         * will attempt to use the swing look and feel to draw it's window borders.
         * @return a check box
         */
        private JCheckBox getUseWindowDecorationsChkBox() {
            if(useWindowDecorationsChk == null) {
                useWindowDecorationsChk = new JCheckBox(
                        "Draw window borders using Swing look & feel");
                useWindowDecorationsChk.setMnemonic(KeyEvent.VK_N);
                useWindowDecorationsChk.setToolTipText(
                        "<html>Attempt to use swing's look & feel to draw window borders. If the look & feel in use" +
                        "<p>does not provide its own window decorations, native window decorations will be used.</hml>");
                useWindowDecorationsChk.setSelected(options.useWindowDecorations());
                useWindowDecorationsChk.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e) {
                        boolean request = useWindowDecorationsChk.isSelected();
                        options.setWindowDecorations(request);
                    }
                });
            }
            return useWindowDecorationsChk;
        }
        
        /**
         * Getter for lookAndFeelMsgLbl
         * @return the label
         */
        private JLabel getLookAndFeelMsgLbl() {
            if(lookAndFeelMsgLbl == null) {
                lookAndFeelMsgLbl = new JLabel("Restart FileCopier for look & feel changes to take effect.");
            }
            return lookAndFeelMsgLbl;
        }

        /**
         * Reset to the default look and feel settings
         */
        public void setDefaults() {
            // The default is applied through setSelectedItem, so the item listener stores it in
            // the options. The equality check avoids reselecting an item that is already selected.
            if(!lookAndFeelComboBox.getSelectedItem().equals(Options.defaultLookAndFeel.getName())) {
                lookAndFeelComboBox.setSelectedItem(Options.defaultLookAndFeel.getName());
            }
            useWindowDecorationsChk.setSelected(Options.defaultUseWindowDecorations);
            // setSelected fires no action event, so the option is set here too.
            options.setWindowDecorations(Options.defaultUseWindowDecorations);
        }
    }
    
    /**
     * 
     * <p>Title PathBox/p>
     * <p>Description: Manages a panel the user must use
     * specify a default path when adding paths to 
     * either the Copy or the Restore ScriptLists</p>
     */
    class PathBox extends Box implements DocumentListener {

        private JTextField      pathDisplay         = null;
        
        private ScriptPath                  scriptPath              = null;
        private RestoreScriptPathWrapper    restoreScriptPathWrapper = null;
        
        private Options.ActionMode actionMode = null;
        
        /**
         * Constructor
         * @param actionMode Copy or Restore
         */
        public PathBox(Options.ActionMode actionMode) {
            super(BoxLayout.PAGE_AXIS);
            initialize(actionMode);
        }
        
        /**
         * Assemble the panel
         * @param actionMode Copy or restore
         */
        private void initialize(Options.ActionMode actionMode) {
            this.actionMode = actionMode;
            // Copy mode edits the copy path directly. Restore mode takes its path from the restore
            // wrapper. Either way, scriptPath must be set before getPathDisplay, which reads it
            // for the initial text.
            if(actionMode == Options.ActionMode.Copy) {
                getScriptPath();
            }
            else {
                getRestoreScriptPathWrapper();
            }
            this.setAlignmentX(0.0f);
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(
                            actionMode == Options.ActionMode.Copy ? "Copy Path" : "Restore Path"),
                            BorderFactory.createEmptyBorder(5,5,5,5)));
            add(getPathDisplay());
        }

        /**
         * Getter for the scriptPath field
         * @return the scriptPath field
         */
        private ScriptPath getScriptPath() {
            if(scriptPath == null) {
                scriptPath = options.getCopyPath();
            }
            return scriptPath;
            
        }

        /**
         * Getter for the restoreScriptPathWrapper field
         * @return the restoreScriptPathWrapper field
         */
        private RestoreScriptPathWrapper getRestoreScriptPathWrapper() {
            if(restoreScriptPathWrapper == null) {
                restoreScriptPathWrapper = options.getRestorePathWrapper(); 
                scriptPath = restoreScriptPathWrapper.getRestorePath();
            }
            return restoreScriptPathWrapper;
        }

        /**
         * Getter for the pathDisplay field
         * @return the pathDisplay field
         */
        private JTextField getPathDisplay() {
            if(pathDisplay == null) {
                pathDisplay = new JTextField(scriptPath.getPath());
                Dimension preferredSize = pathDisplay.getPreferredSize();
                // Height is capped at the preferred height so the page-axis box does not stretch
                // the text field vertically; the width may grow.
                pathDisplay.setMaximumSize(
                        new Dimension(Short.MAX_VALUE, preferredSize.height)); 
                // The listener is added after the field is built with its initial text, so that
                // text is not written back to scriptPath.
                pathDisplay.getDocument().addDocumentListener(this);
                String pathType;
                pathType = actionMode == Options.ActionMode.Copy ? "Copy" : "Restore";
                pathDisplay.setToolTipText(pathType + " path. Script names that are entered without a path will be " +
                        "searched for in this list of semicolon(;) separated paths.");
            }
            // This sits outside the null check, so the restore wrapper is handed the text field on
            // every call, not only when the field is created. In Copy mode the wrapper is null and
            // this is skipped.
            if(restoreScriptPathWrapper != null) {
                restoreScriptPathWrapper.setJTextField(pathDisplay);
            }
            return pathDisplay;
        }
        
        /**
         * Reenable notifications about changes to the path
         */
        public void addDocumentListener() {
            // This pairs with removeDocumentListener. While the listener is removed, text changes
            // in the field do not reach scriptPath.
            pathDisplay.getDocument().addDocumentListener(this);
        }
        
        /**
         * Disable notification about changes to the path
         */
        public void removeDocumentListener() {
            pathDisplay.getDocument().removeDocumentListener(this);
        }
        
        /**
         * A portion of the document has changed
         */
        public void changedUpdate(DocumentEvent de) {
            updatePath();
        }
        
        /**
         * Text has been inserted into document
         */
        public void insertUpdate(DocumentEvent de) {
            updatePath();
        }

        /**
         * Text has been removed from document
         */
        public void removeUpdate(DocumentEvent de) {
            updatePath();
        }
        
        /**
         * Copy the displayed text into the script path
         */
        private void updatePath() {
            // The whole text is copied on every edit event. A setText call fires a remove and then
            // an insert, so scriptPath is briefly set to the empty string before the new text. For
            // example, resetting "a;b" to a default of "c" sets "" and then "c".
            scriptPath.setPath(pathDisplay.getText());
        }

        /**
         * Reset the path
         */
        public void setDefaults() {
            // The text is replaced only when it differs from the default, which avoids the remove
            // and insert events and the two path updates they cause.
            if(!pathDisplay.getText().equals(scriptPath.getDefaultPath())) {
                pathDisplay.setText(scriptPath.getDefaultPath());
            }
        }
    }
}
