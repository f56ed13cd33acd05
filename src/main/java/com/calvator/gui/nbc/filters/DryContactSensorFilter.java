/*
 * Sensor filter that accepts external sensors whose class path contains "nbDryContact".
 */
package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.nls.NLS;

public class DryContactSensorFilter extends SensorFilter
{
	public DryContactSensorFilter() {}

	public String  getName() { return(NLS.tr("nbc.filter.dry")); }

	public boolean accept(Device dev, Sensor sensor)
	{
		// Both conditions are required, so an internal sensor with that class path is rejected;
		// the device is ignored.
		return sensor.isExternal() && sensor.getClassPath().contains("nbDryContact");
	}
}
