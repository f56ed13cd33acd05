package com.calvator.gui;

import java.awt.Component;
import java.util.EventObject;

/**
 * This class represents a selection event that occurred on a component.
 *
 */
public abstract class SelectionEvent extends EventObject
{
	/**
	 * Only components may be sources, which the constructor type enforces.
	 */
	protected SelectionEvent(Component src) { super(src); }
}
