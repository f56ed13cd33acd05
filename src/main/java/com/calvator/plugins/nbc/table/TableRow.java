package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.plugins.nbc.SensorBundle;

import java.util.Collection;

/**
 * An TableRow represents a Device showing up on a row in the
 * tables grid.
 */
public class TableRow {

	private Device _device;
	private Device _parent;
	private SensorBundle _bundle;
	private Severity _severity;

	/**
	 * Create a new table row for the given device
	 */
	public TableRow(Device device, Device parent) {
		_device = device;
		_parent = parent;
		// The severity is captured here and again in setDevice, so getSeverity reflects the device
		// at assignment time rather than live.
		_severity = device.getSeverity();
		_bundle = new SensorBundle(device.getId());
		
		// create and add values to bundle
		Collection<TableSensorValue> values = TableSensorValue.getValuesForDevice(this);
		for (TableSensorValue value : values) {
			// The bundle is keyed by the device id given at construction, and its values hold this
			// row, so they read the current device through it.
			_bundle.add(value);
		}
	}
	
	//=======================================================================
	// PUBLIC API
	//=======================================================================

	/**
	 * Get the underlying device for this row
	 */
	public Device getDevice() { return _device; }
	public void setDevice(Device device) { _device = device; _severity = device.getSeverity(); }
	
	/**
	 * Get the sensor bundle associated with this device
	 */
	public SensorBundle getBundle() { return _bundle; }
	
	public Severity getSeverity() { return _severity; }
	
	public void setBundle(SensorBundle bundle) {
		// This merges the given bundle into the existing one rather than replacing it, so the
		// TableSensorValues added in the constructor stay.
		_bundle.update(bundle, _device);
	}
	
	/**
	 * Return the sensor value for the given column
	 */
	public SensorValue getValue(TableViewColumn col) {
		// A row with no value for the column's sensor type yields null, which the renderer shows
		// as "--".
		return _bundle != null ? _bundle.getSensorValue(col.getSensorType()) : null;
	}
	
	/**
	 * Is this row reserved for the given device id?
	 */
	public boolean isRowForDevice(String deviceId) {
		if (_device.getId().equals(deviceId)) {
			return true;
		}
		return false;
	}
	
	//=========================================================================
	// HELPER METHODS
	//=========================================================================
	
	protected Device getParentDevice() { return _parent; }
	
	protected void setParentDevice(Device parent) {	_parent = parent; }

	public String toString() { return _device.getLabel();	}
}
