/*
 * Switches a two-state output sensor to its other state. The action's name shows the value taken
 * from the sensor's selection state. On use, it works out the target state from the sensor's
 * current reading and asks for confirmation if the sensor requests a prompt. It then sends a
 * RelayOutWriteRequester in a RequestJob. handleRequest waits 2.5 seconds and then reloads the
 * sensors panel on the Swing event thread.
 */
package com.calvator.plugins.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.StateSensorValue;
import com.apc.varlib.model.sensors.SwitchSensor;
import com.apc.varlib.model.sensors.TwoStateOutputSensor;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.surveillance.request.RelayOutWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class SetValueAction extends NBAction
{
  private ViewSensorsPanel _sensorsPanel;
  private Host _host;
  private TwoStateOutputSensor _sensor;
  private String _deviceLabel;

    public SetValueAction(ViewSensorsPanel sensorPanel, Host host, TwoStateOutputSensor sensor, String deviceLabel)
  {
    super(getName(sensor));
    _sensorsPanel = sensorPanel;
    _host = host;
    _sensor = sensor;
    _deviceLabel = deviceLabel;
  }

  private static String getName(TwoStateOutputSensor sensor)
  {
    // A selected sensor names the action with its first enum value, an unselected one with its
    // second.
    String value = sensor.isSelected() ? sensor.getEnumValue(0) : sensor.getEnumValue(1);
    return NLS.tr("sensor.setvalue.switch", Sensor.getLabel(sensor), value);
  }

  public void actionPerformed(ActionEvent ev)
  {
    if(_sensor!=null)
    {
      // ask changes only when the sensor requests a prompt; otherwise this initial 1 is compared
      // with YES_OPTION at 843.
      int ask = 1;
      int val = 0;
      String[] en = _sensor.getEnum();
      String prompt = null;
      boolean switchOn = false;
      // Only switch sensors read their current value. Other sensors keep val 0, so they always
      // take the en[1] branch.
      boolean isSwitch = _sensor instanceof SwitchSensor;
      String sensorEnum = null;
      if(isSwitch)
      {
        StateSensorValue sensorVal = (StateSensorValue)_sensor.getSensorValue();
        val = sensorVal.intValue();
      }

      // Example: a switch reading 0 targets en[1] with switchOn true; reading 1 targets en[0] with
      // switchOn false. Any other reading leaves prompt and sensorEnum null.
      if(val==0)
      {
         sensorEnum = en[1];
         switchOn = true;
         prompt = NLS.getString("sensor.setvalue.msg", _sensor.getLabel(), sensorEnum);
      }
      else if (val==1)
      {
         sensorEnum = en[0];
         switchOn = false;
         prompt = NLS.getString("sensor.setvalue.msg", _sensor.getLabel(), sensorEnum);
      }
      
      if (_sensor.isPromptOnSelectionChange())
        ask = AlertDialog.ask(GuiUtils.getActiveWindow(), prompt);
      
      if (ask == AlertDialog.YES_OPTION)
      {
        // Non-switch sensors always send true as the switch flag, whatever switchOn holds.
        new RequestJob(
          new RelayOutWriteRequester(_host,
                                     _sensor.getPodId(),
                                     VarUtils.convertGuidToVarId(_sensor.getId()),
                                     _sensor.getLabel(),
                                     isSwitch,
                                     isSwitch? switchOn: true,
                                     sensorEnum,
				     _sensor.getPortLabel(),
                                     _deviceLabel),
          null, this).start();
      }
    }
  }

  /**
   * The wait runs on its own thread so the event thread is not blocked. If the sleep throws, the
   * exception is swallowed and no reload happens.
   */
  private void handleRequest(RequestJob job, RelayOutWriteRequester req)
  {
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          Thread.sleep(2500);
          Runnable r = new Runnable()
          {
            public void run()
            {
              _sensorsPanel.reload();
            }
          };
          // The panel is Swing UI, so its reload is handed to the event thread rather than run on
          // this worker thread.
          SwingUtilities.invokeLater(r);
        }
        catch(Exception e){}
      }
    };
    t.start();
  }

}
