// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// BotImpl, an appliance as the central server keeps it.
package com.apc.varlib.model.devices.impl;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;

public class BotImpl extends DeviceImpl implements Bot
{
    public static final String SLOT_MAC_ADDRESS = "macAddress";
    public static final String SLOT_IS_SERVER = "isServer";
    public static final String SLOT_IS_POST_ONLY = "isPostOnly";
    public static final String SLOT_IS_ACCESSIBLE = "isAccessible";
    public static final String SLOT_LAST_CONTACT = "lastContact";
    public static final String SLOT_SERVER_LAST_COLLECT = "serverLastCollect";
    public static final String SLOT_CAPABILITIES = "capabilities";
    public static final String SLOT_VERSION = "version";

    private Host _host;

    public Host getHost()
    {
        return _host;
    }

    public void setHost(Host host)
    {
        _host = host;
    }

    public String getBotId()
    {
        return getId();
    }

    public String getMacAddress()
    {
        return getString(SLOT_MAC_ADDRESS);
    }

    public boolean isServer()
    {
        return getBool(SLOT_IS_SERVER);
    }

    public boolean isPostOnly()
    {
        return getBool(SLOT_IS_POST_ONLY);
    }

    public boolean isAccessible()
    {
        return getBool(SLOT_IS_ACCESSIBLE);
    }

    public long getLastContactInMillis()
    {
        return getLong(SLOT_LAST_CONTACT);
    }

    public long getServerLastCollectTime()
    {
        return getLong(SLOT_SERVER_LAST_COLLECT);
    }

    public boolean hasCapability(long capability)
    {
        return (getLong(SLOT_CAPABILITIES) & capability) == capability;
    }

    public String getVersion()
    {
        return getString(SLOT_VERSION);
    }
}
