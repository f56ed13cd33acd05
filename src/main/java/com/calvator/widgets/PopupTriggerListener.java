/*
 * Defines the callback interface that listeners implement to receive PopupTriggerEvent
 * notifications.
 */
package com.calvator.widgets;

import java.util.EventListener;

/**
 * Callback for <CODE>PopupTriggerEvent</CODE>.
 *
 */
public interface PopupTriggerListener extends EventListener
{
	void popupTriggerEvent(PopupTriggerEvent event);
}
