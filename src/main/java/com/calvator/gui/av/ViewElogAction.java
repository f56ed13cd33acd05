/*
 * Action that records the application frame's selected botz on each click before the inherited
 * handling; createFrame builds an ElogFrame for that botz, and getKey returns the latest frame,
 * null before one exists.
 */
package com.calvator.gui.av;

import com.calvator.gui.ViewFrameAction;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

import java.awt.event.ActionEvent;

class ViewElogAction
	extends ViewFrameAction
{
	private AVAppFrame _appFrame;
	private AVBotz _botz;
	private ElogFrame _elog;

	public ViewElogAction(AVAppFrame frame)
	{
		super(NLS.getString("av.menu.tools.elog"), frame);
		_appFrame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		_botz = _appFrame.getSelectedBotz();
		super.actionPerformed(e);
	}
	
	protected NBFrame createFrame()
	{
		_elog = new ElogFrame(_botz);
		return _elog;
	}

	protected Object getKey()
	{
		return _elog;
	}
}
