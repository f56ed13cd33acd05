package com.calvator.gui;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;
import com.calvator.util.NBPluginVersion;
import com.calvator.util.NBVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One plugin jar or directory, described by its META-INF/calvator/plugins.xml. Modules are ordered
 * by weight.
 */
public class PluginModule implements Comparable
{

//------------------------------------------------------------------------------------------------
// Class Contants
//------------------------------------------------------------------------------------------------
	
	protected static final String PLUGINS_XML = "META-INF/calvator/plugins.xml";	
	
	private static final String NODE_MODULE = "module";
	private static final String NODE_NLS = "nls";
	private static final String NODE_NLS_BUNDLE = "nls-bundle";
	private static final String NODE_PLUGIN = "plugin";

	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_REVISION = "revision";
	private static final String ATTRIBUTE_VERSION = "version";
	private static final String ATTRIBUTE_WEIGHT = "weight";
	
	
//------------------------------------------------------------------------------------------------
// Instance Members
//------------------------------------------------------------------------------------------------

	private Plugin [] _plugins;
	
	private String _name;
	private String _jarName;
	private NBVersion _version;
	private int _weight;
	private ClassLoader _classLoader;
	private HashMap _menus;
	private Element _root;
    private NBApp _app;	
    
	
//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

	public PluginModule(File file, NBApp app) throws PluginException
	{
		String path = file.getAbsolutePath();
		 
		_app = app;
		_jarName = file.getName();
		_weight = 0;
		// Each module gets its own loader, so plugins in separate jars do not see each other's
		// classes.
		_classLoader = new PluginClassLoader(path);
		
		// get the plugins.xml as a resource from the class loader.
		InputStream in = null;
		try
		{
			// the resource must exist
			in = _classLoader.getResourceAsStream(PLUGINS_XML);
			// A missing descriptor makes the location unusable as a module.
			if (in == null)
			{
				// This runs inside the try block so that the finally clause still closes the
				// stream.
				throw new PluginException(NLS.getString("plugin.xml.error.file", path));
			}
		
			// open a parser for the file
			Document doc = XmlUtils.parse(in);

			
			// set up all of the basic data structures
			parse(path, doc.getDocumentElement());
		}
		catch (SAXParseException e)
		{
			// Parse errors report the line and column of the descriptor.
			throw new PluginException(NLS.getString("plugin.xml.error.line", path,
					new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())), e);
		}
		catch (SAXException e)  
		{
			throw new PluginException(NLS.getString("plugin.xml.error", path), e);
		}
		catch (IOException e)
		{
			throw new PluginException(NLS.getString("plugin.xml.error", path), e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
//------------------------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------------------------
	
	/**
	 * Return the name of the module.
	 */
	public String getName()
	{
        return _name;
	}
	
	/**
	 * Return the version of the module.
	 */
	public NBVersion getVersion()
	{
        return _version;
	}
	
	/**
	 * Return the plugins for this module. The plugins will not be available until the module is
	 * loaded.
	 */
	public Plugin [] getPlugins()
	{
		if (_plugins == null)
		{
			throw new IllegalStateException("PluginModule '" + getName() + "' has not been loaded");
		}
		return _plugins;
	}
	
	/**
	 * Return the ClassLoader that was used to load the jar file.
	 */
	public ClassLoader getClassLoader()
	{
		return _classLoader;
	}
	
	/**
	 * Loads the module, which creates plugin instances. Only plugins that the NBApp reports as
	 * available are kept.
	 */
	public void load() throws PluginException
	{
		// Construction only checks the root and keeps it; plugin classes are loaded here, later.
		ArrayList list = new ArrayList();

		// globalized string bundles need to be created before any classes are loaded, so 
		// we pass over the document looking for them first
		Node node0;		
		NodeList children = _root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			node0 = children.item(i);
			if (NODE_NLS.equals(node0.getNodeName()))
			{
				loadNlsBundles(node0);
			}
		}
		
		// Load the plugins 
		for (int i = 0; i < children.getLength(); i++)
		{
			node0 = children.item(i);
			String name = node0.getNodeName();
			if (NODE_PLUGIN.equals(name))
			{
				Plugin plugin = loadPlugin(node0);
				if (plugin != null)
				{
					// Plugins are kept only when an app is set and reports them as available; with
					// no app, the plugin array is always empty.
					if (_app != null && _app.isPluginAvailable(plugin))
					{
						list.add(plugin);
					}
				}
			}
			else if(PluginMenuList.NODE_MENU_LIST.equals(name))
			{
				loadMenu(node0);
			}
		}
		// The DOM is released after loading, so calling load a second time throws
		// NullPointerException.
		_root = null;
		_plugins = (Plugin[]) list.toArray(new Plugin[list.size()]);
	}

	public PluginMenuList getMenuItems(String type)
	{
		if (_menus != null)
		{
			return (PluginMenuList) _menus.get(type);
		}
		return null;
	}
	
	
//------------------------------------------------------------------------------------------------
// Private Methods
//------------------------------------------------------------------------------------------------

	private void loadNlsBundles(Node nlsNode)
	{
		Node node;
		NodeList children = nlsNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			node = children.item(i);
			if(NODE_NLS_BUNDLE.equals(node.getNodeName()))
			{
				NamedNodeMap attrs = node.getAttributes();
				String bundle = XmlUtils.getXmlAttribute(attrs, ATTRIBUTE_NAME);
				if (bundle != null)
				{
					// Bundles are loaded through the plugin's class loader so that bundle files
					// inside the jar can be found.
					NLS.addBundle(bundle, _classLoader);
				}
			}
		}
	}
	
	private void parse(String path, Element root) throws PluginException
	{
		if (root == null || !root.getTagName().equals(NODE_MODULE))
		{
			throw new PluginException(NLS.getString("plugin.xml.error.root", path));
		}

		if (!root.hasAttribute(ATTRIBUTE_NAME))
		{
			throw new PluginException(NLS.getString("plugin.module.error.name", path));
		}
		
        if (!root.hasAttribute(ATTRIBUTE_VERSION))
        {
            throw new PluginException(NLS.getString("plugin.module.error.version", path));
        }
        
        if (!root.hasAttribute(ATTRIBUTE_REVISION))
		{
            throw new PluginException(NLS.getString("plugin.module.error.revision", path));
		}

        _name = root.getAttribute(ATTRIBUTE_NAME);
		
        try
        {
            _version = new NBPluginVersion(
                root.getAttribute(ATTRIBUTE_VERSION),
                root.getAttribute(ATTRIBUTE_REVISION));
        }
        catch (IllegalArgumentException ex)
        {
            // Only IllegalArgumentException is turned into a module error here.
            throw new PluginException(NLS.getString("plugin.module.error.bad_version", path));
        }

		String weight = root.getAttribute(ATTRIBUTE_WEIGHT);
		// An empty weight attribute keeps 0; a non-numeric one throws NumberFormatException out of
		// the constructor instead of a PluginException.
		if (weight != null && weight.length() > 0)
		{
			_weight = Integer.parseInt(weight);
		}

		_root = root;
	}

	private Plugin loadPlugin(Node node) throws PluginException
	{
		Properties properties = null;
		NamedNodeMap attrs = node.getAttributes();
		
		String className = XmlUtils.getXmlAttribute(attrs, "class");
		String name = XmlUtils.getXmlAttribute(attrs, Plugin.KEY_NAME);
		String icon = XmlUtils.getXmlAttribute(attrs, Plugin.KEY_ICON);
		String desc = XmlUtils.getXmlAttribute(attrs, Plugin.KEY_DESCRIPTION);
		String group = XmlUtils.getXmlAttribute(attrs, Plugin.KEY_SEPARATOR);

		// always have to have a name
		if (name == null)
		{
			throw new PluginException(NLS.getString("plugin.error.name", getName()));
		}

		// always have to have a class name
		if (className == null)
		{
			throw new PluginException(NLS.getString("plugin.error.class", getName(), name));
		}
		
		// always an icon name 
		if (icon == null)
		{
			throw new PluginException(NLS.getString("plugin.error.icon", getName(), name));
		}
		
		properties = new Properties();
		properties.put(Plugin.KEY_NAME, name);
		properties.put(Plugin.KEY_ICON, icon);
		// Missing optional attributes get defaults, so the Plugin getters for them never see null.
		properties.put(Plugin.KEY_DESCRIPTION, (desc == null ? "" : desc));
		properties.put(Plugin.KEY_SEPARATOR, (group == null ? "false" : group));
		
		// The remaining child nodes supply name/value properties without any validation
		String propName;
		String propValue;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			node = children.item(i);
			attrs = node.getAttributes();

			propName = XmlUtils.getXmlAttribute(attrs, "name");
			propValue = XmlUtils.getXmlAttribute(attrs, "value");
			if (propName != null && propValue != null)
			{
				// Child properties are added after the attributes, so a child with the same name
				// overrides the value of an attribute.
				properties.put(propName, propValue);
			}
		}
		
		return createPlugin(properties, className);
	}
	
	private Plugin createPlugin(Properties properties, String className) throws PluginException
	{
		try
		{
			// create the class instance from the ClassLoader.
			Class cl = _classLoader.loadClass(className);
			
			// plugins must provide a constructor that takes the Properties
			Constructor cons = cl.getConstructor(new Class[]{ Properties.class});

			// The constructor that takes Properties is found by reflection, which is why Plugin
			// subclasses must keep that constructor public.
			return (Plugin)cons.newInstance(new Object[] {properties});
		}
		catch (ClassNotFoundException e)
		{
			throw new PluginException(NLS.getString("plugin.error.noClass", getName(), className));
		}
		catch (NoSuchMethodException e)
		{
			throw new PluginException(NLS.getString("plugin.error.cons", getName(),
					properties.get(Plugin.KEY_NAME)));
		}
		catch (InvocationTargetException e)
		{
			throw new PluginException(NLS.getString("plugin.error.exception", getName(),
					properties.get(Plugin.KEY_NAME)), e.getTargetException());
		}
		catch (Exception e)
		{
			throw new PluginException(NLS.getString("plugin.error.exception", getName(),
					properties.get(Plugin.KEY_NAME)), e);
		}
	}
	
	private void loadMenu(Node node) throws PluginException
	{
	    NamedNodeMap attrs = node.getAttributes();
	    PluginMenuList menu = null;
	    
		String type = XmlUtils.getXmlAttribute(attrs, PluginMenuList.ATTRIBUTE_TYPE);
		
		// Type is required and is the mechanism for specifying which type of menu
		// should be returned when inquiring later.
		if (type == null)
		{
			throw new PluginException(NLS.getString("plugin.error.menu.type", getName()));
		}
		
		// create the plugin menu, which will be added and then updated
		if (_menus == null)
		{
			_menus = new HashMap();
		}
		else
		{
			// Menu-list nodes with the same type merge into one PluginMenuList, in document order.
			menu = (PluginMenuList) _menus.get(type);
		}
		if (menu == null) 
		{
			menu = new PluginMenuList(type);
			_menus.put(type, menu);
		}

		// pass it onto the menu factory for processing
		menu.add(this, node);
	}

	/**
	 * Return the jar file name that contains the module.
	 */
	public String getJarFileName()
	{
		return _jarName;
	}
	
//------------------------------------------------------------------------------------------------
// java.lang.Comparable Interface Methods
//------------------------------------------------------------------------------------------------

	@Override
	public int compareTo(Object o)
	{
		int rc;
		
		if (o instanceof PluginModule)
		{
			PluginModule module = (PluginModule) o;
			// Subtraction is fine for typical small weights; values near the int limits overflow
			// and give the wrong sign. Non-module objects compare as equal.
			rc = _weight - module._weight;
		}
		else
		{
			rc = 0;
		}
		
		return rc;
	}
}
