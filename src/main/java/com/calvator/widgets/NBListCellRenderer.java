package com.calvator.widgets;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The list cell renderer of the application's lists. In an NBList, the item that opened a popup
 * menu is drawn with the focus outline while the menu shows.
 */
public class NBListCellRenderer extends DefaultListCellRenderer
{
	private static NBListCellRenderer _instance;

	/**
	 * Returns the renderer shared by the lists that need nothing more.
	 */
	public static NBListCellRenderer getInstance()
	{
		// Created on first use without locking. The one instance is shared by every list that asks
		// for it.
		if (_instance == null)
			_instance = new NBListCellRenderer();
		return _instance;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		boolean popup = (list instanceof NBList) && ((NBList) list).isPopupNode(index);
		// Passing the popup state as cellHasFocus makes the default renderer draw the focus
		// outline. Lists other than NBList never count as popup.
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus || popup);
	}
}
