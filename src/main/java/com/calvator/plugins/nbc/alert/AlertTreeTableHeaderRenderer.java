package com.calvator.plugins.nbc.alert;

import com.calvator.gui.nbc.RendererHelper;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer of the alert tree table. The narrow pictures column shows the camera icon, with
 * its name as tooltip; the other columns show their names.
 */
class AlertTreeTableHeaderRenderer extends DefaultTableCellRenderer {
	public AlertTreeTableHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// The header's own colours, font and border are copied on each call so the header does not
		// take the table cell look.
		JTableHeader header = table.getTableHeader();
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		// Uses the model index so the camera icon stays on the pictures column after columns are
		// reordered.
		col = table.convertColumnIndexToModel(col);
		if (col == 2) {
			setIcon(RendererHelper.getCameraIcon());
			setText(null);
			setToolTipText(String.valueOf(value));
		} else {
			setIcon(null);
			setText(String.valueOf(value));
			setToolTipText(null);
		}
		return this;
	}
}
