package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBCheckBoxMenuItem;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * One action entry in a plugin menu; it creates its PluginAction through the plugin's class loader
 * each time a menu item is built.
 */
public class PluginMenuElement
{
    //------------------------------------------------------------------------------------------------
    // Instance Members
    //------------------------------------------------------------------------------------------------
        
    private String _id;
    private String _name;
    private String _actionClassName;
    private int _weight;
    private boolean _checkbox;
    
    //------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------

        
    /**
     * Construct a new plugin Menu Element .
     * @param name The name of the menu item. This is the key for the globalized string.
     * @param weight The weight of the menu item, which is an integer value.
     * @param actionClassName the Action class name.
     * @param checkbox true if the action must be a checkbox.
     */
    protected PluginMenuElement(String name, String weight, String actionClassName, boolean checkbox)
    {
        // The name is passed through NLS.tr at construction, so _name holds display text, not the
        // key.
        this(name,weight);
        _actionClassName = actionClassName;
        _checkbox = checkbox;
    }
    
    /**
     * Used when a custom element is created by reflection; the class name, name and weight stay
     * unset, and only the weight is filled in later.
     */
    protected PluginMenuElement()
    {
    }

    protected PluginMenuElement(String name, String weight)
    {
        setWeight(weight);
        
        if (name != null) 
        {
            setName(NLS.tr(name));
        }
    }

    
    //------------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------------

    /**
     * Get the menu element name.
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * Set the menu element name. A null name is valid and results in the associated action
     * supplying the name.
     */
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * Set the id for the element.
     */
    public void setId(String id)
    {
        _id = id;
    }
    
    /**
     * Initialize the element and return a JMenuItem that can be used by the menu for this
     * element.
     * @param classLoader The classLoader used to create the menu item.
     * @param parms An array of parameters to pass to the action before it is added to the menu.
     * @return The JMenuItem or null.
     */
    public JMenuItem createMenuItem(ClassLoader classLoader, Object [] parms)
    {
        JMenuItem mi = null;
        
        
        try
        {
            // A fresh action instance is made on every call, so the action keeps no state from one
            // menu build to the next.
            Class clazz = classLoader.loadClass(_actionClassName);
            PluginAction action = (PluginAction) clazz.newInstance();
            // The setup follows the order documented in PluginAction: id, then parameters, then
            // name, then isAvailable, so availability can depend on the parameters.
            action.setId(_id);
            action.setParameters(parms);
            if (getName()!= null)
            {
                action.setName(getName());
            }
            // Unavailable actions yield null, and the caller leaves them out of the menu.
            if (action.isAvailable())
            {
                if (_checkbox)
                {
                    mi =  new NBCheckBoxMenuItem(action, _weight);
                }
                else
                {
                    mi =  new NBMenuItem(action, _weight);
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // Load failures are logged and give null, so one bad action does not stop the rest of
            // the menu from being built.
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName) , e);
        }
        catch (IllegalAccessException e)
        {
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName) , e);
        }
        catch (InstantiationException e)
        {
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName), e);
        }   
        
        return mi;
    }
    
    /**
     * Create a menu item for this element's action and add it directly to the popup menu passed
     * as a parameter. The action's id and name are not set.
     */
    public void addToPopupMenu(NBPopupMenu menu, ClassLoader classLoader, Object [] parms)
    {
        PluginAction action = null;
        
        try
        {
            Class clazz = classLoader.loadClass(_actionClassName);
            // Unlike createMenuItem, this path sets neither the id nor the name, so the action
            // keeps the name from its own constructor.
            action = (PluginAction) clazz.newInstance();
            action.setParameters(parms);
            if (action.isAvailable())
            {
                JMenuItem mi = null;
                if (_checkbox)
                {
                    mi = new NBCheckBoxMenuItem(action,_weight);
                }
                else
                {
                    mi = new NBMenuItem(action, _weight);
                }
                menu.add(mi);
            }
        }
        catch (ClassNotFoundException e)
        {
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName) , e);
        }
        catch (IllegalAccessException e)
        {
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName) , e);
        }
        catch (InstantiationException e)
        {
            error(NLS.getString("plugin.error.menu.badClass", _actionClassName), e);
        }   
    }
    
    
    //------------------------------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------------------------------

    /**
     * Return the element weight as an int.
     */    
    protected int getWeight()
    {
        return _weight;
    }

    /**
     * Log an error against the class instance.
     */
    protected void error(String msg, Throwable exception)
    {
        Logger.getLogger(getClass()).error(msg, exception);
    }
    
    /**
     * Set the weight as an integer value but as a string. This is normally used when parsing the
     * plugins.xml file.
     */
    void setWeight(String weight)
    {
        try
        {
            // A null or non-numeric weight leaves the previous value, 0 by default, in place.
            _weight = Integer.parseInt(weight);
            
        }
        catch (NumberFormatException e)
        {
            // Not going to worry about this
        }
    }

}
