/*
 * Wraps a List as both a Swing ListModel and a List. Each List method delegates to the wrapped
 * list, and every mutation made through this class fires the matching AbstractListModel added,
 * removed or changed event. The constructor taking a List keeps the given instance rather than
 * copying it. Changes made to that list directly, or through the iterators and subList returned
 * here, fire no events.
 */
package com.calvator.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.swing.AbstractListModel;

public class NBListModel extends AbstractListModel implements List, RandomAccess
    {
    /**
     * The backing list. Every read and write goes to it, and setList swaps it.
     */
    private List _objs;



    public NBListModel()
        {
        this(new ArrayList());
        }



    public NBListModel(List objs)
        {
        _objs = objs;
        }



    public NBListModel(Object[] objs)
        {
        this(new ArrayList(objs.length));
        for (int i = 0; i < objs.length; i++)
            _objs.add(objs[i]);
        }



    public void setList(List objs)
        {
        // Rows beyond the new size are reported removed, and the rest are reported changed. For
        // example, going from 5 to 3 elements removes 3 through 4 and changes 0 through 2. Growth
        // is reported only as a change over the new size.
        int size = _objs.size();
        _objs = objs;
        if (_objs.size() < size)
            fireIntervalRemoved(this, _objs.size(), size - 1);
        fireContentsChanged(this, 0, _objs.size() - 1);
        }



    public void sort()
        {
        // The natural-order sort needs mutually Comparable elements. Either sort reports the whole
        // list as changed.
        Collections.sort(_objs);
        fireContentsChanged(this, 0, _objs.size() - 1);
        }



    public void sort(Comparator comparator)
        {
        Collections.sort(_objs, comparator);
        fireContentsChanged(this, 0, _objs.size() - 1);
        }



    public void swap(int first, int second)
        {
        // The change event spans first through second in the order given.
        Object tmp = _objs.get(first);
        _objs.set(first, _objs.get(second));
        _objs.set(second, tmp);
        fireContentsChanged(this, first, second);
        }



    public void move(int oldIndex, int newIndex)
        {
        // Every row between the two positions shifts, so the whole span is reported. For example,
        // moving 1 to 4 reports 1 through 4.
        Object obj = _objs.remove(oldIndex);
        _objs.add(newIndex, obj);
        fireContentsChanged(this, Math.min(oldIndex, newIndex),
         Math.max(oldIndex, newIndex));
        }



    public int getSize()
        {
        return _objs.size();
        }



    public Object getElementAt(int index)
        {
        return _objs.get(index);
        }



    public boolean add(Object object)
        {
        int size = _objs.size();
        boolean rc = _objs.add(object);
        // The old size is read before adding, so the new last row is the reported interval.
        fireIntervalAdded(this, size, size);

        return rc;
        }



    public boolean addAll(Collection collection)
        {
        int size = _objs.size();
        // The added range uses the collection's size. For example, adding 2 items to 3 reports
        // rows 3 through 4. Nothing is fired when the list is unchanged.
        boolean rc = _objs.addAll(collection);
        if (rc)
            fireIntervalAdded(this, size, size + collection.size() - 1);
        return rc;
        }



    public void clear()
        {
        int size = _objs.size();
        // Clearing an empty model fires nothing.
        if (size > 0)
            {
            _objs.clear();
            fireIntervalRemoved(this, 0, size - 1);
            }
        }



    public boolean contains(Object object)
        {
        return _objs.contains(object);
        }



    public boolean containsAll(Collection collection)
        {
        return _objs.containsAll(collection);
        }



    public boolean equals(Object object)
        {
        // Delegates to the wrapped list, so the model equals any List with the same elements in
        // the same order.
        return _objs.equals(object);
        }



    public int hashCode()
        {
        return _objs.hashCode();
        }



    public boolean isEmpty()
        {
        return _objs.isEmpty();
        }



    /**
     * Removals made through this iterator reach the wrapped list but fire no events.
     */
    public Iterator iterator()
        {
        return _objs.iterator();
        }



    public boolean remove(Object object)
        {
        // Only the first equal element is removed. Delegating to remove(int) makes it fire its
        // single-row event.
        int index = _objs.indexOf(object);
        if (index != -1)
            {
            remove(index);
            return true;
            }
        else
            return false;
        }



    public boolean removeAll(Collection collection)
        {
        int size = _objs.size();
        boolean rc = _objs.removeAll(collection);
        // Rows past the new size are reported as removed and the rest as changed, because which
        // positions were removed is not tracked.
        if (_objs.size() < size)
            fireIntervalRemoved(this, _objs.size(), size - 1);
        fireContentsChanged(this, 0, _objs.size() - 1);
        return rc;
        }



    public boolean retainAll(Collection collection)
        {
        int size = _objs.size();
        boolean rc = _objs.retainAll(collection);
        // This is reported the same way as removeAll.
        if (_objs.size() < size)
            fireIntervalRemoved(this, _objs.size(), size - 1);
        fireContentsChanged(this, 0, _objs.size() - 1);
        return rc;
        }



    public int size()
        {
        return _objs.size();
        }



    public Object[] toArray()
        {
        return _objs.toArray();
        }



    public Object[] toArray(Object[] array)
        {
        return _objs.toArray(array);
        }



    public void add(int index, Object element)
        {
        _objs.add(index, element);
        fireIntervalAdded(this, index, index);
        }



    public boolean addAll(int index, Collection collection)
        {
        // The inserted range starts at the given index and spans the collection's size. Nothing is
        // fired when the list is unchanged.
        boolean rc = _objs.addAll(index, collection);
        if (rc)
            fireIntervalAdded(this, index, index + collection.size() - 1);
        return rc;
        }



    public Object get(int index)
        {
        return _objs.get(index);
        }



    public int indexOf(Object object)
        {
        return _objs.indexOf(object);
        }



    public int lastIndexOf(Object object)
        {
        return _objs.lastIndexOf(object);
        }



    public ListIterator listIterator()
        {
        return _objs.listIterator();
        }



    public ListIterator listIterator(int index)
        {
        return _objs.listIterator(index);
        }



    public Object remove(int index)
        {
        // The element is removed before the event, so listeners already see the shortened list.
        Object rc = _objs.remove(index);
        fireIntervalRemoved(this, index, index);
        return rc;
        }



    public Object set(int index, Object element)
        {
        Object rc = _objs.set(index, element);
        fireContentsChanged(this, index, index);
        return rc;
        }



    public List subList(int fromIndex, int toIndex)
        {
        return _objs.subList(fromIndex, toIndex);
        }
    }
