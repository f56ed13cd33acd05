/*
 * Sensor filter for internal sensors: the id must lack "table.", the sensor must not be external,
 * and its class path must lack "nbDINAmpDetect". Such a sensor on a Bot always passes, while on a
 * Pod the result depends on the pod's camera, base flag and type; any other device kind is
 * rejected.
 */
package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.nls.NLS;

public class InternalSensorFilter extends SensorFilter
{
	public InternalSensorFilter() {}

	public String  getName() { return(NLS.tr("nbc.filter.internal")); }

	public boolean accept(Device dev, Sensor sensor)
	{
		String cp = sensor.getClassPath();
		if (sensor.getId().indexOf("table.") == -1 && !sensor.isExternal() && !cp.contains("nbDINAmpDetect"))
		{
			if (dev instanceof Bot)
			{
				return true;
			}
			else if (dev instanceof Pod)
			{
				Pod pod = (Pod) dev;
				// A pod with a camera accepts every qualifying sensor; otherwise status and
				// logon-error sensors need a base pod, and the rest need type "Sensor Pod".
				if (pod.hasCamera())
				{
					return true;
				}
				else if (sensor.isStatus() && pod.isBase())
				{
					return true;
				}
				else if (sensor.isLogonErrorSensor() && pod.isBase())
				{
					return true;
				}
				else if ("Sensor Pod".equals(pod.getType()))
				{
					return true;
				}
			}
		}

		return false;
	}
}
