/*
 * Alert plugin that creates an AlertPluginView and controls its toolbar button. The button is
 * enabled according to hasMinAccessPermission for the selected device group, which checks the bot
 * camera-view and sensor-view permissions. The tooltip then shows either the plugin description or
 * a needs-permission message.
 */
package com.calvator.plugins.nbc.alert;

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

public class AlertPlugin
    extends Plugin {

    //---------------------------------------------
    // Constructors
    //---------------------------------------------    
    public AlertPlugin( Properties props ) {
        super( props );
    }

    //---------------------------------------------
    // Plugin implementation
    //---------------------------------------------
    public PluginView createView() {
        return new AlertPluginView( this );
    }

    public void updateButton( JToggleButton button, SelectionEvent ev ) {

        // Determine if we have permission to use the plugin
        DeviceSelectionEvent dse = (DeviceSelectionEvent) ev;
        // A null event yields a null group, which is still passed to the permission check rather
        // than disabling the button directly.
        DeviceGroup selected = dse != null ? dse.getDeviceGroup() : null;
        button.setEnabled( hasMinAccessPermission( selected ) );

        // Set the tooltip
        if( button.isEnabled() ) {
            // The tooltip is chosen from the button's state just set above, so it always matches
            // the permission result.
            button.setToolTipText( NLS.tr( "plugin.alert.desc" ) );
        } else {
            button.setToolTipText( NLS.tr( "app.tooltip.plugin.needPermission" ) );
        }
    }

    public boolean requiresMinAccess() {
        return true;
    }

    public boolean hasMinAccessPermission( Object view ) {

        // Build a list of permissions
        ArrayList<Permission> perms = new ArrayList<Permission>();
        perms.add( Permission.PERM_BOT_VIEW_CAMERAS );
        perms.add( Permission.PERM_BOT_VIEW_SENSORS );
        return checkPluginPermissions( view, perms, true );
    }
}
