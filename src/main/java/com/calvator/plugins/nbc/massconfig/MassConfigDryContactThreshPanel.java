package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigDryContactThreshPanel extends MassConfigSensorThreshPanel
{
    private final static String title = NLS.getString("plugin.massconfig.dryContactThresh");

    public MassConfigDryContactThreshPanel(Frame parent)
    {
        super(parent, "nbDryContactSnr", NLS.getString("plugin.massconfig.dryContactType"));
        setSensorType("nbStateSensor");
        // Unlike the door and camera motion threshold panels, setHawkSensor is not called here, so
        // the superclass value stays.
        setDefaultsResource("/com/calvator/request/defaults/legacyDryContactPolicyClassDefaults.xml");
        //Dry contacts don't support mass configuration.
    }

    public String getDialogTitle()
    {
        return title;
    }

    public boolean tabSupportsMassConfig(int tab)
    {
        // Returns false for every tab, which overrides the superclass, so no tab here is ever mass
        // configured.
        return false;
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
        // Shares the key with MassConfigDryContactSettingsPanel.
        return "nbc.config.drycontact";
    }
}
