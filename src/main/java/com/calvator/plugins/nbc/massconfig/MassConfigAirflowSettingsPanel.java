/*
 * Sensor settings panel for the nbAirflowSensor class, stored under the airflow panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAirflowSettingsPanel extends MassConfigSensorSettingsPanel
{
	public MassConfigAirflowSettingsPanel(Frame parent)
	{
		super(parent, "nbAirflowSensor", NLS.getString("plugin.massconfig.airflowType"), true);
	}

	public String getPanelKey()
	{
		return "nbc.config.airflow";
	}
}
