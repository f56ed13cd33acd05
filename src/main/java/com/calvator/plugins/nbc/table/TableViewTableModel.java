package com.calvator.plugins.nbc.table;

import com.calvator.widgets.NBTableModel;

import java.util.List;

/**
 * Table view model to extend the standard table model to make it
 * work right.
 */
public class TableViewTableModel extends NBTableModel {

	/** the columns to display */
	private List _columns;
	
	/**
	 * Create a new table view model with the columns
	 * from the table preferences.
	 */
	public TableViewTableModel() {
		// Rows are kept by the base class; columns come from the shared TablePreferences at
		// construction.
		super(null);
		
		// fetch the columns
		_columns = TablePreferences.getInstance().getColumns();
	}
	
	/**
	 * Modify the columns in this model
	 */
	public void setColumns(List columns) {
		// The list is kept by reference, not copied, so outside changes affect the model until the
		// next structure-changed event.
		_columns = columns;
		
		// fire update
		fireTableStructureChanged();
	}
	
	//===========================================================================
	// NV API IMPLEMENTATIONS
	//===========================================================================
	
	/**
	 * Get the number of columns in the table view
	 * 
	 * @return column count;
	 */
	public int getColumnCount() { return _columns.size();	}

	/**
	 * Get the name of the given column
	 */
	public String getColumnName(int column) {
		TableViewColumn col = (TableViewColumn)_columns.get(column);
		return col.getName();
	}
	
	/**
	 * Get the column view for the given model index
	 */
	public TableViewColumn getColumnView(int column) {
		return (TableViewColumn)_columns.get(column);
	}
	
	/**
	 * Get the sensor value for the given row and column
	 */
	public Object getValueAt(int row, int column) {
		TableRow entry = (TableRow) super.get(row);
		TableViewColumn col = (TableViewColumn)_columns.get(column);
		// Returns the row's SensorValue, or null when the row lacks that sensor type; the renderer
		// reads this object directly.
		return entry.getValue(col);
	}

	/**
	 * Get the row that matches the given device
	 * @param deviceId the id of the device of this row
	 * @return the row
	 */
	public TableRow getRowForDevice(String deviceId) {
		for (int i = 0; i < size(); ++i) {
			TableRow row = (TableRow)get(i);
			// A linear scan that returns the first match, or null when no row has the device id.
			if (row.isRowForDevice(deviceId)) {
				return row;
			}
		}
		
		return null;
	}
	
	public List getColumns() { return _columns; }

}
