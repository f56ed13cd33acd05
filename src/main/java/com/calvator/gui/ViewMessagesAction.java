package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

/**
 * ViewMessagesAction is an action to view message log.
 *
 */
public class ViewMessagesAction extends ViewFrameAction {
	/**
	 * Constructor.
	 *
	 * @param parent		Parent frame (to load preferences if needed).
	 */
	public ViewMessagesAction(NBFrame parent)
	{
        super(NLS.getString("menu.tools.messages"), parent);
    }

    /**
     * Each call builds a new message frame; ViewFrameAction keeps one per key.
     */
    protected NBFrame createFrame()
    {
        return new MessageFrame();
    }
}
