/*
 * Registers the history plugin: it builds a HistoryPluginView tied to itself and reports itself
 * available whatever is selected.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;

import java.util.Properties;

public class HistoryPlugin extends Plugin
{
	//============ Public methods ===================

    public HistoryPlugin(Properties props) {
        super(props);
    }
	
	public PluginView createView() {
		// Each call constructs a new view, so no view instance is shared between calls.
		return new HistoryPluginView(this);
	}

	public boolean isAvailable(SelectionEvent selectionEvent) {
		return true;
    }	
}
