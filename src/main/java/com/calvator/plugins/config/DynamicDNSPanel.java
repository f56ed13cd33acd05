/*
 * Builds and backs a form for dynamic DNS settings and status. set() fills the service and
 * IP-option combo boxes from the capabilities, loads the stored configuration and shows the last
 * known IP, update time or error message. verify() checks the required fields while the feature is
 * enabled, and createSettings() turns the controls back into a configuration object.
 * createSettings() reads the capabilities saved by set(), so set() must run first. The enable
 * checkbox switches every other control on or off.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDynDNSCap;
import com.calvator.parser.variable.NbDynDNSCnf;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DynamicDNSPanel extends JPanel
{
  private JCheckBox _enable = new JCheckBox(NLS.getString("config.dyndns.enable"), true);
  private JComboBox<String> _service = new JComboBox<String>();
  private JComboBox<String> _ipOption = new JComboBox<String>();
  private NBTextField _hostname = new NBTextField(32);
  private NBTextField _user = new NBTextField(20);
  private NBPasswordField _passwd = new NBPasswordField(20);
  private NBPasswordField _confirm = new NBPasswordField(20);
  private JLabel _ip = new JLabel();
  private JLabel _time = new JLabel();
  private JLabel _msg = new JLabel();
  private JLabel _msgLabel = new JLabel(NLS.getString("config.dyndns.msg"));
  private NbDynDNSCap _caps;

  public DynamicDNSPanel()
  {
    super(null);
    
    // Four columns: right-aligned labels at least 80dlu wide, a 4dlu gap, left-aligned fields,
    // then an 80dlu trailing column.
    FormLayout layout = new FormLayout("r:max(80dlu;p), 4dlu, l:p, 80dlu");
    // Supplies the texts for the appendI15d keys below, using the default format locale and this
    // class's loader.
    ResourceBundle r = ResourceBundle.getBundle("com.calvator.plugins.common.common", Locale.getDefault(Locale.Category.FORMAT), getClass().getClassLoader());
    DefaultFormBuilder builder = new DefaultFormBuilder(layout,r, this);
    builder.setDefaultDialogBorder();
    // Skips the label and gap columns so the checkbox lines up with the fields.
    builder.nextColumn(2);
    builder.append(_enable);    
    builder.appendI15d("config.dyndns.service", _service);
    builder.appendI15d("config.dyndns.ipOption", _ipOption);
    builder.appendI15d("config.dyndns.hostname", _hostname);
    builder.appendI15d("config.dyndns.user", _user);
    builder.appendI15d("config.dyndns.password", _passwd);
    builder.appendI15d("config.dyndns.confirm", _confirm);
    builder.appendI15dSeparator("config.dyndns.status");
    builder.appendI15d("config.dyndns.ip", _ip);
    builder.appendI15d("config.dyndns.time", _time);
    builder.append(_msgLabel, _msg);
    
    EventInitializer.addEventListeners(this);
  }

  public boolean verify()
  {
    // A disabled configuration is accepted without checking any field.
    if(_enable.isSelected() == false)
    {
      return true;
    }
    if(_hostname.getText().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.dyndns.noHostname"), null);
      return false;
    }
    if(_user.getText().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.dyndns.noUser"), null);
      return false;
    }
    if(_passwd.getPassword().length == 0)
    {
      AlertDialog.error(this, NLS.getString("config.dyndns.noPassword"), null);
      return false;
    }
    // The confirm field must hold exactly the same password as the password field.
    if(_passwd.isPasswordEqual(_confirm) == false)
    {
      AlertDialog.error(this, NLS.getString("config.dyndns.noMatch"), null);
      return false;
    }
    return true;
  }
  
  public NbDynDNSCnf createSettings()
  {
    NbDynDNSCnf settings = new NbDynDNSCnf();
    settings.setEnabled(_enable.isSelected());
    // The combo index selects from the capability arrays, which works because set() filled the
    // combo with labels in the same order as these options.
    settings.setServiceOption(_caps.getServiceOptions()[_service.getSelectedIndex()]);
    settings.setIpOption(_caps.getIpOptions()[_ipOption.getSelectedIndex()]);
    settings.setHostName(_hostname.getText());
    settings.setUser(_user.getText());
    // The password is only included when the user edited it, so an unchanged stored password is
    // left unset in the result.
    if(_passwd.hasValueChanged())
    {
      settings.setPassword(_passwd.getPassword());
    }
    return settings;
  }
  
  public void set(NbDynDNSCap caps, NbDynDNSCnf settings)
  {
    _caps = caps;
    
    // Both combos are rebuilt from the capabilities on every call, so reloading replaces the old
    // choices.
    setComboBox(_service, caps.getServiceOptions(), caps.getServiceOptionLabels(), settings.getServiceOption());
    setComboBox(_ipOption, caps.getIpOptions(), caps.getIpOptionLabels(), settings.getIpOption());
    
    _enable.setSelected(settings.isEnabled());
    _service.setSelectedItem(settings.getServiceOption());
    _ipOption.setSelectedItem(settings.getIpOption());
    _hostname.setText(settings.getHostName());
    String user = settings.getUser();
    _user.setText(user);
    // A non-empty user name marks both password fields as already holding a stored value, even
    // though no password text is loaded.
    _passwd.setHasValue(user.length() > 0);
    _confirm.setHasValue(user.length() > 0);
    _ip.setText(settings.getIp());
    _time.setText("");
    // An error shows the status message; otherwise the update time is shown only if enabled and a
    // date exists.
    if(settings.isError())
    {
      _msg.setText(settings.getStatusMessage());
      _msgLabel.setVisible(true);
    }
    else
    {
      if(_enable.isSelected() == true)
      {
        Date d = settings.getLastUpdated();
        if(d != null)
        {
          _time.setText(NBConstants.DATE_TIME_FORMAT.format(d));
        }
      }
      _msg.setText("");
    }
  }
  
  /**
   * Adds the labels, then selects the first index whose option equals value; with opts {"a","b"}
   * and value "b" index 1 is chosen. With no match, the first label added stays selected.
   */
  private void setComboBox(JComboBox c, String[] opts, String[] labels, String value)
  {
    c.removeAllItems();
    for(int i = 0; i < labels.length; ++i)
    {
      c.addItem(labels[i]);
    }
    for(int i = 0; i < opts.length; ++i)
    {
      if(opts[i].equals(value))
      {
        c.setSelectedIndex(i);
        break;
      }
    }
  }

  //------------------------------------------------------------------------
  // Event Handlers:
  //------------------------------------------------------------------------
  @SuppressWarnings("unused")
  private void _enable_itemStateChanged(ItemEvent ev)
  {
    // Switches the whole panel, then re-enables the checkbox itself so it can be ticked again.
    GuiUtils.setEnabled(this, _enable.isSelected());
    _enable.setEnabled(true);
    _enable.requestFocusInWindow();
  }

  /**
   * @return the _ip
   */
  public JLabel get_ip() {
    return _ip;
  }

  /**
   * @return the _time
   */
  public JLabel get_time() {
    return _time;
  }

  /**
   * @return the _msg
   */
  public JLabel get_msg() {
    return _msg;
  }

  /**
   * @return the _msgLabel
   */
  public JLabel get_msgLabel() {
    return _msgLabel;
  }
}
