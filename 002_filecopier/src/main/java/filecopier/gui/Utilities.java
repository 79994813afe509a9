/*
 * Builds a popup menu with cut, copy, paste and select-all for a text component by looking up
 * those entries by name among the component's own actions.
 */
package filecopier.gui;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class Utilities 
{

    public static synchronized JPopupMenu createEditPopupMenu(final JTextComponent textComponent) 
    {
    	HashMap actions = Utilities.createActionTable(textComponent);
        JPopupMenu menu = new JPopupMenu();
        menu.add(Utilities.getActionByName(actions, DefaultEditorKit.cutAction));
        menu.add(Utilities.getActionByName(actions, DefaultEditorKit.copyAction));
        menu.add(Utilities.getActionByName(actions, DefaultEditorKit.pasteAction));
        menu.add(Utilities.getActionByName(actions, DefaultEditorKit.selectAllAction));
        
        return menu;
    }
    
    public static synchronized Action getActionByName(
            HashMap actions, String name) 
    {
            // Returns null when no action in the table has that name.
            return (Action)actions.get(name);
    }

    public static synchronized HashMap createActionTable(JTextComponent textComponent) 
    {
            HashMap actions = new HashMap();
            Action[] actionsArray = textComponent.getActions();

            for (int i = 0; i < actionsArray.length; i++) 
            {
                    Action a = actionsArray[i];
                    // Keyed by each action's NAME value; when two actions share a name, the later
                    // one in the array replaces the earlier.
                    actions.put(a.getValue(Action.NAME), a);
            }
            
            return actions;
    }
}
