package com.calvator.widgets;

import javax.swing.DefaultListSelectionModel;

/**
 * A selection model that never holds a selection, for lists and tables that only show items.
 */
public class EmptyListSelectionModel extends DefaultListSelectionModel
{
	/**
	 * Both interval setters do nothing, so calls through them never change the selection.
	 */
	public void setSelectionInterval(int index0, int index1)
	{
	}

	public void addSelectionInterval(int index0, int index1)
	{
	}
}
