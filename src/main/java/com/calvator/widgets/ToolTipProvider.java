package com.calvator.widgets;

import javax.swing.JComponent;

/**
 * Interface to support tool tips with associated <code>userData</code>.
 * 
 */

public interface ToolTipProvider
{
    /**
     * Returns the tool tip text for a component, given the user data associated with it.
     */
    public String getToolTipText(Object userData,
                                 JComponent comp);
}
