package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.devices.Device;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.widgets.NBTreeCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Tree renderer of the alert tree table: each bot/pod node shows its device label, and pods their
 * device icon.
 */
class AlertTreeRenderer extends NBTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The base renderer runs first so selection colours apply. Text and icon are then replaced
		// for device nodes.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		// The root holds no device and keeps the default rendering.
		if (value instanceof AlertTreeNode) {
			Device device = ((AlertTreeNode)value).getDevice();
			setText(RendererHelper.getDeviceLabel(device));
			// Bots have no device icon and keep the default one.
			Icon icon = RendererHelper.getDeviceIcon(device);
			if (icon != null) {
				setIcon(icon);
			}
		}
		return this;
	}
}
