package com.calvator.gui;

import com.apc.varlib.model.security.Role;
import com.calvator.widgets.NBListCellRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * List renderer for Roles: each is shown by its name.
 */
public class RoleListCellRenderer extends NBListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof Role)
			setText(((Role) value).getName());

		return this;
	}
}
