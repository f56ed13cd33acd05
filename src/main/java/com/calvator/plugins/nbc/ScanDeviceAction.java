/*
 * Starts an immediate scan of the selected IP appliance pod. It is enabled only when exactly one
 * device is selected in the bot view, outside a group selection, and that device is an appliance
 * pod. actionPerformed collects the ids of the selected appliance pods. It sends them in one
 * ScanNowRequester job with the default error handler turned off, then shows an info message
 * naming the pod.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.botservice.ScanNowRequester;
import com.calvator.widgets.AlertDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ScanDeviceAction extends BCPluginAction
{
    public ScanDeviceAction()
    {
        super(NLS.getString("plugin.scanDevice"));
    }

    public boolean isEnabled()
    {
        if(!isDeviceGroupSelection())
        {
            Collection<Device> selectedDevices = getBotViewSelectedDevices();
            // Requires exactly one selected device, so the loop below inspects only that device.
            if (selectedDevices != null && selectedDevices.size() ==1)
            {
                Collection<Device> devices =  getBotViewSelectedDevices();
                Iterator<Device> it = devices.iterator();
                while (it.hasNext())
                {
                    Device d= it.next();
                    if (d instanceof Pod && ((Pod)d).isIpAppliance())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void actionPerformed(ActionEvent ev)
    {
        Collection<Device> selected =  getBotViewSelectedDevices();
        ArrayList<String> pods = new ArrayList<String>();
        // Ends up as the last Pod seen in the selection, appliance or not, and its label is the
        // one shown in the message.
        Pod selectedPod = null;
        for (Device device : selected)
        {
            if(device instanceof Pod)
            {
                Pod pod = (Pod)device;
                selectedPod = pod;
                if(pod.isIpAppliance())
                {
                    pods.add(pod.getId());
                }
            }
        }
        if (pods.size() > 0 )
        {
            RequestJob job = new RequestJob(new ScanNowRequester(pods), null, this);
            job.setUseDefaultErrorHandler(false);
            // The info dialog is opened right after the job is started.
            job.start();
            AlertDialog.info(getComponent(ev),
                             NLS.getString("config.crawlers.scannow.msg", selectedPod.getLabel()), null);
        }
    }

    /**
     * Empty, so a completed scan request triggers no further work in this action.
     */
    public void handleRequest(RequestJob job, ScanNowRequester req)
    {

    }

    public void handleRequestError(RequestJob job, ScanNowRequester req)
    {

    }

}
