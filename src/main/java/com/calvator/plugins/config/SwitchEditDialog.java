package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.SwitchParms;
import com.calvator.request.RelayOutWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;

import java.awt.Dialog;
import java.util.List;

/**
 * The SwitchEditDialog is the modal dialog that pops up when you are adding or
 * viewing a switch
 */
public class SwitchEditDialog extends NBDialog implements RequesterWorker.Listener
{
  private Host _host;
  private NBTextField _label;
  private NBTextField _sensorLabel;
  private NBTextField _onLabel;
  private NBTextField _offLabel;
  private NBComboBox _type;
  /** If the caller is requesting to add a new switch this will be the 
   * new switch that was written
   */
  private NbRelayOutType _newRelayOut;
  private NbRelayOutType _editRelayOut;
  private List _switches;
  private boolean _isMassConfig;
  
  /**
   * Create a new SwitchEditDialog that can be used to add a new switch
   */
  public SwitchEditDialog(Dialog parent, Host host, boolean isMassConfig)
  {
    this(parent, host, null, isMassConfig);
  }
  
  /**
   * Create a new SwitchEditDialog that can be used to view a specified switch
   */
  public SwitchEditDialog(Dialog parent, Host host, List switches, boolean isMassConfig)
  {
    // If switches are given we are in view mode
    super(parent, "", true, switches != null ? 12 : 14);
    _isMassConfig = isMassConfig;
    _switches = switches;
    _host = host;
    
    _label = createLabelTextField();
    _sensorLabel = createLabelTextField();
    _onLabel = createLabelTextField();
    _offLabel = createLabelTextField();
    _type = new NBComboBox();
    
    if (switches == null)
    {
      setTitle(NLS.getString("config.switch.add.title"));
    }
    else
    {
      setTitle(NLS.getString("config.switch.view.title"));
      // View mode disables every field; ok() then checks _label's enabled state to tell view mode
      // from add mode.
      _label.setEnabled(false);
      _sensorLabel.setEnabled(false);
      _onLabel.setEnabled(false);
      _offLabel.setEnabled(false);
      _type.setEditable(false);
      _type.setEnabled(false);
    }
    // Item order matters: index 1 means the switch starts on, both when saving and when filling
    // from existing parms.
    _type.addItem(NLS.getString("config.switch.initOff"));
    _type.addItem(NLS.getString("config.switch.initOn"));
    
    // Default on/off texts are set here; in view mode setVisible overwrites them with the stored
    // values.
    _onLabel.setText(NLS.getString("config.switch.on"));
    _offLabel.setText(NLS.getString("config.switch.off"));

    FormPanel pane = new FormPanel();
    pane.addRow(NLS.getString("config.switch.label"), _label);
    pane.addRow(NLS.getString("config.switch.sensorLabel"), _sensorLabel);
    pane.addRow(NLS.getString("config.switch.onLabel"), _onLabel);
    pane.addRow(NLS.getString("config.switch.offLabel"), _offLabel);
    pane.addRow(NLS.getString("config.switch.type"), _type);
    
    setContentPane(pane);
    pack();
    centerInFrame();
  }
  
  
  public void setVisible(boolean visible)
  {
    // Fields are filled from the first switch at show time, not in the constructor; any other
    // switches in the list are ignored.
    if (visible && _switches != null && _switches.size() > 0)
    {
      _editRelayOut = (NbRelayOutType) _switches.get(0);
      SwitchParms parms = _editRelayOut.getSwitchParms();
      
      _label.setText(_editRelayOut.getLabel());
      _sensorLabel.setText(parms.getSensorLabel());
      _onLabel.setText(parms.getOnLabel());
      _offLabel.setText(parms.getOffLabel());
      _type.setSelectedIndex(parms.getInitOn() ? 1 : 0);
      super.setVisible(visible);
    }
    else
    {
      super.setVisible(visible);
    }
  }
  
  /**
   * Returns the modified NbRelayOutType if the user pressed OK and the request
   * was successful.  
   * 
   * @return the modified NbRelayOutType
   */
  public NbRelayOutType getRelayOutType()
  {
    return _newRelayOut;
  }
  
  /**
   * If the user pressed OK validate the fields are not empty and then send
   * a RelayOutWriteRequester
   */
  public void ok()
  {
    if (!_label.isEnabled())
    {
      // We are just in view mode
      super.ok();
      return;
    }
    
    // Fields are checked in form order, and only the first empty one (after trimming) is reported;
    // the dialog stays open.
    if (_label.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.sensor.error.noRelayLabel"));
    }
    else if (_sensorLabel.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.sensor.error.noDefaultRelayLabel"));      
    }
    else if (_onLabel.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.switch.error.noOnLabel"));      
    }
    else if (_offLabel.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.switch.error.noOffLabel"));      
    }
    else
    {
      SwitchParms parms = new SwitchParms();
      parms.setSensorLabel(_sensorLabel.getText().trim());
      parms.setOnLabel(_onLabel.getText().trim());
      parms.setOffLabel(_offLabel.getText().trim());
      parms.setInitOn(_type.getSelectedIndex() == 1);
      
      NbRelayOutType relayOut = null;
      // if _editRelayOut is null we are in AddMode
      if (_editRelayOut == null)
      {
        relayOut = new NbRelayOutType(parms);
      }
      else
      {
        relayOut = new NbRelayOutType(_editRelayOut, parms);
      }
      relayOut.setLabel(_label.getText().trim());
      
      // No server call in MassConfig mode
      if (!_isMassConfig)
      {
        // Outside mass-config the dialog closes from requestFinished only after a successful
        // write, keeping the server's returned relay rather than the local one.
        RelayOutWriteRequester req = new RelayOutWriteRequester(_host, relayOut);
        new RequesterWorker(this, req, this).start();
      }
      else
      {
        _newRelayOut = relayOut;
        super.ok();
      }
    }
  }
  
  public void requestFinished(Requester req, Throwable ex)
  {     
    // On an error the dialog stays open and _newRelayOut is left unchanged.
    if (!RequesterErrorHandler.error(req, ex))
    {
      _newRelayOut = ((RelayOutWriteRequester) req).getRelayOutType();
      super.ok();
    }
  }
  
  private NBTextField createLabelTextField()
  {
    // Every label field is limited to 64 characters and shown 20 columns wide.
    return new NBTextField(new LengthLimitDocument(64), "", 20);
  }
}
