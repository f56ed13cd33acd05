/*
 * Configures the sensor settings panel for numeric sensors with the "nbNumSensor" type, and turns
 * on pruning of well-known sensors, which the humidity variant does not do.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * panel to edit numeric sensor settings
 */
public class MassConfigNumericSettingsPanel extends MassConfigSensorSettingsPanel
{

	/**
	 * constructor
	 */
	public MassConfigNumericSettingsPanel(Frame parent)
	{
		super(parent, "nbNumSensor", NLS.getString("plugin.massconfig.numericType"), true);

		setPruneWellKnownSensors(true);
	}

	public String getPanelKey() {
		return "nbc.config.numeric";
	}

}
