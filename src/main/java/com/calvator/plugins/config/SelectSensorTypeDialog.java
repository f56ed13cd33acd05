/*
 * A modal dialog that lets the user pick one sensor type from those named by a bit mask. The
 * constructor adds one radio button per set bit, all in one button group, and preselects the first
 * available type in a fixed order. Each button's action handler stores its type in _sensorType,
 * which getSensorType returns and help uses to pick a topic.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.calvator.gui.HelpLauncher;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Dialog for selecting a sensor type.
 */
public class SelectSensorTypeDialog
   extends NBDialog
   {
   /**
    * Each type constant is a distinct bit, so several can be OR-ed into the mask passed to the
    * constructor.
    */
   public static final int DRY_CONTACT_TYPE = 0x0001;
   public static final int ANALOG_TYPE = 0x0002;
   public static final int BUTTON_RELAY_TYPE = 0x0004;
   public static final int SWITCH_RELAY_TYPE = 0x0008;
   public static final int FOUR_TO20MA_TYPE = 0x0010;
   public static final int ZERO_TO_5V_TYPE = 0x0020;
   private JRadioButton _dryContact;
   private JRadioButton _analog;
   private JRadioButton _0to5V;
   private JRadioButton _4to20mA;
   private JRadioButton _buttonRelay;
   private JRadioButton _switchRelay;
   /**
    * Stays DRY_CONTACT_TYPE when the mask has none of the known bits, even though no button is
    * shown then.
    */
   private int _sensorType = DRY_CONTACT_TYPE;

/**
 * Creates the dialog offering the sensor types given as a bit mask.
 */
public SelectSensorTypeDialog(Dialog owner, int sensorTypes)
   {
   super(owner, NLS.getString("select.sensor.type"), true);
   _dryContact = new JRadioButton(NLS.getString("select.sensor.dry"));
   _analog = new JRadioButton(NLS.getString("select.sensor.analog"));
   _0to5V = new JRadioButton(NLS.getString("select.sensor.0to5V"));
   _4to20mA = new JRadioButton(NLS.getString("select.sensor.4to20mA"));
   _buttonRelay = new JRadioButton(NLS.getString("select.sensor.button"));
   _switchRelay = new JRadioButton(NLS.getString("select.sensor.switch"));

   // Add to button group and stack
   ButtonGroup bg = new ButtonGroup();
   ButtonStackBuilder builder = new ButtonStackBuilder();
   // Buttons appear in this order (dry, analog, 0-5V, 4-20mA, button relay, switch relay), not in
   // bit order; for a mask of ANALOG_TYPE | SWITCH_RELAY_TYPE (0x000A) only the analog and switch
   // relay buttons are added.
   if ((sensorTypes & DRY_CONTACT_TYPE) > 0)
      {
      bg.add(_dryContact);
      builder.addRelatedGap();
      builder.addFixed(_dryContact);
      }
   if ((sensorTypes & ANALOG_TYPE) > 0)
      {
      bg.add(_analog);
      builder.addRelatedGap();
      builder.addFixed(_analog);
      }
   if ((sensorTypes & ZERO_TO_5V_TYPE) > 0)
      {
      bg.add(_0to5V);
      builder.addRelatedGap();
      builder.addFixed(_0to5V);
      }
   if ((sensorTypes & FOUR_TO20MA_TYPE) > 0)
      {
      bg.add(_4to20mA);
      builder.addRelatedGap();
      builder.addFixed(_4to20mA);
      }
   if ((sensorTypes & BUTTON_RELAY_TYPE) > 0)
      {
      bg.add(_buttonRelay);
      builder.addRelatedGap();
      builder.addFixed(_buttonRelay);
      }
   if ((sensorTypes & SWITCH_RELAY_TYPE) > 0)
      {
      bg.add(_switchRelay);
      builder.addRelatedGap();
      builder.addFixed(_switchRelay);
      }
      
   // Select the first available type
   if ((sensorTypes & DRY_CONTACT_TYPE) > 0)
      {
      _dryContact.setSelected(true);
      _sensorType = DRY_CONTACT_TYPE;
      }
   else if ((sensorTypes & ANALOG_TYPE) > 0)
      {
      _analog.setSelected(true);
      _sensorType = ANALOG_TYPE;
      }
   else if ((sensorTypes & ZERO_TO_5V_TYPE) > 0)
      {
      _0to5V.setSelected(true);
      _sensorType = ZERO_TO_5V_TYPE;
      }
   else if ((sensorTypes & FOUR_TO20MA_TYPE) > 0)
      {
      _4to20mA.setSelected(true);
      _sensorType = FOUR_TO20MA_TYPE;
      }
   else if ((sensorTypes & BUTTON_RELAY_TYPE) > 0)
      {
      _buttonRelay.setSelected(true);
      _sensorType = BUTTON_RELAY_TYPE;
      }
   else if ((sensorTypes & SWITCH_RELAY_TYPE) > 0)
      {
      _switchRelay.setSelected(true);
      _sensorType = SWITCH_RELAY_TYPE;
      }
   // The trailing gap balances the gap added before each button.
   builder.addRelatedGap();
   setContentPane(builder.getPanel());
   pack();
   centerInFrame();
   EventInitializer.addEventListeners(this);
}
/**
 * Shows the help topic for the selected sensor type.
 */
public void help()
{
   // Both relay types share one help topic; every other type uses the sensor pod topic.
   String type = "nbEncFolder_SensorPod";
   if (_sensorType == BUTTON_RELAY_TYPE || _sensorType == SWITCH_RELAY_TYPE)
      {
      type = "nbEncFolder_RelayOutDevices";
      }
   // The topic key is this class's full name, a dot, and the chosen type name.
   HelpLauncher.showHelp(this.getClass().getName() + '.' + type);
}
/**
 * Each handler stores its type only if its button ended up selected.
 */
private void _dryContact_actionPerformed(ActionEvent ev) {
   if (_dryContact.isSelected())
      _sensorType = DRY_CONTACT_TYPE;
   }
private void _analog_actionPerformed(ActionEvent ev) {
   if (_analog.isSelected())
      _sensorType = ANALOG_TYPE;
   }
private void _0to5V_actionPerformed(ActionEvent ev)
   {
   if (_0to5V.isSelected())
      _sensorType = ZERO_TO_5V_TYPE;
   }
private void _4to20mA_actionPerformed(ActionEvent ev)
   {
   if (_4to20mA.isSelected())
      _sensorType = FOUR_TO20MA_TYPE;
   }
private void _buttonRelay_actionPerformed(ActionEvent ev)
   {
   if (_buttonRelay.isSelected())
      _sensorType = BUTTON_RELAY_TYPE;
   }
private void _switchRelay_actionPerformed(ActionEvent ev)
   {
   if (_switchRelay.isSelected())
      _sensorType = SWITCH_RELAY_TYPE;
   }
public int getSensorType()
   {
   return _sensorType;
   }
}
