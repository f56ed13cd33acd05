/*
 * Paints sensor table cells with a background and font chosen by the sensor's severity, and adds a
 * small icon in the first column. The Sensor comes from the Pair at that row of the table's
 * NBSortedTableModel.
 */
package com.calvator.gui.av;

import com.calvator.parser.Severity;
import com.calvator.gui.Sensor;
import com.calvator.util.Pair;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class SensorTableCellRenderer extends NBTableCellRenderer
{
	private static final Color WARN = new Color(0xFF, 0xFF, 0x80);
	private static final Color ERROR = new Color(0xFF, 0x80, 0x80);
	public SensorTableCellRenderer()
	{
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		if (table.getRowHeight() != 18)
			table.setRowHeight(18);

		// Now set the background color for the cell based on the sensor's severity
		NBSortedTableModel	model = (NBSortedTableModel)table.getModel();
		Sensor				sensor = (Sensor)((Pair)model.get(row)).first;
		Severity severity = sensor.getSeverity();
		
		// Branches are tried in order, so a missing value gets the error colour only when the
		// severity is not none, ok, info or warn.
		if(severity.isNone() || severity.isOk() || severity.isInfo())
		{
			setBackground(null);
			setFont(GuiUtils.FONT_PLAIN);
		}
		else if(severity.isWarn())
		{
			// Warning.
			setBackground(WARN);
			setFont(GuiUtils.FONT_BOLD);
		}
		else if(severity.isError() || severity.isCritical() || severity.isFail() || (sensor.getNbSensor().getValue() == null))
		{
			// Error, critical, failure or missing value.
			setBackground(ERROR);
			setFont(GuiUtils.FONT_BOLD);
		}
		
		// Passing false for selection and focus keeps the severity colour on selected rows.
		super.getTableCellRendererComponent(table, value, false, false, row, col);

		// The renderer is reused for every cell, so the icon is cleared first and only column 0
		// sets one.
		setIcon(null);

		if (col == 0)
		{
			String icon = sensor.getNbSensor().getIconName();
			if(ImageMgr.contains(icon))
			{
				ImageIcon orig_icon = ImageMgr.getImage(icon);
				// Each shrunk icon is built once and stored under a _small_ prefix for later
				// cells.
				ImageIcon small_icon = ImageMgr.getImage("_small_" + icon);
				if(small_icon == null && orig_icon != null)
				{
					small_icon = GuiUtils.shrinkIcon(orig_icon);
					ImageMgr.put("_small_" + icon, small_icon);
				}
				setIcon(small_icon);
			}
		}

		return(this);
	}
}
