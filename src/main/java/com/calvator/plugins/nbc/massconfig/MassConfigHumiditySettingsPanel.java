/*
 * Specializes the sensor settings panel for humidity sensors by passing the "nbHumidSensor" type
 * and a localized type label.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * panel to edit humidity sensor settings
 */
public class MassConfigHumiditySettingsPanel extends MassConfigSensorSettingsPanel
{
	/**
	 * constructor
	 */
	public MassConfigHumiditySettingsPanel(Frame parent)
	{
		super(parent, "nbHumidSensor", NLS.getString("plugin.massconfig.humidityType"), true);
	}


	public String getPanelKey() {
		return "nbc.config.humidity";
	}
}
