/*
 * Sensor filter that keeps only sensors whose id contains "nbCrawledObject" or "nbSNMPEnc".
 */
package com.calvator.gui.nbc.filters;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.nls.NLS;

public class CrawlersSensorFilter extends SensorFilter
{
	public CrawlersSensorFilter() {}

	public String  getName() { return(NLS.tr("nbc.filter.crawlers")); }

	public boolean accept(Device dev, Sensor sensor)
	{
		// A sensor is rejected only when neither marker is in its id; the device argument is never
		// consulted.
		if (!sensor.getId().contains("nbCrawledObject") && !sensor.getId().contains("nbSNMPEnc"))
			return false;

		return true;
	}
}
