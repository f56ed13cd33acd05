/*
 * Sets up the inherited threshold panel for the "nbAppPowerSensor" variable with the VA type
 * label. It supplies its own dialog title and panel key and overrides setPostOnlyMode so that it
 * does nothing.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigPowerVAThreshPanel extends MassConfigSensorThreshPanel {
	private static final String title = NLS.getString("plugin.massconfig.powerVAThresh");

	public MassConfigPowerVAThreshPanel(Frame parent) {
		super(parent, "nbAppPowerSensor", NLS.getString("plugin.massconfig.powerVAType"));
		
	}

	public String getDialogTitle() {
		return title;
	}

	public void setPostOnlyMode(boolean po) {
	}
	
	public String getPanelKey() {
		return "nbc.config.powerVA";
	}
}
