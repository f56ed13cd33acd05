/*
 * Opens a ReportControlsPluginView and enables the plugin's toggle button only when the selected
 * device group grants camera-view and sensor-view permission.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.security.Permission;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JToggleButton;

public class GraphReportPlugin extends Plugin 
{
	public GraphReportPlugin(Properties props)
	{
		super(props);
	}

	public PluginView createView() 
	{
		return new ReportControlsPluginView(this);
	}

	public void updateButton(JToggleButton button, SelectionEvent e)
	{
		// A null event passes a null group to the permission check, and any other event is cast to
		// DeviceSelectionEvent. The tooltip then describes either the plugin or the missing
		// permission.
		DeviceGroup deviceGroup = e != null ? ((DeviceSelectionEvent)e).getDeviceGroup() : null;
		button.setEnabled(hasMinAccessPermission(deviceGroup));
		if (button.isEnabled())
			button.setToolTipText(NLS.tr("plugin.graphreport.desc"));
		else
			button.setToolTipText(NLS.tr("app.tooltip.plugin.needPermission"));
	}

	public boolean requiresMinAccess()
	{
		return true;
	}

	public boolean hasMinAccessPermission(Object object)
	{
		ArrayList<Permission> permissions = new ArrayList<Permission>(); 
		permissions.add(Permission.PERM_BOT_VIEW_CAMERAS);
		permissions.add(Permission.PERM_BOT_VIEW_SENSORS);
		return checkPluginPermissions(object, permissions, true);
	}
}
