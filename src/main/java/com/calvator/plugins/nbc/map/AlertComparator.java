package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.calvator.widgets.NBCanvas;

import java.util.Comparator;

/**
 * This class is responsible for comparing two map icons by taking into account
 * the alert severity of their devices.
 * 
 * @see MapPane.
 * @see NBCanvas.Cell.
 **/
public class AlertComparator implements Comparator<NBCanvas.Cell<MapIcon>> 
{
   /**
    * Compare two icons.
    * 
    * @see java.util.Comparator
    **/
   public int compare(NBCanvas.Cell<MapIcon> o1, NBCanvas.Cell<MapIcon> o2)
   {
      // Both cells must hold an icon with a device that reports a severity, or this throws
      // NullPointerException.
      Device d1 = o1.getIcon().getDevice();
      Device d2 = o2.getIcon().getDevice();

      int rc = 0;
      
      // Alerting devices sort first, and among them a higher severity value comes first;
      // non-alerting Pods come next in Pod order, and every other pair compares equal.
      if (d1.getSeverity().isAlert() && d2.getSeverity().isAlert())
      {
         // Sort by severity, but make sure always positive or 0.
         rc = new Integer(d2.getSeverity().intValue() + 10000)
            .compareTo(d1.getSeverity().intValue() + 10000);
      }
      else if (d1.getSeverity().isAlert())
         rc = -1;
      else if (d2.getSeverity().isAlert())
         rc =  1;
      // Sort Pods by their natural order.
      else if (d1 instanceof PodImpl && d2 instanceof PodImpl)
          rc = ((PodImpl)d1).compareTo((PodImpl)d2);
      else if (d1 instanceof PodImpl)
         rc = -1;
      else if (d2 instanceof PodImpl)
         rc =  1;
      
      return rc;
   }
}
