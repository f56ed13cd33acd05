// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A value holding an ordered list of values of one type.
 */
public abstract class nbVarList<T extends nbVarValue> extends nbVarValue implements Iterable<T>
{
    private ArrayList<T> _items = new ArrayList<T>();

    protected nbVarList(List<T> items)
    {
        if (items != null)
        {
            _items.addAll(items);
        }
    }

    public void add(T item)
    {
        _items.add(item);
    }

    public T get(int index)
    {
        return _items.get(index);
    }

    public int size()
    {
        return _items.size();
    }

    public Iterator<T> iterator()
    {
        return _items.iterator();
    }

    protected Object value()
    {
        return _items;
    }

    @SuppressWarnings("unchecked")
    protected Object clone() throws CloneNotSupportedException
    {
        nbVarList<T> copy = (nbVarList<T>)super.clone();
        copy._items = new ArrayList<T>();
        for (T item : _items)
        {
            copy._items.add((T)item.copy());
        }
        return copy;
    }
}
