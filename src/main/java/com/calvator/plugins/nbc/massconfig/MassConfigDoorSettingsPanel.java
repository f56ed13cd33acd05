package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDoorSettingsPanel extends MassConfigSensorSettingsPanel
{
    /**
     * Constructs the door settings panel with these settings.
     **/
    public MassConfigDoorSettingsPanel(Frame parent)
    {
        // The last argument is false, as for camera motion; the dewpoint and dry contact panels
        // pass true.
        super(parent, "nbDoorSensor", NLS.getString("plugin.massconfig.doorType"), false);
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        // The same key as MassConfigDoorThreshPanel, so both panels draw on the same built-in
        // defaults.
        return "nbc.config.door";
    }
    //----------------------------------------------------------------------------------------
}
