package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.widgets.AlertDialog;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard page that shows the embedded email configuration panel and will not let the user advance
 * until a test email is confirmed received or the test is skipped.
 */
public class EmailSettingsPage extends AVWizardPage
{
	private ConfigEmailDialog _emailDialog;
	private JPanel _emailPanel;
	private JLabel _topLabel = new JLabel("<html>"+NLS.getString("avwizard.emailsettings.toptext"));
	private JLabel _topLabel2 = new JLabel("<html>"+NLS.getString("avwizard.emailsettings.toptext2"));
	private JLabel _bottomLabel;

	private boolean _waiting;
	private boolean _testSucceeded;

	/**
	 * True when the user confirmed the test email was received.
	 */
	private boolean _testEmailSucceeded;
	
	/**
	 * True when the user skipped the email test.
	 */
	private boolean _testEmailSkipped;

	public EmailSettingsPage()
	{
		super(NLS.getString("avwizard.pagetitle.emailsettings"));

		_contentPane.add(_topLabel);
		_contentPane.add(Box.createVerticalStrut(10));
		_contentPane.add(_topLabel2);
		_contentPane.add(Box.createVerticalStrut(10));
	}

	public void notifyPageAboutToBeDisplayed()
	{
		super.notifyPageAboutToBeDisplayed();
	}

	public boolean checkInput()
	{
		// Check if an email needs to be sent
		if (_testEmailSucceeded)
			return true;	// User succeeded in sending and receiving test email.
			
		// The skip flag is consumed here, so after going back to this page the test is offered
		// again; a confirmed success is kept and never asks twice.
		if (_testEmailSkipped)
		{
			_testEmailSkipped = false;
			return true;	// User skipped the test.
		}

		// See if we need to test the email settings still.
		boolean testEmail = true;

		if (testEmail)
		{
			_testEmailSucceeded = false;
			_testEmailSkipped = false;
			// Starts an asynchronous test; the result arrives through emailTestDone or
			// emailTestSkipped, so returning false holds the page until then.
			_emailDialog.startTestEmail(this);
			_waiting = true;
			return false;
		}

		return true;
	}

	/**
	* Called when the test email has been sent; asks the user whether it was received.
	*/
	public void emailTestDone()
	{
		// The dialog answer is 1 for received, 2 for not received (stay on the page), 3 for skip;
		// any other value only clears the waiting flag.
		int ask = AlertDialog.ask(this, NLS.getString("avwizard.emailreceived.title"), NLS.getString("avwizard.emailreceived.text"), NLS.getString("avwizard.emailreceived.skipthisstep"), 3);
		switch (ask)
		{
		case 1:
			// Data state 2 is set only after a confirmed receipt; the not-received and skip
			// answers set 1.
			setDataState(STATE_COMPLETE);
			_testEmailSucceeded = true;
			// Advancing calls checkInput again, which now returns true because of the flag just
			// set.
			getAVWizard().next();
			break;
		case 2:
			setDataState(STATE_INCOMPLETE_OR_INVALID);
			break;
		case 3:
			setDataState(STATE_INCOMPLETE_OR_INVALID);
			_testEmailSkipped = true;
			getAVWizard().next();
			break;
		}
		_waiting = false;
	}

	/**
	* Called when the user cancelled the email test.
	*/
	public void emailTestSkipped()
	{
		setDataState(STATE_INCOMPLETE_OR_INVALID);
		_testEmailSkipped = true;
		getAVWizard().next();
	}

	public void load()
	{
		// The dialog is built only once, so reloading the page keeps the entered settings and does
		// not add duplicate panels.
		if (_emailDialog == null)
		{
			Host host = getAVWizard().getHost();

			_emailDialog = new ConfigEmailDialog(getAVWizard(), true);
			// Only the dialog's content pane is shown in the wizard; the dialog itself stays as
			// the owner of the test logic.
			_emailPanel = (JPanel)_emailDialog.getContentPane();
			_emailPanel.setAlignmentX(LEFT_ALIGNMENT);
			_contentPane.add(_emailPanel);
			_emailDialog.start(host);
			
			_bottomLabel = new JLabel("<html><b>"+NLS.getString("avwizard.general.note")+"</b> "+NLS.getString("avwizard.emailsettings.bottomtext"));
			_contentPane.add(_bottomLabel);

		}
	}
}
