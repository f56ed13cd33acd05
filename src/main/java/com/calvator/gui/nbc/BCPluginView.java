/*
 * Base view for plugins that look up devices through the application's bot view and read the
 * current device selection. The lookup methods cast the view's frame to BCAppFrame and delegate to
 * its BotView. The selection methods fetch the current DeviceSelectionEvent on every call instead
 * of caching it.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.NBApp;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;

import java.awt.LayoutManager;
import java.util.Collection;

public abstract class BCPluginView extends PluginView
{

    public BCPluginView(Plugin plugin)
    {
        super(plugin);
    }

    public BCPluginView(Plugin plugin, LayoutManager layout)
    {
        super(plugin, layout);
    }

    public Device findDeviceById(String devId)
    {

        // Requires the frame to be a BCAppFrame whose bot view is not null; otherwise the cast or
        // the delegated call fails.
        BCAppFrame appFrame = (BCAppFrame) getAppFrame();
        BotView bv = appFrame.getBotView();

        return bv.findDeviceById(devId);
    }

    public Bot findBotByPod(Pod p)
    {

        BCAppFrame appFrame = (BCAppFrame) getAppFrame();
        BotView bv = appFrame.getBotView();

        return bv.findBotByPod(p);
    }

    public String getSelectedGroupId()
    {
        // Stays null when there is no current selection event.
        String deviceGroupId = null;
        DeviceSelectionEvent deviceSelectionEvent = getSelectionEvent();
        if (deviceSelectionEvent != null)
        {
            deviceGroupId = deviceSelectionEvent.getSelectedDeviceGroupId();
        }

        return deviceGroupId;
    }

    public Collection<Device> getSelectedDevices()
    {
        DeviceSelectionEvent deviceSelectionEvent = getSelectionEvent();
        if (deviceSelectionEvent != null)
        {
            // Passes true to the event, the same flag BCPluginAction uses.
            return deviceSelectionEvent.getSelectedDevices(true);
        }

        // Returns null, not an empty collection, when no selection event exists.
        return null;
    }

    public DeviceSelectionEvent getSelectionEvent()
    {
        // Reaches the frame through the application singleton, so this works only when that
        // instance is a BCApp.
        return ((BCApp) NBApp.getInstance()).getAppFrame().getCurrentSelectionEvent();
    }
}
