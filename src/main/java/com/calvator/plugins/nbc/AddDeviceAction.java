/*
 * Opens the device-creation dialog that matches the action's id. The bot and dcal ids show a
 * RequestDialog at once with their own controller. The snmp id first fetches the host's device
 * capabilities in a background RequestJob and builds the SNMP controller from the default model
 * that comes back. Any other id does nothing. The action is offered only to admin users, and only
 * when a host is set.
 */
package com.calvator.plugins.nbc;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.device.request.DeviceCapabilitiesRequester;
import com.calvator.device.ui.bot.BotRequestController;
import com.calvator.device.ui.dcal.DcalRequestController;
import com.calvator.device.ui.snmp.SnmpRequestController;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.nls.NLS;
import com.calvator.widgets.RequestController;
import com.calvator.widgets.RequestDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class AddDeviceAction extends BCPluginAction {
        
	public AddDeviceAction() {
		super(NLS.tr("plugin.map.add_bot"));
	}
	
	public void actionPerformed(ActionEvent ev) {
		String id = getId();
		if ("bot".equals(id)) {
			show(getComponent(ev), new BotRequestController());
		}
		else if ("dcal".equals(id)) {
			show(getComponent(ev), new DcalRequestController());
		}
		else if ("snmp".equals(id)) {
			// The SNMP dialog needs the host's default SNMP model, so the capabilities are
			// requested first instead of opening the dialog here.
			DeviceCapabilitiesRequester req = new DeviceCapabilitiesRequester(getHost());
			RequestJob job = new RequestJob(req, getComponent(ev), this);
			job.start();
		}
	}
	
	private void show(Component component, RequestController controller) {
		RequestDialog dialog = RequestDialog.create(
			component, 
			NLS.tr(ConfigDeviceUtils.getBundle(), "dialog.create.title"),
			getHost(), 
			controller);
		dialog.setVisible(true);
	}

	/**
	 * Shows the dialog against the job's component, so it opens over the window that started the
	 * request.
	 */
	private void handleRequest(RequestJob job, DeviceCapabilitiesRequester req) {
		SnmpDeviceAddModel defaultModel = req.getDefaultSnmpModel();

		// Set the scan interval to 0 -> indicating don't scan.
		defaultModel.setScanInterval(0);
		
		show(job.getComponent(), new SnmpRequestController(defaultModel));
	}

	public boolean isAvailable() {
		return 
			((BCApp)BCApp.getInstance()).getCurrentUser().isAdmin() &&
			getHost() != null;
	}
}
