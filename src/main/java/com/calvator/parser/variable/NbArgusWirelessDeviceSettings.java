/*
 * Variable bound to a fixed id and class path that reads firmware upgrade readiness and the sku
 * slot, sets the upgrade start flag, and issues commands by writing a numeric code into the
 * debugCmd slot. Every command method writes that same debugCmd slot, each with its own code.
 */
package com.calvator.parser.variable;

public class NbArgusWirelessDeviceSettings extends Variable
{

    public NbArgusWirelessDeviceSettings()
    {
        super("nbArgusWirelessDeviceSettings","/nbArgusWireless/nbArgusWirelessDeviceSettings");
    }

    public boolean getUpgradeReady()
    {
        return getBool("firmwareUpgradeReady");
    }

    public void setUpgradeStart(boolean start)
    {
        putBool("firmwareUpgradeStart",start);
    }

    /**
     * Returns true if this wireless coordinator is safely removable
     * (the NBWC100U)
     * @return
     */
    public boolean getHasSafelyRemovableCoordinator()
    {
        // Compared case-sensitively against one exact SKU string.
        return getString("sku").equals("NBWC100U");
    }

    /**
     * 1500
     */
    public void setSafelyRemoveCoordinator()
    {
        putInt32("debugCmd",1500);
    }

    public enum OPEN_JOIN_DURATION
    {
        SHORT,
        MEDIUM,
        LONG,
        INDEFINITE
    }

    /**
     * 1552
     */
    public void setOpenJoinEnable(OPEN_JOIN_DURATION duration)
    {
        // Each duration maps to its own debugCmd code; a null duration matches no branch and
        // writes nothing.
        if( duration == OPEN_JOIN_DURATION.INDEFINITE )
            putInt32("debugCmd",1552);
        else if( duration == OPEN_JOIN_DURATION.SHORT )
            putInt32("debugCmd",1562);
        else if( duration == OPEN_JOIN_DURATION.MEDIUM )
            putInt32("debugCmd",1561);
        else if( duration == OPEN_JOIN_DURATION.LONG )
            putInt32("debugCmd",1560);
    }

    /**
     * 1554
     */
    public void setOpenJoinExpire()
    {
        putInt32("debugCmd",1554);
    }


    /**
     * 1553
     */
    public void setOpenJoinDisable()
    {
        putInt32("debugCmd",1553);
    }
}
