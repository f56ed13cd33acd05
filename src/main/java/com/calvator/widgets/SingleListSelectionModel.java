/*
 * List selection model that allows a single selected index and ignores outside removal requests.
 */
package com.calvator.widgets;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class SingleListSelectionModel
	extends DefaultListSelectionModel
{
	public SingleListSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Calls the superclass removal directly, because this class's removeSelectionInterval does
	 * nothing.
	 */
	public void clearSelection() {
		super.removeSelectionInterval(
			getMinSelectionIndex(),
			getMaxSelectionIndex());
	}

	public void removeSelectionInterval(int index0, int index1) {
		// don't do anything here
	}
}
