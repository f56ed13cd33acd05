/*
 * Plugin entry point for the table view: createView builds a TablePluginView. The toolbar button
 * is enabled only when the selected device group passes the plugin's minimum permission check, and
 * its tooltip then describes either the plugin or the missing permission.
 */
package com.calvator.plugins.nbc.table;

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

/**
 * Table plugin.
 */
public class TablePlugin extends Plugin {

    /**
     * @see Plugin#Plugin(Properties)
     */
    public TablePlugin(Properties props) {
        super(props);
    }
    
    /**
     * @see Plugin#createView()
     */
    public PluginView createView() {
        return new TablePluginView(this);
    }
    
    public void updateButton(JToggleButton button, SelectionEvent ev) {
        DeviceSelectionEvent dse = (DeviceSelectionEvent)ev;
        // A null event means the permission check runs against a null group.
        DeviceGroup selected = (dse != null) ? dse.getDeviceGroup() : null;
        button.setEnabled(hasMinAccessPermission(selected));
        if(button.isEnabled()) {
            button.setToolTipText(NLS.tr("plugin.table.desc"));
        } else { 
            button.setToolTipText(NLS.tr("app.tooltip.plugin.needPermission"));
        }
    }
    
    /* (non-Javadoc)
     * @see com.calvator.gui.Plugin#requiresMinAccess()
     */
    public boolean requiresMinAccess() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.calvator.gui.Plugin#hasMinAccessPermission(java.lang.Object)
     */
    public boolean hasMinAccessPermission(Object group) {
        // Both the view-cameras and view-sensors permissions are passed; how they are combined is
        // decided by checkPluginPermissions.
        ArrayList<Permission> perms = new ArrayList<Permission>();
        perms.add(Permission.PERM_BOT_VIEW_CAMERAS);
        perms.add(Permission.PERM_BOT_VIEW_SENSORS);
        return checkPluginPermissions(group, perms, true);
    }
}
