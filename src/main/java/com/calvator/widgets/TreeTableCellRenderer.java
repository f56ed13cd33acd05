package com.calvator.widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree drawn in the tree column of a TreeTable. It is as tall as the whole table and, for each
 * row, is painted shifted up so that only that row's node shows in the cell. Its row height
 * follows the table's.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer
{
	private TreeTable _treeTable;

	/**
	 * The row of the table being painted.
	 */
	private int _visibleRow;

	public TreeTableCellRenderer(TreeTable treeTable, TreeModel model)
	{
		super(model);
		_treeTable = treeTable;
	}

	/**
	 * Gives the node renderer the table's selection colours.
	 */
	public void updateUI()
	{
		super.updateUI();
		TreeCellRenderer renderer = getCellRenderer();
		if (renderer instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) renderer;
			dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
			dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
		}
	}

	/**
	 * The table's row height is changed along with the tree's.
	 */
	public void setRowHeight(int rowHeight)
	{
		// Zero or negative heights are ignored, and the table is then left unchanged as well.
		if (rowHeight > 0) {
			super.setRowHeight(rowHeight);
			// The table is called only when the two heights differ, so a matching height causes no
			// further calls.
			if (_treeTable != null && _treeTable.getRowHeight() != rowHeight)
				_treeTable.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree is always as tall as the table.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		// The given y and height are ignored: y is always 0 and the height is the table's.
		super.setBounds(x, 0, w, _treeTable.getHeight());
	}

	/**
	 * Shifts the tree so that the node of the row being painted lands in the cell.
	 */
	public void paint(Graphics g)
	{
		// Example: painting row 3 with a row height of 16 moves the tree up 48 pixels, so that
		// row's node lands at the top of the cell.
		g.translate(0, -_visibleRow * getRowHeight());
		super.paint(g);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		// The tree has no selection of its own per row, so the cell background follows the table's
		// selection.
		if (isSelected)
			setBackground(table.getSelectionBackground());
		else
			setBackground(table.getBackground());

		// Stored for the paint call that follows; each table cell is painted by this same
		// component.
		_visibleRow = row;
		return this;
	}
}
