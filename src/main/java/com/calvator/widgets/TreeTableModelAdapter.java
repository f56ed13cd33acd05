package com.calvator.widgets;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table rows are the tree's visible rows, so the row count changes whenever nodes are expanded or
 * collapsed.
 */
public class TreeTableModelAdapter extends AbstractTableModel 
{
	private TreeTable _treeTable;
	private TreeTableModel _treeTableModel;

	public TreeTableModelAdapter(TreeTable treeTable, TreeTableModel treeTableModel) 
	{
		_treeTable = treeTable;
		_treeTableModel = treeTableModel;

		// Install a TreeExpansionListener that informs
		// the JTable to update whenever anything in the
		// JTree is expanded or collapsed.
		TreeExpansionListener el = new TreeExpansionListener() {
  			public void treeExpanded(TreeExpansionEvent ev) {
 				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent ev) {
				fireTableDataChanged();
			}
		};
		treeTable.getTree().addTreeExpansionListener(el);
  
  		// Install an appropriate TreeModelListener that
		// informs the JTable of how a change in the JTree
		// nodes affects the rows of the table.
  		TreeModelListener ml = new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent ev) {
 				JTree tree = _treeTable.getTree();

				// Nothing to update if this node isn't expanded.
				TreePath path = ev.getTreePath();
				boolean isExpanded = tree.isExpanded(path);
				if(isExpanded) {
					// Children start one row below the parent. Example: a parent on row 3 with
					// changed child indices {0, 2} updates rows 4 through 6.
					int tableRow = tree.getRowForPath(path) + 1;
					int [] rows = ev.getChildIndices();

					if(rows == null) fireTableRowsUpdated(0, getRowCount() - 1);
					else fireTableRowsUpdated(tableRow + min(rows),
										 tableRow + max(rows));
				}
			}

			public void treeNodesInserted(TreeModelEvent ev) {
 				JTree tree = _treeTable.getTree();
				TreePath path = ev.getTreePath();
				int tableRow = tree.getRowForPath(path) + 1;

				// Force the parent to expand if the table is empty;
				// a collapsed parent (other than the root) only
				// gets repainted.
				boolean isExpanded = _treeTable.getTree().isExpanded(path);
				// isExpanded was read before this call, so a parent expanded here still counts as
				// collapsed in the check below.
				if(getRowCount() == 0) tree.expandPath(path);
				if(isExpanded || path.getLastPathComponent() ==
				   _treeTableModel.getRoot()) {
					// Each new child's row comes from the updated tree, since an expanded earlier
					// sibling puts its descendants' rows in between.
					Object [] kids = ev.getChildren();
					for(int i=0; i < kids.length; i++) {
						int row = tree.getRowForPath(path.pathByAddingChild(kids[i]));
						fireTableRowsInserted(row, row);
					}
				} else {
					// The parent is collapsed, so the user has to hit the
					// '+' button to open it and see the new child.
					fireTableRowsUpdated(tableRow - 1, tableRow - 1);
				}
			}

			public void treeNodesRemoved(TreeModelEvent ev) {
  				JTree tree = _treeTable.getTree();

				TreePath path = ev.getTreePath();
				boolean isExpanded = _treeTable.getTree().isExpanded(path);
				if(isExpanded) {
					fireTableDataChanged();
				}
			}

			public void treeStructureChanged(TreeModelEvent ev) {
 				fireTableDataChanged();
			}
		};

		/*
		 * Remove all the old listeners, add ourselves, and then add back
		 * all the old listeners so that they are notified before us.
		 */
		
		TreeModelListener[] listeners = treeTableModel.getTreeModelListeners();
		// DefaultTreeModel notifies listeners from the last added to the first. Adding ml first
		// means the listeners already registered run before it, so the row lookups here see a tree
		// that has already been updated.
		for(int i=0; i < listeners.length; i++) treeTableModel.removeTreeModelListener(listeners[i]);
		treeTableModel.addTreeModelListener(ml);
		for(int i=0; i < listeners.length; i++) treeTableModel.addTreeModelListener(listeners[i]);
   	}

	/**
	 * An empty array returns MAX_VALUE here and MIN_VALUE from max. The listeners expect the child
	 * indices to contain at least one entry.
	 */
	private int min(int [] list)
	{
		int min = Integer.MAX_VALUE;
		for(int i=0; i < list.length; i++) {
			if(list[i] < min) min = list[i];
		}
		return min;
	}

	private int max(int [] list)
	{
		int max = Integer.MIN_VALUE;
		for(int i=0; i < list.length; i++) {
			if(list[i] > max) max = list[i];
		}
		return max;
	}
						 
	// Wrappers, implementing TableModel interface.
	public int getColumnCount()
	{
		return _treeTableModel.getColumnCount();
	}

	public String getColumnName(int column) 
	{
		return _treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) 
	{
		return _treeTableModel.getColumnClass(column);
	}


	public int getRowCount()
	{
		return _treeTable.getTree().getRowCount();
	}

	/**
	 * Compute the actual node for the given row.
	 */
	protected Object nodeForRow(int row) 
	{
		// The row must be a visible tree row. Otherwise getPathForRow gives null and this line
		// throws.
		TreePath treePath = _treeTable.getTree().getPathForRow(row);
		return  treePath.getLastPathComponent();
	}

	public Object getValueAt(int row, int column) 
	{
		return _treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column) 
	{
		return _treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) 
	{
		_treeTableModel.setValueAt(value, nodeForRow(row), column);
	}
}
