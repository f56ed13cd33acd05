package com.calvator.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table model that shows the rows of a wrapped NBTableModel sorted by one column.
 * <p>
 * The wrapped model is never reordered: this model keeps a map from view rows to the rows of the
 * wrapped model. Row indexes given to and taken from this model (get, set, remove, getValueAt...)
 * are view rows, and as a List it holds the rows in view order;
 * {@link #convertIndexToWrappedModel(int)} and {@link #convertToSortedRow(int)} translate between
 * view rows and rows of the wrapped model.
 * <p>
 * Values are compared with the comparator set for their column, else the comparator set for all
 * columns, else their natural order (nulls first). Subclasses may override
 * {@link #compareRows(int, int)}, which already applies the sort direction. While auto sort is on,
 * any change of the wrapped rows sorts again; while it is off, rows keep their place and new rows
 * are put at the end until {@link #sort()} is called.
 */
public class NBSortedTableModel extends AbstractTableModel
	implements TableModelListener, List, RandomAccess
{
	private NBTableModel _model;
	/**
	 * View row i shows wrapped row _indexes[i]. Each handled change leaves it holding every
	 * wrapped row once, so its length is the view's row count.
	 */
	private int[] _indexes = new int[0];
	private int _sortingColumn = 0;
	private boolean _ascending = true;
	private boolean _autoSort = true;
	private Comparator _comparator;
	private Map<Integer, Comparator> _columnComparators = new HashMap<Integer, Comparator>();

	/**
	 * The rows in view order, for the List members that walk them.
	 */
	private List _view = new AbstractList() {
		public Object get(int row)
		{
			return NBSortedTableModel.this.get(row);
		}

		public Object set(int row, Object element)
		{
			return NBSortedTableModel.this.set(row, element);
		}

		public Object remove(int row)
		{
			return NBSortedTableModel.this.remove(row);
		}

		public int size()
		{
			return NBSortedTableModel.this.size();
		}
	};

	public NBSortedTableModel(NBTableModel model)
	{
		_model = model;
		// Listening starts before the indexes exist. The constructor builds and sorts them itself,
		// with no event needed.
		_model.addTableModelListener(this);
		reallocateIndexes();
		sortIndexes();
	}

	public NBTableModel getWrappedModel()
	{
		return _model;
	}

	/* Sorting */

	public int getSortingColumn()
	{
		return _sortingColumn;
	}

	public void setSortingColumn(int column)
	{
		psort(column, _ascending);
	}

	public boolean isAscending()
	{
		return _ascending;
	}

	public void setAscending(boolean ascending)
	{
		psort(_sortingColumn, ascending);
	}

	public void setAutoSort(boolean autoSort)
	{
		_autoSort = autoSort;
	}

	/**
	 * Sets the comparator used for the values of every column that has none of its own.
	 */
	public void setComparator(Comparator comparator)
	{
		_comparator = comparator;
	}

	/**
	 * Sets the comparator used for the values of one column (a model column index).
	 */
	public void setComparator(int column, Comparator comparator)
	{
		_columnComparators.put(column, comparator);
	}

	/**
	 * Sorts by the given column in the given direction.
	 */
	public void psort(int column, boolean ascending)
	{
		_sortingColumn = column;
		_ascending = ascending;
		sort();
	}

	/**
	 * Sorts the rows again by the current column and direction.
	 */
	public void sort()
	{
		// the wrapped rows may have been changed directly (see fireTableChanged)
		if (_indexes.length != _model.getRowCount())
			reallocateIndexes();
		// Fires a full data change even when the order came out the same.
		sortIndexes();
		fireTableDataChanged();
	}

	/**
	 * Compares two rows of the wrapped model by the sorting column, in the sort direction.
	 */
	protected int compareRows(int row1, int row2)
	{
		Object o1 = _model.getValueAt(row1, _sortingColumn);
		Object o2 = _model.getValueAt(row2, _sortingColumn);

		// A column comparator wins over the one for all columns. Setting a column's comparator to
		// null makes that column fall back.
		Comparator comparator = _columnComparators.get(_sortingColumn);
		if (comparator == null)
			comparator = _comparator;

		// Nulls sort first when ascending: with o1 null and o2 set, 0 - 1 = -1, and two nulls give
		// 0. compareTo runs only when o2 is of o1's class or a subclass. Other pairs compare as
		// text, so Integer 10 and Long 9 put "10" before "9".
		int result;
		if (comparator != null)
			result = comparator.compare(o1, o2);
		else if (o1 == null || o2 == null)
			result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		else if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
			result = ((Comparable) o1).compareTo(o2);
		else
			result = o1.toString().compareTo(o2.toString());

		// The direction is applied here, so comparators always compare ascending.
		return _ascending ? result : -result;
	}

	/**
	 * Sorts the header's table by the clicked column; a click on the sorted column turns the
	 * direction around.
	 */
	public void addMouseListenerToTableHeader(final JTable table)
	{
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev)
			{
				// Double clicks, and clicks on a disabled table, do not sort.
				if (!table.isEnabled() || ev.getClickCount() != 1)
					return;

				int viewColumn = table.getColumnModel().getColumnIndexAtX(ev.getX());
				int column = table.convertColumnIndexToModel(viewColumn);
				// -1 when the click lies past the last column.
				if (column == -1)
					return;

				// A new column always starts ascending; a click on the sorted column flips its
				// direction.
				psort(column, column == _sortingColumn ? !_ascending : true);
				table.getTableHeader().repaint();
			}
		});
	}

	/* Row translation */

	/**
	 * Returns the row of the wrapped model shown at the given view row.
	 */
	public int convertIndexToWrappedModel(int row)
	{
		// There is no range check: a view row outside 0..size()-1 throws
		// ArrayIndexOutOfBoundsException.
		return _indexes[row];
	}

	/**
	 * Returns the row of the wrapped model shown at the given view row.
	 */
	public int getTranslatedRow(int row)
	{
		return convertIndexToWrappedModel(row);
	}

	/**
	 * Returns the view row showing the given row of the wrapped model, or -1.
	 */
	public int convertToSortedRow(int row)
	{
		// Linear search over the view rows.
		for (int i = 0; i < _indexes.length; i++)
			if (_indexes[i] == row)
				return i;
		return -1;
	}

	/* List, in view order */

	public Object get(int row)
	{
		return _model.get(_indexes[row]);
	}

	public Object set(int row, Object element)
	{
		return _model.set(_indexes[row], element);
	}

	public boolean add(Object o)
	{
		return _model.add(o);
	}

	/**
	 * Adds the element to the wrapped model before the row shown at the given view row, or at
	 * its end.
	 */
	public void add(int row, Object element)
	{
		// A view row at or past the end adds at the wrapped end. A negative one throws from the
		// array.
		_model.add(row < _indexes.length ? _indexes[row] : _model.size(), element);
	}

	public boolean addAll(Collection c)
	{
		return _model.addAll(c);
	}

	public boolean addAll(int row, Collection c)
	{
		return _model.addAll(row < _indexes.length ? _indexes[row] : _model.size(), c);
	}

	public Object remove(int row)
	{
		return _model.remove(_indexes[row]);
	}

	public boolean remove(Object o)
	{
		return _model.remove(o);
	}

	public boolean removeAll(Collection c)
	{
		return _model.removeAll(c);
	}

	public boolean retainAll(Collection c)
	{
		return _model.retainAll(c);
	}

	public void clear()
	{
		_model.clear();
	}

	public boolean contains(Object o)
	{
		return _model.contains(o);
	}

	public boolean containsAll(Collection c)
	{
		return _model.containsAll(c);
	}

	/**
	 * Returns the view row of the given element, or -1.
	 */
	public int indexOf(Object o)
	{
		// Searches in view order through get, unlike contains, which asks the wrapped model.
		return _view.indexOf(o);
	}

	public int lastIndexOf(Object o)
	{
		return _view.lastIndexOf(o);
	}

	public int size()
	{
		// Counts mapped rows, which can trail the wrapped model until its change is handled.
		return _indexes.length;
	}

	public boolean isEmpty()
	{
		return _indexes.length == 0;
	}

	public Iterator iterator()
	{
		return _view.iterator();
	}

	public ListIterator listIterator()
	{
		return _view.listIterator();
	}

	public ListIterator listIterator(int row)
	{
		return _view.listIterator(row);
	}

	public List subList(int fromRow, int toRow)
	{
		return _view.subList(fromRow, toRow);
	}

	public Object[] toArray()
	{
		return _view.toArray();
	}

	public Object[] toArray(Object[] a)
	{
		return _view.toArray(a);
	}

	public void setList(List objs)
	{
		_model.setList(objs);
	}

	/* TableModel */

	public int getRowCount()
	{
		return _indexes.length;
	}

	public int getColumnCount()
	{
		return _model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return _model.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return _model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return _model.isCellEditable(_indexes[row], column);
	}

	public Object getValueAt(int row, int column)
	{
		return _model.getValueAt(_indexes[row], column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		_model.setValueAt(value, _indexes[row], column);
	}

	/**
	 * A change fired on this model by a caller that changed the wrapped rows directly first
	 * brings the view rows back in line with them.
	 */
	public void fireTableChanged(TableModelEvent e)
	{
		// When the counts differ, the rows are mapped anew in wrapped order, so without auto sort
		// the earlier order is lost. Events fired from tableChanged find the counts equal and pass
		// straight through.
		if (_indexes.length != _model.getRowCount()) {
			reallocateIndexes();
			if (_autoSort)
				sortIndexes();
		}
		super.fireTableChanged(e);
	}

	/**
	 * Follows the changes of the wrapped model.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int first = e.getFirstRow();
		int last = e.getLastRow();
		int count = _model.getRowCount();

		// Structure changes always sort, even with auto sort off.
		if (first == TableModelEvent.HEADER_ROW) {
			reallocateIndexes();
			sortIndexes();
			fireTableStructureChanged();
			return;
		}

		// Integer.MAX_VALUE as last row means all rows from first on. Such events, like those
		// without a valid range, take the full rebuild below.
		boolean range = (first >= 0 && last >= first && last != Integer.MAX_VALUE);
		int n = last - first + 1;

		// The count check makes sure this event alone explains the new rows. Example: indexes
		// [2,0,1] and rows 1..2 inserted (n = 2). Entries of 1 or more move up by 2, giving
		// [4,0,3], and the new rows are appended: [4,0,3,1,2].
		if (range && e.getType() == TableModelEvent.INSERT && _indexes.length + n == count) {
			int old = _indexes.length;
			int[] indexes = new int[old + n];
			for (int i = 0; i < old; i++)
				indexes[i] = (_indexes[i] >= first) ? _indexes[i] + n : _indexes[i];
			for (int i = 0; i < n; i++)
				indexes[old + i] = first + i;
			_indexes = indexes;

			// With auto sort off the new rows sit at the end of the view, so only those view rows
			// are reported.
			if (_autoSort) {
				sortIndexes();
				fireTableDataChanged();
			}
			else
				fireTableRowsInserted(old, old + n - 1);
		}
		else if (range && e.getType() == TableModelEvent.DELETE && _indexes.length - n == count) {
			// Rows in first..last leave the view and later ones move down by n. The rest keep
			// their view order, so no sort is needed. Example: [4,0,3,1,2] with rows 1..2 deleted
			// gives [2,0,1].
			int[] indexes = new int[count];
			int j = 0;
			for (int i = 0; i < _indexes.length; i++) {
				if (_indexes[i] < first)
					indexes[j++] = _indexes[i];
				else if (_indexes[i] > last)
					indexes[j++] = _indexes[i] - n;
			}
			_indexes = indexes;
			fireTableDataChanged();
		}
		else if (range && e.getType() == TableModelEvent.UPDATE && _indexes.length == count) {
			// The copy tells whether the sort moved any row; only then is a full refresh fired.
			int[] before = _indexes.clone();
			if (_autoSort)
				sortIndexes();

			if (!Arrays.equals(before, _indexes))
				fireTableDataChanged();
			else if (n == 1) {
				int viewRow = convertToSortedRow(first);
				fireTableRowsUpdated(viewRow, viewRow);
			}
			else
				fireTableRowsUpdated(0, count - 1);
		}
		else {
			// Any other event, or counts that do not fit it, maps all rows anew in wrapped order.
			// It sorts only with auto sort on.
			reallocateIndexes();
			if (_autoSort)
				sortIndexes();
			fireTableDataChanged();
		}
	}

	private void reallocateIndexes()
	{
		int count = _model.getRowCount();
		_indexes = new int[count];
		for (int i = 0; i < count; i++)
			_indexes[i] = i;
	}

	private void sortIndexes()
	{
		// A sorting column outside the wrapped columns leaves the order unchanged, as after a
		// structure change that drops it.
		if (_sortingColumn < 0 || _sortingColumn >= _model.getColumnCount())
			return;

		// The rows start in current view order, so rows equal by the column keep their view order,
		// not their wrapped order.
		Integer[] rows = new Integer[_indexes.length];
		for (int i = 0; i < rows.length; i++)
			rows[i] = _indexes[i];

		// A stable sort, so rows that compare equal keep their order.
		Arrays.sort(rows, new Comparator<Integer>() {
			public int compare(Integer row1, Integer row2)
			{
				return compareRows(row1, row2);
			}
		});

		for (int i = 0; i < rows.length; i++)
			_indexes[i] = rows[i];
	}
}
