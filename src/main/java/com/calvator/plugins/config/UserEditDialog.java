package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.UserUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.request.Requester;
import com.calvator.request.UserWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

/**
 * An user add/edit dialog
 *
 */
class UserEditDialog extends NBDialog implements RequesterWorker.Listener {
    private Host _host;
    private NBTextField _name;
    private NBTextField _userId;
    private NBComboBox _privCombo;
    private NBPasswordField _passwd;
    private NBPasswordField _passwdConfirm;

    private String _oldUsername;
    private NbUser _nbUser;
    //List of all users in system.
    private List _users;
    

    private boolean massConfigMode;

    public UserEditDialog(Dialog owner, Host host, List users, List privSets,
    		boolean massConfig /*indicates whether the FB is in mass cfg mode.*/) {
        this(owner, host, users, privSets, null /*no user object provided*/,
        		massConfig);
    }

    public UserEditDialog(Dialog owner, Host host, List users, List privSets,
            NbUser user, boolean massConfig) {
        super(owner, true);

        if (user == null) {
            setTitle(NLS.tr("config.user.add.title"));
        } else {
            if (user.isAdmin()) {
                setTitle(NLS.tr("config.user.admin.title"));
            } else if (user.isGuest()) {
                setTitle(NLS.tr("config.user.guest.title"));
            } else {
                // Index 0 of the combo is always the "none" entry, which maps to a null privilege
                // set id.
                setTitle(NLS.tr("config.user.edit.title"));
            }
        }
        
        massConfigMode = massConfig;

        _host = host;
        _users = users;
        _name = new NBTextField(20 /*name textfield start size.*/);
        _userId = NBTextField.createMaxLengthTextField(32);
        _privCombo = new NBComboBox();
        _passwd = new NBPasswordField(new LengthLimitDocument(32), "", 20);
        _passwdConfirm = new NBPasswordField(new LengthLimitDocument(32), "", 20);

        _privCombo.addItem(NLS.tr("config.user.none"));
        for (int i = 0; i < privSets.size(); i++) {
            _privCombo.addItem(privSets.get(i));
        }

        FormPanel pane = new FormPanel();
        pane.setBorder(Borders.DIALOG_BORDER);
        
        if ((user == null) || (!user.isGuest())) {
        	pane.addRow(NLS.tr("config.user.name"), _name);
        	pane.addRow(NLS.tr("config.user.userId"), _userId);
        	pane.addRow(NLS.tr("config.user.password"), _passwd);
        	pane.addRow(NLS.tr("config.user.passwordConfirm"), _passwdConfirm);
        }
        
        if ((user == null) || (!user.isAdmin())) {
        	pane.addRow(NLS.tr("config.user.privSet"), _privCombo);
        }
        
        setContentPane(pane);
        pack();
        centerInFrame();

        if (user != null) {
            _name.setText(user.getLabel());
            _userId.setText(user.getUserId());
            if (user.getPrivSetId() == null) {
                _privCombo.setSelectedIndex(0);
            } else {
                // Search starts at 1 because index 0 is the "none" string, not a Variable. If no
                // id matches, the selection stays at the combo's default.
                for (int i = 1; i < _privCombo.getItemCount(); i++) {
                    Variable var = (Variable)_privCombo.getItemAt(i);
                    if (var.getId().equals(user.getPrivSetId())) {
                        _privCombo.setSelectedIndex(i);
                    }
                }
            }
            // Marks the password fields as holding a value, so an untouched existing user can pass
            // the empty-password check. Only an actual edit makes hasValueChanged() true.
            _passwd.setHasValue(true);
            _passwdConfirm.setHasValue(true);
            
        }
        this._nbUser = user;
        
        // Wires listeners by naming convention; _privCombo_actionPerformed is reached this way,
        // not by a direct call.
        EventInitializer.addEventListeners(this);
    }

    private void _privCombo_actionPerformed(ActionEvent ev) {
        System.err.println(_privCombo.getSelectedItem());
    }

    /**
     * Returns the edited/added user, or null if the operation was cancelled.
     */
    public NbUser getUser() {
        if (isOk()) {
            return this._nbUser;
        }

        return null;
    }
    
    public void ok() {
    	// Captured before validation so that requestFinished can tell an edit (non-null) from an
    	// add (null) and send the rename event.
    	_oldUsername = _nbUser != null ? _nbUser.getUserId() : null;
    	
        //Validate information and display error if something is wrong.
        //You have to enter a password when adding a user.
        if (_passwd.getPassword().length == 0 /*nothing is entered*/) {
            AlertDialog.error(this, NLS.tr("config.user.error.noPassword"));
            return;
        }
        if (!Arrays.equals(_passwd.getPassword(), _passwdConfirm.getPassword())) {
            AlertDialog.error(this, NLS.tr("config.user.error.passwdDiff"));
            return;
        }
        if (this._name.getText().trim().length() == 0) {
            AlertDialog.error(this, NLS.tr("config.user.error.noName"));
            return;
        }
        if (this._userId.getText().trim().length() == 0) {
            AlertDialog.error(this, NLS.tr("config.user.error.noUserId"));
            return;
        }
        // A colon in a user id or password is rejected here, before any request is built.
        if (this._userId.getText().indexOf(":") != -1) {
            AlertDialog.error(this, NLS.tr("config.user.error.badUserId"));
            return;
        }
        if (new String(this._passwd.getPassword()).indexOf(":") != -1) {
            AlertDialog.error(this, NLS.tr("config.user.error.badPassword"));
            return;
        }
        
        // Turning the guest into an admin needs explicit confirmation; any answer other than 1
        // leaves the dialog open with nothing changed.
        if ((this._nbUser != null /*modifying the user: NOT adding a user*/)
        	&& (this._nbUser.isGuest() /*the user was the Guest*/)
        	&& ("nbPrivSet_admin".equals(getSelectedPrivilegeId()) /*now selected to be an Admin*/)) {
        	int rc = AlertDialog.ask(this, NLS.tr("config.user.warn.guestAdmin"));
        	
        	if (rc != AlertDialog.YES_OPTION) {
        		return;
        	}
        }
        
        //You shouldn't enter the same userId
        if (this.userIdExists()) {
        	AlertDialog.error(this, NLS.tr("config.user.error.sameUserId", 
            		_userId.getText().trim()));
            return;
        }
                
    	String privId = getSelectedPrivilegeId();
    	NbUser user = this._nbUser;
    	
    	if (user == null) {
    		user = new NbUser(this._userId.getText().trim(), privId, 
    				this._passwd.getPassword());
    		this._nbUser = user;
    	}
    	else {
    		// Edits go to a copy, so the object passed in is not changed until validation has
    		// passed.
    		user = new NbUser(user);
    		user.setUserId(this._userId.getText().trim());
    		
    		// The admin keeps its privilege set; the guest and ordinary users take the combo
    		// selection, which may be null for "none".
    		if ((user.isGuest()) /*we are modifying the guest user.*/||
    				(!user.isAdmin()) /*we are modifying any other user AND assigning 
    					it a privilege!*/) {
    			user.setPrivSetId(privId);
    		}
    		
    		//you can always modify the admin user's password.  BUT, you can't 
    		//modify the guest user's password!
    		if (
    				(
    						(user.isAdmin()) ||
    						(!user.isGuest())
    				) 
    				&& (this._passwd.hasValueChanged())
    		) {
    			user.setPassword(this._passwd.getPassword());
    		}
    		this._nbUser = user;
    		this._nbUser.setOldUserId(_oldUsername);
    	}

       	user.setLabel(_name.getText().trim());
       	
       	//we only do the actual add of the user if this is NOT mass config.
        if (!massConfigMode) {
	        UserWriteRequester req = new UserWriteRequester(_host, user);
	        new RequesterWorker(this, req, this).start();
        }
        else {
        	//this will just exit the dialog.
        	super.ok();
        }
    }
    
    /**
     * Invoked once the write request for the user has finished
     */
    public void requestFinished(Requester req, Throwable exception) {
    	UserWriteRequester write = (UserWriteRequester)req;
    	
    	// On success the user returned by the server replaces the local one, and its password is
    	// nulled so getUser() never hands it back.
    	if (write.isSuccess()) {
    		this._nbUser = write.getUser();
    		this._nbUser.setPassword(null);
    		
    		// A non-null old id means this was an edit, so listeners get both the old and the new
    		// user id.
    		if(_oldUsername != null) {
    			EventChannel.getInstance().send(new UserUpdateEvent(this, _oldUsername, this._nbUser.getUserId()));
    		}
    		
    		super.ok();
    	} else {
            // The add error text is also used for failed edits.
            if (this._nbUser == null) {
                error(NLS.tr("config.user.error.add", this._userId.getText().trim()),
                        exception);
            } else {
                error(NLS.tr("config.user.error.add", this._nbUser.getUserId()),
                        exception);
            }
    	}    	
    }

    //returns the currently selected id of the privileges for the user being
    //added/edited.
    private String getSelectedPrivilegeId() {
        // Index 0 is "none", so there is no Variable to cast.
        if (this._privCombo.getSelectedIndex() == 0) {
            return null;
        }
        else {
            Variable priv = (Variable)this._privCombo.getSelectedItem();
            return priv.getId();
        }
    }

    //checks if the user id typed in matches any of the existing user Ids.  
    private boolean userIdExists() {
    	//not needed if we're editing an existing user.
    	if (this._nbUser == null) {
	    	String id = _userId.getText().trim();

	    	// Compares the trimmed id against existing ids by exact, case-sensitive match.
	    	for (int i = 0; i < this._users.size(); i++) {
	    		NbUser user = (NbUser)this._users.get(i);

	    		if (id.equals(user.getUserId())) {
	    			return true;
	    		}
	    	}
    	}

    	return false;
    }
}
