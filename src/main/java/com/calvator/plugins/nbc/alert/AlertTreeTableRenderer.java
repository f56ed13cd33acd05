/*
 * Right-aligned renderer for the alert tree table, where each cell value is the AlertTreeNode
 * itself. Column 1 shows the node's alert count including descendants, and column 2 shows an icon
 * for pictures, sound or both. The other columns keep whatever the base renderer set.
 */
package com.calvator.plugins.nbc.alert;

import com.calvator.gui.nbc.RendererHelper;
import com.calvator.widgets.NBTableCellRenderer;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Table cell renderer. Only display a number in the count column if there are
 * active alerts for that inventory item.
 */
class AlertTreeTableRenderer extends NBTableCellRenderer {
	/**
	 * Uses the default locale, so large counts get digit grouping; for example, 1234 becomes
	 * "1,234" in an English locale.
	 */
	private NumberFormat _format = NumberFormat.getInstance();

	public AlertTreeTableRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, col);
		// Uses the model column index, so the count and icon cells follow their columns when the
		// columns are reordered.
		col = table.convertColumnIndexToModel(col);
		AlertTreeNode node = (AlertTreeNode)value;
		if (col == 1) {
			int num = node.getNumberOfAlerts();
			setIcon(null);
			// A count of zero shows an empty cell, so only nodes with alerts display a number.
			if (num == 0) {
				setText(null);
			} else {
				setText(_format.format(node.getNumberOfAlerts()));
			}
		} else if (col == 2) {
			boolean pics = node.hasPictures();
			boolean sound = node.hasSound();
			// Each of the four picture and sound combinations maps to its own icon, or to none.
			if (pics && !sound) {
				setIcon(RendererHelper.getCameraIcon());
			} else if (!pics && sound) {
				setIcon(RendererHelper.getSpeakerIcon());
			} else if (pics && sound) {
				setIcon(RendererHelper.getSpeakerCameraIcon());
			} else {
				setIcon(null);
			}
			setText(null);
		}
		return this;
	}
}
