package com.calvator.widgets;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 * Tells that a popup menu was asked for over a component, at a point relative to that component.
 */
public class PopupTriggerEvent extends EventObject
{
	private int _x;
	private int _y;

	public PopupTriggerEvent(Component invoker, int x, int y)
	{
		super(invoker);
		_x = x;
		_y = y;
	}

	/**
	 * Returns the component over which the popup was asked for; the menu is shown on it.
	 */
	public Component getPopupInvoker()
	{
		// The constructor takes a Component as the source, so this cast holds.
		return (Component) getSource();
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	/**
	 * Sends the event to every PopupTriggerListener in the list, the last added first.
	 */
	public static void firePopupTriggerEvent(EventListenerList list, PopupTriggerEvent event)
	{
		Object[] listeners = list.getListenerList();
		// The array holds class and listener pairs: index i is a class and i+1 is its listener.
		// Entries of other listener types are skipped.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == PopupTriggerListener.class)
				((PopupTriggerListener) listeners[i + 1]).popupTriggerEvent(event);
	}
}
