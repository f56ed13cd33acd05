/*
 * Shows a new About dialog owned by the frame that contains the firing component; the event source
 * is cast to Component, so it must be one.
 */
package com.calvator.gui.nbc;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the AboutDialog.
 **/
class AboutAction
		extends AbstractAction
{

	public AboutAction()
	{
		super(NLS.getString("menu.help.about"));
	}

	public void actionPerformed(ActionEvent ev)
	{
		Component c = (Component) ev.getSource();

		new AboutDialog(GuiUtils.findParentFrame(c)).setVisible(true);
	}
}
