/*
 * Editable panel used as an admin category; AdminFrame calls willBecomeVisible each time the
 * category is shown.
 */
package com.calvator.gui.nbc;

import com.calvator.widgets.NBEditable;

public interface AdminPanel
	extends NBEditable
{
    public void willBecomeVisible();
}
