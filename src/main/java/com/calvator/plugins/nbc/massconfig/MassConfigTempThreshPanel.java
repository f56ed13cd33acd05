package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * This mass config panel is for temperature sensors. It allows setting temperature
 * threshold policies.
 */
public class MassConfigTempThreshPanel extends MassConfigSensorThreshPanel
{
    public MassConfigTempThreshPanel( Frame parent )
    {
        // Unlike the state thresholds panel, this one leaves tabSupportsMassConfig to the
        // superclass.
        super( parent, "nbTempSensor", NLS.getString( "plugin.massconfig.tempType" ) );
    }
    
    @Override
    public String getDialogTitle()
    {
        return title;
    }
    
    @Override
    public void setPostOnlyMode( boolean isPostOnly )
    {
    }
    
    /**
     * Returns the key that should be used to refer to this panel in messages
     * or for other purposes.
     */
    @Override
    public String getPanelKey()
    {
        // Same key as MassConfigTempSettingsPanel.
        return "nbc.config.temp";
    }
    
    private static final String title = NLS.getString( "plugin.massconfig.tempThresh" );
}
