/*
 * Gives plugin actions access to the device selection and the application frame they were invoked
 * with. setParameters stores a DeviceSelectionEvent and, if one was passed, a BCAppFrame. The
 * selection getters read the stored event, and getBotViewSelectedDevices reads the stored frame.
 * setParameters therefore has to run before those getters are used.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.gui.PluginAction;

import java.util.Collection;

public abstract class BCPluginAction extends PluginAction
{

    private DeviceSelectionEvent _event;
    private BCAppFrame           _appFrame;

    public BCPluginAction(String name)
    {
        super(name);
    }

    public Host getHost()
    {
        return _event.getHost();
    }

    public BCAppFrame getAppFrame()
    {
        return _appFrame;
    }

    public DeviceGroup getDeviceGroup()
    {
        return _event.getDeviceGroup();
    }

    public Collection<Device> getDevices()
    {
        return _event.getDevices();
    }

    public Collection<Device> getFilteredDevices()
    {
        return _event.getFilteredDevices();
    }

    /**
     * Always calls the event's getSelectedDevices with the flag set to true.
     */
    public Collection<Device> getSelectedDevices()
    {
        return _event.getSelectedDevices(true);
    }

    public Collection<Device> getDevicesInDeviceGroups()
    {
        return _event.getDevicesInDeviceGroups();
    }

    public boolean isDeviceGroupSelection()
    {
        return _event.isDeviceGroupSelection();
    }

    public Collection<Device> getBotViewSelectedDevices()
    {
        // Returns null, not an empty collection, when the frame has no bot view. The frame must
        // already have been supplied through setParameters.
        if (_appFrame.getBotView() != null)
        {
            return _appFrame.getBotView().getSelectedDevices();
        }
        return null;

    }

    protected void setParameters(Object objs[])
    {
        // The first element must be a DeviceSelectionEvent, or an IllegalArgumentException is
        // thrown. The second element is taken as the frame only when it exists and is a
        // BCAppFrame; otherwise the earlier frame stays in place. An empty array fails at objs[0].
        if (objs[0] instanceof DeviceSelectionEvent)
        {
            _event = (DeviceSelectionEvent) objs[0];
            if (objs.length > 1 && objs[1] instanceof BCAppFrame)
                _appFrame = (BCAppFrame) objs[1];

        }
        else
        {
            throw new IllegalArgumentException("BCPluginAction parameter must be of type DeviceSelectionEvent");
        }
    }
}
