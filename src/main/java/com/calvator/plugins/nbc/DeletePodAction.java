/*
 * Deletes selected pods that are offline, remote or IP appliances, after the user confirms. Each
 * pod's bot id and pod id go into one DeletePodRequester, which runs as a background job.
 * getDeletablePods supplies the pods for both isEnabled and actionPerformed.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.DeletePodRequester;
import com.calvator.widgets.AlertDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

public class DeletePodAction extends BCPluginAction {

	public DeletePodAction() {
		super(NLS.getString("plugin.map.del_pod"));	
	}
	
	public boolean isEnabled() {
		return getDeletablePods().size()>0;
	}

	private Collection<Pod> getDeletablePods() {
		boolean isBotSelected =false;
		Collection<Pod> p=new ArrayList<Pod>();
		Collection<Device> devices = getSelectedDevices();
		for(Device d : devices) {
			if(d instanceof Bot) {
				isBotSelected=true;
				break;
			}
			else if(d instanceof Pod) {
				Pod pod=(Pod)d;
				if(pod.getStatus().isOffline() || pod.isRemote() || pod.isIpAppliance())
					p.add(pod); 
			}
		}
		
		// If any bot is in the selection, no pod is deletable. Because the loop stops at the first
		// bot, pods already collected into p are discarded.
		if(isBotSelected) return new ArrayList<Pod>();
		return p;
	}

	public void actionPerformed(ActionEvent ev) {
		BCAppFrame frame = (BCAppFrame)getAppFrame(ev);
		
		// The list is taken before the confirmation dialog, so the pods deleted are the ones
		// selected when the action fired.
		Collection<Pod> deletablePods=getDeletablePods();
		int rc = AlertDialog.remove(frame, NLS.getString("plugin.map.del_pod.msg"), NLS.getString("plugin.map.del_pod.info"));
		if (rc == AlertDialog.YES_OPTION) {
			
			DeletePodRequester req = new DeletePodRequester(getHost());
			
			for(Pod pod : deletablePods) {
				req.deletePod(pod.getBotId(), pod.getId());
			}
			
			RequestJob job = new RequestJob(req, getComponent(ev));
			job.start();
		}
	}
}
