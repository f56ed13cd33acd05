package com.calvator.plugins.av;

import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.sensor.NbSensor;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * This plugin appears as a button on rows describing a sensor.  Its
 * sole purpose is to display the history of values of the sensor on
 * which it appears.
 */
public class ViewGraphAction extends AVPluginAction
{

  /**
   * Button label comes from the message bundle.
   */
  public ViewGraphAction()
  {
    super(NLS.getString("av.sensor.graph"));
  }  
  
  public void actionPerformed(ActionEvent ev)
  {
    Component src = (Component) ev.getSource();

    AVSelectionEvent selection = new AVSelectionEvent(src, getBotz(), getEnclosure(), getSensor());
    setSelectedPluginView(ev, "plugin.graph", selection);
  }

  public boolean isAvailable()
  {
    Sensor sensor = getSensor();

    if(sensor != null)
    {
      NbSensor nbsensor = sensor.getNbSensor();

      // Offered only for graphable sensors that keep history; a history time of 0 means there is
      // nothing to plot.
      return nbsensor.isGraphable() && nbsensor.getHistoryTime() != 0;
    }

    return false;
  }
}
