package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

/**
 * This mass config panel is for state sensors. It allows setting policies.
 */
public class MassConfigStateThreshPanel extends MassConfigSensorThreshPanel
{
    public MassConfigStateThreshPanel( Frame parent )
    {
        super( parent, "nbStateSensor", NLS.getString( "plugin.massconfig.stateType" ) );
        // Sets the sensor type explicitly as well as the class name handed to the superclass.
        setSensorType( "nbStateSensor" );
        setPruneWellKnownSensors( true );
    }
    
    @Override
    public String getDialogTitle()
    {
        return title;
    }
    
    /**
     * State sensor panels never support mass config.
     */
    @Override
    public boolean tabSupportsMassConfig( int tabIndex )
    {
        // Returning false for every tab means these thresholds are edited per target and never
        // written to many targets at once.
        return false;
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
        // Same key as MassConfigStateSettingsPanel, so both panels are referred to by one name in
        // messages.
        return "nbc.config.state";
    }
    
    private static final String title = NLS.getString( "plugin.massconfig.stateThresh" );
}
