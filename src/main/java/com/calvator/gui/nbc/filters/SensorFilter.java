package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;

/**
 * A named group of sensors: tells which sensors of a device belong to it. The sensor selection
 * tree shows one node per filter, labelled with its name.
 */
public abstract class SensorFilter
{
	public abstract String getName();

	public abstract boolean accept(Device dev, Sensor sensor);

	/**
	 * Returns the name, so anything that labels by toString shows the filter's name.
	 */
	public String toString()
	{
		return getName();
	}
}
