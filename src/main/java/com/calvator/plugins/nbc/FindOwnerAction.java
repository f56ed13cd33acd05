/*
 * Selects, in the bot view, the bot that owns a remote pod. getRemotePod returns a pod only when
 * exactly one device is selected and that device is a remote Pod. isEnabled, isAvailable and
 * actionPerformed all depend on that result. The bot is matched by comparing its MAC address with
 * the pod's remote MAC address.
 */
package com.calvator.plugins.nbc;

import com.apc.isxc.util.Predicate;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;
import java.util.Collection;

public class FindOwnerAction extends BCPluginAction {
	private BCAppFrame _frame;

	public FindOwnerAction() {
		super(NLS.getString("nbc.action.findOwner.name"));
	}

	public FindOwnerAction(BCAppFrame frame) {
		this();
		_frame = frame;
	}

	public boolean isEnabled() {
		return getRemotePod() != null;
	}

	private Pod getRemotePod() {
		Pod remotePod = null;

		Collection<Device> devices = getSelectedDevices();

		// Only do this for one device at a time.
		if (devices.size() == 1) {
			// With exactly one device, this loop runs once; a non-Pod or a local pod leaves the
			// result null.
			for (Device d : devices) {
				if ((d instanceof Pod) && ((Pod) d).isRemote()) {
					remotePod = (Pod) d;
				}
			}
		}
		
		return remotePod;
	}

	public boolean isAvailable() {
		// Only do this for one device at a time.
		return getRemotePod() != null;
	}

	public void actionPerformed(ActionEvent ev) {
		final Pod remotePod = getRemotePod();
		
		if (remotePod != null) {
			// Match the bot whose MAC address is the remote pod's
			Predicate p = new Predicate<Device>() {
				public boolean evaluate(Device d) {
					boolean found = false;
					
					if (d instanceof Bot && ((Bot) d).getMacAddress().equals(remotePod.getRemoteMacAddress())) {
						found = true;
					}
					
					return found;
				}
			};
			((BCAppFrame) getAppFrame(ev)).getBotView().select(p);
		}
	}
}
