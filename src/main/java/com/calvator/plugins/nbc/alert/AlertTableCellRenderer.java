/*
 * Renders alert table cells: background and font come from the row's resolution state and
 * severity, and the sensor column gets an icon for attached pictures, sound or both. The row's
 * entry is read through the table's sorted model using the view row index.
 */
package com.calvator.plugins.nbc.alert;

import com.calvator.parser.Severity;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

class AlertTableCellRenderer extends NBTableCellRenderer {
	private static final Color WARN = new Color(0xff, 0xff, 0x80);
	private static final Color ERROR = new Color(0xff, 0x80, 0x80);

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int col) {
		// Assumes the table's model is the sorted model, so the view row maps to the entry
		// displayed there.
		NBSortedTableModel model = (NBSortedTableModel)table.getModel();
		AlertTableEntry alert = (AlertTableEntry)model.get(row);
		Severity sev = alert.getSeverity();
		if (alert.isResolved()) {
			setBackground(null);
			setFont(GuiUtils.FONT_PLAIN);
		} else {
			setBackground(ERROR);
			if (sev.isInfo()) {
				setFont(GuiUtils.FONT_PLAIN);
			} else if (sev.isWarn()) {
				setFont(GuiUtils.FONT_BOLD);
			} else {
				setFont(GuiUtils.FONT_BOLD);
			}
		}
		// Background and font are set before the base renderer call. The icon is reset after it,
		// so a reused renderer never carries an icon from a previous cell.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, 
				row, col);
		// Uses the model column index, so the icon stays on the sensor column even if the user
		// reorders columns.
		col = table.convertColumnIndexToModel(col);
		setIcon(null);
		if (col == 3) {
			if (alert.hasPictures() && alert.hasSound()) {
				setIcon(RendererHelper.getSpeakerCameraIcon());
			} else if (alert.hasPictures()) {
				setIcon(RendererHelper.getCameraIcon());
			} else if (alert.hasSound()) {
				setIcon(RendererHelper.getSpeakerIcon());
			}
		}
		return this;
	}
}
