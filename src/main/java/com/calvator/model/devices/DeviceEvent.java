/*
 * Carries one Device together with a change kind, one of CREATE, UPDATE or DELETE, given at
 * construction. The is* methods test either the kind or the device's runtime type, while getBot
 * and getPod cast the device, so callers check isBot or isPod first to avoid a ClassCastException.
 */
package com.calvator.model.devices;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.xfer.events.ServerEvent;

/**
 * An event triggered by a change to a Device.
 */
public class DeviceEvent extends ServerEvent
{

    public final static int CREATE = 0;
    public final static int UPDATE = 1;
    public final static int DELETE = 2;

    private int _type;
    private Device _device;

    public DeviceEvent( Device device, int type )
    {
        _device = device;
        // The type is stored unchecked; a value other than 0, 1 or 2 makes all three kind tests
        // false and makes toString throw.
        _type = type;
    }

    public boolean isBot()
    {
        return _device instanceof Bot;
    }

    public boolean isPod()
    {
        return _device instanceof Pod;
    }

    public Bot getBot()
    {
        return (Bot) _device;
    }

    public Pod getPod()
    {
        return (Pod) _device;
    }

    public Device getDevice()
    {
        return _device;
    }

    public boolean isCreate()
    {
        return _type == CREATE;
    }

    public boolean isUpdate()
    {
        return _type == UPDATE;
    }

    public boolean isDelete()
    {
        return _type == DELETE;
    }

    public String toString()
    {
        return "type = " + getTypeAsString() + "; device id = " + getDevice().getId();
    }

    private String getTypeAsString()
    {
        // Maps the type code to a label for toString; for example 2 gives "delete".
        switch ( _type )
        {
            case CREATE:
                return "create";
            case UPDATE:
                return "update";
            case DELETE:
                return "delete";
            default:
                throw new IllegalArgumentException( "Unknown type: " + _type );
        }
    }
}
