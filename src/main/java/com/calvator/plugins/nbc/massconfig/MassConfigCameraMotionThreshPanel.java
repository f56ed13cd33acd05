/*
 * Threshold panel for the "nbCamMotSnr" sensor, built on the shared sensor threshold panel, which
 * it tunes in its constructor and through a few overrides: its own title, a required camera, and a
 * fixed defaults key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigCameraMotionThreshPanel extends MassConfigSensorThreshPanel
{
    private final static String title = NLS.getString("plugin.massconfig.cmotThresh");


    public MassConfigCameraMotionThreshPanel(Frame parent)
    {
        super(parent, "nbCamMotSnr", NLS.getString("plugin.massconfig.cmotType"));
        // Treated as a state sensor with the hawk flag off and the legacy door defaults resource,
        // the same setup the door threshold panel uses.
        setSensorType("nbStateSensor");
        setHawkSensor(false);
        setDefaultsResource("/com/calvator/request/defaults/legacyDoorPolicyClassDefaults.xml");
    }

    public String getDialogTitle()
    {
        return title;
    }

    public boolean panelRequiresCamera()
    {
        return true;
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
        return "nbc.config.cmot";
    }
}
