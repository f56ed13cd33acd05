package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * Mass Configuration panel for adjusting temp sensor properties
 */
public class MassConfigTempSettingsPanel extends MassConfigSensorSettingsPanel
{
    public MassConfigTempSettingsPanel( Frame parent )
    {
        // The true flag is passed as the hawk-sensor setting of the edit panel.
        super( parent, "nbTempSensor", NLS.getString( "plugin.massconfig.tempType" ), true );
    }
    
    /**
     * Returns the key that should be used to refer to this panel in messages
     * or for other purposes.
     */
    @Override
    public String getPanelKey()
    {
        // Also used by MassConfigTempThreshPanel, so both panels share one message key.
        return "nbc.config.temp";
    }
}
