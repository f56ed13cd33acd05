package com.calvator.gui;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The root level of menu for a given plugin. This is a grouping of plugin menus of various types
 * within the menu document. It is used to group plugin menus independently of their physical
 * location in the plugins.xml file.
 */
public class PluginMenuList
{
    //------------------------------------------------------------------------------------------------
    // Class Constants
    //------------------------------------------------------------------------------------------------
        
    protected static final String NODE_ACTION = "action";
    protected static final String NODE_MENU = "menu";
    protected static final String NODE_MENU_LIST = "menu-list";    

    protected static final String ATTRIBUTE_CLASS = "class";
    protected static final String ATTRIBUTE_CHECKBOX = "checkbox";
    protected static final String ATTRIBUTE_ID = "id";
    protected static final String ATTRIBUTE_NAME = "name";
    protected static final String ATTRIBUTE_TYPE = "type";
    protected static final String ATTRIBUTE_WEIGHT = "weight";
    
    //------------------------------------------------------------------------------------------------
    // Instance Members
    //------------------------------------------------------------------------------------------------
    
    private String _type;
    /**
     * Top-level elements in the order they appear in the XML; a module can add to the same list
     * from several menu-list nodes.
     */
    private Collection<PluginMenuElement> _elements;
    
    //------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------

    public PluginMenuList(String type)
    {
        _type = type;
        _elements = new ArrayList<PluginMenuElement>();
    }

    
    //------------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------------
    
    /**
     * Get the type of menu. The type is used by the plugins and appframe to find the menu
     * appropriate for the operation of the plugin. 
     */
    public String getType()
    {
        return _type;
    }

    
    /**
     * Creates a menu item for each element of the list and adds those that are available to the
     * popup menu passed as a parameter.
     */
    public void addToPopupMenu(JPopupMenu menu, ClassLoader classLoader, Object [] parms)
    {
        
        for(PluginMenuElement element : _elements)
        {
            // Elements whose createMenuItem returns null, because the action is unavailable or the
            // submenu is empty, are skipped.
            JMenuItem mi = element.createMenuItem(classLoader, parms);
            if (mi != null)
            {
                menu.add(mi);
            }
        }
    }
    
    //------------------------------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------------------------------

    /**
     * Recursively add the list of elements that appear inside of the menu items that appear inside
     * of the menu-list tag. The caller is assumed to be the module that is also being loaded.
     */
    protected void add(PluginModule module, Node xmlMenuRoot) throws PluginException
    {
        PluginMenuElement element = null;
        NodeList children = xmlMenuRoot.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            // Text, comment and unknown nodes give null from create and are left out.
            element = create(module,node);
            if (element != null)
            {
                _elements.add(element);
            }
        }
    }
    
    //------------------------------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------------------------------

    /**
     * Create the new PluginMenuElement instance for the given node, if possible. If the node is a
     * PluginMenu, then a new PluginMenu is created with a collection of children. The rules for
     * the menu are not enforced during creation of the menu.
     */
    private PluginMenuElement create(PluginModule module, Node node) throws PluginException
    {
        PluginMenuElement rc = null;
                
        // Attributes are read before the node name is checked; for non-element nodes the map may
        // be null, and those nodes never reach a branch that uses the values.
        NamedNodeMap attrs = node.getAttributes();
        String id = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_ID);
        String name = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_NAME);
        String weight = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_WEIGHT);

        if (NODE_ACTION.equals(node.getNodeName()))
        {
            String clazz = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_CLASS);
            String checkbox = XmlUtils.getXmlAttribute(attrs,ATTRIBUTE_CHECKBOX);
                      
            // :TODO: We really need more validation here
            if (clazz == null && weight == null)
            {
                throw new PluginException(NLS.getString("plugin.error.menu.action",
                        module.getName()));
            }
            // Only the exact string "true" turns the item into a checkbox.
            rc = new PluginMenuElement(name, weight, clazz, "true".equals(checkbox));
        }
        else if (NODE_MENU.equals(node.getNodeName()))
        {
            String clazz = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_CLASS);
            if (clazz != null)
            {
                // a menu with a class attribute is a custom element supplied by the module
                rc = createCustomElement(module, clazz, weight);
            }
            else
            {
                PluginMenu menu = new PluginMenu(name, weight);
                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node child = children.item(i);
                    // Nested menus are built by recursion, so the depth of the XML sets the depth
                    // of the submenus.
                    PluginMenuElement element = create(module, child);
                    if (element != null)
                    {
                        menu.add(element);
                    }
                }
                rc = menu;
            }
        }
        
        if (rc != null)
        {
            rc.setId(id);
        }
        return rc;
    }
    
    private PluginMenuElement createCustomElement(PluginModule module, String className,
            String weight) throws PluginException
    {
        try
        {
            ClassLoader loader = module.getClassLoader();
            Class clazz = loader.loadClass(className);
            PluginMenuElement element = (PluginMenuElement) clazz.newInstance();
            element.setWeight(weight);
            return element;
        }
        catch (ClassNotFoundException e)
        {
            // Unlike action classes, which are loaded at menu build time, a bad custom menu class
            // fails loading of the whole module.
            throw new PluginException(NLS.getString("plugin.error.menu.badClass", className), e);
        }
        catch (IllegalAccessException e)
        {
            throw new PluginException(NLS.getString("plugin.error.menu.badClass", className), e);
        }
        catch (InstantiationException e)
        {
            throw new PluginException(NLS.getString("plugin.error.menu.badClass", className), e);
        }
    }

    
}
