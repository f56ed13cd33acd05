/*
 * Threshold panel for nbAmpDetectSnr with its own dialog title; mass configuration is turned off
 * for every tab.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAmpDetectThreshPanel
extends MassConfigSensorThreshPanel
{
	private static final String title =
		NLS.getString("plugin.massconfig.ampDetectThresh");

	///////////////////////////////////////////////////////////////////////////////////////////

	public MassConfigAmpDetectThreshPanel(Frame parent)
	{
		super(parent, "nbAmpDetectSnr", 
		NLS.getString("plugin.massconfig.ampDetectType"));
	}

	public String getDialogTitle() { return title; }
	/**
	 * Returns false whatever the tab, so no tab of this panel takes part in mass configuration.
	 */
	public boolean tabSupportsMassConfig(int currentTab) { return false; }	
	public void setPostOnlyMode(boolean postOnly) {}	

	public String getPanelKey()
	{
		return "nbc.config.amp";
	}
}
