package com.calvator.widgets;

/**
 * A read-only TreeTableModel under an empty NBTreeNode root, whose first column is the tree.
 * Subclasses give the columns and the values of the other columns.
 */
public abstract class AbstractTreeTableModel extends TreeTableModel
{
	public AbstractTreeTableModel()
	{
		super(new NBTreeNode());
	}

	/**
	 * Adds the child under the parent, at the place its weight and order give it, and tells the
	 * listeners.
	 */
	public void add(NBTreeNode parent, NBTreeNode child)
	{
		parent.add(child);
		// The index is read after adding, so listeners get the slot the child actually took.
		nodesWereInserted(parent, new int[] { parent.getIndex(child) });
	}

	public Class getColumnClass(int column)
	{
		// isCellEditable compares against this class, so only column 0 is editable.
		return (column == 0) ? TreeTableModel.class : Object.class;
	}

	/**
	 * Only the tree column is editable, so that the table hands its mouse events to the tree,
	 * which expands and collapses nodes; no value is ever edited.
	 */
	public boolean isCellEditable(Object node, int column)
	{
		return getColumnClass(column) == TreeTableModel.class;
	}

	/**
	 * No value is edited, so none is set.
	 */
	public void setValueAt(Object aValue, Object node, int column)
	{
	}
}
