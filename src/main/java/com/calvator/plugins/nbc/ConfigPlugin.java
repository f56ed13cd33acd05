/*
 * Plugin that creates a ConfigPluginView and gates its toolbar button on the bot-configuration
 * permission. hasMinAccessPermission checks an item against PERM_BOT_CONFIG alone, and
 * updateButton applies that check to the selected device group. updateButton also switches the
 * tooltip between the plugin description and a missing-permission note.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.security.Permission;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JToggleButton;

public class ConfigPlugin extends Plugin {
	public ConfigPlugin(Properties props) {
		super(props);
	}
	
	public PluginView createView() {
		return new ConfigPluginView(this);
	}
	
	public boolean requiresMinAccess() {
		return true;
	}
	
	public boolean hasMinAccessPermission(Object item) {
		ArrayList<Permission> perms = new ArrayList<Permission>();
		perms.add(Permission.PERM_BOT_CONFIG);
		return checkPluginPermissions(item, perms, true);
	}

	public void updateButton(JToggleButton button, SelectionEvent ev) {
		DeviceSelectionEvent dse = (DeviceSelectionEvent)ev;
		// A null selection event leaves the button's enabled state and tooltip as they were.
		if (dse != null) {
			button.setEnabled(hasMinAccessPermission(dse.getDeviceGroup()));
			if (button.isEnabled()) {
				button.setToolTipText(NLS.tr("plugin.massconfig.desc"));
			}
			else {
				// This button can be activated only if the user has the permission to configure bots
				button.setToolTipText(NLS.tr("app.tooltip.plugin.needPermission"));
			}
		}
	}
}
