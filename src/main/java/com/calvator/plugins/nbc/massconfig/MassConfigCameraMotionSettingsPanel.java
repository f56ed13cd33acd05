/*
 * Sets up the shared sensor settings panel for the "nbCamMotSnr" sensor with a localized type
 * label and false as its last flag; all behavior is inherited.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigCameraMotionSettingsPanel extends MassConfigSensorSettingsPanel
{
    /**
     * Constructs the camera motion settings panel with these settings.
     **/
    public MassConfigCameraMotionSettingsPanel(Frame parent)
    {
        super(parent, "nbCamMotSnr", NLS.getString("plugin.massconfig.cmotType"), false);
    }
    //----------------------------------------------------------------------------------------
}
