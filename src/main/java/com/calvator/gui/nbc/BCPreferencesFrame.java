/*
 * Preferences window with color, general and user account pages. The OK button runs okAction,
 * which validates and saves the user account first. Only when that succeeds are the color and
 * general settings saved and the window disposed. The account fields are filled from the current
 * user in addNotify. A remote user gets read-only fields and explanatory rows instead. An account
 * save is sent through a RequestJob running UserSaveRequester, and only when the password, email
 * or description differs from the user object.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.usergroup.User;
import com.calvator.gui.NBApp;
import com.calvator.gui.PreferencesFrame;
import com.calvator.gui.RequestJob;
import com.calvator.model.usergroup.RemoteUser;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.UserSaveRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.NBTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class BCPreferencesFrame extends PreferencesFrame
{
	private BCColorPreferencesPanel colorPanel;

	private BCGeneralPreferencesPanel generalPanel;

	private JLabel userLogin;

	private JLabel userFullname;

	private NBPasswordField userPassOld;

	private NBPasswordField userPassNew;

	private NBPasswordField userPassConfirm;

	private NBTextField userEmail;

	private NBTextArea userDesc;

	public BCPreferencesFrame()
	{
		super( false );

		// OK Button handler
		setOkAction( new okAction() );
		
		// colors
		colorPanel = new BCColorPreferencesPanel();
		addPreferencePanel( NLS.getString("nbc.prefs.colorTitle"), colorPanel );

		// user
		userLogin = new JLabel();
		userFullname = new JLabel();
		userPassOld = new NBPasswordField( 20 );
		userPassNew = new NBPasswordField( 20 );
		userPassConfirm = new NBPasswordField( 20 );
		userEmail = new NBTextField( );
		userDesc = new NBTextArea( 3, 30 );
		userDesc.setLineWrap(true);
		addPreferencePanel( NLS.getString("prefs.user"),
							createUserAccountPanel() );

	}

	/**
	 * Runs when the frame becomes displayable, so the account fields show the user that is current
	 * at that moment rather than at construction.
	 */
	public void addNotify()
	{
		super.addNotify();
		User u = ((BCApp) BCApp.getInstance()).getCurrentUser();
		loadUserAcctSettings(u);
	}
	
	/**
	 * Factory hook for the base frame; it also keeps generalPanel, which savePreferences later
	 * needs.
	 */
	protected JComponent createGeneralPanel()
	{
		generalPanel = new BCGeneralPreferencesPanel( _browser, _browserButton );
		return generalPanel;
	}

	protected void loadPreferences( Preferences prefs )
	{
		super.loadPreferences( prefs );
	}

	protected void loadUserAcctSettings( User user )
	{
		userLogin.setText(user.getUsername());
		userFullname.setText(user.getFullName());
		userEmail.setText(user.getEmailAddress());
		userDesc.setText(user.getDescription());

		if ( user instanceof RemoteUser )
		{
			// disable account editing if user is not local
			setOkButtonEnabled(false);
			userPassOld.setEnabled(false);
			userPassNew.setEnabled(false);
			userPassConfirm.setEnabled(false);
			userEmail.setEnabled(false);
			userDesc.setEnabled(false);
			userPassOld.setEditable(false);
			userPassNew.setEditable(false);
			userPassConfirm.setEditable(false);
			userEmail.setEditable(false);
			userDesc.setEditable(false);
			// Relies on userLogin having been added straight into the FormPanel returned by
			// createUserAccountPanel, so its parent is that form.
			FormPanel thisForm = (FormPanel)userLogin.getParent();
			thisForm.addSeparator( NLS.tr( "prefs.user.remote.note" ) );
			thisForm.addRow( new JLabel( NLS.tr( "prefs.user.remote.msg1" ) ), false );
			thisForm.addRow( new JLabel( NLS.tr( "prefs.user.remote.msg2" ) ), false );
		}
	}

	/**
	 * Returns true also when nothing changed, letting OK close the window; false only when
	 * validateUser rejected the input and already showed an error.
	 */
	protected boolean saveUserAcctSettings( User user )
	{
		if ( validateUser(user) )
		{
			if ( hasUserChanged(user) )
			{
				// The password is replaced only when both old and new were typed; validateUser has
				// by then checked the old one against the stored value and the confirmation.
				if ( userPassOld.getPassword().length > 0 
						&& userPassNew.getPassword().length > 0 )
				{
					user.setPassword( new String( userPassNew.getPassword() ) );
				}
				user.setEmailAddress( userEmail.getText() );
				user.setDescription( userDesc.getText() );
				
				// The save runs as a background job, so true is returned without waiting for the
				// server's answer.
				new RequestJob(new UserSaveRequester(user, this), this, null).start();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Example: an empty new password with unchanged email and description gives false, and no save
	 * request is sent.
	 */
	private boolean hasUserChanged( User user )
	{
		String password = new String(userPassNew.getPassword());
		if( password.length() > 0 
				&& !password.equals(user.getPassword()) )
		{
			return true;
		}
		
		return !userEmail.getText().equals( user.getEmailAddress() ) ||
				!userDesc.getText().equals( user.getDescription() );
	}

	/**
	 * Old password typed: it must equal the stored one, new must equal confirm, and new must be 3
	 * to 32 characters, so "ab" fails as too short. Old password empty: new and confirm must both
	 * be empty. Each failure shows its own error dialog.
	 */
	private boolean validateUser( User user )
	{
		String oldPass = user.getPassword();
		String oldPassCheck = new String(userPassOld.getPassword());
		String newPass = new String(userPassNew.getPassword());
		String confirm = new String(userPassConfirm.getPassword());
		
		if ( !"".equals(oldPassCheck) )
		{
			if ( !oldPass.equals(oldPassCheck) )
			{
				AlertDialog.error(this, NLS.tr( "prefs.user.oldPass.mismatch" ));
				return false;
			}
			if ( !newPass.equals(confirm) )
			{
				AlertDialog.error(this, NLS.tr( "prefs.user.newPass.mismatch" ));
				return false;
			}
			if ( newPass.length() < 3)
			{
				AlertDialog.error( this, NLS.tr("nbc.useradmin.user.shortpass",
						new Integer(3) ));
				return false;
			}
			if ( newPass.length() > 32 )
			{
				AlertDialog.error( this, NLS.tr("nbc.useradmin.user.longpass",
						new Integer(32) ));
				return false;
			}
		}
		else if ( newPass.length() > 0 || confirm.length() > 0)
		{
			AlertDialog.error(this, NLS.tr( "prefs.user.oldPass.missing",
					new Integer(3)));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Base preferences are saved first, then the color and general pages; generalPanel must
	 * already exist from createGeneralPanel.
	 */
	protected void savePreferences( Preferences prefs )
	{
		super.savePreferences( prefs );

		// save color preferences
		colorPanel.saveColors();

		generalPanel.saveSettings();	

	}

	protected JComponent createUserAccountPanel()
	{
		FormPanel form = new FormPanel();
		form.setName( "User Prefs" );
		
		form.addRow( NLS.getString( "prefs.user.login" ), userLogin, true );
		form.addRow( NLS.getString( "prefs.user.fullname" ), userFullname );
		form.addRow( NLS.getString( "prefs.user.pass.old" ), userPassOld );
		form.addRow( NLS.getString( "prefs.user.pass.new" ), userPassNew );
		form.addRow( NLS.getString( "prefs.user.pass.confirm" ), userPassConfirm );
		form.addRow( NLS.getString( "prefs.user.email" ), userEmail, true );
		JScrollPane descPane = new JScrollPane( userDesc );
		form.addRow( NLS.getString( "prefs.user.desc" ), descPane, true );

		return form;
	}

	private class okAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			// The current user is fetched at click time, and the frame closes only if account
			// validation passed.
			if ( saveUserAcctSettings(((BCApp)BCApp.getInstance()).getCurrentUser() ) )
			{
				savePreferences( NBApp.getPreferences() );
				dispose();
			}
		}
	}

}
