/*
 * Sets up the inherited sensor-settings panel for the "nbPowerSensor" variable with the watt type
 * label, and gives it its own panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigPowerWattSettingsPanel extends MassConfigSensorSettingsPanel {
	public MassConfigPowerWattSettingsPanel(Frame parent) {
		super(parent, "nbPowerSensor", NLS.getString("plugin.massconfig.powerWattType"), true);
		
	}

	public String getPanelKey() {
		return "nbc.config.powerWatt";
	}
	
}
