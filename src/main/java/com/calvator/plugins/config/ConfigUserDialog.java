/*
 * Shows the users loaded from one host in a table, lets the operator add, edit and remove them,
 * and edits the login-failure alert severity and profile. start runs a UserRequester on a
 * RequesterWorker, and each finished request comes back to requestFinished, which dispatches by
 * requester type to handleLoad, handleDelete or the write result. Outside mass-config mode, a
 * remove sends a DeleteRequester at once, and ok writes the login-failure settings. In mass-config
 * mode, adds, edits and removes are queued in _editedUsers and _deletedUsers, and
 * getWriteRequester folds them into one UserWriteRequester.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.NbPrivSet;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.NbUserSecurity;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.UserRequester;
import com.calvator.request.UserWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ConfigUserDialog extends ConfigDialog implements
        RequesterWorker.Listener, MassConfigPanel {
	private static final String title = NLS.tr("config.user.title");
	/**
	 * The single column header returned by getColumnNamesForTab, whatever tab is asked for.
	 */
	private static final String columnNames[] = new String[] { NLS
			.tr("massconfig.user.numUsers") };

	private Host _host;

	private NBSortedTable _table;
	private NBSortedTableModel _model;
	private NBButton _addButton;
	private NBButton _editButton;
	private NBButton _removeButton;
	private FormPanel _form;
	private javax.swing.JComboBox _severity;
	private javax.swing.JComboBox _profiles;
	/**
	 * Privilege sets kept by handleLoad, sorted, handed to UserEditDialog and used by
	 * getPrivilegeSetLabel; null until the first successful load.
	 */
	private ArrayList _privs;
	/**
	 * Set only by setIsMassConfig; it decides whether remove queues the user or deletes it on the
	 * host, and it is passed on to UserEditDialog.
	 */
	private boolean massConfigMode = false;
	/**
	 * Set by a confirmed add, edit or remove and cleared by clearData; willBecomeInvisible asks
	 * before closing while it is true.
	 */
	private boolean _wasChanged = false;
	private ArrayList _deletedUsers = new ArrayList();
	/**
	 * Users added or edited since the last clearData, kept with at most one entry per userId by
	 * the edit handler.
	 */
	private ArrayList _editedUsers = new ArrayList();

	/**
	 * Stays null when the loaded set has no NbUserSecurity; ok and getWriteRequester then skip the
	 * login-failure update.
	 */
	private NbUserSecurity _userSecurity;

	public ConfigUserDialog(Frame owner) {
		// dialog action flags
		super(owner, title, 12);

		_addButton = new NBButton(NLS.tr("config.user.add"));
		_editButton = new NBButton(NLS.tr("config.user.edit"));
		_removeButton = new NBButton(NLS.tr("config.user.remove"));

		_table = new NBSortedTable(new UserTableModel());
		_model = _table.getSortedModel();
		// single row selection
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_form = new FormPanel();

		JPanel pane = (JPanel) getContentPane();
		pane.setLayout(new BorderLayout(0, 3));
		pane.setBorder(Borders.DIALOG_BORDER);

		JPanel temp = new JPanel(new BorderLayout(0, 3));

		pane.add(createHelpLabel(NLS.tr("config.user.help"), "user"),
				BorderLayout.NORTH);
		temp.add(new JScrollPane(_table), BorderLayout.CENTER);
		temp.add(ButtonBarFactory.buildLeftAlignedBar(_addButton, _editButton,
				_removeButton), BorderLayout.SOUTH);

		_form.addSeparator(NLS.tr("config.user"));
		_form.addRow(temp, true);

		// The first entry is localized text, not a Severity, so index 0 stands for Severity.NONE
		// both when loading and in getSeverityComboBox.
		_severity = new javax.swing.JComboBox();
		_severity.addItem(NLS.tr("generic.none"));
		_severity.addItem(Severity.INFO);
		_severity.addItem(Severity.WARN);
		_severity.addItem(Severity.ERROR);
		_severity.addItem(Severity.CRITICAL);
		_severity.addItem(Severity.FAIL);

		_profiles = new javax.swing.JComboBox();

		pane.add(_form, BorderLayout.CENTER);

		// Add is enabled only after a load checks the user limit; edit and remove follow the table
		// selection.
		_addButton.setEnabled(false);
		_editButton.setEnabled(false);
		_removeButton.setEnabled(false);

		// The private handlers below that pair a field name with an event have no caller in this
		// class apart from the table handler calling the edit handler, so they rely on this
		// registration.
		EventInitializer.addEventListeners(this);
	}

	public Host getHost() {
		return _host;
	}

	/**
	 * The dialog is not shown here; handleLoad shows it once the asynchronous load succeeds.
	 */
	public void start(AVBotz botz) {
		_host = botz.getHost();
		UserRequester req = new UserRequester(_host);
		new RequesterWorker(this, req, this).start();
	}

	/**
	 * With security settings loaded, closing waits for the UserWriteRequester to succeed in
	 * requestFinished, which then calls super.ok; otherwise the dialog closes at once.
	 */
	public void ok() {
		if (_userSecurity != null) {
			_userSecurity.setLoginFailureSeverity(getSeverityComboBox(_severity));
			_userSecurity
					.setLoginFailureProfile(((NbAlertProfile) _profiles
							.getSelectedItem()).getId());
			UserWriteRequester req = new UserWriteRequester(_host, null);
			req.updateUserSecurity(_userSecurity);
			new RequesterWorker(this, req, this).start();
		} else {
			super.ok();
		}
	}

	/**
	 * Worker callbacks always show the dialog after a load; mass-config callers can use the
	 * three-argument form to keep it hidden.
	 */
	public void requestFinished(Requester req, Throwable exception) {
		requestFinished(req, exception, true);
	}

	private void handleLoad(UserRequester req, Throwable exception,
			boolean setVisible) {
		if (req.isSuccess()) {

			// Profiles and privilege sets are rebuilt on every load; the table model was already
			// emptied by clearData in requestFinished.
			_profiles.removeAllItems();
			_privs = new ArrayList();
			VariableSet set = req.getVariableSet();
			for (int i = 0; i < set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if (var instanceof NbUser) {
					_model.add(var);
				} else if (var instanceof NbPrivSet) {
					// With the capabilities feature on, every privilege set is kept; otherwise
					// only those whose nbIsEnabled flag is true.
					if (AVApp
							.isFeatureEnabled("nbConfigLevelsUserCapabilities_Feature")) {
						_privs.add(var);
					} else if (var.getBool("nbIsEnabled")) {
						_privs.add(var);
					}
				}
			}

			// Sorting uses the natural ordering of the privilege-set variables, which fixes the
			// order in which UserEditDialog receives them.
			Collections.sort(_privs);

			_userSecurity = set.getVariable(NbUserSecurity.class);
			if (_userSecurity != null) {
				Severity sev = _userSecurity.getLoginFailureSeverity();
				if (sev.equals(com.calvator.parser.Severity.NONE))
					_severity.setSelectedIndex(0);
				else
					_severity.setSelectedItem(sev);

				List<NbAlertProfile> alertProfiles = set.getVariableList(NbAlertProfile.class);
				if (alertProfiles != null) {
					// set the default first
					for(NbAlertProfile alertProfile: alertProfiles) {
						if (alertProfile.isDefault()) {
							_profiles.addItem(alertProfile);
							alertProfiles.remove(alertProfile);
							break;
						}
					}
					
					for(NbAlertProfile alertProfile: alertProfiles) {
						_profiles.addItem(alertProfile);
					}
					
				}

				// Selects the stored profile by id; if none matches, the combo keeps its first
				// item, the default profile.
				String loginProfile = _userSecurity.getLoginFailureProfile();
				if (loginProfile != null) {
					for (int i = 0; i < _profiles.getItemCount(); i++) {
						NbAlertProfile profile = (NbAlertProfile) _profiles
								.getItemAt(i);
						if (profile.getId().equals(loginProfile)) {
							_profiles.setSelectedIndex(i);
							break;
						}
					}
				}
				// _form is nulled after the login rows are added, so a later reload does not add
				// them a second time.
				if (_form != null) {
					_form.addSeparator(NLS.tr("config.user.login.alert"));
					_form.addRow(NLS.tr("config.user.login.severity"),
							_severity);
					_form
							.addRow(NLS.tr("config.user.login.profile"),
									_profiles);
					_form = null;
				}
			}

			_host = req.getHost();
			NbFeature users_feature = AVApp
					.getFeature("nbConfigUnlimitedUsers_Feature");
			// A positive maximum caps the count: with a maximum of 5 and 5 users, add is disabled;
			// zero or less means no cap.
			long maxusers = users_feature.getMaxValue();
			if (maxusers > 0) {
				_addButton.setEnabled(_model.size() < maxusers);
			} else {
				_addButton.setEnabled(true);
			}
			pack();
			centerInFrame();
			setVisible(setVisible);
		} else {
			error(NLS.tr("config.user.error.load"), exception);
		}
	}

	/**
	 * Removes whatever row is selected when the reply arrives, which assumes the selection has not
	 * changed since the remove was confirmed.
	 */
	private void handleDelete(DeleteRequester req, Throwable exception) {
		if (req.isSuccess()) {
			_model.remove(_table.getSelectedRow());

			NbFeature users_feature = AVApp
					.getFeature("nbConfigUnlimitedUsers_Feature");
			long maxusers = users_feature.getMaxValue();
			if (maxusers > 0) {
				_addButton.setEnabled(_model.size() < maxusers);
			} else {
				_addButton.setEnabled(true);
			}
		} else {
			error(NLS.tr("config.user.error.delete", getSelectedUser()),
					exception);
		}
	}

	/**
	 * Returns null when no row is selected (index -1).
	 */
	private NbUser getSelectedUser() {
		int row = _table.getSelectedRow();
		if (row != -1) {
			return (NbUser) _model.get(row);
		}

		return null;
	}

	/**
	 * Linear search matching the user's privSetId against each kept set; a set that was filtered
	 * out or absent yields the localized none text.
	 */
	private String getPrivilegeSetLabel(NbUser user) {
		for (int i = 0; i < _privs.size(); i++) {
			Variable var = (Variable) _privs.get(i);
			if (var.getId().equals(user.getPrivSetId())) {
				return var.getLabel();
			}
		}

		return NLS.tr("config.user.none");
	}

	/**
	 * Index 0 (the none entry) or -1 (no selection) both give Severity.NONE.
	 */
	private Severity getSeverityComboBox(javax.swing.JComboBox combo) {
		Severity severity = Severity.NONE;
		if (combo.getSelectedIndex() > 0) {
			severity = (Severity) combo.getSelectedItem();
		}
		return severity;
	}

	//{{{ event handlers

	private void _table_nbTableEvent(NBTable.Event ev) {
		// Edit is allowed only for users that are not read-only, remove only for users that are
		// not no-delete; a double click (OPEN) edits only when edit is currently enabled.
		int type = ev.getType();

		// 1 and 2: row selected / reselected, 3: double click
		if (type == NBTable.Event.SELECT
				|| type == NBTable.Event.NOSELECT) {
			NbUser user = getSelectedUser();

			_editButton.setEnabled(user != null && !user.isReadOnly());
			_removeButton.setEnabled(user != null && !user.isNoDelete());
		} else if (type == NBTable.Event.OPEN && _editButton.isEnabled()) {
			_editButton_actionPerformed(null);
		}
	}

	/**
	 * The new user goes into both the table and _editedUsers, so a mass-config write includes it,
	 * and the user limit is rechecked after it.
	 */
	private void _addButton_actionPerformed(ActionEvent ev) {
		UserEditDialog dialog = new UserEditDialog(this, _host, _model, _privs,
				massConfigMode);
		dialog.setVisible(true);
		if (dialog.isOk()) {
			_wasChanged = true;
			_model.add(dialog.getUser());
			_editedUsers.add(dialog.getUser());

			NbFeature users_feature = AVApp
					.getFeature("nbConfigUnlimitedUsers_Feature");
			long maxusers = users_feature.getMaxValue();
			if (maxusers > 0) {
				_addButton.setEnabled(_model.size() < maxusers);
			} else {
				_addButton.setEnabled(true);
			}
		}
	}

	/**
	 * If the edited user's userId is already queued, that entry is replaced; editing the same user
	 * twice leaves one entry holding the latest values.
	 */
	private void _editButton_actionPerformed(ActionEvent ev) {
		NbUser user = getSelectedUser();

		UserEditDialog dialog = new UserEditDialog(this, _host, _model, _privs,
				user, massConfigMode);
		dialog.setVisible(true);
		if (dialog.isOk()) {

			_wasChanged = true;
			boolean foundIt = false;
			_model.set(_table.getSelectedRow(), dialog.getUser());

			for (int cnt = 0; cnt < _editedUsers.size(); cnt++) {
				NbUser tuser = (NbUser) _editedUsers.get(cnt);
				if (tuser.getUserId().equals(dialog.getUser().getUserId())) {
					_editedUsers.set(cnt, dialog.getUser());
					foundIt = true;
					break;
				}
			}
			if (foundIt == false)
				_editedUsers.add(dialog.getUser());
		}
	}

	/**
	 * The user is read before its row is removed; outside mass-config mode the row stays until
	 * handleDelete sees the delete succeed.
	 */
	private void _removeButton_actionPerformed(ActionEvent ev) {
		int rc = AlertDialog.remove(this, NLS.tr("config.user.confirmRemove"));

		// 1: confirmed
		if (rc == AlertDialog.YES_OPTION) {
			_wasChanged = true;
			NbUser user = getSelectedUser();

			if (massConfigMode) {
				_model.remove(_table.getSelectedRow());
				_deletedUsers.add(user);
			} else {
				DeleteRequester req = new DeleteRequester(_host, user);
				new RequesterWorker(this, req, this).start();
			}
		}
	}

	//{{{ TableModel

	private class UserTableModel extends NBTableModel {
		/**
		 * Three columns, matched by cases 0 to 2 of getValueAt; any other column gives null.
		 */
		public UserTableModel() {
			super(new String[] { NLS.tr("config.user.name"),
					NLS.tr("config.user.userId"),
					NLS.tr("config.user.privSet"), });
		}

		public Object getValueAt(int row, int col) {
			NbUser user = (NbUser) get(row);

			switch (col) {
			case 0:
				return user.getLabel();
			case 1:
				return user.getUserId();
			case 2:
				return getPrivilegeSetLabel(user);
			}

			return null;
		}
	}

	public boolean canBeSetToServer(int tab) {
		return false;
	}

	/**
	 * Also called before every load, so a reload starts from an empty table and empty queues.
	 */
	public void clearData() {
		_wasChanged = false;
		_model.clear();
		_editedUsers.clear();
		_deletedUsers.clear();
	}

	public String getDialogTitle() {
		return title;
	}

	/**
	 * Attribute and tab are ignored; every host gets a fresh UserRequester.
	 */
	public MassConfigSetRequester getGetRequester(Host host, Object attr,
			int tab) {
		return new UserRequester(host);
	}

	public Class getSetRequester(int tab) {
		return UserWriteRequester.class;
	}

	/**
	 * Targets the container's host when one is given, otherwise the sample host. Queued adds and
	 * edits are written first, then deletes, then the current combo values are stored into
	 * _userSecurity and included.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab,
			MassConfigDataContainer data) {
		Host host = _host;
		if (data != null)
			host = data.getHost();
		UserWriteRequester retval = new UserWriteRequester(host, null);
		for (int cnt = 0; cnt < _editedUsers.size(); cnt++) {
			NbUser user = (NbUser) _editedUsers.get(cnt);
			retval.addUser(user);
		}
		for (int cnt = 0; cnt < _deletedUsers.size(); cnt++) {
			NbUser user = (NbUser) _deletedUsers.get(cnt);
			retval.deleteUser(user);
		}

		if (_userSecurity != null) {
			_userSecurity
					.setLoginFailureSeverity(getSeverityComboBox(_severity));
			_userSecurity
					.setLoginFailureProfile(((NbAlertProfile) _profiles
							.getSelectedItem()).getId());
			retval.updateUserSecurity(_userSecurity);
		}

		return retval;
	}

	/**
	 * Any other requester type is ignored.
	 */
	public void requestFinished(Requester req, Throwable exception,
			boolean setVisible) {
		if (req instanceof UserRequester) {
			clearData();
			handleLoad((UserRequester) req, exception, setVisible);
		} else if (req instanceof DeleteRequester) {
			handleDelete((DeleteRequester) req, exception);
		} else if (req instanceof UserWriteRequester) {
			if (req.isSuccess()) {
				super.ok();
			} else {
				error(NLS.tr("config.user.error.write"), exception);
			}
		}
	}

	public void setIsMassConfig() {
		massConfigMode = true;
	}

	public void setPanelEnabled(boolean enabled) {
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort) {
	}

	public boolean supportsMassConfig() {
		return true;
	}

	/**
	 * Returning false keeps the dialog open when the operator does not confirm discarding changes.
	 */
	public boolean willBecomeInvisible() {
		if (_wasChanged) {
			int rc = AlertDialog.ask(this, NLS.tr("config.user.unsavedChanges"));
			if (rc != AlertDialog.YES_OPTION) {
				return false;
			}
		}

		return true;
	}

	public void setSampleHost(Host bot) {
		_host = bot;
	}

	public void setNumTargets(int count) {
	}

	public int getNumPanels() {
		return 1;
	}

	/**
	 * The single panel is the whole content pane, whatever tab is asked for.
	 */
	public JPanel getPanelForTab(int tab) {
		return (JPanel) getContentPane();
	}

	/**
	 * Builds no extra panels; it reports setup complete at once with the devices the parent
	 * selects.
	 */
	public void setupPanels(Collection<Device> selectedDevices,
			MassConfigDialog parent) {

		parent.panelSetupComplete(parent.getSelectedDevices(this,
				selectedDevices, true, false), true);
	}

	/**
	 * An empty list; capacity 1 does not add a title.
	 */
	public ArrayList getTabTitles() {
		return new ArrayList(1);
	}

	public boolean canAdd() {
		return false;
	}

	public boolean canTest() {
		return false;
	}

	public boolean canDelete() {
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers,
			int httpPort, int httpsPort) {
		return null;
	}

	public boolean deleteAction(int tab, Object target) {
		return false;
	}

	public void testAction(int tab, Object target) {
	}

	public String[] getColumnNamesForTab(int tab) {
		return columnNames;
	}

	/**
	 * Rejects the panel when nothing is queued and either no security settings were loaded or the
	 * severity and profile still equal the stored ones. A stored profile of null counts as a
	 * change.
	 */
	public boolean isPanelOk() {
		boolean rc = true;

		if (_editedUsers.size() == 0 && _deletedUsers.size() == 0) {
			if(_userSecurity == null){
				AlertDialog.info(this, NLS.tr("config.user.no.changes"));
				rc = false;				
			}
			else{
		        if(getSeverityComboBox(_severity) == _userSecurity.getLoginFailureSeverity() &&
		        		_userSecurity.getLoginFailureProfile() != null &&
		        		_userSecurity.getLoginFailureProfile().equals(((NbAlertProfile) _profiles.getSelectedItem()).getId())){
					AlertDialog.info(this, NLS.tr("config.user.no.changes"));
					rc = false;
		        }
			}
		}

		return rc;
	}

	public void setMassConfigDialog(MassConfigDialog dialog) {
	}

	public boolean tabSupportsMassConfig(int tab) {
		return supportsMassConfig();
	}

	public boolean supportsServerBot() {
		return false;
	}

	public void setPostOnlyMode(boolean postOnly) {

	}
	public String getPanelKey() {
		return "nbc.config.user";
	}
	 
}
