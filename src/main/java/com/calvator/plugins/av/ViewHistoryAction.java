/*
 * Opens the "plugin.history" view for the sensor row it sits on, passing the source component,
 * botz, enclosure and sensor in a selection event. It is offered only when a sensor is present, is
 * graphable and has a nonzero history time, the same test as ViewGraphAction.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.sensor.NbSensor;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ViewHistoryAction extends AVPluginAction
{

  public ViewHistoryAction()
  {
    super(NLS.getString("av.sensor.history"));
  }
  
  public void actionPerformed(ActionEvent ev)
  {
    Component src = (Component) ev.getSource();

    AVSelectionEvent selection = new AVSelectionEvent(src, getBotz(), getEnclosure(), getSensor());
    
    setSelectedPluginView(ev, "plugin.history", selection);
  }

  public boolean isAvailable()
  {
    Sensor sensor = getSensor();

    if(sensor != null)
    {
      NbSensor nbsensor = sensor.getNbSensor();

      return nbsensor.isGraphable() && nbsensor.getHistoryTime() != 0;
    }

    return false;
  }
}
