/*
 * Builds a Swing panel that edits the source-directory options held in the shared Options object
 * from Singleton. Three integer fields set the maximum copy, flatten and merge directory levels.
 * Four SrchFilterBox rows each hold a name-filter text field and case-sensitive,
 * regular-expression and exclusive checkboxes. Every edit is written straight back to Options
 * through listeners, so the panel keeps no separate copy to save. doAction resets the widgets to
 * the Options defaults, and the same listeners then carry those defaults into Options.
 */
package filecopier.gui.tabs;

import custom.io.RegExFilenameFilter;

import filecopier.ActionCommand;
import filecopier.Singleton;
import filecopier.gui.Utilities;
import filecopier.options.Options;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FilenameFilter;
import java.text.NumberFormat;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

public class SourceDirectoryOptionsPanel extends JPanel implements ActionCommand {

	/**
	 * Each array has one slot per level kind (copy, flatten, merge); doAction walks slots 0 to 2
	 * directly.
	 */
	private JFormattedTextField[] maxDirLevelFld = new JFormattedTextField[3];
	private Box[] maxDirLevelBox = new Box[3];

	private Options options = null;

	/**
	 * One box per Options.SrchFilter value, in the order initialize adds them; doAction resets all
	 * four.
	 */
	private SrchFilterBox[] srchFilterBoxes = new SrchFilterBox[4];

	/**
	 * Shared by all three level fields, so it holds whichever value was last loaded or committed
	 * by any of them, not a per-field value.
	 */
	private int newMaxDirLevel = 0;

	public SourceDirectoryOptionsPanel() {
		initialize();
	}

	private void initialize() {

		// Must run before any component is built, because the level fields and every SrchFilterBox
		// read Options while they are constructed.
		options = Singleton.getInstance().getOptions();

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		add(getMaxDirLevelBox(Options.MAX_DIR_COPY_IDX, new JLabel("Copy "),
										"<html>Maximum level of directories to copy. The default entry of 0 means all<p>" +
										"levels of directories are copied.</html>"));
		add(getMaxDirLevelBox(Options.MAX_DIR_FLATTEN_IDX, new JLabel("Flatten "),
										"<html>Maximum level of directories to flatten. The default entry of -1 means no<p>" +
										"levels of directories are flattened. An entry of 0 means all levels of directories are flattened.</html>"));
		add(getMaxDirLevelBox(Options.MAX_DIR_MERGE_IDX, new JLabel("Merge "),
										"<html>Maximum level of directories to merge. The default entry of -1 means no<p>" +
										"levels of directories are merged. An entry of 0 means all levels of directories are merged.</html>"));

		add(new JSeparator());

		srchFilterBoxes[0] =
				new SrchFilterBox(Options.SrchFilter.FileCopyFilter);
		add(srchFilterBoxes[0]);

		add(new JSeparator());

		srchFilterBoxes[1] =
				new SrchFilterBox(Options.SrchFilter.DirCopyFilter);
		add(srchFilterBoxes[1]);

		add(new JSeparator());

		srchFilterBoxes[2] =
				new SrchFilterBox(Options.SrchFilter.DirFlattenFilter);
		add(srchFilterBoxes[2]);

		add(new JSeparator());

		srchFilterBoxes[3] =
						new SrchFilterBox(Options.SrchFilter.DirMergeFilter);
		add(srchFilterBoxes[3]);
	}

	/**
	 * Builds one row lazily as label, number field, suffix text and glue. The row is cached per
	 * index, so a later call with the same index returns the first row and ignores the new label
	 * and tool tip.
	 */
	private Box getMaxDirLevelBox(final int idx, JLabel prefix, String dirLevelFldToolTipTxt) {

		// Limited to the three MAX_DIR_*_IDX constants to match the three-element field and box
		// arrays.
		if (idx < Options.MAX_DIR_COPY_IDX || idx > Options.MAX_DIR_MERGE_IDX)
			throw new IllegalArgumentException("getMaxDirLevelBox was passed an index that is out of range");

		if (maxDirLevelBox[idx] == null) {
			maxDirLevelBox[idx] = new Box(BoxLayout.X_AXIS);
			maxDirLevelBox[idx].add(prefix);
			maxDirLevelBox[idx].add(getMaxDirLevelFld(idx, dirLevelFldToolTipTxt));
			maxDirLevelBox[idx].add(new JLabel(" levels of directories."));
			maxDirLevelBox[idx].add(Box.createHorizontalGlue());
		}

		return maxDirLevelBox[idx];
	}

	/**
	 * Creates the level field once per index, loads its start value from Options and attaches the
	 * listener that writes every commit back to Options.
	 */
	private JFormattedTextField getMaxDirLevelFld(final int idx, String toolTipTxt) {

		if (idx < Options.MAX_DIR_COPY_IDX || idx > Options.MAX_DIR_MERGE_IDX)
			throw new IllegalArgumentException("getMaxDirLevelFld was passed an index that is out of range");

		if (maxDirLevelFld[idx] == null) {

			NumberFormat displayFormat = NumberFormat.getIntegerInstance();
			NumberFormatter displayFormatter = new NumberFormatter(displayFormat);
						displayFormatter.setValueClass(Integer.class);
						// Copy accepts 0 or more, where 0 means all levels; flatten and merge also
						// accept -1, meaning none. For example, typing -1 in the Copy field fails
						// the minimum check and is not committed.
						displayFormatter.setMinimum(idx == Options.MAX_DIR_COPY_IDX ? 0 : -1);

			maxDirLevelFld[idx] = new JFormattedTextField(displayFormatter);

			newMaxDirLevel = options.getMaxDirLevel(idx);

			maxDirLevelFld[idx].setValue(newMaxDirLevel);
			maxDirLevelFld[idx].setColumns(10);
			// On focus loss, text that parses within the minimum is committed; anything else
			// reverts to the last valid value.
			maxDirLevelFld[idx].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			maxDirLevelFld[idx].setToolTipText(toolTipTxt);

			maxDirLevelFld[idx]
									.setComponentPopupMenu(Utilities.createEditPopupMenu(maxDirLevelFld[idx]));

			// The width is capped so the trailing glue takes the extra row space, while the height
			// stays at the preferred height.
			maxDirLevelFld[idx].setMaximumSize(new Dimension(42, maxDirLevelFld[idx]
									.getPreferredSize().height));

			// Runs on any property change of the field, not only value changes. Each time it reads
			// the current Integer value and stores it in Options. A setValue from doAction also
			// passes through here.
			maxDirLevelFld[idx].addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					newMaxDirLevel = ((Integer) maxDirLevelFld[idx].getValue()).intValue();
					options.setMaxDirLevel(idx, newMaxDirLevel);
				}
			});
		}

		return maxDirLevelFld[idx];
	}

	@Override
	public void doAction() {
		
		// Order matches the copy, flatten and merge slots built in initialize.
		int[] defaultMaxDirLevels = { Options.defaultMaxDirCopyLevel,
										Options.defaultMaxDirFlattenLevel, Options.defaultMaxDirMergeLevel };

		for (int i = 0; i <= 2; i++) {
			// setValue fires the field's property listener, which stores the default in Options.
			maxDirLevelFld[i].setValue(defaultMaxDirLevels[i]);
		}
		
		for(int i = 0; i < 4; i++) {
			srchFilterBoxes[i].setDefaults();
		}
	}

	/**
	 * A vertical box for one filter: a label row, the text field and a row of three checkboxes. It
	 * keeps regExFlags in step with the checkboxes so that a filter built later from typed text
	 * gets the current case and literal settings.
	 */
	class SrchFilterBox extends Box {

		private JTextField filterField = null;
		private JLabel filterLabel = null;
		private Boolean caseSensitive = null;
		private Boolean regEx = null;
		private Boolean exclusive = null;
		private FilenameFilter regExFilenameFilter = null;
		private JCheckBox caseSensitiveFileChk = null;
		private JCheckBox regExChk = null;
		private JCheckBox exclusiveChk = null;
		private Box checkBox = null;
		private String filterString = null;

		private int idx;
		private Options.SrchFilter sf;
		
		private String[] filterFieldIncludeToolTipText = new String[4];
		private String[] filterFieldExcludeToolTipText = new String[4];
		
		/**
		 * Sum of Pattern flags. CASE_INSENSITIVE is added while case sensitivity is off, and
		 * LITERAL is added while regular expression is off. For example, both off gives
		 * CASE_INSENSITIVE + LITERAL. Ticking Regular Expression then subtracts LITERAL, which
		 * leaves CASE_INSENSITIVE. The two flags are distinct bits and each is added only while
		 * its option is off, so the sum acts as a bitwise OR.
		 */
		private int regExFlags = 0;

		public SrchFilterBox(Options.SrchFilter filter) {
			super(BoxLayout.PAGE_AXIS);

			// The ordinal selects this filter's label, tool tip and mnemonic from each
			// four-element array, and it is compared with the Options FILE_COPY_FILTER and
			// DIR_COPY_FILTER constants.
			idx = filter.ordinal();
			sf = filter;

			initialize();
		}

		/**
		 * The field is built first, so getFilterString can capture its starting text. The
		 * checkboxes are added after it, and they set the exclusive flag and regExFlags that later
		 * text edits read.
		 */
		private void initialize() {

			add(getFilterLabelBox());
			add(getFilterField());
			// Only records the field's starting text in filterString; the return value is not
			// needed here.
			getFilterString();
			add(getCheckBox());
		}

		private Box getFilterLabelBox() {

			Box filterLabelBox = Box.createHorizontalBox();
				filterLabelBox.add(getFilterLabel());
				filterLabelBox.add(Box.createHorizontalGlue());

			return filterLabelBox;
		}

		private Box getCheckBox() {

			if (checkBox == null) {
				checkBox = new Box(BoxLayout.LINE_AXIS);
				checkBox.add(getCaseSensitiveChk());
				checkBox.add(getRegExChk());
				checkBox.add(getExclusiveChk());
				checkBox.add(Box.createHorizontalGlue());
			}

			return checkBox;
		}

		private JLabel getFilterLabel() {

			String[] toolTipText = new String[4];

			toolTipText[0] = "File copy name filter: ";
			toolTipText[1] = "Directory copy name filter: ";
			toolTipText[2] = "Directory flatten name filter: ";
			toolTipText[3] = "Directory merge name filter: ";

			if (filterLabel == null) {
				// The label text is picked by the filter's ordinal and created only on the first
				// call.
				filterLabel = new JLabel(toolTipText[idx]);
			}

			return filterLabel;
		}

		private JTextField getFilterField() {

			if (filterField == null) {

				filterFieldIncludeToolTipText[0] =
										"File copy filter. File names must match this regular expression to be copied.";

				filterFieldIncludeToolTipText[1] =
										"Directory copy filter. Directory names must match this regular expression to be copied.";

				filterFieldIncludeToolTipText[2] =
										"Directory flatten filter. Directory names match this regular expression to be flattened.";

				filterFieldIncludeToolTipText[3] =
										"Directory merge filter. Directory names must match this regular expression to be merged.";

				filterFieldExcludeToolTipText[0] =
										"File copy filter. File names must not match this regular expression to be copied.";

				filterFieldExcludeToolTipText[1] =
										"Directory copy filter. Directory names must not match this regular expression to be copied.";

				filterFieldExcludeToolTipText[2] =
										"Directory flatten filter. Directory names not match this regular expression to be flattened.";

				filterFieldExcludeToolTipText[3] =
										"Directory merge filter. Directory names must not match this regular expression to be merged.";

				filterField = new JTextField();

				Dimension preferredSize = filterField.getPreferredSize();
				// A maximum width of Short.MAX_VALUE lets the field stretch across the box, while
				// its height stays at the preferred height.
				filterField.setMaximumSize(new Dimension(Short.MAX_VALUE, preferredSize.height));

				// The tool tip wording follows the stored exclusive setting: "must not match" when
				// exclusive, "must match" otherwise.
				if (options.getExclusiveFilter(sf)) {
					filterField.setToolTipText(filterFieldExcludeToolTipText[idx]);
				} else
					filterField.setToolTipText(filterFieldIncludeToolTipText[idx]);

				filterField
										.setComponentPopupMenu(Utilities.createEditPopupMenu(filterField));

				FilenameFilter filenameFilter = options.getRegExFilenameFilter(sf);

				if (filenameFilter instanceof RegExFilenameFilter) {
					// Only a RegExFilenameFilter has a pattern to show; any other stored filter
					// leaves the field empty. The text is set before the document listener is
					// attached, so this initial fill does not write back to Options.
					filterField.setText(((RegExFilenameFilter) filenameFilter).pattern());
				}

				(filterField.getDocument()).addDocumentListener(new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent de) {
						updateFilenameFilter();
					}

					@Override
					public void insertUpdate(DocumentEvent de) {
						updateFilenameFilter();
					}

					@Override
					public void removeUpdate(DocumentEvent de) {
						updateFilenameFilter();
					}

					// Chooses among three cases. Empty text stores a NullFilenameFilter. If the
					// stored filter is already a RegExFilenameFilter, it is recompiled in place.
					// Otherwise a new RegExFilenameFilter is built from the panel's flags and
					// stored.
					private void updateFilenameFilter() {

						FilenameFilter filenameFilter =
												options.getRegExFilenameFilter(sf);

						try {
							if (filterField.getText().length() == 0) {
								// An empty field gives what Options builds at start for an empty
								// filter: the copy filters accept every name, flatten and merge none.
								options.setRegExFilenameFilter(sf,
																	new Options.NullFilenameFilter(idx <= Options.DIR_COPY_FILTER));

							} else if (filenameFilter instanceof RegExFilenameFilter) {
								RegExFilenameFilter regexFilenameFilter =
																(RegExFilenameFilter) filenameFilter;
								// Recompiles with the filter's own regex flags, which the checkbox
								// listeners keep equal to regExFlags.
								regexFilenameFilter.compile(filterField.getText(),
																				regexFilenameFilter.getRegexFlags());

							} else {

								// This reads the exclusive flag set by getExclusiveChk, so the checkboxes
								// must be built before any text edit.
								int filenameFlags = 0;

								// exclusive is a Boolean set by getExclusiveChk, and here it is
								// unboxed.
								if (exclusive)
									filenameFlags += RegExFilenameFilter.EXCLUSIVE;

								// the file copy filter matches files, the others match directories
								if (idx == Options.FILE_COPY_FILTER)
									filenameFlags += RegExFilenameFilter.FILTERFILENAMES;
								else
									filenameFlags += RegExFilenameFilter.FILTERDIRNAMES;

								// Uses regExFlags for the case and literal settings, and
								// filenameFlags for the exclusive flag and the file-or-directory
								// target.
								filenameFilter = new RegExFilenameFilter(filterField.getText(),
																	regExFlags, filenameFlags);

								((RegExFilenameFilter) filenameFilter).compile(filterField.getText(), regExFlags);
								// Reached only when compile raised no PatternSyntaxException, so
								// Options never receives a filter whose pattern failed to compile.
								options.setRegExFilenameFilter(sf, filenameFilter);
							}
						} catch (PatternSyntaxException pse) {
							// Text typed so far that is not yet a valid pattern leaves the stored filter
							// as it was.
						}
					}
				});

			}

			return filterField;
		}

		/**
		 * Caches the first text it sees; later typing does not refresh filterString.
		 */
		private String getFilterString() {

			if (filterString == null && filterField != null) {
				filterString = filterField.getText();
			}

			return filterString;
		}

		private FilenameFilter getRegExFilenameFilter() {

			if (regExFilenameFilter == null) {

				regExFilenameFilter = new RegExFilenameFilter(filterString, getRegExFlags());

				// directory copy filter matches directories
				if (idx == Options.DIR_COPY_FILTER)
					((RegExFilenameFilter) regExFilenameFilter)
											.setFilenameFlags(RegExFilenameFilter.FILTERDIRNAMES);
			}

			return regExFilenameFilter;
		}

		private int getRegExFlags() {

			return regExFlags;
		}

		private JCheckBox getCaseSensitiveChk() {

			if (caseSensitiveFileChk == null) {

				String[] toolTipText = new String[4];

				toolTipText[0] =
										"Make file copy filter case sensitive.";

				toolTipText[1] =
										"Make directory copy filter case sensitive.";

				toolTipText[2] =
										"Make directory flatten filter case sensitive.";

				toolTipText[3] =
										"Make directory merge filter case sensitive.";

				char[] mnemonic = new char[4];

				mnemonic[0] = 'C';
				mnemonic[1] = 'N';
				mnemonic[2] = 'T';
				mnemonic[3] = 'V';

				caseSensitiveFileChk = new JCheckBox("Case Sensitive");
				caseSensitiveFileChk.setMnemonic(mnemonic[idx]);
				caseSensitiveFileChk.setToolTipText(toolTipText[idx]);

				// Loads the stored setting and adds CASE_INSENSITIVE when it is off, so regExFlags
				// matches the checkbox before any click.
				caseSensitive = options.getCaseSensitiveFilter(sf);

				caseSensitiveFileChk.setSelected(caseSensitive);

				if (!caseSensitive) {
					regExFlags += Pattern.CASE_INSENSITIVE;
				}

				caseSensitiveFileChk.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Flips the local Boolean instead of reading the checkbox. Both change on
						// every click, including doClick from setDefaults, so they stay equal.
						caseSensitive = !caseSensitive;

						if (!caseSensitive) {
							regExFlags += Pattern.CASE_INSENSITIVE;
						} else {
							regExFlags -= Pattern.CASE_INSENSITIVE;
						}

						options.setCaseSensitiveFilter(sf, caseSensitive);

						FilenameFilter filenameFilter = options.getRegExFilenameFilter(sf);

						// Only a RegExFilenameFilter receives the new flags. While a
						// NullFilenameFilter is stored, the flags wait in regExFlags until typed
						// text builds a new filter.
						if (filenameFilter instanceof RegExFilenameFilter)
							((RegExFilenameFilter) filenameFilter).setRegexFlags(regExFlags);
					}
				});
			}

			return caseSensitiveFileChk;
		}

		private JCheckBox getRegExChk() {

			if (regExChk == null) {

				String[] toolTipText = new String[4];

				toolTipText[0] =
										"Treat file copy filter as a regular expression.";

				toolTipText[1] =
										"Treat directory copy filter as a regular expression.";

				toolTipText[2] =
										"Treat directory flatten filter as a regular expression.";

				toolTipText[3] =
										"Treat directory merge filter as a regular expression.";

				char[] mnemonic = new char[4];

				mnemonic[0] = 'R';
				mnemonic[1] = 'G';
				mnemonic[2] = 'I';
				mnemonic[3] = 'O';

				regExChk = new JCheckBox("Regular Expression");
				regExChk.setMnemonic(mnemonic[idx]);
				regExChk.setToolTipText(toolTipText[idx]);

				regEx = options.getRegExFilter(sf);

				regExChk.setSelected(regEx);

				// With regular expression off, LITERAL makes the pattern match its text character
				// for character.
				if (!regEx) {
					regExFlags += Pattern.LITERAL;
				}

				regExChk.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Same toggle pattern as the case checkbox: local Boolean and regExFlags
						// change together, then Options and any stored RegExFilenameFilter follow.
						regEx = !regEx;

						if (!regEx) {
							regExFlags += Pattern.LITERAL;
						} else {
							regExFlags -= Pattern.LITERAL;
						}

						options.setRegExFileFilter(sf, regEx);

						FilenameFilter filenameFilter = options.getRegExFilenameFilter(sf);

						if (filenameFilter instanceof RegExFilenameFilter)
							((RegExFilenameFilter) filenameFilter).setRegexFlags(regExFlags);
					}

				});
			}

			return regExChk;
		}

		private JCheckBox getExclusiveChk() {

			if (exclusiveChk == null) {

				String[] toolTipText = new String[4];

				toolTipText[0] =
										"Make file copy filter exclusive.";

				toolTipText[1] =
										"Make directory copy filter exclusive.";

				toolTipText[2] =
										"Make directory flatten filter exclusive.";

				toolTipText[3] =
										"Make directory merge filter exclusive.";

				char[] mnemonic = new char[4];

				mnemonic[0] = 'J';
				mnemonic[1] = 'K';
				mnemonic[2] = 'X';
				mnemonic[3] = 'L';

				exclusiveChk = new JCheckBox("Exclusive");
				exclusiveChk.setMnemonic(mnemonic[idx]);
				exclusiveChk.setToolTipText(toolTipText[idx]);

				// Stored here for updateFilenameFilter, which reads it when it builds a new filter
				// from typed text.
				exclusive = options.getExclusiveFilter(sf);

				exclusiveChk.setSelected(exclusive);

				exclusiveChk.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						exclusive = !exclusive;

						options.setExclusiveFilter(sf, exclusive);

						FilenameFilter filenameFilter = options.getRegExFilenameFilter(sf);

						// An existing filter has its EXCLUSIVE flag switched in place; a filter
						// built later reads exclusive when it is created.
						if (filenameFilter instanceof RegExFilenameFilter) {
							if (exclusive)
								((RegExFilenameFilter) filenameFilter)
														.turnOnFilenameFlag(RegExFilenameFilter.EXCLUSIVE);
							else
								((RegExFilenameFilter) filenameFilter)
														.turnOffFilenameFlag(RegExFilenameFilter.EXCLUSIVE);
						}

						// Keeps the field's tool tip wording in step with the new exclusive state.
						if (exclusive)
							filterField
													.setToolTipText(filterFieldExcludeToolTipText[idx]);
						else
							filterField
													.setToolTipText(filterFieldIncludeToolTipText[idx]);
					}

				});
			}

			return exclusiveChk;
		}

		private FilenameFilter setRegExFilenameFilter(
								FilenameFilter filenameFilter) {

			if (filenameFilter != null) {

				filterString = ((RegExFilenameFilter) filenameFilter).pattern();

				filterField.setText(filterString);
			}

			return filenameFilter;
		}

		private boolean setCaseSensitiveFilter(boolean set) {

			caseSensitiveFileChk.setSelected(set);

			return set;
		}

		private boolean setRegExFilter(boolean set) {

			regExChk.setSelected(set);

			return set;
		}

		private boolean setExclusiveFilter(boolean set) {

			exclusiveChk.setSelected(set);

			return set;
		}

		private void setRegExFlags(boolean caseSensitiveSet, boolean regExSet) {

			regExFlags = 0;

			((RegExFilenameFilter) regExFilenameFilter).compile(filterString,
									regExFlags);
		}
		
		/**
		 * Returns the row to the Options defaults through the same paths a user would take, so
		 * Options and the stored filter are updated by the existing listeners.
		 */
		public void setDefaults() {
			
			// Clearing the text fires removeUpdate, which stores the filter Options uses for an
			// empty pattern. The check skips that when the field is already empty.
			if(!filterField.getText().equals(""))
				filterField.setText("");
			
			// doClick runs the action listener, so regExFlags, Options and the stored filter
			// change as on a real click. It is called only when the state differs from the
			// default, because a click toggles the state, and clicking when it already matches
			// would move it away from the default.
			if(caseSensitiveFileChk.isSelected() != Options.defaultCaseSensitiveFilter.booleanValue())
				caseSensitiveFileChk.doClick();
			
			if(regExChk.isSelected() != Options.defaultRegExFilter.booleanValue())
				regExChk.doClick();
			
			if(exclusiveChk.isSelected() != Options.defaultExclusiveFilter.booleanValue())
				exclusiveChk.doClick();
		}
	}
}
