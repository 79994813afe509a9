package filecopier.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filecopier.Singleton;
import filecopier.gui.tabs.CopyPanel;
import filecopier.options.Options;

import java.io.File;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A first start, in its own process, changes settings and closes the main window; the next start,
 * in this process, shows them again.
 */
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The first start: picks a From script, Skip and the Restore tab, then presses Close. */
	public static void main(String[] args) throws Exception {
		GuiTest.start();
		SwingUtilities.invokeAndWait(() -> {
			FileCopier frame = (FileCopier) Singleton.getInstance().getFrame();
			((CopyPanel) frame.getMainTabbedPane().getCopyPanel()).getScriptSelector(0).getScriptComboBox()
				.setSelectedItem(args[0]);
			GuiTest.button(frame.getMainTabbedPane().getFileExistOptionsPanel(), "Skip").doClick();
			frame.getMainTabbedPane().setSelectedIndex(Options.TabIndex.Restore.ordinal());
			GuiTest.button(frame, "Close").doClick();
		});
		// The window closed event, which stores the settings, runs before this.
		SwingUtilities.invokeAndWait(() -> { });
		System.exit(0);
	}

	@Test
	public void closingKeepsTabExistingFilesChoiceAndFromScripts() throws Exception {
		File script = tmp.newFile("from.csc");
		FileWriter fw = new FileWriter(script);
		fw.write("<CopyScript xmlns=\"http://sourceforge.net/projects/filecopier01/copy\"><Path Type=\"normal\">"
			+ tmp.getRoot() + "</Path></CopyScript>");
		fw.close();
		Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-Duser.home=" + tmp.getRoot(), SettingsTest.class.getName(),
			script.getPath()).redirectErrorStream(true).start();
		String out = new String(first.getInputStream().readAllBytes());
		assertEquals(out, 0, first.waitFor());

		System.setProperty("user.home", tmp.getRoot().getPath());
		GuiTest.start();
		GuiTest.onEdt(() -> {
			FileCopier frame = (FileCopier) Singleton.getInstance().getFrame();
			assertEquals(Options.TabIndex.Restore.ordinal(), frame.getMainTabbedPane().getSelectedIndex());
			assertTrue(GuiTest.button(frame.getMainTabbedPane().getFileExistOptionsPanel(), "Skip").isSelected());
			assertEquals(script.getPath(),
				((CopyPanel) frame.getMainTabbedPane().getCopyPanel()).getScriptSelector(0).getScriptName());
		});
	}
}
