/*
 * Menu action, labelled from the localized tools menu string, whose createFrame gives the
 * ViewFrameAction base a new ServerMessageFrame.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.ViewFrameAction;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

public class ViewServerMessagesFrameAction extends ViewFrameAction
{
	public ViewServerMessagesFrameAction( NBFrame parent )
	{
		super( NLS.getString("menu.tools.serverMessages"), parent );
	}
	
	protected NBFrame createFrame()
	{
		return new ServerMessageFrame();
	}

}
