/*
 * Plugin whose createView returns a new AboutPluginView bound to this plugin; its properties go
 * straight to the base class.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;

import java.util.Properties;

public class AboutPlugin extends Plugin
{
    public AboutPlugin(Properties props)
    {
        super(props);
    }

    public PluginView createView()
    {
        return new AboutPluginView(this);
    }
}
