/*
 * A form panel for FTP server settings: an enable checkbox, user id, password with confirmation,
 * and an upgrade-permission checkbox. Callers fill it through the setters and read it back through
 * the getters. setFTPDEnabled also runs the checkbox handler, so the other fields' enabled state
 * follows the new value. Password change and equality checks are delegated to the password fields.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class FTPDaemonPanel extends FormPanel
{
	private JCheckBox _ftpdEnabled;
	private NBTextField _user;	
	private NBPasswordField _password;
	private NBPasswordField _confirm;
	private JLabel _userLabel;
	private JLabel _passwordLabel;
	private JLabel _confirmLabel;
	private JCheckBox _allowFtpdUpgrade;

	public FTPDaemonPanel()
	{
		super();

		this.setBorder(Borders.DIALOG_BORDER);

		_ftpdEnabled = new JCheckBox(NLS.getString("config.apc.ftp.enable"));
		_user = new NBTextField(16);
		_password = new NBPasswordField(16);
		_confirm = new NBPasswordField(16);
		_userLabel = new JLabel(NLS.getString("config.apc.ftp.userId"));
		_passwordLabel = new JLabel(NLS.getString("config.apc.ftp.password"));
		_confirmLabel = new JLabel(NLS.getString("config.apc.ftp.passwordConfirm"));
		_allowFtpdUpgrade = new JCheckBox(NLS.getString("config.apc.ftp.upgrade"));

		this.addRow("", _ftpdEnabled, false);		
		this.addRow(_userLabel, _user, false);
		this.addRow(_passwordLabel, _password, false);
		this.addRow(_confirmLabel, _confirm, false);
		this.addRow("", _allowFtpdUpgrade, false);

		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Enables or disables every component in the panel, then re-enables the checkbox itself so it
	 * can switch the fields back on; ev is unused and may be null.
	 */
	private void _ftpdEnabled_itemStateChanged(ItemEvent ev) {
		GuiUtils.setEnabled(this, _ftpdEnabled.isSelected());
		_ftpdEnabled.setEnabled(true);
	}

	public String getUserId()
	{
		return _user.getText();
	}

	public void setUserId(String userId)
	{
		// A null id leaves the current text unchanged.
		if(userId != null)
			_user.setText(userId);
	}

	public boolean hasPasswordChanged()
	{
		return _password.hasValueChanged();
	}

	/**
	 * Marks both password fields alike, so that they compare consistently in passwordsEqual.
	 */
	public void setPasswordHasValue(boolean hasValue)
	{
		_password.setHasValue(hasValue);
		_confirm.setHasValue(hasValue);
	}

	public char[] getPassword()
	{
		return _password.getPassword();
	}

	public boolean passwordsEqual()
	{
		return _password.isPasswordEqual(_confirm);
	}

	public boolean isFTPDEnabled()
	{
		return _ftpdEnabled.isSelected();
	}

	public void setFTPDEnabled(boolean enabled)
	{
		_ftpdEnabled.setSelected(enabled);
		// Called explicitly because setSelected raises no item event when the state does not
		// change, which would leave the fields' enabled state out of step.
		_ftpdEnabled_itemStateChanged(null);
	}

	public boolean allowFTPUpgrade()
	{
		return _allowFtpdUpgrade.isSelected();
	}

	public void setAllowFTPUpgrade(boolean allowFTPUpgrade)
	{
		_allowFtpdUpgrade.setSelected(allowFTPUpgrade);
	}
}
