/*
 * Opens web browsers on the device pages of the devices selected in the bot view. actionPerformed
 * gathers one address per selected device into _urls. launchBrowser then opens them one at a time:
 * every BrowserLauncher gets this object as its listener, and each successful launch event opens
 * the next address by advancing _index. Addresses that BCApp reports as private devices are not
 * opened directly. They go through the current server's private proxy, trying https first and then
 * http, each only after a port test on the device succeeds.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.DevicePortTestRequester;
import com.calvator.request.nbc.serveradmin.GetWebSettingsRequester;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LaunchDeviceBrowserAction extends BCPluginAction
    implements BrowserLauncher.Listener
{
  private static final Logger log =
               Logger.getLogger(LaunchDeviceBrowserAction.class);
  /**
   * Position in _urls of the next address to open; reset to 0 at the start of every
   * actionPerformed run.
   */
  private int _index;
  private List<String> _urls = new ArrayList<String>();


  public LaunchDeviceBrowserAction()
  {
    super(NLS.tr("plugin.launchDeviceBrowser"));
  }

  /**
   * Group selections disable the action. Otherwise the first selected device that is a Bot, an
   * "IPMI Device" or an appliance or base Pod decides the result, and other devices are skipped. A
   * server Bot or an IPMI device gives false.
   */
  public boolean isEnabled()
  {
    if(!isDeviceGroupSelection())
    {
      Collection<Device> selected = getBotViewSelectedDevices();
      Iterator<Device> it = selected.iterator();
      while (it.hasNext())
      {
        Device d = it.next();
        if(d instanceof Bot)
        {
          Bot bot = (Bot)d;
          return !bot.isServer();
        }
        else if("IPMI Device".equals(d.getType()))
        {
          return false;
        }
        else if (d instanceof Pod && (((Pod)d).isIpAppliance() || ((Pod)d).isBase()) )
        {
          return true;
        }
      }
    }
    return false;
  }

  public void actionPerformed(ActionEvent ev)
  {
    _urls.clear();
    _index = 0;
    Collection<Device> selected =  getBotViewSelectedDevices();
    // Devices in the device groups, searched below for the Bot that owns a non-appliance Pod.
    Collection<Device> devices = getDevicesInDeviceGroups();
    for (Device device : selected)
    {
      String url = null;
      if(device instanceof Bot)
      {
        Bot bot = (Bot)device;
        url = bot.getHost().createURLAsString("");
      }
      else if(device instanceof Pod)
      {
        Bot bot = null;
        Pod pod = (Pod)device;
        if(pod.isIpAppliance())
        {
          // For an appliance Pod the host name is preferred; the IP address is used only when
          // there is no host name.
          url = pod.getHostName();
          if(url==null)
          {
            url = pod.getIpAddress();
          }
        }
        else
        {
          // A non-appliance Pod opens the address of the Bot whose id equals the pod's bot id. If
          // no Bot matches, url stays null and the pod is skipped.
          for (Device d: devices)
          {
            if(d instanceof Bot)
            {
              bot = (Bot)d;
              if(bot.getId().equals(pod.getBotId()))
              {
                url = bot.getHost().createURLAsString("");
              }
            }
          }
        }
      }
      // The list is rebuilt on each run, so an address is queued only once per run.
      if(url != null && !_urls.contains(url))
        _urls.add(url);
    }
    // If no selected device yields an address, nothing is launched.
    if(_urls.size() > 0)
      launchBrowser();
  }

  // BrowserLauncher.Listener interface

  public void browserLauncherEvent(BrowserLauncher.Event ev)
  {
      if (ev.isSuccess())
      {
        launchBrowser();
      }
  }


  /**
   * Opens only the address at _index; the rest wait for successful launcher events. Once _index
   * reaches the list size, calls do nothing.
   */
  private void launchBrowser()
  {
    if(_index < _urls.size())
    {
      String url = _urls.get(_index++);
      String privateIp = null;
      if (url.startsWith("http://"))
      {
    	  privateIp = url.substring(url.indexOf("http://") + 7 , url.lastIndexOf(":"));
      }
      else if (url.startsWith("https://"))
      {
    	  privateIp = url.substring(url.indexOf("https://") + 8, url.lastIndexOf(":"));
      }
      else if (url.matches("[1-2]?[0-9]?[0-9]?\\.[1-2]?[0-9]?[0-9]?\\.[1-2]?[0-9]?[0-9]?\\.[1-2]?[0-9]?[0-9]?"))
      {
    	  privateIp = url;
      }
      
      if (((BCApp)BCApp.getInstance()).isPrivateDevice(privateIp))
      {
    	  
    	  // The server's web settings supply the ports of its https and http proxies.
    	  GetWebSettingsRequester req = new GetWebSettingsRequester();
    	  req.run();
    	  String server = ((BCApp)BCApp.getInstance()).getCurrentServer().getIpAddress().toString();
    	  int httpPort = req.getHttpPort();
    	  int sslPort = req.getSslPort();
    	  
    	  // SSL Proxy takes precedence, if that fails, try the non-SSL proxy
    	  if ( !launchPrivateDevice("https", sslPort, server, privateIp) && !launchPrivateDevice("http", httpPort, server, privateIp))
    	  {
    		  log.warn(NLS.tr("plugins.devicebrowserlauncher.privatefailure", privateIp));
    	  }
      }
      else
      {
    	  BrowserLauncher browser = new BrowserLauncher(url, this);
          browser.start();
      }
      
    }
  }

  
  /**
   * Returns false without launching when port is 0 or below, or when the device fails the port
   * test. Only a test result of 0 opens the proxy page.
   */
  private boolean launchPrivateDevice(String proto, int port, String server, String privateIp)
  {
	  boolean result = false;
	  if (port > 0) {
		  DevicePortTestRequester req = new DevicePortTestRequester(privateIp, port);
		  req.run();
		  if (req.getResult() == 0)
		  {
			  BrowserLauncher browser = new BrowserLauncher(proto + "://" + server + ":" + port + "/privateproxy/" + privateIp + ":" + port + "/", this);
	    	  browser.start();
	    	  result = true;
		  }
	   }
	  return result;
  }

}
