/*
 * Opens a FilterDialog for the current host over the application frame, and the action is offered
 * only when a host is set.
 */
package com.calvator.plugins.nbc;

import com.calvator.gui.nbc.BCPluginAction;
import com.calvator.gui.nbc.FilterDialog;
import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;

public class FilterAction extends BCPluginAction {
	public FilterAction() {
		super(NLS.tr("plugin.menu.filter"));
	}
	
	public void actionPerformed(ActionEvent e) {
		FilterDialog dialog = new FilterDialog(getAppFrame(e), getHost());
		dialog.setVisible(true);
	}

	public boolean isAvailable() {
		return getHost() != null;
	}
}
