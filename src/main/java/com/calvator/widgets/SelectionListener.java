/*
 * Listener interface that receives typed SelectionEvent objects.
 */
package com.calvator.widgets;

import java.util.EventListener;

public interface SelectionListener<T>
	extends EventListener
{
	void selectionEvent(SelectionEvent<T> ev);
}
