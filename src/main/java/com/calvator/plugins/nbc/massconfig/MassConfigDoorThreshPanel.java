/*
 * Threshold panel for the "nbDoorSensor" sensor. The constructor sets the state sensor type, turns
 * the hawk flag off and points to the legacy door defaults resource, and the overrides supply a
 * localized title and the door defaults key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDoorThreshPanel extends MassConfigSensorThreshPanel
{

    private final static String title = NLS.getString("plugin.massconfig.doorThresh");


    public MassConfigDoorThreshPanel(Frame parent)
    {
        super(parent, "nbDoorSensor", NLS.getString("plugin.massconfig.doorType"));
        setSensorType("nbStateSensor");
        setHawkSensor(false);
        setDefaultsResource("/com/calvator/request/defaults/legacyDoorPolicyClassDefaults.xml");
    }

    public String getDialogTitle()
    {
        return title;
    }

    /** Not used. */
    public void setPostOnlyMode(boolean isPostOnly)
    {
    }

    /**
     * Returns the 'key' of this panel for built-in 'default' values.
     */
    public String getPanelKey()
    {
        return "nbc.config.door";
    }
}
