/*
 * Exercises UniqueStackComboBoxModel through a JComboBox. An added item goes on top once and
 * becomes selected, typed text is selected without joining the list, and removing the selection
 * moves it to a neighbour.
 */
package custom.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JComboBox;

import org.junit.Test;

public class UniqueStackComboBoxModelTest
{
    /**
     * Reads the box's items in display order, for array comparison.
     */
    private static Object[] items(JComboBox<String> box)
    {
        Object[] items = new Object[box.getItemCount()];
        for(int i = 0; i < items.length; i++)
        {
            items[i] = box.getItemAt(i);
        }//-for
        return items;
    }

    @Test
    public void addedItemGoesOnTopOnceAndIsSelected()
    {
        JComboBox<String> box = new JComboBox<String>(new UniqueStackComboBoxModel<String>(new String[] { "a", "b", "c" }));
        assertEquals("a", box.getSelectedItem());

        // "c" is already at index 2, so it is taken out and reinserted at 0, giving c, a, b.
        box.addItem("c");
        assertArrayEquals(new Object[] { "c", "a", "b" }, items(box));
        assertEquals("c", box.getSelectedItem());

        // Rebuilt in reverse, as a restore path is, the first path ends on top, selected.
        box.removeAllItems();
        for(String path : new String[] { "z", "y", "x" })
        {
            box.addItem(path);
        }//-for
        assertArrayEquals(new Object[] { "x", "y", "z" }, items(box));
        assertEquals("x", box.getSelectedItem());
    }

    @Test
    public void removingTheSelectionSelectsAnotherAndTypedTextIsNotAdded()
    {
        JComboBox<String> box = new JComboBox<String>(new UniqueStackComboBoxModel<String>(new String[] { "a", "b" }));
        box.setEditable(true);
        // The box is editable, so text that is not an item becomes the selection while the count
        // stays at 2.
        box.setSelectedItem("typed");
        assertEquals("typed", box.getSelectedItem());
        assertEquals(2, box.getItemCount());

        box.setSelectedItem("b");
        // "b" is selected and is the last row, so removeElementAt selects the row above it, "a".
        box.removeItem("b");
        assertEquals("a", box.getSelectedItem());
        // "a" is now the only row: next works out to -1, so the selection becomes null.
        box.removeItem("a");
        assertNull(box.getSelectedItem());
        assertEquals(0, box.getItemCount());
    }
}
