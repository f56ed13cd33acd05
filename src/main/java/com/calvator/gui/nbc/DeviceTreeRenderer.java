package com.calvator.gui.nbc;

import com.calvator.widgets.NBTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

/**
 * Tree renderer for DeviceTreeNodes: each device is shown with the label, state icon and font its
 * node has cached.
 */
public class DeviceTreeRenderer extends NBTreeCellRenderer
{
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass call sets the text, icon and colors. For nodes without a device, only the
		// font is changed afterwards.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// The renderer is shared by every row, so a node without a device gets the tree's font
		// back rather than the last device's.
		if (value instanceof DeviceTreeNode && ((DeviceTreeNode) value).getDevice() != null)
		{
			DeviceTreeNode node = (DeviceTreeNode) value;
			setText(node.getLabel());
			setIcon(node.getIcon());
			setFont(node.getFont());
		}
		else
			setFont(tree.getFont());

		return this;
	}
}
