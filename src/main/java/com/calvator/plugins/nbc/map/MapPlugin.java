/*
 * Acts as the entry point for the map plugin. One MapPreferences object and one ImageCache live in
 * the plugin and are shared by every MapPluginView it creates. initPlugin loads the preferences
 * after construction. The toolbar button is enabled only when the user holds both bot camera and
 * sensor view permissions for the selected device group.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.security.Permission;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.gui.nbc.PluginInitializer;
import com.calvator.image.ImageCache;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class MapPlugin extends Plugin implements PluginInitializer
{
    /**
     * Loaded once when the class is initialized, through this class's class loader.
     */
    public static final ImageIcon   DEFAULT_BACKGROUND_IMAGE    = ImageMgr.getImage("/com/calvator/plugins/nbc/images/tile32x32.gif", MapPlugin.class.getClassLoader());
    public static final int         DEFAULT_BACKGROUND_STYLE    = 3;
    public static final String      IMAGE_CACHE_PATH            = "maps";
    private MapPreferences          _prefs;
    private ImageCache              _imageCache;

    public MapPlugin(Properties props)
    {
        super(props);
        _prefs = new MapPreferences();
        _imageCache = new ImageCache();
    }

    // Public methods

    public ImageCache getImageCache()
    {
        return (_imageCache);
    }

    public String getPathForImageCache(Host host)
    {
        // Builds a per-host folder under the cache root; a host string "h" gives "maps/h".
        return (IMAGE_CACHE_PATH + "/" + host.getHostString());
    }

    public MapPreferences getMapPreferences()
    {
        return (_prefs);
    }

    // Plugin

    public PluginView createView()
    {
        // Each view gets its own instance but reads the plugin's shared preferences and image
        // cache.
        return (new MapPluginView(this));
    }

    public void initPlugin()
    {
        // The preferences object exists from the constructor on, but it is only initialized here.
        _prefs.initialize();
    }

    public void updateButton(JToggleButton button, SelectionEvent ev)
    {
        // A null event gives a null group, which is passed to the permission check; any other
        // event type throws ClassCastException.
        DeviceSelectionEvent dse = (DeviceSelectionEvent) ev;
        DeviceGroup selected = dse != null ? dse.getDeviceGroup() : null;
        button.setEnabled(hasMinAccessPermission(selected));
        if (button.isEnabled())
            button.setToolTipText(NLS.tr("plugin.map.desc"));
        else
            button.setToolTipText(NLS.tr("app.tooltip.plugin.needPermission"));
    }
    
    public boolean requiresMinAccess()
    {
        return (true);
    }
    
    public boolean hasMinAccessPermission(Object o)
    {
        // Both camera and sensor view permissions are passed to the plugin permission check.
        ArrayList<Permission> perms = new ArrayList<Permission>();
        perms.add(Permission.PERM_BOT_VIEW_CAMERAS);
        perms.add(Permission.PERM_BOT_VIEW_SENSORS);
        return (checkPluginPermissions(o, perms, true));
    }
}
