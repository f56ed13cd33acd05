/*
 * Threshold panel for nbAirflowSensor, with its own dialog title and a defaults resource for the
 * airflow policy class.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAirflowThreshPanel
extends MassConfigSensorThreshPanel
{
	private static final String title =
		NLS.getString("plugin.massconfig.airflowThresh");

	///////////////////////////////////////////////////////////////////////////////////////////

	public MassConfigAirflowThreshPanel(Frame parent)
	{
		super(parent, "nbAirflowSensor", NLS.getString("plugin.massconfig.airflowType"));
		// Loads threshold defaults from this classpath XML resource for the airflow policy class.
		setDefaultsResource("/com/calvator/request/defaults/legacyAirflowPolicyClassDefaults.xml");
	}

	public String getDialogTitle() { return title; }
	public void setPostOnlyMode(boolean postOnly) {}

	public String getPanelKey()
	{
		return "nbc.config.airflow";
	}
}
