package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.calvator.widgets.NBCanvas;

import java.util.Comparator;

public class PodComparator implements Comparator<NBCanvas.Cell<MapIcon>>
{
	public int compare(NBCanvas.Cell<MapIcon> o1, NBCanvas.Cell<MapIcon> o2)
	{
		Device d1 = o1.getIcon().getDevice();
		Device d2 = o2.getIcon().getDevice();
		int rc = 0;
		// Pods sort before non-pods; two non-pods compare as 0, so they keep their relative order
		// in a stable sort.
		if((d1 instanceof PodImpl) && (d2 instanceof PodImpl))
		{
			rc = ((PodImpl)d1).compareTo((PodImpl)d2);
		}
		else if(d1 instanceof PodImpl)
		{
			rc = -1;
		}
		else if(d2 instanceof PodImpl)
		{
			rc = 1;
		}
		
		return rc;
	}
}
