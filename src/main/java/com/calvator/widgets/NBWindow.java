/*
 * Contract for a window with a busy flag, plus a glass pane that consumes its mouse and
 * input-method events.
 */
package com.calvator.widgets;

import com.calvator.gui.LoginDialog;

import java.awt.AWTEvent;

import javax.swing.JComponent;

public interface NBWindow extends BusyIndicator
{
	boolean isBusy();
	void setBusy(boolean busy);
	// ---------------------------------------------------------------
	public class GlassPane extends JComponent
	{
		public GlassPane()
		{
			enableEvents(AWTEvent.INPUT_METHOD_EVENT_MASK |
						 AWTEvent.MOUSE_EVENT_MASK);
		}

		protected void processEvent(AWTEvent ev)
		{
			// Consumes the event without passing it on to the superclass, so no listener sees it.
			LoginDialog.extendLogin();
		}
	}
}
