package com.calvator.parser.variable;

//-----------------------------------------------------------------------------
// NbDCALCfg
//-----------------------------------------------------------------------------

/**
 * A dcal configuration specifies the hostname and rules for accessing a dcal
 * device.
 */

public class NbDCALCfg extends Variable
{
    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------
    
    private static final String FIELD_HOSTNAME = "hostname";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    public NbDCALCfg()
    {
        // The first argument is an id pattern with a trailing wildcard, so several DCAL
        // configurations can exist side by side under the one path.
        super("nbDCALCfg_*", "/nbDCALCfg");
    }

    public NbDCALCfg(NbDCALCfg dcalCfg)
    {
    	super(dcalCfg);
    }
    
    /**
     * Returns the dcal hostname.
     * 
     * @return The dcal hostname.
     */
    public String getHost()
    {
        return getStruct().getStringValue(FIELD_HOSTNAME);
    }

    /**
     * Sets the dcal hostname.
     * 
     * @param v The dcal hostname.
     */
    public void setHost(String v)
    {
        getStruct().setString(FIELD_HOSTNAME, v);
        // The label follows the hostname, so every change of host also renames the variable as
        // shown to users.
        setLabel(v);
    }
}
