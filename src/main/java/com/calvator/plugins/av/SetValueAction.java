package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.RelayOutValSetWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Menu action that flips a relay-out switch to its other state or pulses a push button, then
 * writes the new value to the device on a worker thread.
 */
public class SetValueAction extends AVPluginAction implements RequesterWorker.Listener
{
  public SetValueAction()
  {
    // Placeholder name only; isAvailable replaces it with a label naming the target state.
    super("Unknown state");
  }

  public void actionPerformed(ActionEvent ev)
  {
    Sensor sensor = getSensor();

    if(sensor != null && sensor.getNbSensor().isRelayOutSensor())
    {
      int ask = 1;
      // Push buttons keep val at 0, so they always take the "set to en[1]" path below.
      int val = 0;
      String[] en = sensor.getNbSensor().getEnum();
      String prompt = null;
      boolean newState = false;   // this is what WE will set it to

      if (sensor.getNbSensor().isRelayOutSwitch()) {
        val = ((UInt32Type) sensor.getNbSensor().getValue()).intValue();
        // we are a switch.  Always do an absolute set instead of a toggle
        // (we set it to 1 or 0 depending on its current value).
        // XXX May want different confirmations depending on if a switch or
        // XXX a push button.
      }

      // A switch reading 0 is set on and prompted with en[1]; reading 1 is set off with en[0]. Any
      // other value leaves prompt null and newState false.
      if ( val == 0 ) {
        newState = true;
        prompt = NLS.getString("av.sensor.setvalue.msg", sensor.getNbSensor().getDisplayLabel(), en[1]);
      }
      else if ( val == 1 ) {
        newState = false;
        prompt = NLS.getString("av.sensor.setvalue.msg", sensor.getNbSensor().getDisplayLabel(), en[0]);
      }

      // disable any sensor details dialog for a relay in an expansion group
      String group = sensor.getNbSensor().getGroup();
      // Relays that belong to a group disable this action, yet the current request still goes
      // ahead.
      if ( group != null && group.length() > 0 )
      {
        setEnabled(false);
      }

      // ask stays 1 when no confirmation is wanted, so the write is sent without a dialog.
      if ( sensor.getNbSensor().isPromptOnValSet() ) {
        ask = AlertDialog.ask(GuiUtils.getActiveWindow(), prompt);
      }

      if(ask == AlertDialog.YES_OPTION)
      {
        // we have to send
        NbSensor nbsensor = sensor.getNbSensor();
        Requester requester;

        if (nbsensor.isRelayOutSwitch())
        {
          // Absolute set rather than toggle, so a repeated click cannot flip the relay back.
          nbsensor.setSwitchState(newState);
        }
        else
        {
          nbsensor.pressButton();
        }

        // The event source must be a Component; it is handed to the worker.
        Component src = (Component)ev.getSource();
        requester = new RelayOutValSetWriteRequester(getHost(), nbsensor);
        RequesterWorker worker = new RequesterWorker(src, requester, this);
        worker.start();
      }
    }
  }

  /**
   * Invoked when the requester finishes its job
   */
  public void requestFinished(Requester requester, Throwable exception)
  {
    // Only RelayOutValSetWriteRequester instances are started by this action, so the cast holds.
    RelayOutValSetWriteRequester writeRequester = (RelayOutValSetWriteRequester)requester;

    if(writeRequester.isSuccess())
    {
      // Sleeping happens on a separate thread so the caller is never blocked for the 300 ms.
      Runnable r = new Runnable()
      {
        public void run()
        {
          try { Thread.sleep(300); } catch (InterruptedException ex) {}
          // give the device a moment, then ask for a sensor refresh

          EventChannel.getInstance().send(new ForceSensorUpdateEvent(getHost()));
        }
      };

      Thread t = new Thread(r);
      t.start();
    }
    else
    {
      // On failure the exception passed by the worker is shown with the message.
      error(NLS.getString("av.pod.changeLabel.error"), exception);
    }
  }

  /**
   * Shown only for relay-out sensors with a UInt32 value and at least two enum labels; also sets
   * the action name as a side effect.
   */
  public boolean isAvailable()
  {
    boolean rc = false;
    boolean isSwitch = false;
    Sensor sensor = getSensor();

    if(sensor != null)
    {
      rc = sensor.getNbSensor().isRelayOutSensor();
      if(rc && (sensor.getNbSensor().getValue() instanceof UInt32Type))
      {
        int val = 0;

        isSwitch = sensor.getNbSensor().isRelayOutSwitch();

        // If it's a switch then get the current value for display
        if (isSwitch)
          val = ((UInt32Type) sensor.getNbSensor().getValue()).intValue();
        String[] en = sensor.getNbSensor().getEnum();

        // disable any sensor details dialog for a relay in an expansion group
        String group = sensor.getNbSensor().getGroup();
        if ( group != null && group.length() > 0 )
        {
          setEnabled(false);
        }

        // For pulses (i.e. non-switches) val is always set to zero.
        // For switches we are dynamic, always toggling from 0 <-> 1

        if (val > 1 || en.length <= 1)
        {
          // Make sure all enums are exposed only when they're in the
          // proper state.
          //
          // This should not happen but, if for some reason, it did occur, we
          // would hide that action from the GUI.
          rc = false;
        }
        else
        {
          // The name shows the state the click will produce, e.g. value 0 shows en[1].
          if (val == 0)
            putValue(Action.NAME, NLS.getString("av.sensor.setvalue.switch", sensor.getNbSensor().getDisplayLabel(), en[1]));
          else if (val == 1)
            putValue(Action.NAME, NLS.getString("av.sensor.setvalue.switch", sensor.getNbSensor().getDisplayLabel(), en[0]));
        }
      }
    }
    return rc;
  }
}
