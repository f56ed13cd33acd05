/*
 * Handles a button press that writes a relay-out sensor's value on a host. The constructor picks
 * the target state from the sensor's current value. actionPerformed can ask the user to confirm,
 * then starts a RelayOutWriteRequester inside a RequestJob. For switches it also forwards the
 * event to the optional listener. _state is an index into the sensor's enum labels; it selects the
 * label sent and shown and, for switches, the pulse value.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.surveillance.request.RelayOutWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CameraButtonAction implements ActionListener
{
    private Host             _host;
    private NbSensor         _sensor;
    private String           _portLabel;
    private String           _podLabel;
    /**
     * Index into _sensor.getEnum(); actionPerformed builds a message and pulse value only for 0
     * and 1.
     */
    private int              _state;

    private ActionListener   _listener;

    public CameraButtonAction(
        Host host,
        NbSensor sensor,
        String portLabel,
        String podLabel,
        ActionListener listener
    )
    {
        _host = host;
        _sensor = sensor;
        _portLabel = portLabel;
        _podLabel = podLabel;
        _listener = listener;

        // A switch targets the opposite of its current value: a current value of 0 gives state 1,
        // and any other value gives state 0. Other sensors always start at 1. For switches the
        // value must be a UInt32Type, or the cast fails.
        if (sensor.isRelayOutSwitch())
        {
            if (((UInt32Type) _sensor.getValue()).intValue() == 0) // Off
            {
                _state = 1;
            }
            else
            {
                _state = 0;
            }
        }
        else
        {
            _state = 1;
        }
    }

    /**
     * Sets selected state of the switch.
     *
     * @param state of the switch.
     */

    public void setState(int state)
    {
        // The value is not range-checked; a state with no matching enum entry makes toString and
        // actionPerformed fail on en[_state].
        _state = state;
    }

    /**
     * Returns string describing action to take.
     *
     * @return String describing action to perform as a result of this request.
     */
    public String toString()
    {
        // The label at index _state names the value this press will request.
        String[] en = _sensor.getEnum();

        return NLS.getString(
            "surveillance.sensor.setvalue.switch",
            _sensor.getLabel(), en[_state]
        );
    }

    /**
     * Handle action event.
     *
     * @param ev The action event.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // The event source must be a Component; it becomes the parent of the RequestJob.
        Component parent = (Component) ev.getSource();

        // Presses on sensors that are not relay-out do nothing.
        if (_sensor.isRelayOutSensor())
        {
            // When no prompt is shown, result keeps this initial value and is checked against
            // YES_OPTION below.
            int result = 1;
            String[] en = _sensor.getEnum();
            String msg = null;
            boolean pulseValue = false;

            // Any state other than 0 or 1 leaves msg null and pulseValue false.
            if (_state == 0)
            {
                pulseValue = false;
                msg = NLS.getString(
                    "surveillance.sensor.setvalue.msg",
                    _sensor.getLabel(), en[_state]
                );
            }
            else if (_state == 1)
            {
                pulseValue = true;
                msg = NLS.getString(
                    "surveillance.sensor.setvalue.msg",
                    _sensor.getLabel(), en[_state]
                );
            }

            // result is overwritten only when the sensor asks for confirmation before a value is
            // set.
            if (_sensor.isPromptOnValSet()) // ask user before turning sensor off/on
            {
                result = AlertDialog.ask(
                    GuiUtils.getActiveWindow(),
                    msg
                );
            }

            if (result == AlertDialog.YES_OPTION)
            {
                // The pod id is the bot id, an underscore, and the sensor's enclosure id. Switches
                // send pulseValue; other relays always send true.
                new RequestJob(new RelayOutWriteRequester(
                    _host,
                    _host.getBotId() + "_" + _sensor.getEnclosureId(),
                    _sensor.getId(),
                    _sensor.getLabel(),
                    _sensor.isRelayOutSwitch(),
                    _sensor.isRelayOutSwitch() ?
                        pulseValue : true,
                    en[_state],
                    _portLabel,
                    _podLabel
                ), parent).start();

                // The listener is notified only for switches, and only after the write was
                // confirmed or needed no prompt.
                if (_sensor.isRelayOutSwitch() && _listener != null)
                {
                    _listener.actionPerformed(ev);
                }
            }
        }
    }

    public NbSensor getSensor()
    {
        return _sensor;
    }
}
