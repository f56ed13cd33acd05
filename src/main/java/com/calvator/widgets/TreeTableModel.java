/*
 * Tree model that also describes table columns: each node supplies one value per column, which the
 * table adapter reads after mapping each visible row to its node.
 */
package com.calvator.widgets;

import javax.swing.tree.DefaultTreeModel;

public abstract class TreeTableModel extends DefaultTreeModel
{
 	public TreeTableModel(NBTreeNode root)
	{
		super(root);
	}

	public abstract int getColumnCount();
	public abstract String getColumnName(int column);
	public abstract Class getColumnClass(int column);
	public abstract Object getValueAt(Object node, int column);
	public abstract boolean isCellEditable(Object node, int column);
	public abstract void setValueAt(Object aValue, Object node, int column);
}
