/*
 * Wizard page that reads the host's admin user and lets it be renamed or given a new password.
 * load() calls start(), which runs a UserRequester whose result comes back through
 * requestFinished; that method fills the form from the admin user and sets the page's data state.
 * checkInput validates the form with error dialogs, while writeData repeats the same checks
 * silently, then sends a UserWriteRequester whose success also lands in requestFinished.
 * _originalUser and _originalUserID come from the read and are what writeData copies and compares
 * against, so a write needs an earlier successful read.
 */
package com.calvator.plugins.av.wizard.setup;

import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.request.Requester;
import com.calvator.request.UserRequester;
import com.calvator.request.UserWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;

import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class AdminPasswordPage extends AVWizardPage implements RequesterWorker.Listener2
{
	private JLabel _topLabel;
	private NBTextField _useridText;
	private NBPasswordField _passwordText;
	private NBPasswordField _confirmPWText;
	private JLabel _bottomLabel;
	private JLabel _topLabel2;
	/**
	 * User ID as read from the host; writeData compares the trimmed field text to it to decide
	 * whether the ID changed.
	 */
	private String _originalUserID;
	/**
	 * Admin user from the last read. writeData copies it, and while it is null writeData returns
	 * early.
	 */
	private NbUser _originalUser;
	/**
	 * User ID from the last read or successful write. If it equals _defaultUserID the page is
	 * marked incomplete.
	 */
	private String _lastReadUserID = null;
	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static String _defaultUserID = NLS.getString("avwizard.general.defaultuserid");
	
	public AdminPasswordPage()
	{
		super(NLS.getString("avwizard.pagetitle.adminpassword"));
		
		_topLabel = new JLabel("<html>" + NLS.getString("avwizard.adminpassword.toptext")); //$NON-NLS-1$
		_topLabel.setAlignmentX(0.0f);
		_topLabel.setHorizontalAlignment(SwingConstants.LEFT);

		_contentPane.add(_topLabel);
		_contentPane.add(Box.createVerticalStrut(10));

		_topLabel2 = new JLabel("<html>" + NLS.getString("avwizard.adminpassword.toptext2")); //$NON-NLS-1$
		_topLabel2.setHorizontalAlignment(SwingConstants.LEFT);

		_contentPane.add(_topLabel2);
		_contentPane.add(Box.createVerticalStrut(75));

		FormPanel _adminPanel = new FormPanel();
		_adminPanel.setAlignmentX(0.0f);

		_useridText = new NBTextField(40);
		_adminPanel.addRow(NLS.getString("avwizard.adminpassword.uidLabel"), _useridText); //$NON-NLS-1$

		_passwordText = new NBPasswordField(32);
		_adminPanel.addRow(NLS.getString("avwizard.adminpassword.pwLabel"), _passwordText); //$NON-NLS-1$

		_confirmPWText = new NBPasswordField(32);
		_adminPanel.addRow(NLS.getString("avwizard.adminpassword.confirmPWLabel"), _confirmPWText); //$NON-NLS-1$

		_contentPane.add(_adminPanel);

		_bottomLabel = new JLabel("<html><font size=\"-1\"><b>" + NLS.getString("avwizard.general.note") + "</b> "  //$NON-NLS-1$ //$NON-NLS-2$
								+ NLS.getString("avwizard.adminpassword.bottomtext") + "</font>"); //$NON-NLS-1$
		_contentPane.add(_bottomLabel);

		_bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_bottomLabel.setAlignmentX(0.0f);
	}

	public void start()
	{
		UserRequester req = new UserRequester(getAVWizard().getHost());
		// The page is passed both as parent and as listener, so the result is handled by
		// requestFinished.
		new RequesterWorker(this, req, this).start();
	}
	
	public void requestFinished(RequesterWorker.Event ev)
	{
		//If we are interrupted or an error occurred, then abort now
		if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
		{
			return;
		}

		// The request is either the read started in start() or the write started in writeData, and
		// the branches below tell them apart.
		Requester req = ev.getRequester();
		
		//Valid variable state returned, indicate that the next button is enabled now that the next page can be 
		//visited. 
		isNextEnabled = true;
		getAVWizard().determineNextEnabled();
		
		if (req instanceof VariableSetRequester)
		{
			VariableSet set = ((VariableSetRequester)req).getVariableSet();

			for (int i = 0; i < set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
						
				if (var instanceof NbUser)
				{
					NbUser user = (NbUser)var;

					String userid = user.getUserId();
					String guid = user.getGuid();
					Logger.getLogger(getClass()).info(userid + guid);

					// The loop does not stop at the first match, so if several admin users come
					// back, the last one in the set is kept.
					if (user.isAdmin() == true)
					{
						_originalUser = user;
						_originalUserID = user.getUserId();
						_lastReadUserID = userid;

						_useridText.setText(_originalUserID);
						// The read puts no text in the password fields. It only marks them as
						// holding a value.
						_passwordText.setHasValue(true);
						_confirmPWText.setHasValue(true);

						// Data state 1 for the default user ID, 2 otherwise.
						setDataState((_lastReadUserID != null && _lastReadUserID.equals(_defaultUserID)) ? STATE_INCOMPLETE_OR_INVALID : STATE_COMPLETE);
					}
				}
			}

		}
		else if (req instanceof UserWriteRequester && req.isSuccess())
		{
			// This will happen at the completion of a successful write.

			_lastReadUserID = _useridText.getText();
			// After a successful write, the field text becomes the reference. For example, keeping
			// the default ID leaves the page incomplete.
			setDataState((_lastReadUserID != null && _lastReadUserID.equals(_defaultUserID)) ? STATE_INCOMPLETE_OR_INVALID : STATE_COMPLETE);
		}
	}

	@Override
	public boolean checkInput()
	{
		String newUserID = _useridText.getText();

		// Trimming first rejects an ID made only of spaces, such as "   ".
		if (newUserID.trim().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("config.user.error.noName")); //$NON-NLS-1$
			return false;
		}

		if (_passwordText.getPassword().length == 0)
		{
			AlertDialog.error(this, NLS.getString("config.user.error.noPassword")); //$NON-NLS-1$
			return false;
		}

		// Arrays.equals compares the char arrays element by element, so "abc" and "abd" fail.
		if (!Arrays.equals(_passwordText.getPassword(), _confirmPWText.getPassword()))
		{
			AlertDialog.error(this, NLS.getString("config.user.error.passwdDiff")); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}

	public void writeData()
	{
		boolean changes = false;

		// Because the ID is trimmed, " admin " against an original "admin" is not counted as a
		// change.
		String newUserID = _useridText.getText().trim();

		if (newUserID.trim().length() == 0)
		{
			return;
		}

		if (_passwordText.getPassword().length == 0)
		{
			return;
		}

		if (!Arrays.equals(_passwordText.getPassword(), _confirmPWText.getPassword()))
		{
			return;
		}

		// With no earlier read there is nothing to copy. This returns before super.writeData runs.
		if (_originalUser == null)
		{
			return;
		}

		// The write is built on a copy, so _originalUser keeps the values that were read.
		NbUser writeUser = new NbUser(_originalUser);
		writeUser.setLabel(_originalUser.getLabel());

		// Only edited fields go into the copy. If neither changed, no request is sent, but
		// super.writeData still runs.
		if (_passwordText.hasValueChanged())
		{
			changes = true;
			writeUser.setPassword(_passwordText.getPassword());
		}

		if (!newUserID.equals(_originalUserID))
		{
			changes = true;
			writeUser.setUserId(newUserID);
		}

		if (changes)
		{
			getAVWizard().setIsAuthenticating(true);

			UserWriteRequester req = new UserWriteRequester(getAVWizard().getHost(), writeUser);
			new RequesterWorker(this, req, this).start();
		}

		super.writeData();
	}
	
	/**
	 * Reloading reads the host again, so any unsaved field text is replaced by the read values.
	 */
	public void load()
	{
		start();
	}
}
