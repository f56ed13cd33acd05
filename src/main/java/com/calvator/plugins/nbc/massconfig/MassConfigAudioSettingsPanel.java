/*
 * Sensor settings panel for the nbAudioSensor class, stored under the audio panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAudioSettingsPanel extends MassConfigSensorSettingsPanel
{
	
	public MassConfigAudioSettingsPanel(Frame parent)
	{
		super(parent, "nbAudioSensor", NLS.getString("plugin.massconfig.audioType"), true);
	}

	public String getPanelKey()
	{
		return "nbc.config.audio";
	}

}
