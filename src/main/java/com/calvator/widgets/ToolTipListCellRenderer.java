package com.calvator.widgets;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that shows each item's text as its tooltip as well, for combo boxes
 * whose items may be wider than the box.
 */
public class ToolTipListCellRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String text = getText();
		// An empty or missing text gives no tooltip instead of an empty one.
		setToolTipText((text == null || text.length() == 0) ? null : text);
		// Returns this renderer, which the superclass call has already filled in for the item.
		return this;
	}
}
