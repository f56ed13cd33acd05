package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.sensors.SensorType;
import com.calvator.util.Pair;

/**
 * This class represents a "column" view on the table
 */
public class TableViewColumn {

	/** the sensor type of this column*/
	private SensorType _type;
	/** the width of the column  */
	private int _width;
	
	/** if this column displays a device label */
	private boolean _isDevice;
	
	/** 
	 * Create a new alert column 
	 */
	public static TableViewColumn createAlertColumn() {
		// Alert, device and enclosure columns wrap the shared TableSensor constants, so they
		// compare equal to any column of the same type.
		return new TableViewColumn(new SensorType(TableSensor.ALERT));
	}
	
	/**
	 * Create a new device label based column
	 */
	public static TableViewColumn createDeviceColumn() {
		return new TableViewColumn(new SensorType(TableSensor.BOT), true);
	}
	
	/**
	 * Create a new enclosure label based column
	 */
	public static TableViewColumn createEnclosureColumn() {
		return new TableViewColumn(new SensorType(TableSensor.POD), true);
	}
	
	/**
	 * Create a new table view column for the given sensor type
	 */
	public TableViewColumn(SensorType type) {
		// Columns made this way are not device columns, so ViewPreferencesAction offers them in
		// the dialog.
		this(type, false);
	}
	
	/**
	 * Create a new table view column representing the given
	 * sensor type.
	 * 
	 * @param type the type of the sensor 
	 * @param isDevice if this column displays a device label
	 */
	public TableViewColumn(SensorType type, boolean isDevice) {
		_type = type;
		_isDevice = isDevice;
	}
	
	//======================================================================
	// PUBLIC APIs
	//======================================================================

	/**
	 * Gets the sensor type shown in this column
	 * @return the column type
	 */
	public SensorType getSensorType() { return _type; }
	
	/**
	 * Return the name of this column
	 */
	public String getName() { return _type.getLabel(); }

	/**
	 * Get the default width of the type
	 * @return the width
	 */
	public int getWidth() { return _width; }
	
	/**
	 * Modify the default width of the sensor type
	 * @param width the default width to use
	 */
	public void setWidth(int width) { _width = width; }
	
	public boolean isDevice() { return _isDevice; }
	
	//======================================================================
	// OVERRIDDEN METHODS
	//======================================================================
	
	public boolean equals(Object obj) {
		// Matching requires the exact same class and the same sensor type; width and the device
		// flag are ignored.
		if (obj == null || !obj.getClass().equals(getClass())) {
			return false;
		}
		
		TableViewColumn other = (TableViewColumn) obj;
		// No hashCode override matches this equals, so hashed collections may treat equal columns
		// as distinct.
		return Pair.equals(_type, other._type); 
	}
	
}
