/*
 * Swing form for a bot's host, port and SSL flag. createComponent lays the three widgets out,
 * getModel builds a fresh model from them and setModel copies a model back into them. A listener
 * on the SSL box moves the port between the standard HTTP and HTTPS ports when the user has left
 * it at one of them.
 */
package com.calvator.device.ui.bot;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.bot.BotDeviceAddModel;
import com.calvator.device.model.bot.BotDeviceAddModelValidator;
import com.calvator.nls.NLS;
import com.calvator.widgets.AbstractModelUI;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** UI to edit information about a bot. */
public class BotDeviceAddUI extends AbstractModelUI<BotDeviceAddModel> {
  private NBTextField _hostname = new NBTextField(20);
  /**
   * Starts at 80, the plain HTTP port, which matches the SSL box starting unchecked.
   */
  private PortTextField _port = new PortTextField(80);
  private JCheckBox _ssl = new JCheckBox(NLS.tr(this, "ssl"));

  /** Standard constructor. */
  public BotDeviceAddUI() {
    super("bot", ConfigDeviceUtils.getBundleBaseName(),
          new BotDeviceAddModelValidator());

    // _ssl_itemStateChanged has no other caller in this class, so this registration is what
    // connects the SSL box to the port field.
    EventInitializer.addEventListeners(this);
  }

  @Override
  protected JComponent createComponent() {
    FormPanel pane = new FormPanel();
    pane.addRow(NLS.tr(this, "host"), _hostname, true);
    pane.addRow(NLS.tr(this, "port"), _port);
    pane.addRow("", _ssl);

    return pane;
  }

  @Override
  public BotDeviceAddModel getModel() {
    BotDeviceAddModel model = new BotDeviceAddModel();
    // Each call returns a new model. The host is trimmed, so " bot1 " is stored as "bot1".
    model.setHost(_hostname.getText().trim());
    model.setPort(_port.getPort());
    model.setSSL(_ssl.isSelected());

    return model;
  }

  @Override
  public void setModel(BotDeviceAddModel model) {
    _hostname.setText(model.getHost());
    _port.setPort(model.getPort());
    _ssl.setSelected(model.isSSL());
  }

  /** Item listener: update the port based on the SSL setting. */
  private void _ssl_itemStateChanged(ItemEvent ev) {
    // Only the default ports are swapped. Checking SSL turns 80 into 443, but a custom port such
    // as 8080 stays as it is. Unchecking SSL turns 443 back into 80.
    if (ev.getStateChange() == ItemEvent.SELECTED) {
      if (_port.getPort() == 80) _port.setPort(443);
    } else {
      if (_port.getPort() == 443) _port.setPort(80);
    }
  }
}
