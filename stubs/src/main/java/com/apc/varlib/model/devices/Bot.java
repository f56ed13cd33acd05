// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Bot, a monitoring appliance known to the central server.
package com.apc.varlib.model.devices;

public interface Bot extends Device, NetDevice
{
    /** @return true for the central server's own built-in appliance */
    boolean isServer();

    /** @return true if the appliance only posts to the server and cannot be contacted */
    boolean isPostOnly();

    /** @return true if the server can reach the appliance */
    boolean isAccessible();

    long getLastContactInMillis();

    long getServerLastCollectTime();

    /** @return true if all bits of the capability mask are set for the appliance */
    boolean hasCapability(long capability);

    String getVersion();
}
