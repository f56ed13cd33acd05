/*
 * Plugin entry for the alerts view: it creates an AlertsPluginView bound to this plugin and
 * decides, for each selection, whether that view may be offered.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.AVUser;

import java.util.Properties;

public class AlertsPlugin extends Plugin
{

  // **********************************************************************
  // Methods
  // **********************************************************************

  public AlertsPlugin(Properties props)
  {
    super(props);
  }

  public PluginView createView()
  {
    return new AlertsPluginView(this);
  }

  public boolean isAvailable(SelectionEvent selEvent)
  {
    // A null selection makes the plugin available. Otherwise the selected bot's user must be an
    // admin or application account, and the bot must do alerting.
    if (selEvent != null) {
      AVSelectionEvent ev = (AVSelectionEvent)selEvent;
      AVUser user = ev.getBotz().getUser();
      return (user.isAdmin() || user.isApplication()) &&
        ev.getBotz().doesAlerting();
    }

    return true;
  }
}
