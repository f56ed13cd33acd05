package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDewpointThreshPanel extends MassConfigSensorThreshPanel
{
    private final static String title = NLS.getString("plugin.massconfig.dewpointThresh");

    public MassConfigDewpointThreshPanel(Frame parent)
    {
        // No sensor type or defaults resource is set here, unlike the door and dry contact
        // threshold panels.
        super(parent, "nbDewPointSensor", NLS.getString("plugin.massconfig.dewpointType"));
    }

    public String getDialogTitle()
    {
        return title;
    }

    /**
     * Not used for these panels.
     */
    public void setPostOnlyMode(boolean isPostOnly)
    {
    }

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        return "nbc.config.dewpoint";
    }
}
