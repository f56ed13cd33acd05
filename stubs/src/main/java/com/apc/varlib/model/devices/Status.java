// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Status, whether a device can be reached.
package com.apc.varlib.model.devices;

import java.io.Serializable;

public class Status implements Serializable
{
    private boolean _online;
    private String _message;

    public Status(boolean online, String message)
    {
        _online = online;
        _message = message;
    }

    public boolean isOffline()
    {
        return !_online;
    }
}
