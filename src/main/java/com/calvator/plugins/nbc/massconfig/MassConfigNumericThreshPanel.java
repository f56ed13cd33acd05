/*
 * Specializes the sensor threshold panel for numeric sensors with the "nbNumSensor" type, pruning
 * of well-known sensors, and a localized title.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * panel to configure numeric sensor thresholds
 */
public class MassConfigNumericThreshPanel extends MassConfigSensorThreshPanel
{
	private static final String title = NLS.getString("plugin.massconfig.numericThresh");


	/**
	 * constructor
	 */
	public MassConfigNumericThreshPanel(Frame parent)
	{
		super(parent, "nbNumSensor", NLS.getString("plugin.massconfig.numericType"));

		// Sets again the same type already passed to the superclass constructor.
		setSensorType("nbNumSensor");
		setPruneWellKnownSensors(true);
	}

	public String getDialogTitle()
	{
		return(title);
	}

	/**
	 * Mass config is reported unsupported for every tab, whatever supportsMassConfig returns.
	 */
	public boolean tabSupportsMassConfig( int tab)
	{
		return( false);
	}


	public void setPostOnlyMode( boolean isPostOnly) {

	}


	public String getPanelKey(){
		return "nbc.config.numeric";
	}

}
