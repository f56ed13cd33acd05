package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Menu action that opens one readings dialog per selected bot or pod group, so that a base station
 * and its docked or integrated peers share one dialog.
 */
public class ViewSensorsAction
  extends BCPluginAction
{
  public ViewSensorsAction()
  {
    super( NLS.getString("plugin.map.menu.viewSensors") );
  }
  
  public boolean isEnabled()
  {
    boolean enable = false;

    if( !isDeviceGroupSelection() )
    {
      if( getAppFrame() != null )
      {
        Collection<Device> selectedDevices = getAppFrame().getBotView().getSelectedDevices();
        if( selectedDevices.size() > 0 )
        {
          // A lone selected server bot leaves the action disabled; with two or more devices
          // selected it is enabled even if one of them is a server.
          if( selectedDevices.size() == 1 )
          {
            Device[] d = selectedDevices.toArray( new Device[selectedDevices.size()] );
            if( d[0] instanceof Bot && ((Bot)d[0]).isServer() )
              enable = false;
            else
              enable = true;
          }
          else
            enable = true;
        }
        else
          enable = false;
      }
      else
        enable = getSelectedDevices().size() != 0;
    }

    return enable;
  }

  public void actionPerformed( ActionEvent ev )
  {
    BCAppFrame bcApp = (BCAppFrame)getAppFrame( ev );
    Collection<Device> selectedDevices = bcApp.getBotView().getSelectedDevices();
    Collection<Device> groupDevices = getDevicesInDeviceGroups();
    ArrayList<Device> usedDevices = new ArrayList<Device>();

    // usedDevices keeps a pod from getting a second dialog after it was already shown with its
    // base station or its bot.
    for (Device device : selectedDevices) {
      // if this device is a pod, display it (and, for a base station, its peer pods) with its bot
      if (device instanceof Pod) {
        // check to see if the pod has already been used
        if (!usedDevices.contains(device)) {
          Pod pod = (Pod)device;
          // if the pod is a base station, need to loop for peer pods as well
          if (pod.isBase()) {
            // Without a bot in the group devices no dialog opens and the base pod is not marked as
            // used.
            Bot bot = DeviceUtils.findBotByPod(groupDevices, (Pod)device);

            if (bot != null) {
              HashSet<Device> set = new HashSet<Device>();
              // add the base stn pod to the set
              set.add(device);
              
              // step thru all devices and find any other pods integrated with base stn
              for (Device device2 : groupDevices) {
                if (device2 instanceof Pod) {
                  Pod pod2 = (Pod)device2;
                  // check for integrated pods that are peers of this base stn
                  if ((pod2.isDocked() || pod2.isIntegrated()) && !pod2.getId().equals(pod.getId())) {
                    if (pod2.getBotId().equals(bot.getId())) {
                      set.add(device2);
                      // adds other pods to the used list so that they don't get a dialog of their own
                      usedDevices.add(device2);
                    }
                  }
                }
              }

              // do the peerpods and base stn pod
              ViewReadingsDialog.getDialog(getAppFrame(ev), getHost(), bot, set ).setVisible(true);

              // add the base stn pod to the used list
              usedDevices.add(device);
            }
          }
          // pod is not a base stn
          else {
            // if the pod is in a bot (docked or integrated), check to see if its bot has already been used
            boolean showDialog = true;
            // A docked or integrated pod is skipped when a base station in the same bot, or that
            // non-server bot itself, is also selected, because that dialog already shows it.
            if (pod.isDocked() || pod.isIntegrated()) {
              for (Iterator iter = selectedDevices.iterator(); iter.hasNext();) {
                Device temp = (Device)iter.next();
                // pod is integrated with a base stn and they're in the same bot
                if (temp instanceof Pod && ((Pod)temp).isBase() && ((Pod)temp).getBotId().equals(pod.getBotId())) {
                  showDialog = false;
                  break;
                }
                // pod is in a selected bot that gets its own dialog with its pods
                if (temp instanceof Bot && !((Bot)temp).isServer() && ((Bot)temp).getId().equals(pod.getBotId())) {
                  showDialog = false;
                  break;
                }
              }              
            }    
            
            if (showDialog) {
              Bot bot = DeviceUtils.findBotByPod(groupDevices, (Pod)device);
  
              if (bot != null) {
                HashSet<Device> set = new HashSet<Device>();
                set.add(device);
                
                ViewReadingsDialog.getDialog(getAppFrame(ev), getHost(), bot, set ).setVisible(true);
              }
              
              // The pod is marked as used even when its bot was not found and no dialog opened.
              usedDevices.add(device);
            }
          }
        }
      }
      // if this device is a bot that isn't a server, display its pods and the bot
      else if (device instanceof Bot) {
        Bot bot = (Bot)device;
        // Server bots get no dialog.
        if (!bot.isServer()) {
          HashSet<Device> set = new HashSet<Device>();
          // add the bot to the set
          set.add(device);

          // step thru all devices and find any pods that belong to this bot
          for (Device device2 : groupDevices) {
            if (device2 instanceof Pod) {
              Pod pod2 = (Pod)device2;
              //  look for integrated or base pods that are in this bot
              if ((pod2.isBase() || pod2.isDocked() || pod2.isIntegrated()) && pod2.getBotId().equals(bot.getId())) {
                set.add(device2);
                usedDevices.add(device2);
              }
            }
          }
          // do the bot and its pods
          ViewReadingsDialog.getDialog(getAppFrame(ev), getHost(), bot, set ).setVisible(true);
          usedDevices.add(device);          
        }
      }
    }
  }
}
