/*
 * Modal dialog that asks for a password in a 16-column field under a header row; once it has
 * closed, the caller reads the typed characters with getPassword.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBPasswordField;

import java.awt.Frame;

import javax.swing.JLabel;

class LoginDialog extends NBDialog
{

	private NBPasswordField _passwd;

	public LoginDialog(Frame owner)
	{
		super(owner, NLS.getString("icu.login.title"), true /*modal*/, 10 /*border*/);
		_passwd = new NBPasswordField(16);

		FormPanel pane = new FormPanel();
		pane.addRow(new JLabel(NLS.getString("icu.login.header")), true  /*header*/);
		pane.addRow(NLS.getString("icu.login.passwd"), _passwd);

		setContentPane(pane);
		pack();
		centerInFrame();
	}

	public char[] getPassword()
	{
		// A char array, unlike a String, can be overwritten by the caller once it has been used.
		return _passwd.getPassword();
	}

}
