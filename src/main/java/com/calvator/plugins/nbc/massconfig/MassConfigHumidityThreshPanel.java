/*
 * Specializes the sensor threshold panel for humidity sensors, supplying the "nbHumidSensor" type
 * and a localized dialog title, and ignoring the post-only mode.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * panel to configure humidity sensor thresholds
 */
public class MassConfigHumidityThreshPanel extends MassConfigSensorThreshPanel
{
	/**
	 * Looked up once when the class is initialized.
	 */
	private static final String title = NLS.getString("plugin.massconfig.humiThresh");


	/**
	 * constructor
	 */
	public MassConfigHumidityThreshPanel(Frame parent)
	{
		super(parent, "nbHumidSensor", NLS.getString("plugin.massconfig.humidityType"));
	}

	public String getDialogTitle()
	{
		return(title);
	}


	public void setPostOnlyMode( boolean isPostOnly) {

	}

	public String getPanelKey() {
		return "nbc.config.humidity";
	}

}
