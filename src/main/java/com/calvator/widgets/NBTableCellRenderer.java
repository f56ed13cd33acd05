package com.calvator.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The default cell renderer of NBTable.
 * <p>
 * A row that is not selected gets the background set with setBackground, or when none is set
 * (null) the alternating row colour of {@link TableUtils#getRowBackgroundColor(int)} while
 * {@link NBTable#isAlternatingRowColors()} is on, else the table's background. The foreground
 * works the same way without alternating. The font is left as set, so subclasses set it before
 * calling this. The cell that opened a popup menu of an NBTable is outlined while the menu shows.
 */
public class NBTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Colours set by the caller. Null means the table's own, or the alternating colour for the
	 * background.
	 */
	private Color _background;
	private Color _foreground;

	public void setBackground(Color c)
	{
		// Only calls through this method are remembered. The per cell colours go to super
		// directly.
		super.setBackground(c);
		_background = c;
	}

	public void setForeground(Color c)
	{
		super.setForeground(c);
		_foreground = c;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		Color background = _background;
		Color foreground = _foreground;

		if (isSelected) {
			super.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		}
		else {
			super.setForeground(foreground != null ? foreground : table.getForeground());
			// The alternating switch is read from the NBTable class, so it holds for every table
			// at once.
			if (background != null)
				super.setBackground(background);
			else if (NBTable.isAlternatingRowColors())
				super.setBackground(TableUtils.getRowBackgroundColor(row));
			else
				super.setBackground(table.getBackground());
		}
		// The colours above are only for this cell; the ones set by the caller stay.
		_background = background;
		_foreground = foreground;

		// The popup outline wins over the focus border.
		if (table instanceof NBTable && ((NBTable) table).isPopupNode(row, column))
			setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
		else if (hasFocus)
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		else
			setBorder(noFocusBorder);

		setValue(value);
		return this;
	}
}
