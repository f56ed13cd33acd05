/*
 * An event whose only content is the View it concerns, as its source.
 */
package com.calvator.gui;

import java.util.EventObject;

public class ViewEvent extends EventObject {
	public ViewEvent(View form) {
		super(form);
	}
}
