/*
 * Sensor settings panel for the nbAmpDetectSnr class, stored under the amp panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigAmpDetectSettingsPanel extends MassConfigSensorSettingsPanel
{
	public MassConfigAmpDetectSettingsPanel(Frame parent)
	{
		super(parent, "nbAmpDetectSnr", 
		NLS.getString("plugin.massconfig.ampDetectType"), true);
	}

	public String getPanelKey()
	{
		return "nbc.config.amp";
	}
}
