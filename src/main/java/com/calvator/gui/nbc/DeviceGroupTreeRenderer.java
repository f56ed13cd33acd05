/*
 * Draws device-group tree rows by unwrapping each node to its user object. A DeviceGroup shows its
 * label: alerting groups get a bold font and the image loaded from the alerting path, and all
 * others get a plain font and the static image. A Host shows its host string with no icon, and any
 * other object keeps the base renderer's output.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBTreeCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceGroupTreeRenderer
			extends NBTreeCellRenderer
{
	private final static ImageIcon ICON = ImageMgr.getImage("/com/calvator/gui/images/alerting_device_group.gif");
	private final static ImageIcon ALERT_ICON = ImageMgr.getImage("/com/calvator/gui/images/static_device_group.gif");

	public Component getTreeCellRendererComponent
							(JTree tree,
							 Object value,
							 boolean sel,
							 boolean expanded,
							 boolean leaf,
							 int row,
	         				 boolean hasFocus)
	{
		// The base call runs first, so selection colours and default text are set before the icon,
		// font and text are overridden.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		Object obj = value;
		if (value instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			obj = node.getUserObject();
		}

		if (obj instanceof DeviceGroup)
		{
			DeviceGroup group = (DeviceGroup)obj;
			if (group.isAlerting())
			{
				setFont(GuiUtils.FONT_BOLD);
				setIcon(ICON);
			}
			else
			{
				setFont(GuiUtils.FONT_PLAIN);
				setIcon(ALERT_ICON);
			}
			setText(group.getLabel());
		}
		else if (obj instanceof Host)
		{
			Host host = (Host)obj;
			setIcon(null);
			setFont(GuiUtils.FONT_PLAIN);
			setText(host.getHostString());
		}

		return this;
	}
}
