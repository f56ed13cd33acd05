/*
 * Sensor filter that accepts external sensors, leaving out most dry-contact class paths.
 */
package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.nls.NLS;

public class ExternalSensorFilter extends SensorFilter
{
	public ExternalSensorFilter() {}

	public String  getName() { return(NLS.tr("nbc.filter.external")); }

	public boolean accept(Device dev, Sensor sensor)
	{
		if (sensor.isExternal())
		{
			String cp = sensor.getClassPath();
			// A class path containing "nbDINAmpDetect" is kept even when it also contains
			// "nbDryContact".
			return cp.contains("nbDINAmpDetect") || !cp.contains("nbDryContact");
		}
		return false;
	}
}
