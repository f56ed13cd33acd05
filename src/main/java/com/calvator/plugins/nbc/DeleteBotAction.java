/*
 * Deletes bots picked in the bot view, either directly or through one of their pods, after the
 * user confirms. isEnabled and actionPerformed apply the same rule. A bot counts only if it is not
 * a server. A pod counts only if its owning bot, found among the devices in the device groups,
 * exists and is not a server. The delete request runs as a background RequestJob.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.DeleteBotRequester;
import com.calvator.widgets.AlertDialog;

import java.awt.event.ActionEvent;
import java.util.Collection;

public class DeleteBotAction extends BCPluginAction {

	public DeleteBotAction() {
		super(NLS.tr("plugin.map.del_bot"));
	}
	
	/**
	 * Returns true at the first device that qualifies, so one deletable bot in the selection is
	 * enough to enable the action.
	 */
	public boolean isEnabled() {
		Collection<Device> devices = getBotViewSelectedDevices();
		for (Device device : devices) {
			if (device instanceof Bot) {
				if (!((Bot)device).isServer()) {
					return true;
				}
			}
			else if (device instanceof Pod) {
				Bot bot = DeviceUtils.findBotByPod(getDevicesInDeviceGroups(), (Pod)device);
				if (bot != null && !bot.isServer()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void actionPerformed(ActionEvent ev) {		
		int rc = AlertDialog.remove(getComponent(ev),
			NLS.tr("plugin.map.del_bot.msg"),
			NLS.tr("plugin.map.del_bot.info"));
		if (rc == AlertDialog.YES_OPTION) {
			DeleteBotRequester req = new DeleteBotRequester(getHost());
			
			// Delete the non-server bots that are selected directly or through one of their pods.
			Collection<Device> devices = getBotViewSelectedDevices();			
			for (Device device : devices) {
				if (device instanceof Bot && !((Bot)device).isServer()) {
					req.add((Bot)device);
				}
				else if (device instanceof Pod) {
					Bot bot = DeviceUtils.findBotByPod(getDevicesInDeviceGroups(), (Pod)device);
					if (bot != null && !bot.isServer()) {
						// For a pod, the bot is added by the pod's bot id rather than by the Bot
						// object found above.
						req.add(((Pod)device).getBotId());
					}
				}
			}
			
			RequestJob job = new RequestJob(req, getComponent(ev));
			job.start();
		}
	}
}
