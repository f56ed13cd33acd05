package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDryContactSettingsPanel extends MassConfigSensorSettingsPanel
{

    /**
     * Constructs the dry contact settings panel with these settings.
     **/
    public MassConfigDryContactSettingsPanel(Frame parent)
    {
        // The last argument is true, as for dewpoint; the door and camera motion panels pass
        // false.
        super(parent, "nbDryContactSnr", NLS.getString("plugin.massconfig.dryContactType"), true);
    }
    //----------------------------------------------------------------------------------------

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        // The same key as MassConfigDryContactThreshPanel, so both panels draw on the same
        // built-in defaults.
        return "nbc.config.drycontact";
    }
    //----------------------------------------------------------------------------------------
}
