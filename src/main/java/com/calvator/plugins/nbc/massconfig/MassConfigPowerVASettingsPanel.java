/*
 * Sets up the inherited sensor-settings panel for the "nbAppPowerSensor" variable with the VA type
 * label, and gives it its own panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigPowerVASettingsPanel extends MassConfigSensorSettingsPanel {
	public MassConfigPowerVASettingsPanel(Frame parent) {
		super(parent, "nbAppPowerSensor", NLS.getString("plugin.massconfig.powerVAType"), true);
		
	}

	public String getPanelKey() {
		return "nbc.config.powerVA";
	}
}
