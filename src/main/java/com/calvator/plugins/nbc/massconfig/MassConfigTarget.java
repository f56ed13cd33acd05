/*
 * Pairs a device with a configuration attribute and the bot that owns it, and getTargetHost sends
 * requests for the device to the parent bot's host. The two-argument constructor covers a bot
 * configured directly by making the bot its own parent.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;

public class MassConfigTarget
{

    private Device _device;

    private Object _attribute;
    
    private Bot _parentBot;
    
    public MassConfigTarget(Bot device, Object attr)
    {
        this(device, attr, device);
    }
    
    public MassConfigTarget(Device device, Object attr, Bot parent)
    {
        _device = device;
        _attribute = attr;
        _parentBot = parent;
    }
    
    public Object getAttribute()
    {
        return _attribute;
    }
    
    public void setAttribute(Object attribute)
    {
        // The attribute can change after construction, while the device and the parent bot stay
        // fixed.
        _attribute = attribute;
    }
    
    public Device getDevice()
    {
        return _device;
    }
    
    public Host getTargetHost()
    {
        // Delegates to the parent bot, so a target built with a null parent throws here.
        return _parentBot.getHost();
    }
    
    public Bot getParentBot()
    {
        return _parentBot;
    }
    
}
