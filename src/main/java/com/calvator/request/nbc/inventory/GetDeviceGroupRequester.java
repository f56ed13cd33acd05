/*
 * Requests all device groups and their devices in one call. handleXmlResult reads two serialized
 * collections from the response, groups first and then devices, and keeps them for the two
 * getters.
 */
package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

/**
 * Get a collection of device groups and their devices
 */
public class GetDeviceGroupRequester extends AbstractXmlServerRequester
{
    private Collection<DeviceGroup> _groups;
    private Collection<Device> _devices;

    public GetDeviceGroupRequester(Host host)
    {
        super(host, "/nbc/compress/devicegroup/get");
    }

    public Collection<DeviceGroup> getGroups()
    {
        return _groups;
    }

    public Collection<Device> getDevices()
    {
        return _devices;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The reads must follow the server's write order; swapping them would put the devices in
        // _groups and the groups in _devices.
        _groups = (Collection<DeviceGroup>)input.readObject();
        _devices = (Collection<Device>)input.readObject();
    }
}
