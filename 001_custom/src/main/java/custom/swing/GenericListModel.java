/*
 * List model for a JList that keeps its items in an ArrayList and, after each change to that list,
 * fires the matching added, removed or changed event so the view stays in step. Read methods pass
 * straight through and fire no event, and the capacity methods change no items and fire nothing.
 */
package custom.swing;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * A directly modifiable list model. The interface for <code>GenericListModel</code> is very similar to that of
 * <code>ArrayList</code>. However, calling the modifying methods of <code>GenericListModel</code> will properly
 * trip the appropriate handlers so that the <code>JList</code> it gets attached to will remain in sync.
 */
public class GenericListModel<T> extends AbstractListModel
{
    private ArrayList<T> delegate = null;
    public static final long serialVersionUID = 1L;
    
    /**
     * Constructs a list model with an empty list (delegate).
     */
    public GenericListModel()
    {
        delegate = new ArrayList<T>();
    }

    public int getSize()
    {
        return delegate.size();
    }
    
    public T get(int index)
    {
        return delegate.get(index);
    }
    
    public T getElementAt(int index)
    {
        return get(index);
    }
    
    public Object[] toArray()
    {
        return delegate.toArray();
    }
    
    public T[] toArray(T[] a)
    {
        return delegate.toArray(a);
    }
    
    public void trimToSize()
    {
        delegate.trimToSize();
    }
    
    public void ensureCapacity(int minCapacity)
    {
        delegate.ensureCapacity(minCapacity);
    }
    
    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }
    
    public boolean contains(Object elem)
    {
        return delegate.contains(elem);
    }
    
    public int indexOf(Object elem)
    {
        return delegate.indexOf(elem);
    }
    
    public int lastIndexOf(Object elem)
    {
        return delegate.lastIndexOf(elem);
    }
    
    public T set(int index, T elem)
    {
        T t = delegate.set(index, elem);
        fireContentsChanged(this, index, index);
        return t;
    }
    
    public T remove(int index)
    {
        T t = delegate.remove(index);
        fireIntervalRemoved(this, index, index);
        return t;
    }
    
    public boolean remove(Object elem)
    {
        // The index is taken before removal, so the event names the slot the first equal element
        // held; when no element is equal, nothing is removed and no event fires.
        int index = delegate.indexOf(elem);
        boolean status = delegate.remove(elem);
        if(status)
        {
            fireIntervalRemoved(this, index, index);
        }//-if
        return status;
    }
    
    public void removeRange(int fromIndex, int toIndex)
    {
    	if(fromIndex > toIndex)
    	{
    		throw new IllegalArgumentException("fromIndex must be <= toIndex");
    	}//-if
    	// Both ends are inclusive, and elements are removed from the top down so lower indices
    	// stay valid; for example, fromIndex 1 and toIndex 3 removes three elements, 3 then 2 then
    	// 1, and fires one event for 1 to 3.
    	for(int i = toIndex; i >= fromIndex; i--)
    	{
    		delegate.remove(i);
    	}//-for
    	fireIntervalRemoved(this, fromIndex, toIndex);
    }
    
    public boolean add(T elem)
    {
        // The old size is the index the new element will take.
        int index = delegate.size();
        
        boolean status = delegate.add(elem);

        if(status)
        {
            fireIntervalAdded(this, index, index);
        }//-if

        return status;
    }
    
    public void add(int index, T elem)
    {
        delegate.add(index, elem);
        fireIntervalAdded(this, index, index);
    }
    
    public boolean addAll(Collection<? extends T> c)
    {
        int index0 = delegate.size();
        boolean status = delegate.addAll(c);
        if(status)
        {
            // For example, three items plus a collection of two gives an event for indices 3 to 4.
            int index1 = delegate.size()  - 1;
            fireIntervalAdded(this, index0, index1);
        }//-if
        return status;
    }
    
    public boolean addAll(int index0, Collection<? extends T> c)
    {
        boolean status = delegate.addAll(index0, c);
        if(status)
        {
            // The last new index is index0 plus the count added minus one, so inserting two items
            // at index 1 fires 1 to 2.
            int index1 = (c.size() - 1) + index0;
            fireIntervalAdded(this, index0, index1);
        }//-if
        return status;
    }
    
    public void clear()
    {
        // Computed before clearing; an empty list gives -1, and then no event is fired.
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
