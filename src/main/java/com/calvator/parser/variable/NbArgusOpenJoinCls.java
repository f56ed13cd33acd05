package com.calvator.parser.variable;

/**
 * Read-only view of the open join state of the wireless network.
 */
public class NbArgusOpenJoinCls extends Variable
{

    public NbArgusOpenJoinCls()
    {
        super("nbArgusOpenJoinCls","/nbArgusWireless/nbArgusOpenJoinCls");
    }
    
    /**
     * maximum number of nodes to allow to join the network
     * @return
     */
    public int getMaxNodes()
    {
        return getInt("maxNodes");
    }

    /**
     * even if this device has been enabled not always is it actually able
     * to enable open join on the network so this slot informs us if open join
     * was able to be enable and is currently active
     * @return
     */
    public boolean getEnabled()
    {
        return getBool("enabled");
    }

    /**
     * the time that open join was enabled
     * @return
     */
    public long getEnabledTime()
    {
        // Read as a signed 64-bit value; the unit is not stated here.
        return getInt64("enableTime");
    }

    /**
     * the amount of time it will take the open join period to expire
     * @return
     */
    public long getExpireTime()
    {
        // A period length rather than a point in time, read from expirePeriod.
        return getInt64("expirePeriod");
    }
}
