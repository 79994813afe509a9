package custom.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Drag-and-drop for the list of a FileListPanel. Files dropped on the list are inserted into its
 * GenericListModel at the drop row, and selected rows dragged out leave as a file list.
 */
public class FileListTransferHandler extends TransferHandler {

    public static final long serialVersionUID = 1L;

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        List<File> files;
        try {
            files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        // The model is taken at drop time, since the panel's owner may have replaced it.
        GenericListModel<File> model = (GenericListModel<File>) ((JList) support.getComponent()).getModel();
        int size = model.getSize();
        // Below the rows, the files go before the trailing blank row, if there is one.
        int index = ((size > 0) && model.get(size - 1).getPath().equals(" ")) ? size - 1 : size;
        if (support.isDrop()) {
            int dropIndex = ((JList.DropLocation) support.getDropLocation()).getIndex();
            if ((dropIndex >= 0) && (dropIndex < index)) {
                index = dropIndex;
            }
        }
        return model.addAll(index, files);
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        final List<File> files = new ArrayList<File>();
        for (Object value : ((JList) c).getSelectedValuesList()) {
            // The blank row the editor fills is not a file.
            if (!((File) value).getPath().equals(" ")) {
                files.add((File) value);
            }
        }
        return files.isEmpty() ? null : new Transferable() {

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return files;
            }
        };
    }
}
