package filecopier.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import custom.swing.FileListPanel;
import custom.swing.GenericListModel;

import filecopier.Singleton;
import filecopier.gui.scripteditor.ScriptEditorDialog;
import filecopier.gui.tabs.FileExistOptionsPanel;
import filecopier.options.Options;
import filecopier.script.CopyScript;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program with no arguments, which opens the main window, and works its tabs as a
 * user does.
 */
public class GuiTest {
	private static FileCopier frame = null;
	private static Options options = null;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		filecopier.FileCopier.main(new String[0]);
		for (int i = 0; i < 100 && Singleton.getInstance().getFrame() == null; i++) {
			Thread.sleep(100);
		}
		frame = (FileCopier) Singleton.getInstance().getFrame();
		options = Singleton.getInstance().getOptions();
	}

	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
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

	private static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	private static void onEdt(Runnable r) throws Exception {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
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

			assertTrue(button(panel, "Build Restore Script").isSelected());
			assertTrue(options.buildRestoreScript());
			assertFalse(options.promptForOverwrite());
			assertFalse(options.getUpdateOnly());
			assertEquals(Options.RenameType.RenameAuto, options.getRenameType());
		});
	}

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
		onEdt(() -> {
			openChooser.setSelectedFile(second);
			openChooser.approveSelection();
		});
		onEdt(() -> {
			assertEquals(second.getPath(), dialog[0].getTitle());
			assertFalse(button(dialog[0], "Save").isEnabled());
			FileListPanel files = find(dialog[0], FileListPanel.class, p -> p.getClass() == FileListPanel.class);
			((GenericListModel<?>) files.getListModel()).remove(0);
			assertTrue(button(dialog[0], "Save").isEnabled());
			dialog[0].dispose();
		});
	}

	private File script(String name, String path) throws Exception {
		File file = tmp.newFile(name);
		FileWriter fw = new FileWriter(file);
		fw.write("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\"><Path Type=\"normal\">"
			+ path + "</Path></CopyScript>");
		fw.close();
		return file;
	}
}
