/*
 * Loads classes and resources for one plugin jar or directory. Class lookups check a per-loader
 * cache first, then the parent loader, and only then this loader's own URL; only classes defined
 * here are cached. The plugins.xml resource is looked up only in the plugin's own URL, so each
 * module reads its own copy.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.ConcurrentHashMap;

class PluginClassLoader extends URLClassLoader
{

//------------------------------------------------------------------------------------------------
// Instance Members
//------------------------------------------------------------------------------------------------
    
    private ClassLoader _parent;
    private ConcurrentHashMap<String,Class> _cache;
    
//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

    public PluginClassLoader(String path) throws PluginException
    {
        // Starts with no URLs; the single plugin path is added below.
        super(new URL[]{});
       
        try
        {
            // add the URL to the path, assume it is a jar file if the path ends with .jar, else
            // we assume it is a directory and add the '/' to the path
            if( !path.endsWith(".jar") && !path.endsWith("/") )
                path += '/';
            // URLClassLoader treats a URL ending in '/' as a directory and anything else as a jar,
            // so "/opt/p/classes" becomes "/opt/p/classes/".
            addURL(new URL("file", "", path));
        }
        catch (MalformedURLException e)
        {
            throw new PluginException(NLS.getString("plugin.xml.error.loader", path), e);
        }
        
        _cache = new ConcurrentHashMap<String,Class>();
        // Falls back to the system loader so the delegation step in loadClass always has a loader
        // to call.
        _parent = getParent();
        if (_parent == null)
        {
            _parent = getSystemClassLoader();
        }
    }
    
//------------------------------------------------------------------------------------------------
// ClassLoader Overrides Methods
//------------------------------------------------------------------------------------------------

    @Override
    public Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        Class clazz = null;
        clazz = _cache.get(name);
        if (clazz != null)
        {
            if (resolve) resolveClass(clazz);
            return clazz;
        }

        try
        {
            // Parent first: a class present both on the parent path and in the plugin comes from
            // the parent.
            clazz = _parent.loadClass(name);
            if (clazz != null)
            {
                if (resolve) resolveClass(clazz);
                return clazz;
            }
        }
        catch (ClassNotFoundException ex)
        { }//if!found, that's okay !
        
            
        try
        {
            clazz = findClass(name);
            if (clazz != null)
            {
                if (resolve) resolveClass(clazz);
                // Caching keeps a later lookup from calling findClass again, which would try to
                // define the same class a second time.
                _cache.put(name, clazz);
                return clazz;
            }
        }
        catch (ClassNotFoundException ex)
        { }//if!found, throw down !
        
        throw new ClassNotFoundException(name);
    }
              
    @Override
    public URL getResource(String name)
    {
        // HACK! -- Allow the plugins to load their own plugins.xml file
        if ("META-INF/calvator/plugins.xml".equals(name))
        {
            // findResource searches only this loader's URL, whereas super.getResource asks the
            // parent first and could return another jar's plugins.xml.
            return findResource(name);
        }
        return super.getResource(name);
    }    
}
