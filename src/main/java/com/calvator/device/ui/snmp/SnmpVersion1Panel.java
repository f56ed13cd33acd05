/*
 * Swing form row pair for an SNMP community string, typed twice in masked fields: setModel fills
 * both, validateUI compares them, and setValuesOnModel copies only the first field into the model.
 */
package com.calvator.device.ui.snmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.SnmpModel;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBPasswordField;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.springframework.validation.Errors;

public class SnmpVersion1Panel extends JPanel {
  private ResourceBundle _bundle = ConfigDeviceUtils.getBundle();
  private NBPasswordField _community = new NBPasswordField("public",20);
  private NBPasswordField _communityVerify = new NBPasswordField("public",20);

  public SnmpVersion1Panel(FormLayout layout) {
    // Uses "snmp.community" as the default label key.
    this(layout,"snmp.community");
  }
  public SnmpVersion1Panel(FormLayout layout, String community) {
    // The null layout is replaced when the form builder installs the given FormLayout on this
    // panel.
    super(null);
    
    // Setup Panel
    DefaultFormBuilder builder = new DefaultFormBuilder(layout,this);
    builder.setLeadingColumnOffset(1);
    builder.nextColumn();
    
    builder.append(NLS.tr(_bundle,community),_community);
    builder.append(NLS.tr(_bundle,"verify"),_communityVerify);
  }

  public void setModel(SnmpModel model) {
    _community.setText(model.getCommunity());
    // The verify field is filled too, so an untouched loaded value matches itself.
    _communityVerify.setText(model.getCommunity());
  }
  
  public void setValuesOnModel(SnmpModel model) {
    model.setCommunity(new String(_community.getPassword()));
  }
  
  public void validateUI(Errors errors) {
    // The match is checked only after the community field was edited, so a value that was loaded
    // and left untouched never raises a mismatch.
    if (_community.hasValueChanged()) {
      if (!_community.isPasswordEqual(_communityVerify)) {
        errors.reject("mismatch.snmp.community");
      }
    }
  }
  

  
}
