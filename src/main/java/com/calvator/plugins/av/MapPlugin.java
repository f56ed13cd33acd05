package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVSelectionEvent;

import java.util.Properties;

/**
 * This class is the plugin proxy for MapPlugin.  Each plugin
 * has two parts, a plugin and a view.  This class is the plugin.
 */
public class MapPlugin extends Plugin
{
  public MapPlugin(Properties props)
  {
    super(props);
  }


  public PluginView createView()
  {
    return new MapPluginView(this);
  }


  public boolean isAvailable(SelectionEvent selEvent)
  {
    boolean rc = true;

    if (selEvent != null)
    {
      AVSelectionEvent ev = (AVSelectionEvent)selEvent;
      // Without a selection the plugin counts as available; with one it needs map support and an
      // admin user.
      rc = ev.getBotz().supportsMaps() && ev.getBotz().getUser().isAdmin();
    }

    return rc;
  }
}
