package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

/**
 * ViewPreferencesAction is an action to view file preferences.
 *
 */
public class ViewPreferencesAction extends ViewFrameAction {
	/**
	 * Constructor.
	 *
	 * @param appFrame		The main application frame for this action
	 */
	public ViewPreferencesAction(NBAppFrame appFrame)
	{
        super(NLS.getString("menu.edit.prefs"), appFrame);
    }

    /**
     * Requires the parent to be an NBAppFrame, as the constructor ensures.
     */
    protected NBFrame createFrame()
    {
        return ((NBAppFrame) getParentFrame()).createPreferencesFrame();
    }
}
