/*
 * Builds the panel that decides what a copy does when a destination already exists. Four mutually
 * exclusive radio buttons pick the rename type, and three check boxes toggle the restore script,
 * overwrite prompt and update-only options. A text field, a preview label and a GMT check box set
 * the rename suffix format. Every control writes straight to the shared Options object taken from
 * Singleton, so there is no separate apply step. Format edits are checked on each change through
 * the document listener, which records validity for chkFmtString to report. doAction resets all
 * controls to the Options defaults by clicking them.
 */
package filecopier.gui.tabs;

import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.Utilities;
import filecopier.options.Options;
import filecopier.options.RenameFmtString;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.IllegalFormatException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileExistOptionsPanel extends JPanel implements DocumentListener, ActionCommand {
    
    /**
     * Mirrors the GMT option; set when the GMT box is built and again on each click of it.
     */
    private Boolean                useGMT             = null;
    private ButtonGroup            buttonGrp          = null;
    private JRadioButton           autoRenameBtn      = null;
    private JRadioButton           manualRenameBtn    = null;
    private JRadioButton           overwriteBtn       = null;
    private JRadioButton           skipBtn            = null;
    private JCheckBox              restoreScriptChk   = null;
    private JCheckBox              overwritePromptChk = null;
    private JCheckBox              updateOnlyChk      = null;
    private JTextField             fmtField           = null;
    private JLabel                 fmtPreview         = null;
    private JCheckBox              gmtChkBox          = null;
    /**
     * The last raw text read from the format field, kept even when rejected so chkFmtString can
     * quote it.
     */
    private String                 fmtString          = null;
    /**
     * Whether the last text in the field was accepted by RenameFmtString; set true once the stored
     * format is loaded.
     */
    private boolean                validFmt           = false;
    /**
     * Created in initGMTCheckBox with the zone matching the GMT option, or in setFormat if still
     * null.
     */
    private Calendar               cal                = null;
    private Options                options            = null;
    /**
     * Starts as the stored rename type and is replaced by each radio button's listener alongside
     * the option itself.
     */
    private Options.RenameType     renameType         = null;
    
    /**
     * Default constructor
     * 
     */
    public FileExistOptionsPanel() {
        
        super();
        initialize();
        
    }
    
    private void initialize() {
        
        // Options and the stored rename type must be loaded before any init method, since each
        // control takes its starting state from them.
        options = Singleton.getInstance().getOptions();
        renameType = options.getRenameType();
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The three check boxes are created here but added below the radio buttons. They exist
        // before the enabling block at the end and before any button listener can touch them.
        initRestoreScriptChk();
        initOverwritePromptChk();
        initUpdateOnlyChk();
        add(initAutoRenameBtn());
        add(initManualRenameBtn());
        add(initOverwriteBtn());
        add(initSkipBtn());
        // The group is formed only after all four buttons exist, making them mutually exclusive.
        // Each button's own setSelected against renameType decides which one starts selected.
        initButtonGrp();
        add(new JSeparator());
        add(restoreScriptChk);
        add(overwritePromptChk);
        add(updateOnlyChk);
        add(new JSeparator());
        add(new JLabel("Rename Suffix Formatter:"));
        add(initFormatField());
        add(initFormatPreview());
        add(initGMTCheckBox());
        
        /*
         * Set enabling of the overwritePrompt, restoreScript and updateOnly check boxes depending
         * on the selected rename type.
         */
        if (overwriteBtn.isSelected()) {
            
            // Same enabling rule the button listeners apply. Overwrite allows prompt and update,
            // Skip disables all three boxes, and either rename type allows restore and update. If
            // no button is selected, the last branch applies.
            overwritePromptChk.setEnabled(true);
            restoreScriptChk.setEnabled(false);
            updateOnlyChk.setEnabled(true);
            
        } else if (skipBtn.isSelected()) {
            
            overwritePromptChk.setEnabled(false);
            restoreScriptChk.setEnabled(false);
            updateOnlyChk.setEnabled(false);
            
        } else {
            
            overwritePromptChk.setEnabled(false);
            restoreScriptChk.setEnabled(true);
            updateOnlyChk.setEnabled(true);
            
        }
        
    }
    
    private JCheckBox initRestoreScriptChk() {
        
        /* Restore script check box */
        if (restoreScriptChk == null) {
            
            restoreScriptChk = new JCheckBox("Build Restore Script");
            restoreScriptChk.setMnemonic(KeyEvent.VK_B);
            restoreScriptChk
                            .setToolTipText("Build a restore script to reverse the copy operation.");
            // The listener below flips the stored option instead of reading isSelected. That keeps
            // box and option in step only because the box's starting state comes from the same
            // option here.
            restoreScriptChk.setSelected(options.buildRestoreScript());
            restoreScriptChk.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    options.setBuildRestoreScript(!options.buildRestoreScript());
                    
                }
                
            });
            
        }
        
        return restoreScriptChk;
        
    }
    
    private JCheckBox initOverwritePromptChk() {
        
        /* Overwrite Prompt Checkbox */
        if (overwritePromptChk == null) {
            
            overwritePromptChk = new JCheckBox("Prompt Before Overwriting");
            overwritePromptChk.setMnemonic(KeyEvent.VK_W);
            overwritePromptChk
                            .setToolTipText("If destination file exists, confirm an overwrite.");
            overwritePromptChk.setSelected(options.promptForOverwrite());
            overwritePromptChk.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    // Same toggle pattern as the restore box: the option is flipped, not copied
                    // from the box.
                    options.setPromptForOverwrite(!options.promptForOverwrite());
                    
                }
                
            });
            
        }
        
        return overwritePromptChk;
        
    }
    
    private JCheckBox initUpdateOnlyChk() {
        
        if (updateOnlyChk == null) {
            
            updateOnlyChk = new JCheckBox("Update");
            updateOnlyChk.setMnemonic(KeyEvent.VK_T);
            updateOnlyChk
                            .setToolTipText("Rename/replace existing file only if destination file is older than its corresponding source file.");
            updateOnlyChk.setSelected(options.getUpdateOnly());
            updateOnlyChk.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    // Same toggle pattern: flips the update-only option on each click.
                    options.setUpdateOnly(!options.getUpdateOnly());
                    
                }
                
            });
            
        }
        
        return updateOnlyChk;
        
    }
    
    private JRadioButton initAutoRenameBtn() {
        
        /* AutoRename radio button */
        if (autoRenameBtn == null) {
            
            autoRenameBtn = new JRadioButton("Rename Automatically");
            autoRenameBtn.setLocation(new Point(4, 22));
            autoRenameBtn
                            .setToolTipText("<html>Automatically rename files that exist. If Merge is selected, the contents of<br>"
                                            + "existing directories will be merged and all existing regular files will be<br>"
                                            + "renamed automatically. If Merge is not selected, existing files and directories<br>"
                                            + "will be renamed automatically.</html>");
            autoRenameBtn.setMnemonic(KeyEvent.VK_R);
            // Each radio button selects itself only when it matches renameType, so at most one
            // starts selected.
            autoRenameBtn.setSelected(renameType == Options.RenameType.RenameAuto);
            autoRenameBtn.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    renameType = Options.RenameType.RenameAuto;
                    
                    // The option is stored before the check boxes are re-enabled, so the shared
                    // Options always holds the type the buttons show.
                    options.setRenameType(renameType);
                    overwritePromptChk.setEnabled(false);
                    restoreScriptChk.setEnabled(true);
                    updateOnlyChk.setEnabled(true);
                    
                }
                
            });
            
        }
        
        return autoRenameBtn;
        
    }
    
    private JRadioButton initManualRenameBtn() {
        
        /* ManualRename radio button */
        if (manualRenameBtn == null) {
            
            manualRenameBtn = new JRadioButton("Rename Manually");
            manualRenameBtn
                            .setToolTipText("<html>Prompt for new name if files exist. If Merge is selected, the contents of<br>"
                                            + "existing directories will be merged and all existing regular files will be<br>"
                                            + "renamed manually. If Merge is not selected, existing files and directories<br>"
                                            + "will be renamed manually.</html>");
            manualRenameBtn.setMnemonic(KeyEvent.VK_Y);
            manualRenameBtn.setSelected(renameType == Options.RenameType.RenameManual);
            manualRenameBtn.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    renameType = Options.RenameType.RenameManual;
                    
                    options.setRenameType(renameType);
                    overwritePromptChk.setEnabled(false);
                    restoreScriptChk.setEnabled(true);
                    updateOnlyChk.setEnabled(true);
                    
                }
                
            });
            
        }
        
        return manualRenameBtn;
        
    }
    
    private JRadioButton initOverwriteBtn() {
        
        /* Overwrite radio button */
        if (overwriteBtn == null) {
            
            overwriteBtn = new JRadioButton("Overwrite");
            overwriteBtn
                            .setToolTipText("Overwrite files that exist. Directories will effectively be merged and all regular files will be overwritten.");
            overwriteBtn.setMnemonic(KeyEvent.VK_O);
            overwriteBtn.setSelected(renameType == Options.RenameType.Overwrite);
            overwriteBtn.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    renameType = Options.RenameType.Overwrite;
                    
                    options.setRenameType(renameType);
                    overwritePromptChk.setEnabled(true);
                    // Overwrite is the only type that enables the overwrite prompt and disables
                    // the restore script box.
                    restoreScriptChk.setEnabled(false);
                    updateOnlyChk.setEnabled(true);
                    
                }
                
            });
            
        }
        
        return overwriteBtn;
    }
    
    private JRadioButton initSkipBtn() {
        
        /* Skip radio button */
        if (skipBtn == null) {
            
            skipBtn = new JRadioButton("Skip");
            skipBtn.setToolTipText("Skip files that exist. Directories will not be skipped if Merge is selected.");
            skipBtn.setMnemonic(KeyEvent.VK_K);
            skipBtn.setSelected(renameType == Options.RenameType.Skip);
            skipBtn.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    renameType = Options.RenameType.Skip;
                    
                    options.setRenameType(renameType);
                    overwritePromptChk.setEnabled(false);
                    restoreScriptChk.setEnabled(false);
                    // Skip disables all three check boxes, matching the Skip branch in initialize.
                    updateOnlyChk.setEnabled(false);
                    
                }
                
            });
            
        }
        
        return skipBtn;
    }
    
    private ButtonGroup initButtonGrp() {
        
        if (buttonGrp == null) {
            
            buttonGrp = new ButtonGroup();
            buttonGrp.add(autoRenameBtn);
            buttonGrp.add(manualRenameBtn);
            buttonGrp.add(overwriteBtn);
            buttonGrp.add(skipBtn);
            
        }
        
        return buttonGrp;
        
    }
    
    private JTextField initFormatField() {
        
        /* Format Text Field */
        if (fmtField == null) {
            
            fmtField = new JTextField();
            fmtField.setToolTipText("<html>FileCopier appends a format of the last modified date to renamed files. Type in<br>"
                            + "your desired format. For help on how to build valid formats, click the Help button<br>"
                            + "and go to the \"Rename Options\" section</html>");
            
            // Resize the JTextField so the Dimension's width is the maximum allowed
            Dimension preferredSize = fmtField.getPreferredSize();
            // A width of Short.MAX_VALUE lets the BoxLayout stretch the field across the panel,
            // while the height stays at its preferred value.
            fmtField.setMaximumSize(new Dimension(Short.MAX_VALUE, preferredSize.height));
            
            // The stored format is written before the document listener is attached below, so
            // loading it does not trigger setFormat.
            fmtField.setText(options.getRenameFmtString().getRenameFmtString());
            // The options only hold a format that was accepted, so it starts out valid.
            fmtString = fmtField.getText();
            validFmt = true;
            fmtField.getDocument().addDocumentListener(this);
            
            fmtField.setComponentPopupMenu(Utilities.createEditPopupMenu(fmtField));
            
        }
        
        return fmtField;
    }
    
    private JLabel initFormatPreview() {
        
        /* Format Preview Label */
        if (fmtPreview == null) {
            
            fmtPreview = new JLabel();
            // The starting preview comes from the stored RenameFmtString, not from the field's
            // text.
            fmtPreview.setText(options.getRenameFmtString().getPreviewRenameFmtString());
            
        }
        
        return fmtPreview;
    }
    
    private JCheckBox initGMTCheckBox() {
        
        /* Initialize this check box */
        if (gmtChkBox == null) {
            
            gmtChkBox = new JCheckBox("Use GMT");
            gmtChkBox.setMnemonic(KeyEvent.VK_G);
            gmtChkBox.setToolTipText("Convert last modified date time to Greenwich mean time.");
            // useGMT is read before cal is built, so the calendar uses the zone the box shows.
            useGMT = options.getUseGMT();
            gmtChkBox.setSelected(useGMT);
            cal = (this.useGMT ? Calendar.getInstance(new SimpleTimeZone(0, "GMT"))
                            : Calendar.getInstance());
            gmtChkBox.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    boolean gmtSelected = gmtChkBox.isSelected();
                    
                    options.setUseGMT(gmtSelected);
                    
                    useGMT = gmtSelected;
                    
                    // GMT is a fixed zone with zero offset; otherwise the machine's default zone
                    // is used.
                    TimeZone timeZone = (gmtSelected ? new SimpleTimeZone(0, "GMT") : TimeZone
                                    .getDefault());
                    
                    RenameFmtString renameFmtString = options.getRenameFmtString();
                    // The stored format is validated again against the chosen zone before its
                    // preview is read back into the label.
                    renameFmtString.validateRenameFmtString(timeZone);
                    
                    fmtPreview.setText(renameFmtString.getPreviewRenameFmtString());
                    
                }
                
            });
            
        }
        
        return gmtChkBox;
    }
    
    /**
     * Checks the rename format string and, if it has an issue, tells the user about it.
     * 
     * @return true if the format string has no issue
     */
    public boolean chkFmtString() {
        
        boolean isValid = false;
        String msg = null;
        
        if (!validFmt) {
            
            msg = fmtString
                            + " is not a valid format string. Do you want to use the default format string or correct the format string you entered?";
            
        } else if (fmtPreview.getText().contains(":")) {
            
            msg = fmtString
                            + " is a valid format string, but it will produce ':' characters which cannot be used in a filename. Do you want to use the default format string or correct the format string you entered?";
            
        } else if (fmtString.equals("")) {
            
            msg = "Rename format string is empty. Do you want to use the default format string or correct the format string you entered?";
            
        } else {
            
            isValid = true;
            
        }
        
        // "Use default" puts the default format in the field, which then has no issue.
        if (msg != null) {
            
            Object[] possibleValues = { "Use default", "Fix format string" };
            
            int choice = JOptionPane.showOptionDialog(null, msg, "Rename Format String Issue",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            possibleValues, possibleValues[0]);
            
            if (choice == 0) {
                
                // setText fires document events, so setFormat runs for the default text and
                // refreshes validFmt, fmtString and the preview.
                fmtField.setText(Options.defaultRenameFmtStr);
                isValid = true;
                
            }
            
        }
        
        return isValid;
        
    }
    
    /**
     * Plain text fields report content edits only through insert and remove events, so nothing is
     * needed here.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // no code required
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        
        setFormat();
        
    }
    
    @Override
    public void removeUpdate(DocumentEvent e) {
        
        setFormat();
        
    }
    
    /**
     * Applies the field's text to the shared RenameFmtString. If that throws
     * IllegalFormatException, the previous format is restored, so the options keep the last
     * accepted format while validFmt marks the field as bad.
     */
    private void setFormat() {
        
        // Only runs if cal was never created; the zone then follows the GMT box's current state.
        if (this.cal == null) {
            
            if (gmtChkBox.isSelected()) {
                
                this.cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
                
            } else {
                
                this.cal = Calendar.getInstance();
                
            }
            
        }
        
        // Recorded before the attempt, so even a rejected text is available for chkFmtString's
        // message.
        this.fmtString = this.fmtField.getText();
        
        RenameFmtString renameFmtString = options.getRenameFmtString();
        
        String origFmtString = renameFmtString.getRenameFmtString();
        
        try {
            
            // The preview is updated and validFmt set only after the new format is accepted
            // without an exception.
            renameFmtString.setRenameFmtString(this.fmtField.getText());
            this.fmtPreview.setText(renameFmtString.getPreviewRenameFmtString());
            validFmt = true;
            
        } catch (IllegalFormatException e) {
            
            // Keep the previous format string if the new one cannot be used
            renameFmtString.setRenameFmtString(origFmtString);
            validFmt = false;
            
        }
        
    }
    
    @Override
    public void doAction() {
        
        // Resets each box to its default with doClick rather than setSelected, because only
        // doClick fires the action listener that flips the matching option. doClick does nothing
        // on a disabled box, so the boxes are enabled first; the rename button below sets their
        // enabled state again.
        restoreScriptChk.setEnabled(true);
        // Enabled as well so the doClick calls below take effect on these boxes.
        overwritePromptChk.setEnabled(true);
        updateOnlyChk.setEnabled(true);
        
        // Each box is clicked only when its state differs from the default, because a click flips
        // both the box and its option.
        if (restoreScriptChk.isSelected() != Options.defaultBuildRestoreScript) {
            
            restoreScriptChk.doClick();
            
        }
        
        if (overwritePromptChk.isSelected() != Options.defaultPromptForOverwrite) {
            
            overwritePromptChk.doClick();
            
        }
        
        if (updateOnlyChk.isSelected() != Options.defaultUpdateOnly) {
            
            updateOnlyChk.doClick();
            
        }
        
        if (gmtChkBox.isSelected() != Options.defaultUseGMT) {
            
            // Clicking the GMT box also runs its listener, which updates the option and
            // revalidates the preview.
            gmtChkBox.doClick();
            
        }
        
        if (!fmtField.getText().equals(Options.defaultRenameFmtStr)) {
            
            // setText fires the document listener, so setFormat applies and previews the default
            // format.
            fmtField.setText(Options.defaultRenameFmtStr);
            
        }
        
        // Clicked last, so the reset always ends on automatic rename. Its listener sets the final
        // enabled states: restore and update on, prompt off.
        autoRenameBtn.doClick();
        
    }
    
}
