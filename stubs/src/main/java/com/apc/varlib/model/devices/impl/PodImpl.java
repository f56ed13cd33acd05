// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// PodImpl, an enclosure of an appliance as the central server keeps it.
package com.apc.varlib.model.devices.impl;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;

/**
 * Pods sort among each other by their sort priority, then by label.
 */
public class PodImpl extends DeviceImpl implements Pod
{
    public static final String SLOT_BOT_ID = "botId";
    public static final String SLOT_VAR_ID = "varId";
    public static final String SLOT_IS_BASE = "isBase";
    public static final String SLOT_IS_DOCKED = "isDocked";
    public static final String SLOT_IS_INTEGRATED = "isIntegrated";
    public static final String SLOT_HAS_CAMERA = "hasCamera";
    public static final String SLOT_HAS_PORTS = "hasPorts";
    public static final String SLOT_IS_REMOTE = "isRemote";
    public static final String SLOT_REMOTE_MAC_ADDRESS = "remoteMacAddress";
    public static final String SLOT_IS_IP_APPLIANCE = "isIpAppliance";
    public static final String SLOT_IP_ADDRESS = "ipAddress";
    public static final String SLOT_HOST_NAME = "hostName";
    public static final String SLOT_LAST_SCAN_TIME = "lastScanTime";
    public static final String SLOT_SORT_PRIORITY = "sortPriority";

    public String getBotId()
    {
        return getString(SLOT_BOT_ID);
    }

    public String getVarId()
    {
        return getString(SLOT_VAR_ID);
    }

    public boolean isBase()
    {
        return getBool(SLOT_IS_BASE);
    }

    public boolean isDocked()
    {
        return getBool(SLOT_IS_DOCKED);
    }

    public boolean isIntegrated()
    {
        return getBool(SLOT_IS_INTEGRATED);
    }

    public boolean hasCamera()
    {
        return getBool(SLOT_HAS_CAMERA);
    }

    public boolean hasPorts()
    {
        return getBool(SLOT_HAS_PORTS);
    }

    public boolean isRemote()
    {
        return getBool(SLOT_IS_REMOTE);
    }

    public String getRemoteMacAddress()
    {
        return getString(SLOT_REMOTE_MAC_ADDRESS);
    }

    public boolean isIpAppliance()
    {
        return getBool(SLOT_IS_IP_APPLIANCE);
    }

    public String getIpAddress()
    {
        return getString(SLOT_IP_ADDRESS);
    }

    public String getHostName()
    {
        return getString(SLOT_HOST_NAME);
    }

    public long getLastScanTime()
    {
        return getLong(SLOT_LAST_SCAN_TIME);
    }

    public int getSortPriority()
    {
        return getInt(SLOT_SORT_PRIORITY);
    }

    public int compareTo(Device other)
    {
        int rc = 0;
        if (other instanceof Pod)
        {
            rc = Integer.compare(getSortPriority(), ((Pod)other).getSortPriority());
        }
        return rc != 0 ? rc : super.compareTo(other);
    }
}
