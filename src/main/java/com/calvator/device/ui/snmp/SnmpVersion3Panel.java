/*
 * Swing form for SNMPv3 credentials: a user name, an authentication protocol with a password and
 * its confirmation, and an encryption protocol with its own password pair. setModel loads the user
 * and protocols, but only marks the password fields as having a value. validateUI checks each
 * confirmation pair, and setValuesOnModel writes passwords back only when edited. The two action
 * handlers share one routine that enables or disables the password pairs from the current protocol
 * choices.
 */
package com.calvator.device.ui.snmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.SnmpAuthenticationProtocol;
import com.calvator.device.model.snmp.SnmpEncryptionProtocol;
import com.calvator.device.model.snmp.SnmpModel;
import com.calvator.nls.NLS;
import com.calvator.widgets.ComboBoxUtils;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.springframework.validation.Errors;

public class SnmpVersion3Panel extends JPanel {
  private ResourceBundle _bundle = ConfigDeviceUtils.getBundle();
  
  private NBTextField _user = new NBTextField(20);
  private NBPasswordField _password = new NBPasswordField(20);
  private NBPasswordField _passwordVerify = new NBPasswordField(20);
  /**
   * Both combo boxes are built from the protocol enum classes, so their items are the enum
   * constants, and later casts of getSelectedItem rely on that.
   */
  private JComboBox _auth = ComboBoxUtils.createComboBox(SnmpAuthenticationProtocol.class);
  private JComboBox _encryption = ComboBoxUtils.createComboBox(SnmpEncryptionProtocol.class);
  private NBPasswordField _encPassword = new NBPasswordField(20);
  private NBPasswordField _encPasswordVerify = new NBPasswordField(20);
  
  public SnmpVersion3Panel(FormLayout layout) {
    super(null);

    // Setup Panel
    DefaultFormBuilder builder = new DefaultFormBuilder(layout,this);
    builder.setLeadingColumnOffset(1);
    
    // Row1
    builder.nextColumn();
    builder.append(NLS.tr(_bundle,"user"),_user);
    builder.nextLine();
    
    builder.append(NLS.tr(_bundle,"snmp.authentication"),_auth);
    builder.nextLine();
    builder.append(NLS.tr(_bundle,"password"),_password);
    builder.append(NLS.tr(_bundle,"verify"),_passwordVerify);
    builder.nextLine();
    
    builder.append(NLS.tr(_bundle,"snmp.encrypt.protocol"),_encryption);
    builder.nextLine();
    builder.append(NLS.tr(_bundle,"snmp.encrypt.password"),_encPassword);
    builder.append(NLS.tr(_bundle,"verify"),_encPasswordVerify);
    
    // Init
    EventInitializer.addEventListeners(this);
    // MD5 is the starting authentication choice. The direct call below sets the initial enabled
    // state of the password fields for these defaults.
    _auth.setSelectedItem(SnmpAuthenticationProtocol.MD5);
    _encryption_actionPerformed(null);
  }
  
  public void setModel(SnmpModel model) {
    _user.setText(model.getUser());
    
    SnmpAuthenticationProtocol auth = model.getAuthenticationProtocol();
    if (auth != null) {
      _auth.setSelectedItem(auth);
      // For a non-NONE protocol the password text is not loaded; the fields are only flagged as
      // holding a value.
      if (!SnmpAuthenticationProtocol.NONE.equals(auth)) {
        _password.setHasValue(true);
        _passwordVerify.setHasValue(true);
      }
    }
    
    SnmpEncryptionProtocol encrypt = model.getEncryptionProtocol();
    if (encrypt != null) {
      _encryption.setSelectedItem(encrypt);
      if (!SnmpEncryptionProtocol.NONE.equals(encrypt)) {
        _encPassword.setHasValue(true);
        _encPasswordVerify.setHasValue(true);
      }
    }
  }
  
  public void setValuesOnModel(SnmpModel model) {
    model.setUser(_user.getText().trim());
    
    SnmpAuthenticationProtocol auth = (SnmpAuthenticationProtocol)_auth.getSelectedItem();
    model.setAuthenticationProtocol(auth);
    // NONE stores an empty password. Otherwise the model's password is overwritten only when the
    // field was edited, so an unedited field keeps the stored password.
    if (SnmpAuthenticationProtocol.NONE.equals(auth)) {
      model.setPassword("");
    }
    else if (_password.hasValueChanged()) {
      model.setPassword(new String(_password.getPassword()));
    }
    
    SnmpEncryptionProtocol encryption = (SnmpEncryptionProtocol)_encryption.getSelectedItem();
    model.setEncryptionProtocol(encryption);
    // Same rule as authentication: NONE stores an empty password, and an unedited field leaves the
    // model's encryption password untouched.
    if (SnmpEncryptionProtocol.NONE.equals(encryption)) {
      model.setEncryptionPassword("");
    }
    else if (_encPassword.hasValueChanged()) {
      model.setEncryptionPassword(new String(_encPassword.getPassword()));
    }
  }
  
  public void validateUI(Errors errors) {
    // Auth - password
    if (_password.hasValueChanged()) {
      if (!_password.isPasswordEqual(_passwordVerify)) {
        errors.reject("mismatch.snmp.password");
      }
    }

    // Encrypt - password
    if (_encPassword.hasValueChanged()) {
      if (!_encPassword.isPasswordEqual(_encPasswordVerify)) {
        errors.reject("mismatch.snmp.encryptionPassword");
      }
    }
  }


  /**
   * A change of authentication also runs the encryption handler, because the encryption password
   * fields depend on both selections.
   */
  private void _auth_actionPerformed(ActionEvent e) {
    _encryption_actionPerformed(null);
  }
  
  private void _encryption_actionPerformed(ActionEvent e) {
    SnmpEncryptionProtocol encrypt = (SnmpEncryptionProtocol)_encryption.getSelectedItem();
    SnmpAuthenticationProtocol auth = (SnmpAuthenticationProtocol)_auth.getSelectedItem();
    
    boolean enable = false;
    // Encryption passwords need both protocols set: MD5 with encryption NONE disables them, and
    // authentication NONE disables them whatever encryption is chosen.
    if (!SnmpEncryptionProtocol.NONE.equals(encrypt) && !SnmpAuthenticationProtocol.NONE.equals(auth)) {
      enable = true;
    }
    _encPassword.setEnabled(enable);
    _encPasswordVerify.setEnabled(enable);
    
    // The authentication pair depends only on the authentication choice: for example, MD5 enables
    // it and NONE disables it.
    enable = !SnmpAuthenticationProtocol.NONE.equals(auth);
    _password.setEnabled(enable);
    _passwordVerify.setEnabled(enable);
  }

}
