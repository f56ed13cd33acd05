package com.calvator.plugins.config;

import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBTreeCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Renders the hosts, enclosures and doors of the rack access trees with the device icon and the
 * element's label. In the tree of available doors, elements already assigned to the selected
 * card (which that tree does not let the user select) are drawn disabled.
 */
public class RackTreeCellRenderer extends NBTreeCellRenderer
{
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
												  boolean expanded, boolean leaf, int row,
												  boolean hasFocus)
	{
		// The base renderer runs first so its selection colors and text are in place before the
		// icon, label and enabled state are changed below.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		Object obj = value;
		if (value instanceof DefaultMutableTreeNode)
			obj = ((DefaultMutableTreeNode)value).getUserObject();

		if (obj instanceof RackElementType)
		{
			RackElementType element = (RackElementType)obj;
			String icon = element.getIconName();
			// Only icons the application has already loaded are shown; painting never fetches.
			if (icon != null && ImageMgr.contains(icon))
			{
				// The shrunk icon is stored under the "_small_" name, so each icon is scaled only
				// once.
				ImageIcon small_icon = ImageMgr.contains("_small_" + icon) ? ImageMgr.getImage("_small_" + icon) : null;
				if (small_icon == null)
				{
					small_icon = GuiUtils.shrinkIcon(ImageMgr.getImage(icon));
					ImageMgr.put("_small_" + icon, small_icon);
				}
				setIcon(small_icon);
			}
			setText(element.toString());
			// This is set on every call because one component renders every row, and a disabled
			// state would otherwise carry over.
			setEnabled(!(element.isAssigned()
				&& SwingUtilities.getAncestorOfClass(RackAccessAvailableTreePanel.class, tree) != null));
		}
		return this;
	}
}
