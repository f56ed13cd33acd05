/*
 * Help-menu action that opens the AV about dialog over the frame containing the component that
 * fired the event; the event source is cast to Component.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AboutAction extends AbstractAction
{
	// ------------------------------------------------------------------------------------------
	public AboutAction()
	{
		super(NLS.getString("menu.help.about"));
	}

	// ------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev)
	{
		Component c = (Component)ev.getSource();
		new AboutDialog(GuiUtils.findParentFrame(c)).setVisible(true);
	}

	// ------------------------------------------------------------------------------------------
}
