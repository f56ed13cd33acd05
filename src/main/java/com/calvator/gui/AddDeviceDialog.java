/*
 * Modal dialog that collects a host name, port, SSL flag and optional timeout for a new device,
 * and refuses OK until they pass validation. No code in this class calls the private handlers
 * named after the _ssl and _timeoutActive fields. The constructor calls EventInitializer last,
 * once every field and widget exists.
 */
package com.calvator.gui;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.widgets.TimeoutTextField;
import com.zookitec.event.EventInitializer;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AddDeviceDialog
  extends NBDialog
{
  /***************************************************************************
   * Instance Data
   ***************************************************************************/

  private NBTextField _hostname = new NBTextField(20);
  /**
   * Starts at 80. The SSL handler swaps 80 and 443 only while the field still holds the other
   * default, so a port the user typed is kept.
   */
  private PortTextField _port = new PortTextField(80);
  private JCheckBox   _ssl      = new JCheckBox(NLS.getString("addDeviceDialog.ssl"));
  private JCheckBox    _timeoutActive = new JCheckBox(NLS.getString("addDeviceDialog.timeoutActive"));
  /**
   * Starts disabled and is enabled only while _timeoutActive is checked.
   */
  private TimeoutTextField _timeout = new TimeoutTextField(10);

  /***************************************************************************
   * Public Methods
   ***************************************************************************/

  public AddDeviceDialog(Frame owner)
  {
    super(owner, NLS.getString("addDeviceDialog.title"), true, 14);

	// Matches the timeout checkbox, which starts unchecked.
	_timeout.setEnabled(false);
    // create widgets
    JLabel   header = new JLabel(NLS.getString("addDeviceDialog.header"), ImageMgr.getImage("/com/calvator/gui/images/av_icon.png"), SwingConstants.LEFT);

    header.setAlignmentX(1f);
    
    // create components
    FormPanel pane = new FormPanel();

    pane.setBorder(Borders.DIALOG_BORDER);
    pane.addRow(header, true);
    pane.addRow(NLS.getString("addDeviceDialog.hostname"), _hostname, true);
    pane.addRow(NLS.getString("addDeviceDialog.port"), _port);
    pane.addRow("", _ssl);
    pane.addSeparator("");
    JPanel panel = new JPanel(new FlowLayout());
    panel.add(_timeout);
    panel.add(new JLabel(NLS.getString("addDeviceDialog.timeout_post")));
    pane.addRow("", _timeoutActive);
    // The timeout field and its trailing label share one FlowLayout panel, so they sit on one row
    // after the pre-label.
    pane.addRow(new JLabel(NLS.getString("addDeviceDialog.timeout_pre")), panel, false, false);

    // set the content pane
    setContentPane(pane);

    // pack and center dialog
    pack();
    centerInFrame();

    // Runs after the dialog is packed and centred, so listeners are added to the final components.
    EventInitializer.addEventListeners(this);
  }

  public String getHostName()
  {
    // Trimmed, so " host " gives "host"; ok has already refused a blank value.
    return _hostname.getText().trim();
  }

  public int getPort()
  {
    return _port.getPort();
  }

  public boolean isSSL()
  {
    return _ssl.isSelected();
  }
  
  /**
   * Returns the field's value even while the timeout box is unchecked; callers should check
   * isTimeoutActive first.
   */
  public int getTimeoutValue()
  {
    return _timeout.getTimeout();
  }
  
  
  public boolean isTimeoutActive() {
	  return _timeoutActive.isSelected(); 
  }

  /**
   * The checks run in order and show only the first failure, leaving the dialog open. The timeout
   * is checked even when its box is unchecked, so a bad value in the disabled field still blocks
   * OK.
   */
  public void ok()
  {
    if (_hostname.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("addDeviceDialog.error.noHost"));
    }
    else if (!_port.isValidPort() || _port.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("addDeviceDialog.error.badPort"));
    }
    else if (!_timeout.isValidTimeout())
    {
      AlertDialog.error(this, NLS.getString("addDeviceDialog.error.badTimeout"));
    }
    else
    {
      super.ok();
    }
  }

  /***************************************************************************
   * Event Handlers
   ***************************************************************************/

  private void _ssl_itemStateChanged(ItemEvent ev)
  {
    // Example: checking SSL with port 80 sets 443, but with 8080 the port stays 8080. Unchecking
    // with 443 sets 80 again.
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      if (_port.getPort() == 80)
        _port.setPort(443);
    }
    else
    {
      if (_port.getPort() == 443)
        _port.setPort(80);
    }
  }
  
  /**
   * The timeout field is enabled exactly while the box is selected.
   */
  private void _timeoutActive_itemStateChanged(ItemEvent ev)
  {
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      _timeout.setEnabled(true);
    }
    else
    {
      _timeout.setEnabled(false);
    }
  }
 
}
