package com.calvator.gui;

import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.SecurityUtils;
import com.calvator.gui.nbc.BCApp;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A Plugin is a portion of the UI that is dynamically loaded and appears in a defined location
 * within the overall UI for an application.
 * 
 * <p>A Plugin is initialized with properties coming from a plugins.xml file located within a jar
 * file.
 */
public abstract class Plugin
{
    
//------------------------------------------------------------------------------------------------
// Class Contants
//------------------------------------------------------------------------------------------------

    /**
     * name - the name of the plugin. Displayed by the plugin chooser within the application.
     */
    public static final String KEY_NAME = "name";
    
    /**
     * icon - the icon to use for the plugin. Displayed by the plugin chooser within the
     * applicaiton.
     */
    public static final String KEY_ICON = "icon";
    
    /**
     * description - a short description of the plugin that explains the function. Displayed by the
     * plugin chooser within the application.
     */
    public static final String KEY_DESCRIPTION = "description";
    
    /**
     * separator - boolean value that indicates if the plugin should have a separator inserted after
     * it in the plugin chooser list.  Defaults to false.
     */
    public static final String KEY_SEPARATOR = "separator";
    
    /**
     * help - the help reference for the plugin.
     */
    public static final String KEY_HELP = "help";    

    
//------------------------------------------------------------------------------------------------
// Instance Members
//------------------------------------------------------------------------------------------------
    
    private Properties _props;
    
//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

    /**
     * Construct the Plugin instance with the given properties. Sub-classes of Plugin must provide a
     * constructor that takes this form so it can be properly constructed inside of a non-default
     * class loader.    
     */
    public Plugin(Properties props)
    {
        // The properties are kept by reference, not copied, so every getter below reads the same
        // object that PluginModule filled from the plugin element's attributes and child nodes.
        _props = props;
    }

//------------------------------------------------------------------------------------------------
// Abstract Methods
//------------------------------------------------------------------------------------------------

    /**
     * Returns the view that provides the UI for the plugin.
     * @return A PluginView implementation that represents the functional UI of plugin.
     */
    public abstract PluginView createView();

//------------------------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------------------------

    /**
     * Returns the name that this plugin should be displayed with in a plugin chooser.
     */
    public String getName()
    {
        // Returned as stored, unlike the description, which goes through NLS; null if the key is
        // absent.
        return _props.getProperty(KEY_NAME);
    }
    
    /**
     * Returns the description that this plugin should be displayed with in a plugin chooser.
     */
    public String getDescription()
    {
        // The stored description is treated as an NLS key; PluginModule stores an empty string
        // when the attribute is missing, so that empty key is what gets looked up.
        return NLS.getString(_props.getProperty(KEY_DESCRIPTION));
    }

    /**
     * Returns the icon that this plugin should be displayed with in a plugin chooser.
     */
    public ImageIcon getIcon()
    {
        // The plugin's own class loader is passed so the icon can be resolved from inside the
        // plugin jar rather than from the application class path.
        return ImageMgr.getImage(_props.getProperty(KEY_ICON), getClass().getClassLoader());
    }
    
    /**
     * Return the help reference for the plugin. Interpretation of the reference is up to the
     * plugin.
     */
    public String getHelp()
    {
        return _props.getProperty(KEY_HELP);
    }
    
    /**
     * Returns true if a separator should be shown after this plugin in a plugin chooser.
     */
    public boolean isSeparator()
    {
        // Only the exact lowercase string "true" counts; "TRUE", "yes" or a missing value all give
        // false.
        return getProperty(KEY_SEPARATOR, "false").equals("true");
    }

    /**
     * Returns the requested property for the plugin. This is a convenience method for properties
     * that Plugin doesn't use directly.
     * @param key The key of the property needed.
     */
    public String getProperty(String key)
    {
        return _props.getProperty(key);
    }
    
    /**
     * Returns the requested property for the plugin. This is a convenience method for properties
     * that Plugin doesn't use directly.
     * @param key The key of the property needed.
     * @param defaultValue The value to use if <code>key</code> is not defined.
     */
    public String getProperty(String key, String defaultValue)
    {
        return _props.getProperty(key, defaultValue);
    }

    /**
     * Return true if this plugin is available for the given selection. By default, always true.
     */
    public boolean isAvailable(SelectionEvent ev)
    {
        return true;
    }

    /**
     * Gives the plugin a chance to update its button for the given selection. Does nothing by
     * default.
     */
    public void updateButton(JToggleButton button, SelectionEvent ev)
    {
    }

//------------------------------------------------------------------------------------------------
// Security Methods
//------------------------------------------------------------------------------------------------
    
    /**
     * returns true if the view has specified its visibility depends on the minimum access permission 
     */
    public boolean requiresMinAccess() { return false; }
    
    /**
     * override to report whether the minimum access permission is held for the given object
     */
    public boolean hasMinAccessPermission(Object obj) { return false; }
    
    /**
     * returns true if the user have the required permissions to access the plugin visibility/button.
     * soft rule : if the obj is not null and not a DeviceGroup we return false.
     * @param obj the DeviceGroup to check against, or null to check the global permissions.
     * @param tmpPerms the permissions to check.
     * @param checkOrRule true if any one permission suffices, false if all are required.
     * @return boolean.
     */
    public boolean checkPluginPermissions(Object obj, Collection<Permission> tmpPerms, boolean checkOrRule) 
    {   
      
        // The instance is needed only for the root device group branch; the other branches use the
        // static hasPermission checks.
        BCApp app = (BCApp) BCApp.getInstance();
        // A null object means the permissions are checked globally for the current user.
        if (obj == null) 
        {
            // AND rule: every permission must be held; an empty collection passes.
            if (!checkOrRule) 
            {
                for (Permission p : tmpPerms) 
                {
                    if (!BCApp.hasPermission(p)) 
                    {
                        return false;  
                    }
                } 
              
                return true; 
            }
            else
            {
                // OR rule: one held permission suffices; an empty collection falls through to the
                // final false.
                for (Permission p : tmpPerms) 
                {
                    if (BCApp.hasPermission(p)) 
                    {
                        return true;  
                    }
                } 
            }
        }
        else if (obj instanceof DeviceGroup) 
        {
            DeviceGroup deviceGp = (DeviceGroup) obj;
            
            // For the root group, permissions come from the user's rights over all non-root groups
            // together rather than from the root itself.
            if (deviceGp.isMyRoot()) 
            {   
                // Root groups are left out of the list handed to normalizeUserPermissions.
                Collection<DeviceGroup> devGps = new ArrayList<DeviceGroup>();
                for (DeviceGroup dg : app.getDeviceGroups()) 
                {
                    if (!dg.isMyRoot()) {
                        devGps.add(dg);
                    }
                }
              
                Set<Permission> userGlobalPerm = SecurityUtils.normalizeUserPermissions(app.getCurrentUser(), devGps);
                
                  
                // Same AND and OR rules as the global case, tested against the normalized set.
                if (!checkOrRule) 
                {
                    for (Permission p : tmpPerms) 
                    {
                      
                        if (!userGlobalPerm.contains(p)) 
                        {
                            return false;  
                        }
                    }  
              
                    return true; 
                }
                else // We Need at least One Permission to in order to Display the fearture
                {
                    for (Permission p : tmpPerms) 
                    {
                        if (userGlobalPerm.contains(p)) 
                        {
                            return true;  
                        }
                    } 
                }                
            } 
            else 
            {
      
                // For any other group, each permission is checked against that group.
                if (!checkOrRule) 
                {
                    for (Permission p : tmpPerms) 
                    {
                        if (!BCApp.hasPermission(p, deviceGp)) 
                        {
                            return false;  
                        }
                    }    
              
                    return true;
                }
                else // We Need at least One Permission to in order to Display the fearture
                {
                    for (Permission p : tmpPerms) 
                    {
                        if (BCApp.hasPermission(p, deviceGp)) 
                        {
                            return true;  
                        }
                    } 
                }
            }
        }      
        // Reached when the OR rule found no match, or when obj is neither null nor a DeviceGroup.
        return false;
    }    
}
