/*
 * Event carrying a collection of selected values, with the first one in iteration order treated as
 * the lead selection.
 */
package com.calvator.widgets;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

public class SelectionEvent<T>
	extends EventObject
{
	private Collection<T> _selected;

	public SelectionEvent(Object src) {
		super(src);
		// The one-argument form holds an empty list, so isEmpty and getLeadSelection work without
		// a null check.
		_selected = Collections.emptyList();
	}

	public SelectionEvent(Object src, Collection<T> selected) {
		super(src);
		_selected = selected;
	}

	public boolean isEmpty() {
		return _selected.isEmpty();
	}

	public Collection<T> getValues() {
		return _selected;
	}

	public T getLeadSelection() {
		if (_selected.isEmpty()) {
			return null;
		}
		return _selected.iterator().next();
	}

	public String toString() {
		return _selected.toString();
	}
}
