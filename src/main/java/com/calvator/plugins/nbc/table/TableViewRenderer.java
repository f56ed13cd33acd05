package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This cell renderer class works great for the table view to determine a good representation
 * of the tables contents
 */
public class TableViewRenderer extends NBTableCellRenderer {
	
	/**
	 * Create a string we can use to represent the given object.
	 * 
	 * @param table the table it's going into
	 * @param value the value to display
	 * @param isSelected if the row is selected
	 * @param hasFocus if the value has focus
	 * @param row the row number (same as view row)
	 * @param col the column number (same as view col)
	 * @return the swing component to render (this)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// prepare myself for rendering
		setBackground(null);
		// Resetting every attribute first matters because the one renderer is reused for every
		// cell, and bold or alert colors would leak otherwise.
		setForeground(null);
		setBorder(null);
		setIcon(null);
		setFont(GuiUtils.FONT_PLAIN);

		// provide default drawing
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		
		if (value != null) {
			SensorValue sv = (SensorValue) value;
			
			// set the display text
			String text = sv.getDisplayValue(UnitsCache.getInstance());
			// Null display text and null values both show as "--".
			setText(text != null ? text : "--");

			// frame the sensor value
			if (sv instanceof TableSensorValue) {
				TableSensorValue tsv = (TableSensorValue)sv;
				
				Device device = tsv.getDevice();
				// Pod alert colors are applied first; an error severity below overrides the
				// background and foreground.
				if (device != null && tsv.isPodAlerting() && device instanceof Pod) {
					// set colors based on severity of device
					RendererHelper.setAlertColors(this, device);
					setFont(GuiUtils.FONT_BOLD);
				}
			}
			
			// highlight values at error severity or worse
			if (sv.getSeverity().compareTo(Severity.ERROR) >= 0) {
				setBackground(UserPreferences.errorPair.getBackground());
				setForeground(UserPreferences.errorPair.getForeground());
				setFont(GuiUtils.FONT_BOLD);
			}
		}
		else {
			// probably missing from the sensor bundle
			setText("--");
		}
		
		return this;
	}
	
	/**
	 * Close to a Noop method since the value going into the value field is sometimes
	 * really complex.  This relates to another method in TableViewTableModel on how
	 * to get values in a very complex form to a cell renderer properly.
	 * 
	 * @param value the value
	 */
	protected void setValue(Object value) {
		// NOOP
	}
	
}
