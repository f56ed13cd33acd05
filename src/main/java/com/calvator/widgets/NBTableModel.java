/*
 * Presents a java.util.List of row objects as a Swing table model, so callers edit rows through
 * List methods and attached tables update from the events fired. Each List method delegates to the
 * wrapped list, and the mutators fire an insert, delete, update or data-changed event after the
 * list changes. The column count and names come from the name array, and cell values are left to
 * subclasses.
 */
package com.calvator.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.swing.table.AbstractTableModel;

public abstract class NBTableModel
	extends AbstractTableModel
	implements List, RandomAccess
{
	public NBTableModel(
		String[] columnNames)
	{
		this(columnNames, new ArrayList());
	}

	public NBTableModel(
		String[] columnNames,
		int initialCapacity)
	{
		this(columnNames, new ArrayList(initialCapacity));
	}

	public NBTableModel(
		String[] columnNames,
		List objs)
	{
		// The list is kept by reference, so edits made to it directly fire no table events.
		_objs = objs;
		_columnNames = columnNames;
	}

	public void setColumnNames(
		String[] columnNames)
	{
		_columnNames = columnNames;
		fireTableStructureChanged();
	}

	public void setList(
		List objs)
	{
		_objs = objs;
		fireTableDataChanged();
	}

	/* AbstractTableModel implementation */

	public int getRowCount() {
		return _objs.size();
	}

	public int getColumnCount() {
		return _columnNames.length;
	}

	public String getColumnName(
		int col)
	{
		return _columnNames[col];
	}

	/**
	 * NBTable skips its prototype column width setup when this returns null, so subclasses
	 * override it to size columns.
	 */
	public String[] getPrototypeColumnValues() {
		return null;
	}

	/* List implementation */

	public boolean add(
		Object o)
	{
		// The size before the add is the new row's index: with 3 rows, adding fires
		// rowsInserted(3, 3).
		int size = _objs.size();

		boolean rc = _objs.add(o);
		fireTableRowsInserted(size, size);

		return rc;
	}

	public boolean addAll(
		Collection c)
	{
		int size = _objs.size();

		boolean rc = _objs.addAll(c);
		// With 3 rows and a 2-element collection this fires rowsInserted(3, 4); when nothing is
		// added, no event fires.
		if (rc)
			fireTableRowsInserted(size, size + c.size() - 1);

		return rc;
	}

	public void clear() {
		int size = _objs.size();

		_objs.clear();
		// An empty list fires no delete, which would otherwise cover the range (0, -1).
		if (size > 0)
			fireTableRowsDeleted(0, size - 1);
	}

	public boolean contains(
		Object o)
	{
		return _objs.contains(o);
	}

	public boolean containsAll(
		Collection c)
	{
		return _objs.containsAll(c);
	}

	public boolean equals(
		Object o)
	{
		// Equality and hash come only from the rows, not the column names.
		return _objs.equals(o);
	}

	public int hashCode() {
		return _objs.hashCode();
	}

	public boolean isEmpty() {
		return _objs.isEmpty();
	}

	public Iterator iterator() {
		// Edits made through the returned iterator, list iterators or sub-list fire no table
		// events.
		return _objs.iterator();
	}

	public boolean remove(
		Object o)
	{
		int index = _objs.indexOf(o);
		if (index != -1) {
			// Delegates to remove(int) so that a single-row delete event fires.
			remove(index);
			return true;
		}

		return false;
	}

	public boolean removeAll(
		Collection c)
	{
		boolean rc = _objs.removeAll(c);
		// The removed rows may not be contiguous, so the whole table is reported as changed, even
		// when nothing was removed.
		fireTableDataChanged();

		return rc;
	}

	public boolean retainAll(
		Collection c)
	{
		boolean rc = _objs.retainAll(c);
		fireTableDataChanged();

		return rc;
	}

	public int size() {
		return _objs.size();
	}

	public Object[] toArray() {
		return _objs.toArray();
	}

	public Object[] toArray(
		Object[] a)
	{
		return _objs.toArray(a);
	}

	public void add(
		int index,
		Object element)
	{
		_objs.add(index, element);
		fireTableRowsInserted(index, index);
	}

	public boolean addAll(
		int index,
		Collection c)
	{
		boolean rc = _objs.addAll(index, c);
		if (rc)
			fireTableRowsInserted(index, index + c.size() - 1);

		return rc;
	}

	public Object get(
		int index)
	{
		return _objs.get(index);
	}

	public int indexOf(
		Object o)
	{
		return _objs.indexOf(o);
	}

	public int lastIndexOf(
		Object o)
	{
		return _objs.lastIndexOf(o);
	}

	public ListIterator listIterator() {
		return _objs.listIterator();
	}

	public ListIterator listIterator(
		int index)
	{
		return _objs.listIterator(index);
	}

	public Object remove(
		int index)
	{
		Object rc = _objs.remove(index);
		fireTableRowsDeleted(index, index);

		return rc;
	}

	public Object set(
		int index,
		Object element)
	{
		Object rc = _objs.set(index, element);
		fireTableRowsUpdated(index, index);

		return rc;
	}

	public List subList(
		int fromIndex,
		int toIndex)
	{
		return _objs.subList(fromIndex, toIndex);
	}

	private List _objs;
	private String[] _columnNames;
}
