package custom.swing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * Custom list model for swing components using the unique properties of a <code>TreeMap</code> to
 * synchronize a list with the entries of the map.
 */
public class SortedMapListModel<K, V> extends AbstractListModel
{
    /**
     * List positions follow the map's key order, not insertion order.
     */
    public static final long serialVersionUID = 1L;
    private TreeMap<K, V> delegate = null;
    
    /**
     * Constructs a list model with an empty map (delegate).
     */
    public SortedMapListModel()
    {
        delegate = new TreeMap<K, V>();
    }
    
    /**
     * Constructs a list model with an empty map (delegate) allowing the specification of a
     * <code>Comparator</code> for the determination of key order.
     */
    public SortedMapListModel(Comparator<? super K> c)
    {
        delegate = new TreeMap<K, V>(c);
    }
    
    public int getSize()
    {
        return delegate.size();
    }
    
    public V getElementAt(int index)
    {
        // Index-based reads copy all values on each call, so each costs time linear in the map
        // size.
        ArrayList<V> values = new ArrayList<V>(delegate.values());
        return values.get(index);
    }
    
    public Object[] toArray()
    {
        return delegate.values().toArray();
    }
    
    public V[] toArray(V[] values)
    {
        values = delegate.values().toArray(values);
        return values;
    }
    
    public int size()
    {
        return delegate.size();
    }
    
    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }
    
    public boolean containsValue(Object value)
    {
        return delegate.containsValue(value);
    }
    
    public boolean containsKey(Object key)
    {
        return delegate.containsKey(key);
    }
    
    public int indexOf(Object elem)
    {
        ArrayList<V> values = new ArrayList<V>(delegate.values());
        return values.indexOf(elem);
    }
    
    public int indexOf(Object elem, int index)
    {
        Vector<V> values = new Vector<V>(delegate.values());
        return values.indexOf(elem, index);
    }
    
    public int lastIndexOf(Object elem)
    {
        ArrayList<V> values = new ArrayList<V>(delegate.values());
        return values.lastIndexOf(elem);
    }
    
    public int lastIndexOf(Object elem, int index)
    {
        Vector<V> values = new Vector<V>(delegate.values());
        return values.lastIndexOf(elem, index);
    }
    
    public V get(int index)
    {
        ArrayList<V> values = new ArrayList<V>(delegate.values());
        return values.get(index);
    }
    
    /**
     * Throws NoSuchElementException when the map is empty; lastElement does likewise.
     */
    public V firstElement()
    {
        Vector<V> values = new Vector<V>(delegate.values());
        return values.firstElement();
    }
    
    public V lastElement()
    {
        Vector<V> values = new Vector<V>(delegate.values());
        return values.lastElement();
    }
    
    /**
     * Associates the specified value with the specified key in the underlying <code>TreeMap</code>. Calling
     * this method will cause the appropriate calls to be made to the <code>ListDataListeners</code> that are
     * registered with this object. The position of the added element will be determined by the sort order of
     * the underlying <code>TreeMap</code>.
     * 
     * @see TreeMap#put(Object, Object)
     */
    public V put(K key, V value)
    {
        // A put on an existing key replaces its value and fires a changed event.
        boolean replaced = delegate.containsKey(key);
        V v = delegate.put(key, value);
        int index = delegate.headMap(key).size();
        if(replaced)
        {
            fireContentsChanged(this, index, index);
        }//-if
        else
        {
            fireIntervalAdded(this, index, index);
        }//-else
        return v;
    }
    
    /**
     * Removes, from the underlying <code>TreeMap</code> the entry that occupies the specified index in the
     * list model.
     */
    public V remove(int index)
    {
        // Translates the list index to a key using the same key order as the list positions.
        ArrayList<K> k = new ArrayList<K>(delegate.keySet());
        K key = k.get(index);
        V v = delegate.remove(key);
        fireIntervalRemoved(this, index, index);
        return v;
    }
    
    /**
     * Removes all entries from the underlying <code>TreeMap</code>.
     */
    public void clear()
    {
        // Size is read before clearing; an empty map fires no event.
        int lastIndex = delegate.size() - 1;
        
        delegate.clear();
        
        if(lastIndex >= 0)
        {
            fireIntervalRemoved(this, 0, lastIndex);
        }//-if
    }
    
    @Override
    public String toString()
    {
        return delegate.toString();
    }
}
