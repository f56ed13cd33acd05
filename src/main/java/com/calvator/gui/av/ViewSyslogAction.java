/*
 * Action that records the application frame's selected botz on each click before the inherited
 * handling; createFrame builds a SyslogFrame for that botz, and getKey returns the latest frame,
 * null before one exists.
 */
package com.calvator.gui.av;

import com.calvator.gui.ViewFrameAction;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

import java.awt.event.ActionEvent;

class ViewSyslogAction
	extends ViewFrameAction
{
	private AVAppFrame _appFrame;
	private AVBotz _botz;
	private SyslogFrame _syslog;

	public ViewSyslogAction(AVAppFrame frame)
	{
		super(NLS.getString("av.menu.tools.syslog"), frame);
		_appFrame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		_botz = _appFrame.getSelectedBotz();
		super.actionPerformed(e);
	}
	
	protected NBFrame createFrame()
	{
		_syslog = new SyslogFrame(_botz);
		return _syslog;
	}

	protected Object getKey()
	{
		return _syslog;
	}
}
