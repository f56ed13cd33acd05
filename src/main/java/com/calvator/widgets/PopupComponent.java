package com.calvator.widgets;

import javax.swing.JPopupMenu;

/**
 * A component which is capable of showing a JPopupMenu.
 *
 */
public interface PopupComponent
{
	/**
	 * x and y are positions relative to this component.
	 */
	public void showPopupMenu(JPopupMenu menu, int x, int y);
}
