/*
 * Sensor filter for leftover pod sensors: internal, non-status, non-logon-error sensors on a pod
 * without a camera whose type is not "Sensor Pod".
 */
package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.nls.NLS;

public class MiscSensorFilter extends SensorFilter
{
	public MiscSensorFilter() {}

	public String  getName() { return(NLS.tr("nbc.filter.misc")); }

	public boolean accept(Device dev, Sensor sensor)
	{
		String type = dev.getType();
		// Any device whose type contains "SNMP" is rejected first; a null type skips this check.
		if (type != null && type.indexOf("SNMP") != -1)
			return false;
		else if (!sensor.isExternal() && !sensor.isStatus() && (dev instanceof Pod) && !sensor.isLogonErrorSensor())
		{
			Pod pod = (Pod) dev;
			return !pod.hasCamera() && !"Sensor Pod".equals(pod.getType());
		}
		else
			return false;
    }
}
