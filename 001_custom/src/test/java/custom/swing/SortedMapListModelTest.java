/*
 * Checks the list events that SortedMapListModel fires on put. A new key gives intervalAdded at
 * the row its key takes in sorted order, and a key that is already present gives contentsChanged
 * at its row.
 */
package custom.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class SortedMapListModelTest {

    @Test
    public void putReportsTheRowOfItsKey() {
        SortedMapListModel<Integer, String> model = new SortedMapListModel<Integer, String>();
        final StringBuilder events = new StringBuilder();
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.append("added ").append(e.getIndex0()).append(';');
            }

            public void intervalRemoved(ListDataEvent e) {
                events.append("removed ").append(e.getIndex0()).append(';');
            }

            public void contentsChanged(ListDataEvent e) {
                events.append("changed ").append(e.getIndex0()).append(';');
            }
        });
        model.put(1, "x");
        model.put(3, "y");
        model.put(2, "x");
        model.put(3, "z");

        // Key 2 lands between 1 and 3 at row 1 and pushes 3 to row 2. Putting 3 again only
        // replaces its value, so the size stays 3.
        assertEquals("added 0;added 1;added 1;changed 2;", events.toString());
        assertEquals(3, model.getSize());
    }
}
