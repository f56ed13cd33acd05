/*
 * Asks for a new root password in a modal dialog and sends it to the host of the selected Botz.
 * The dialog closes with OK only after both fields match and the length is 5 to 8 characters. A
 * SetRootPasswordRequester then runs in a RequestJob that is given this action, and handleRequest
 * shows the success message.
 */
package com.calvator.gui.av;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocalAdmin;
import com.calvator.request.SetRootPasswordRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBPasswordField;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

class SetRootPasswordAction extends NBAction
{
	public SetRootPasswordAction()
	{
		super(NLS.tr("av.menu.tools.setRootPassword"));
	}

	public void actionPerformed(ActionEvent ev)
	{
		AVAppFrame	frame = (AVAppFrame)getFrame(ev);
		AVBotz		botz = frame.getSelectedBotz();

		PasswordDialog	dialog = new PasswordDialog(frame);

		// The dialog was created with the modal flag set, so this call returns only after it
		// closes.
		dialog.setVisible(true);

		if (dialog.isOk())
		{
			NbLocalAdmin			admin = new NbLocalAdmin(dialog.getPassword());
			SetRootPasswordRequester	req;

			req = new SetRootPasswordRequester(botz.getHost(), admin);

			(new RequestJob(req, getComponent(ev), this)).start();
		}
	}

	/**
	 * Shows the success notice on the job's component; the requester argument is not read.
	 */
	private void handleRequest(RequestJob job, SetRootPasswordRequester req)
	{
		AlertDialog.info(job.getComponent(), 
				NLS.getString("av.setRootPassword.worked"));
	}

	private static class PasswordDialog extends NBDialog
	{
		private NBPasswordField	_password;
		private NBPasswordField	_confirm;

		public PasswordDialog(AVAppFrame owner)
		{
			super(owner, NLS.tr("av.setRootPassword.title"), true);

			_password = new NBPasswordField(20);
			_confirm = new NBPasswordField(20);

			FormPanel pane = new FormPanel();
			pane.setBorder(Borders.DIALOG_BORDER);

			pane.addRow(
			        new JLabel(NLS.tr("av.setRootPassword.header", owner.getSelectedBotz())),
			        true);

			pane.addRow(5);
			pane.addRow(NLS.tr("av.setRootPassword.password"), _password);
			pane.addRow(NLS.tr("av.setRootPassword.confirm"), _confirm);


			setContentPane(pane);
			pack();
			centerInFrame();
		}

		public void ok()
		{
			char[]	passwd = _password.getPassword();

			// The mismatch check comes first, so a mismatch is reported even when the length is
			// also wrong. After either error the dialog stays open.
			if (!_password.isPasswordEqual(_confirm))
			{
				AlertDialog.error(this, NLS.getString("av.setRootPassword.noMatch"));
			}
			else if (passwd.length >= 5 && passwd.length <= 8)
			{
				// Accepts 5 to 8 characters inclusive: 4 or 9 are rejected, while 8 passes.
				super.ok();
			}
			else
			{
				AlertDialog.error(this, NLS.getString("av.setRootPassword.badLength"));
			}
		}

		public char[] getPassword()
		{
			return(_password.getPassword());
		}
	}
}
