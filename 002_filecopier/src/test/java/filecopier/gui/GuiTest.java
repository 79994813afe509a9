/*
 * Drives the running application as a user would. start launches it once through its main entry
 * with no arguments, and every test then works the same shared main window and options. Components
 * are found by a depth-first search on type plus a test such as button text or tooltip. Each Swing
 * step runs on the event dispatch thread through onEdt, which passes failures back to the test
 * thread. Actions that can open a modal window are queued with invokeLater instead, so the test
 * thread stays free to poll the showing windows and click an answer; act does this for a tab's
 * action button and its progress dialog.
 */
package filecopier.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import custom.swing.FileListPanel;
import custom.swing.GenericListModel;

import filecopier.Singleton;
import filecopier.gui.scripteditor.ScriptEditorDialog;
import filecopier.gui.scripteditor.ScriptEditorPanel;
import filecopier.gui.tabs.CopyPanel;
import filecopier.gui.tabs.FileExistOptionsPanel;
import filecopier.gui.tabs.RestorePanel;
import filecopier.options.Options;
import filecopier.script.CopyScript;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program with no arguments, which opens the main window, and works its tabs as a
 * user does.
 */
public class GuiTest {
	/**
	 * Set once by start and shared by every test in the class, so a choice one test makes on a tab
	 * stays in force for the tests that run after it.
	 */
	private static FileCopier frame = null;
	private static Options options = null;

	/**
	 * Each test gets a fresh folder, removed after it, for the files and scripts it writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Public and static so SettingsTest can launch the program the same way, both in its own child
	 * process and in the test process.
	 */
	@BeforeClass
	public static void start() throws Exception {
		filecopier.FileCopier.main(new String[0]);
		// Waits in 100 ms steps, at most 100 rounds or about ten seconds, for the started program
		// to register its frame; if it never does, frame stays null and
		// mainWindowOpensWithFiveTabs fails on it.
		for (int i = 0; i < 100 && Singleton.getInstance().getFrame() == null; i++) {
			Thread.sleep(100);
		}
		frame = (FileCopier) Singleton.getInstance().getFrame();
		options = Singleton.getInstance().getOptions();
	}

	/**
	 * Searches depth-first in component order: a component is tested before its children, the
	 * first match wins, and null comes back when nothing in the tree matches. The predicate only
	 * sees components already of the wanted type.
	 */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the exact text, and checkboxes and radio buttons count too, being AbstractButtons; a
	 * missing button yields null.
	 */
	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * invokeAndWait blocks until the task has run and wraps anything it threw. Unwrapping it here
	 * lets a failed assertion, an AssertionError, reach JUnit as itself. It must not be called
	 * from the event dispatch thread, where invokeAndWait throws.
	 */
	static void onEdt(Runnable r) throws Exception {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	/** The showing window of the given type, or the one holding a component of that type. */
	private static <T extends Component> Window showing(Class<T> type) {
		// Returns the first showing window that is of the type or contains one, or null; hidden
		// and disposed windows are passed over.
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && (type.isInstance(w) || find(w, type, c -> true) != null)) {
				return w;
			}
		}
		return null;
	}

	/** Clicks the button with this text in a showing window, such as a question's answer. */
	private static boolean answer(String text) throws Exception {
		// A one-element array lets the lambda hand its result out. The !clicked check stops after
		// the first button found, so at most one click happens per call. A false result means no
		// showing window has such a button yet, and callers use it to keep polling.
		final boolean[] clicked = new boolean[1];
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = w.isShowing() && !clicked[0] ? button(w, text) : null;
				if (b != null) {
					b.doClick();
					clicked[0] = true;
				}
			}
		});
		return clicked[0];
	}

	/**
	 * Selects the tab, presses its action button (Copy, Restore), gives the answers to the
	 * questions asked and presses OK once the progress dialog is done.
	 */
	private static void act(int tab, String... answers) throws Exception {
		// The action button is looked up by the tab's title, so the title and the button text must
		// match.
		onEdt(() -> {
			frame.getMainTabbedPane().setSelectedIndex(tab);
			button(frame, frame.getMainTabbedPane().getTitleAt(tab)).doClick();
		});
		final AbstractButton[] ok = new AbstractButton[1];
		// Polls every 100 ms for up to 100 rounds. Each round clicks any of the given answers that
		// is showing, since a question can come at any point during the work. It then looks for
		// the progress window, and that window's OK button being enabled is taken as the end of
		// the work.
		for (int i = 0; i < 100 && ok[0] == null; i++) {
			Thread.sleep(100);
			for (String a : answers) {
				answer(a);
			}
			onEdt(() -> {
				Window progress = showing(ProgressBarPanel.class);
				if (progress != null && button(progress, "OK").isEnabled()) {
					ok[0] = button(progress, "OK");
				}
			});
		}
		assertNotNull("the worker did not finish", ok[0]);
		onEdt(() -> ok[0].doClick());
	}

	@Test
	public void mainWindowOpensWithFiveTabs() throws Exception {
		assertNotNull(frame);
		onEdt(() -> {
			assertTrue(frame.isVisible());
			assertEquals(5, frame.getMainTabbedPane().getTabCount());
			assertEquals("Existing Files", frame.getMainTabbedPane().getTitleAt(2));
		});
	}

	/**
	 * Each control is first moved away from its default. doClick toggles a checkbox, so the ifs
	 * click only when that brings the box to the wanted state. Clicking Overwrite after Rename
	 * Automatically leaves the rename choice off its default too, so the reset is tested for all
	 * four settings.
	 */
	@Test
	public void existingFilesUseDefaultsResetsEveryBox() throws Exception {
		onEdt(() -> {
			Container panel = frame.getMainTabbedPane().getFileExistOptionsPanel();
			button(panel, "Rename Automatically").doClick();
			if (button(panel, "Build Restore Script").isSelected()) {
				button(panel, "Build Restore Script").doClick();
			}
			button(panel, "Overwrite").doClick();
			if (!button(panel, "Prompt Before Overwriting").isSelected()) {
				button(panel, "Prompt Before Overwriting").doClick();
			}
			if (!button(panel, "Update").isSelected()) {
				button(panel, "Update").doClick();
			}

			((FileExistOptionsPanel) panel).doAction();

			// After the Use Defaults action the test expects the restore script on, no prompt, no
			// update-only and automatic renaming.
			assertTrue(button(panel, "Build Restore Script").isSelected());
			assertTrue(options.buildRestoreScript());
			assertFalse(options.promptForOverwrite());
			assertFalse(options.getUpdateOnly());
			assertEquals(Options.RenameType.RenameAuto, options.getRenameType());
		});
	}

	/**
	 * The text field fires its document events while setText runs, so options is read back right
	 * away on the same event thread. The test expects the filter text tmp to accept the folder
	 * tmpdir, and an emptied field to accept nothing rather than everything.
	 */
	@Test
	public void clearedFilterGivesTheEmptyFilter() throws Exception {
		tmp.newFolder("tmpdir");
		onEdt(() -> {
			JTextField flatten = find(frame.getMainTabbedPane().getSourceDirectoryOptionsPanel(), JTextField.class,
				f -> f.getToolTipText() != null && f.getToolTipText().startsWith("Directory flatten filter"));
			flatten.setText("tmp");
			assertTrue(options.getRegExFilenameFilter(Options.SrchFilter.DirFlattenFilter).accept(tmp.getRoot(), "tmpdir"));
			flatten.setText("");
			assertFalse(options.getRegExFilenameFilter(Options.SrchFilter.DirFlattenFilter).accept(tmp.getRoot(), "tmpdir"));
		});
	}

	/**
	 * Turns regular-expression mode on only if it is off, then types the pattern one character at
	 * a time with replaceSelection. The options therefore see each partial pattern, and the first
	 * keystroke leaves a lone backslash, which is not a valid expression. The finished pattern
	 * must accept a.txt and refuse b.log.
	 */
	@Test
	public void regExFilterFollowsTyping() throws Exception {
		tmp.newFile("a.txt");
		tmp.newFile("b.log");
		onEdt(() -> {
			Container panel = frame.getMainTabbedPane().getSourceDirectoryOptionsPanel();
			JTextField filter = find(panel, JTextField.class,
				f -> f.getToolTipText() != null && f.getToolTipText().startsWith("File copy filter"));
			AbstractButton regEx = find(panel, AbstractButton.class,
				b -> "Treat file copy filter as a regular expression.".equals(b.getToolTipText()));
			if (!regEx.isSelected()) {
				regEx.doClick();
			}
			filter.setText("");
			for (char c : "\\.txt$".toCharArray()) {
				filter.replaceSelection(String.valueOf(c));
			}
			assertEquals("\\.txt$", filter.getText());
			assertTrue(options.getRegExFilenameFilter(Options.SrchFilter.FileCopyFilter).accept(tmp.getRoot(), "a.txt"));
			assertFalse(options.getRegExFilenameFilter(Options.SrchFilter.FileCopyFilter).accept(tmp.getRoot(), "b.log"));
		});
	}

	/**
	 * Opens first.csc in the editor, then opens second.csc through the dialog's Open button. The
	 * click is queued with invokeLater so the test thread is not held while the chooser is open.
	 * The test thread then finds the chooser by polling the showing windows for about ten seconds.
	 */
	@Test
	public void scriptEditorTracksChangesAfterOpen() throws Exception {
		final File first = script("first.csc", "/a");
		final File second = script("second.csc", "/b");
		final ScriptEditorDialog[] dialog = new ScriptEditorDialog[1];
		onEdt(() -> {
			try {
				dialog[0] = new ScriptEditorDialog(Options.CopyScriptType.From, new CopyScript(first), null, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		SwingUtilities.invokeLater(() -> button(dialog[0], "Open").doClick());
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && chooser == null) {
					chooser = find(w, JFileChooser.class, c -> true);
				}
			}
		}
		final JFileChooser openChooser = chooser;
		// Runs while the chooser is still open; approving the selection closes it and lets the
		// Open action load second.csc.
		onEdt(() -> {
			openChooser.setSelectedFile(second);
			openChooser.approveSelection();
		});
		// After opening, the title must be the new script's path and Save must be off because
		// nothing has changed yet. Removing an entry straight from the list model must then enable
		// Save. The exact class check skips subclasses of FileListPanel.
		onEdt(() -> {
			assertEquals(second.getPath(), dialog[0].getTitle());
			assertFalse(button(dialog[0], "Save").isEnabled());
			FileListPanel files = find(dialog[0], FileListPanel.class, p -> p.getClass() == FileListPanel.class);
			((GenericListModel<?>) files.getListModel()).remove(0);
			assertTrue(button(dialog[0], "Save").isEnabled());
			dialog[0].dispose();
		});
	}

	/**
	 * The test expects the second copy, finding dst/src already there, to rename it with a suffix
	 * of eight digits, an underscore and nine digits, and to write a restore script. Restoring
	 * must then put the old file back, remove the renamed folder and delete the restore script.
	 */
	@Test
	public void copyRenamesTheOldCopyAndRestoreBringsItBack() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "a.txt").toPath(), "old".getBytes());
		File dst = tmp.newFolder("dst");
		final File from = script("from.csc", src.getPath());
		final File to = script("to.csc", dst.getPath());
		onEdt(() -> {
			CopyPanel copy = (CopyPanel) frame.getMainTabbedPane().getCopyPanel();
			copy.getScriptSelector(0).getScriptComboBox().setSelectedItem(from.getPath());
			copy.getScriptSelector(1).getScriptComboBox().setSelectedItem(to.getPath());
		});
		act(0);
		// The source folder itself is copied into dst, so a.txt lands in dst/src.
		assertEquals("old", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
		Files.write(new File(src, "a.txt").toPath(), "new".getBytes());
		act(0);
		assertEquals("new", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
		String[] renamed = dst.list((dir, name) -> name.matches("src_\\d{8}_\\d{9}"));
		assertEquals(1, renamed.length);

		final String[] restoreScript = new String[1];
		// The Restore tab's selected list entry is taken as the path of the restore script the
		// second copy should have written.
		onEdt(() -> restoreScript[0] = (String) find(frame.getMainTabbedPane().getRestorePanel(), JList.class,
			l -> true).getSelectedValue());
		assertTrue(new File(restoreScript[0]).exists());
		act(1);
		assertEquals("old", new String(Files.readAllBytes(new File(dst, "src/a.txt").toPath())));
		assertFalse(new File(dst, renamed[0]).exists());
		assertFalse(new File(restoreScript[0]).exists());
	}

	@Test
	public void helpShowsTheHelpPageAndAboutOpens() throws Exception {
		onEdt(() -> {
			button(frame, "Help").doClick();
			Window help = showing(HelpDialog.class);
			assertTrue(find(help, JEditorPane.class, p -> true).getPage().getPath().endsWith("/helpHtml/Index.html"));
			button(help, "Close").doClick();
			assertFalse(help.isShowing());

			button(frame, "About").doClick();
			Window about = showing(AboutDialog.class);
			button(about, "OK").doClick();
			assertFalse(about.isShowing());
		});
	}

	/**
	 * Moves the look and feel to the next entry, wrapping to 0 after the last: with 3 entries,
	 * index 2 becomes 0. It also picks Debug and turns window decorations on, which the test
	 * expects to have been off. Use Defaults, pressed with the Miscellaneous tab selected, must
	 * then reset the look and feel, the INFO log level and decorations, checkbox included.
	 */
	@Test
	public void miscellaneousUseDefaultsResetsLookAndFeelLogLevelAndDecorations() throws Exception {
		onEdt(() -> {
			Container panel = frame.getMainTabbedPane().getMiscellaneousOptionsPanel();
			JComboBox<?> lookAndFeel = find(panel, JComboBox.class,
				b -> "Choose from a list of installed look and feels".equals(b.getToolTipText()));
			lookAndFeel.setSelectedIndex((lookAndFeel.getSelectedIndex() + 1) % lookAndFeel.getItemCount());
			button(panel, "Debug").doClick();
			AbstractButton decorations = button(panel, "Draw window borders using Swing look & feel");
			decorations.doClick();
			assertTrue(options.useWindowDecorations());

			frame.getMainTabbedPane().setSelectedIndex(Options.TabIndex.Miscellaneous.ordinal());
			button(frame, "Use Defaults").doClick();

			assertEquals(Options.defaultLookAndFeel.getName(), options.getLookAndFeel().getName());
			assertEquals(Level.INFO, options.getLogLevel());
			assertFalse(options.useWindowDecorations());
			assertFalse(decorations.isSelected());
		});
	}

	/**
	 * a.txt already exists in dst holding kept, while b.txt does not. With Overwrite and prompting
	 * on, the copy asks about a.txt and act answers No To All. The finally block runs the Existing
	 * Files defaults again, so prompting stays off for later tests even when the copy fails.
	 */
	@Test
	public void noToAllSkipsTheExistingFilesAndCopiesTheRest() throws Exception {
		File dst = tmp.newFolder("dst");
		Files.write(new File(dst, "a.txt").toPath(), "kept".getBytes());
		File a = tmp.newFile("a.txt");
		File b = tmp.newFile("b.txt");
		final File from = tmp.newFile("from2.csc");
		// The copy script lists the two files rather than their folder, so each one is expected
		// straight in dst.
		Files.write(from.toPath(), ("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\">"
			+ "<Path Type=\"normal\">" + a + "</Path><Path Type=\"normal\">" + b + "</Path></CopyScript>").getBytes());
		final File to = script("to2.csc", dst.getPath());
		final Container panel = frame.getMainTabbedPane().getFileExistOptionsPanel();
		onEdt(() -> {
			button(panel, "Overwrite").doClick();
			if (!button(panel, "Prompt Before Overwriting").isSelected()) {
				button(panel, "Prompt Before Overwriting").doClick();
			}
			CopyPanel copy = (CopyPanel) frame.getMainTabbedPane().getCopyPanel();
			copy.getScriptSelector(0).getScriptComboBox().setSelectedItem(from.getPath());
			copy.getScriptSelector(1).getScriptComboBox().setSelectedItem(to.getPath());
		});
		try {
			act(0, "No To All");
		} finally {
			onEdt(() -> ((FileExistOptionsPanel) panel).doAction());
		}
		assertEquals("kept", new String(Files.readAllBytes(new File(dst, "a.txt").toPath())));
		assertTrue(new File(dst, "b.txt").exists());
	}

	/**
	 * Works in the program's first restore folder. Two empty .rsc files are given the same
	 * modification time, and a freshly built panel must list two more scripts than before, so
	 * equal times must not make one entry hide the other. The finally block removes both files
	 * even if the check fails.
	 */
	@Test
	public void restoreScriptsWithEqualTimesAreAllListed() throws Exception {
		File dir = new File(options.getRestorePathWrapper().getRestorePath().getPathArray()[0]);
		File one = new File(dir, "same1.rsc");
		File two = new File(dir, "same2.rsc");
		try {
			// Slot 0 holds the count before, slot 1 the count after; the array lets the
			// event-thread lambdas write them.
			final int[] count = new int[2];
			onEdt(() -> count[0] = find(new RestorePanel(), JList.class, l -> true).getModel().getSize());
			Files.write(one.toPath(), new byte[0]);
			Files.write(two.toPath(), new byte[0]);
			two.setLastModified(one.lastModified());
			onEdt(() -> count[1] = find(new RestorePanel(), JList.class, l -> true).getModel().getSize());
			assertEquals(count[0] + 2, count[1]);
		} finally {
			one.delete();
			two.delete();
		}
	}

	/**
	 * fmtField is the first text field in the panel, taken as the rename format field. The choice
	 * is clicked only if a question shows, and the default format must pass. X%q must be refused,
	 * and answering Use default must still count as valid and put the default text back.
	 */
	@Test
	public void renameFormatCheckPassesAValidFormatAndCanFallBackToTheDefault() throws Exception {
		final FileExistOptionsPanel panel = (FileExistOptionsPanel) frame.getMainTabbedPane().getFileExistOptionsPanel();
		final JTextField fmtField = find(panel, JTextField.class, f -> true);
		onEdt(() -> fmtField.setText(Options.defaultRenameFmtStr));
		assertTrue(chkFmtString(panel, "Fix format string"));
		onEdt(() -> fmtField.setText("X%q"));
		assertTrue(chkFmtString(panel, "Use default"));
		assertEquals(Options.defaultRenameFmtStr, fmtField.getText());
	}

	/**
	 * Queued with invokeLater because the check may show a modal question. The Boolean stays null
	 * until the check returns, and the loop clicks the choice every 100 ms for about ten seconds.
	 */
	private static boolean chkFmtString(FileExistOptionsPanel panel, String choice) throws Exception {
		final Boolean[] valid = new Boolean[1];
		SwingUtilities.invokeLater(() -> valid[0] = panel.chkFmtString());
		for (int i = 0; i < 100 && valid[0] == null; i++) {
			Thread.sleep(100);
			answer(choice);
		}
		return valid[0];
	}

	/**
	 * First, the Delete action on a panel with no script must run without throwing, since onEdt
	 * passes on any exception. Then a two-entry script is opened, one entry is removed, and its
	 * file and folder are deleted before Close is pressed. The test answers Yes, waits for a
	 * message with OK, and expects the dialog, whose script was not saved, to stay open.
	 */
	@Test
	public void scriptEditorWithoutAScriptIgnoresDeleteAndKeepsAScriptThatWasNotSaved() throws Exception {
		onEdt(() -> new ScriptEditorPanel(new JDialog(), Options.CopyScriptType.From, null)
			.actionPerformed(new ActionEvent(new JButton("Delete"), ActionEvent.ACTION_PERFORMED, "Delete")));

		File folder = tmp.newFolder("gone");
		final File file = new File(folder, "s.csc");
		Files.write(file.toPath(), ("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\">"
			+ "<Path Type=\"normal\">/a</Path><Path Type=\"normal\">/b</Path></CopyScript>").getBytes());
		final ScriptEditorDialog[] dialog = new ScriptEditorDialog[1];
		onEdt(() -> {
			try {
				dialog[0] = new ScriptEditorDialog(Options.CopyScriptType.From, new CopyScript(file), null, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			FileListPanel files = find(dialog[0], FileListPanel.class, p -> p.getClass() == FileListPanel.class);
			((GenericListModel<?>) files.getListModel()).remove(0);
		});
		file.delete();
		folder.delete();
		// Close is queued so that its questions can be answered from this thread.
		SwingUtilities.invokeLater(() -> button(dialog[0], "Close").doClick());
		boolean yes = false;
		for (int i = 0; i < 100 && !yes; i++) {
			Thread.sleep(100);
			yes = answer("Yes");
		}
		boolean told = false;
		for (int i = 0; i < 100 && !told; i++) {
			Thread.sleep(100);
			told = answer("OK");
		}
		assertTrue(told);
		onEdt(() -> {
			assertTrue(dialog[0].isDisplayable());
			dialog[0].dispose();
		});
	}

	/**
	 * Writes a copy script with one normal entry for the path and returns its file; the path goes
	 * into the XML as written.
	 */
	private File script(String name, String path) throws Exception {
		File file = tmp.newFile(name);
		FileWriter fw = new FileWriter(file);
		fw.write("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\"><Path Type=\"normal\">"
			+ path + "</Path></CopyScript>");
		fw.close();
		return file;
	}
}
