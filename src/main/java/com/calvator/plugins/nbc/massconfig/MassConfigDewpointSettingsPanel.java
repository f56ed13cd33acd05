package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDewpointSettingsPanel extends MassConfigSensorSettingsPanel
{

    /**
     * Constructs the dewpoint settings panel with these settings.
     **/
    public MassConfigDewpointSettingsPanel(Frame parent)
    {
        // The last argument is true, as for dry contacts; the door and camera motion panels pass
        // false.
        super(parent, "nbDewPointSensor", NLS.getString("plugin.massconfig.dewpointType"), true);
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        // The same key as MassConfigDewpointThreshPanel, so both panels draw on the same built-in
        // defaults.
        return "nbc.config.dewpoint";
    }
    //----------------------------------------------------------------------------------------
}
