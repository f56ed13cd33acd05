/*
 * Sets up the inherited threshold panel for the "nbPowerSensor" variable with the watt type label.
 * It supplies its own dialog title and panel key and overrides setPostOnlyMode so that it does
 * nothing.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigPowerWattThreshPanel extends MassConfigSensorThreshPanel {
	private static final String title = NLS.getString("plugin.massconfig.powerWattThresh");

	public MassConfigPowerWattThreshPanel(Frame parent) {
		super(parent, "nbPowerSensor", NLS.getString("plugin.massconfig.powerWattType"));
		
	}

	public String getDialogTitle() {
		return title;
	}

	public void setPostOnlyMode(boolean po) {
	}
	
	public String getPanelKey() {
		return "nbc.config.powerWatt";
	}
}
