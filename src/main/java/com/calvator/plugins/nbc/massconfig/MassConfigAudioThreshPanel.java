/*
 * Threshold panel for nbAudioSensor, with its own dialog title and a defaults resource for the
 * audio policy class.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAudioThreshPanel
extends MassConfigSensorThreshPanel
{
	private static final String title =
		NLS.getString("plugin.massconfig.audioThresh");

	///////////////////////////////////////////////////////////////////////////////////////////

	public MassConfigAudioThreshPanel(Frame parent)
	{
		super(parent, "nbAudioSensor", NLS.getString("plugin.massconfig.audioType"));
		// Loads threshold defaults from this classpath XML resource for the audio policy class.
		setDefaultsResource("/com/calvator/request/defaults/legacyAudioPolicyClassDefaults.xml");
	}

	public String getDialogTitle() { return title; }
	public void setPostOnlyMode(boolean postOnly) {}

	public String getPanelKey()
	{
		return "nbc.config.audio";
	}
}
