package com.calvator.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer made of a panel, for cells that show several components. Subclasses fill the
 * components, then call getTableCellRendererComponent here, which sets the panel's colours and
 * border the way NBTableCellRenderer does; components with a null foreground take the panel's.
 */
public class PanelTableCellRenderer extends JPanel implements TableCellRenderer
{
	private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/**
	 * The colour set by the caller; null means the table or alternating row colours decide.
	 */
	private Color _background;

	public PanelTableCellRenderer(LayoutManager layout)
	{
		super(layout);
		setOpaque(true);
	}

	/**
	 * Records the caller's colour; rendering uses super.setBackground so that per-row colours
	 * never overwrite it.
	 */
	public void setBackground(Color c)
	{
		super.setBackground(c);
		_background = c;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		Color background = _background;

		// The table's selection colours take precedence over any background set by the caller.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		}
		else {
			setForeground(table.getForeground());
			if (background != null)
				super.setBackground(background);
			else if (NBTable.isAlternatingRowColors())
				super.setBackground(TableUtils.getRowBackgroundColor(row));
			else
				super.setBackground(table.getBackground());
		}
		// Written back so the stored colour stays the caller's choice after each render.
		_background = background;

		// The popup node border takes precedence over the focus border.
		if (table instanceof NBTable && ((NBTable) table).isPopupNode(row, column))
			setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
		else if (hasFocus)
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		else
			setBorder(NO_FOCUS_BORDER);

		return this;
	}
}
