/*
 * A single shared Swing action that opens another application frame and places it relative to the
 * frame it was invoked from.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** 
  * An action that opens a new application frame based on the frame it was invoked from
  */
public class NewWindowAction
	extends AbstractAction
{
	private static NewWindowAction _instance = new NewWindowAction();

	public static NewWindowAction getInstance()
	{
		return _instance;
	}

	private NewWindowAction()
	{
		super(NLS.getString("menu.window.new"));
	}

	public void actionPerformed(ActionEvent ev)
	{
		Component src = (Component) ev.getSource();
		// The event source must sit inside an NBAppFrame, because the parent found here is cast to
		// one.
		NBApp app = NBApp.getInstance();

		NBAppFrame parent = (NBAppFrame) GuiUtils.findParentFrame(src);
		
		Point parentLocation = parent.getLocation();
	
		NBAppFrame frame = app.createNBAppFrame();
		// Preferences are loaded first, so the parent's geometry set below overrides them.
		frame.loadPreferences();
		
		// A normal parent gets a copy offset 20 pixels down and right with the same size;
		// otherwise the copy takes the parent's normal bounds and its extended state.
		if(parent.getExtendedState() == frame.NORMAL)
		{
			frame.setLocation(parentLocation.x + 20, parentLocation.y + 20);
			frame.setSize(parent.getWidth(), parent.getHeight());
		}
		else
		{
			frame.setBounds(parent.getNormalBounds());
			frame.setInitialExtendedState(parent.getExtendedState());
		}
		
		frame.setVisible(true);
	}
}
