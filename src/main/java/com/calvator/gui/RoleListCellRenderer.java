package com.calvator.gui;

import com.apc.varlib.model.security.Role;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBListCellRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * List renderer for Roles: each is shown by the text of its name.
 */
public class RoleListCellRenderer extends NBListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		// The base call sets colours and selection state. Only the text is then replaced for Role
		// values; other values keep the base text.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof Role)
			setText(NLS.tr(((Role) value).getName()));

		return this;
	}
}
