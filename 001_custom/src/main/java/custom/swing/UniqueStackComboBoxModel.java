package custom.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * A combo box model that works as a stack of unique items: an added item goes on top, at index 0,
 * replacing any earlier copy of it, and becomes the selection. The initial items keep their order
 * and the first one is selected.
 */
public class UniqueStackComboBoxModel<E> extends AbstractListModel<E> implements MutableComboBoxModel<E>
{
    public static final long serialVersionUID = 1L;
    private List<E> items = null;
    private Object selectedItem = null;

    public UniqueStackComboBoxModel(E[] items)
    {
        this.items = new ArrayList<E>(Arrays.asList(items));
        if(!this.items.isEmpty())
        {
            selectedItem = this.items.get(0);
        }//-if
    }

    public int getSize()
    {
        return items.size();
    }

    public E getElementAt(int index)
    {
        return items.get(index);
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * An item that is not listed, such as text typed into an editable box, becomes the selection
     * without being added.
     */
    public void setSelectedItem(Object item)
    {
        if((selectedItem == null) ? (item != null) : !selectedItem.equals(item))
        {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }//-if
    }

    public void addElement(E item)
    {
        // An earlier copy is taken out of the list directly, so the selection does not move.
        int index = items.indexOf(item);
        if(index >= 0)
        {
            items.remove(index);
            fireIntervalRemoved(this, index, index);
        }//-if
        insertElementAt(item, 0);
        setSelectedItem(item);
    }

    public void insertElementAt(E item, int index)
    {
        items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    public void removeElement(Object item)
    {
        int index = items.indexOf(item);
        if(index >= 0)
        {
            removeElementAt(index);
        }//-if
    }

    /**
     * When the selected item goes, the item below it is selected, or the one above it when it was
     * the last.
     */
    public void removeElementAt(int index)
    {
        if(items.get(index).equals(selectedItem))
        {
            int next = (index + 1 < items.size()) ? index + 1 : index - 1;
            setSelectedItem(next >= 0 ? items.get(next) : null);
        }//-if
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }
}
