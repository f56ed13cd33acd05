// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// NetDevice, a device reached on the network.
package com.apc.varlib.model.devices;

import com.apc.isxc.util.Host;

public interface NetDevice
{
    Host getHost();

    String getMacAddress();
}
