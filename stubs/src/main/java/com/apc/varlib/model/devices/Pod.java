// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Pod, an enclosure (sensor pod, camera pod, scanned device) of an appliance.
package com.apc.varlib.model.devices;

public interface Pod extends Device
{
    /** @return the id of the enclosure variable on its appliance */
    String getVarId();

    /** @return true for the appliance's own base enclosure */
    boolean isBase();

    /** @return true for an enclosure docked to another one */
    boolean isDocked();

    /** @return true for an enclosure built into the appliance */
    boolean isIntegrated();

    boolean hasCamera();

    boolean hasPorts();

    /** @return true for an enclosure linked from another appliance */
    boolean isRemote();

    String getRemoteMacAddress();

    /** @return true for a device the appliance scans over the network */
    boolean isIpAppliance();

    String getIpAddress();

    String getHostName();

    long getLastScanTime();

    int getSortPriority();
}
