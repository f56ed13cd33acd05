/*
 * Plugin that builds a GraphPluginView for itself and reports itself available for every
 * selection, whatever the selection event holds.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;

import java.util.Properties;

public class GraphPlugin extends Plugin {
    public GraphPlugin(Properties props) {
        super(props);
    }
    
    public PluginView createView() {
        return new GraphPluginView(this);
    }
    
    public boolean isAvailable(SelectionEvent selEvent) {
        return true;
    }
}
