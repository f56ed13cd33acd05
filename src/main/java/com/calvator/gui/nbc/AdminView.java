/*
 * View that AdminFrame opens, then loads with the current server's host, whenever its category is
 * shown.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.View;

public interface AdminView
    extends View
{
    public void load(Host host);
}
