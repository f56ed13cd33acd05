package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * Mass Configuration panel for adjusting state sensor properties
 */
public class MassConfigStateSettingsPanel extends MassConfigSensorSettingsPanel
{
    public MassConfigStateSettingsPanel( Frame parent )
    {
        // The true flag is passed as the hawk-sensor setting of the edit panel.
        super( parent, "nbStateSensor", NLS.getString( "plugin.massconfig.stateType" ), true );
        // Tells the sensor list request to prune well-known sensors, so the list shows state
        // sensors only.
        setPruneWellKnownSensors( true );
    }
    
    /**
     * Returns the key that should be used to refer to this panel in messages
     * or for other purposes.
     */
    @Override
    public String getPanelKey()
    {
        // Shares its key with MassConfigStateThreshPanel.
        return "nbc.config.state";
    }
}
