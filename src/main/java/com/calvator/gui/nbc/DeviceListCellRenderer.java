package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Device;
import com.calvator.widgets.NBListCellRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * List renderer for Devices: each is shown with the label, state icon and font of the navigation
 * tree.
 */
public class DeviceListCellRenderer extends NBListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		// The superclass call sets the selection colors first. Values that are not Devices keep
		// everything it set.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof Device)
		{
			Device device = (Device) value;
			setText(RendererHelper.getDeviceLabel(device));
			setIcon(DeviceRendererUtils.getCurrentStateIcon(device));
			setFont(DeviceRendererUtils.getFont(device));
		}

		return this;
	}
}
