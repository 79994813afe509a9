/*
 * Drives a FileListPanel by calling its listeners and its list's transfer handler directly,
 * without dispatching events, then compares the model's entries with the expected paths. The tests
 * expect a blank " " row at the end of the model after a drop or a move, and only real entries
 * once deleteEmptyEntries has run.
 */
package custom.swing;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.Test;

public class FileListPanelTest {

    /**
     * Builds Files in the given order, so the result compares with the model's contents through
     * List.equals.
     */
    private static List<File> files(String... names) {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(names[i]);
        }
        return Arrays.asList(files);
    }

    @Test
    public void droppedFilesGoBeforeTheBlankRow() throws Exception {
        FileListPanel panel = new FileListPanel(files("/a"));
        // The files arrive as a dragged list offers them.
        JList<File> source = new JList<File>(files("/x", " ", "/y").toArray(new File[0]));
        source.setSelectionInterval(0, 2);
        // All three source rows are selected, but createTransferable leaves out the " " row, so
        // only /x and /y are offered.
        Transferable transferable = new FileListTransferHandler().createTransferable(source);

        // A TransferSupport built from a Transferable is not a drop, so importData puts the files
        // at the end, before the blank row. With /a and " " in the model, size is 2, index becomes
        // 1, and the result is /a, /x, /y, " ".
        assertEquals(true, panel.list.getTransferHandler().importData(new TransferHandler.TransferSupport(panel.list, transferable)));
        assertEquals(files("/a", "/x", "/y", " "), Arrays.asList(((GenericListModel<File>) panel.list.getModel()).toArray(new File[0])));
    }

    @Test
    public void enterCommitsTheRowAndLeavesNoEmptyEntry() {
        FileListPanel panel = new FileListPanel();
        JTextField editFld = null;
        for (java.awt.Component c : panel.list.getComponents()) {
            if (c instanceof JTextField) {
                editFld = (JTextField) c;
            }
        }
        panel.showEditFld(-1);
        editFld.setText("/typed/dir");
        // Enter is sent both as a press and as a typed character, so the row is committed
        // whichever event a listener reacts to. The final check expects exactly one entry, so the
        // commit must not add an empty row as well.
        for (KeyListener kl : editFld.getKeyListeners()) {
            kl.keyTyped(new KeyEvent(editFld, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'r'));
            kl.keyPressed(new KeyEvent(editFld, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            kl.keyTyped(new KeyEvent(editFld, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        }
        // Losing focus after Enter must not commit the row a second time.
        for (FocusListener fl : editFld.getFocusListeners()) {
            fl.focusLost(new FocusEvent(editFld, FocusEvent.FOCUS_LOST));
        }
        panel.deleteEmptyEntries();

        assertEquals(files("/typed/dir"), Arrays.asList(((GenericListModel<File>) panel.getListModel()).toArray(new File[0])));
    }

    /**
     * Sends one key press to every key listener of the list and returns the event, so the caller
     * can see whether it was consumed.
     */
    private static KeyEvent press(FileListPanel panel, int keyCode, int modifiers) {
        KeyEvent e = new KeyEvent(panel.list, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener kl : panel.list.getKeyListeners()) {
            kl.keyPressed(e);
        }
        return e;
    }

    @Test
    public void ctrlArrowMovesTheEntryOnceAndDeleteClosesTheEditor() {
        FileListPanel panel = new FileListPanel(files("/a", "/b", "/c"));
        panel.list.setSelectedIndex(2);
        // Consumed, so the list's own Ctrl-Up binding does not move the selection a further row.
        assertEquals(true, press(panel, KeyEvent.VK_UP, InputEvent.CTRL_MASK).isConsumed());
        // Ctrl-Up on the last row swaps /c with /b exactly once, and the model gains the blank row
        // at the end.
        assertEquals(files("/a", "/c", "/b", " "), Arrays.asList(((GenericListModel<File>) panel.list.getModel()).toArray(new File[0])));

        // The size is taken after the first Insert. Delete has to close that editor, so that a
        // second Insert leaves the row count unchanged.
        press(panel, KeyEvent.VK_INSERT, 0);
        int size = panel.list.getModel().getSize();
        press(panel, KeyEvent.VK_DELETE, 0);
        press(panel, KeyEvent.VK_INSERT, 0);
        assertEquals(size, panel.list.getModel().getSize());
    }
}
