package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBMenu;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JMenuItem;

/**
 * A menu element that groups child elements into a submenu and builds them in the order they were
 * added.
 */
public class PluginMenu extends PluginMenuElement
{

//------------------------------------------------------------------------------------------------
// Instance Members
//------------------------------------------------------------------------------------------------
    
    private Collection<PluginMenuElement> _children;
    
    //------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------

        
    /**
     * Construct a new plugin Menu.
     * @param name The name of the menu item. This is the key for the globalized string.
     * @param weight The weight of the menu item, which is an integer value.
     */
    PluginMenu(String name, String weight)
    {
        super(name, weight);
        _children = new ArrayList<PluginMenuElement>();
    }

    /**
     * Initialize the menu and add all elements as childred of the new JMenu that is returned.
     * Returns null if no child produced a menu item.
     */
    @Override
    public JMenuItem createMenuItem(ClassLoader classLoader, Object [] parms)
    {
        NBMenu menu = null;
        JMenuItem mi = null;

        // The name was already translated by the superclass constructor and goes through NLS.tr
        // again here.
        menu = new NBMenu(NLS.tr(getName()), getWeight());
        for (PluginMenuElement element : _children)
        {
            mi = element.createMenuItem(classLoader, parms);
            if (mi != null)
            {
                menu.add(mi);
            }
        }
        
        // An empty submenu is dropped by returning null, so callers skip it just as they skip an
        // unavailable action.
        return (menu.getMenuComponentCount()>0)?menu:null;
    }

    /**
     * Adds an element as a child of the Menu. It is OK for the Menu to have no children.
     */
    public void add(PluginMenuElement element)
    {
        _children.add(element);
    }
}
