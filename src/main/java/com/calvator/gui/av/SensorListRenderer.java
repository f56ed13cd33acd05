/*
 * A list cell renderer that shows a sensor with a shrunken icon and its display label, which is
 * also used as the tooltip. Each shrunken icon is cached in ImageMgr under the icon name prefixed
 * with _small_, so it is built only once. Values that are not sensors show their toString with no
 * icon.
 */
package com.calvator.gui.av;

import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBListCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JList;

public class SensorListRenderer extends NBListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean hasFocus)
	{
		super.getListCellRendererComponent(list,value,index,sel,hasFocus);

		NbSensor sensor = null;

		if (value instanceof NbSensor)
			sensor = (NbSensor)value;

		if (sensor != null)
		{
			String icon = sensor.getIconName();
			if (ImageMgr.contains(icon))
			{
				ImageIcon orig_icon  = ImageMgr.getImage(icon);

				ImageIcon small_icon = ImageMgr.getImage("_small_"+icon);
				if (small_icon == null && orig_icon != null)
				{
					small_icon = GuiUtils.shrinkIcon(orig_icon);
					ImageMgr.put("_small_"+icon, small_icon);
				}

				setIcon(small_icon);
			}
			String text = sensor.getDisplayLabel();
			setText(text);
			setToolTipText(text);
		}
		else
		{
			setIcon(null);
			setText((value==null ? null : value.toString()));
		}

		return this;
	}
}
