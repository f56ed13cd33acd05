/*
 * Shows a modal dialog where the user picks a saved server or types a new one, with its port, SSL
 * flag and login. The constructor builds the widgets, binds the private _field_event handler
 * methods, and then fills the combo from the saved "servers" preferences. Picking an entry copies
 * its host, port, SSL flag and any stored login into the fields, and it also swaps the header
 * icon. ok() checks the input, resolves it into a Host, and stores the credentials and the
 * "selectedServer" preference before closing, so getHost() has a value only after an ok() that
 * succeeds.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.HostUtils;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.image.ImageCache;
import com.calvator.model.lookandfeel.LookAndFeelImage;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.ssl.KeyStoreDialog;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

///////////////////////////////////////////////////////////////////////////
class ChooseServerDialog extends NBDialog
							implements BCAppConstants
{
	private JComboBox		_combo;
	/**
	 * The combo's model wraps this list model, and the same instance is handed to
	 * RemoveServerDialog, so both work on one list of Host entries.
	 */
	private NBListModel		_servers;
	private NBButton		_remove;

	private NBButton		_proxySettings;
	private NBButton		_sslCerts;
	private NBTextField		_hostname;
	private PortTextField	_port;
	private JCheckBox		_ssl;
	private NBTextField		_user;
	private NBPasswordField	_password;
	private JCheckBox		_savePassword;
	/**
	 * Stays null until ok() resolves the typed hostname, port and SSL flag.
	 */
	private Host			_host;
	private JLabel _header;


	////////////////////////////////////////////////////////////////////////
	//	Creation
	////////////////////////////////////////////////////////////////////////

	public ChooseServerDialog(Frame owner)
	{
		super(owner, NLS.getString("nbc.server.title"), true, 10);

		_servers = new NBListModel();
		_combo = new JComboBox(new NBComboBoxModel(_servers));
		_hostname = new NBTextField(20);
		_port = new PortTextField(80);
		_ssl = new JCheckBox(NLS.getString("nbc.server.ssl"));
		_user = new NBTextField(16);
		_password = new NBPasswordField(16);
		_savePassword = new JCheckBox(NLS.getString("loginDialog.savePass"));
		_remove = new NBButton(NLS.getString("loginDialog.remove"));
		_proxySettings = new NBButton(NLS.getString("loginDialog.proxyConfig"));
		_sslCerts = new NBButton(NLS.getString("loginDialog.sslCerts"));

		// Binds _combo_itemStateChanged, _ssl_itemStateChanged and the _actionPerformed methods,
		// which nothing here calls directly. It must run before initCombo so that the selection
		// made there already fills the hostname, port, SSL and login fields.
		EventInitializer.addEventListeners(this);

		initCombo();

		/* Set the window icon */
		((Frame)getOwner()).setIconImage (com.calvator.widgets.ImageMgr.getImage("/com/calvator/gui/images/nbc_icon.gif").getImage());

		/* OK, lets get the logon icon from the cache */
		ImageIcon _image = null;
		ImageCache _images = new ImageCache();
		Preferences prefs = Preferences.getInstance();
		// The saved key has the form written by ok(), for example "srv1|ssl". The logo is looked
		// up in the image cache under that key, falling back to the bundled icon when none is
		// cached.
		String hostString = prefs.get("selectedServer", null);
		if (hostString != null)
		{
			_image = _images.get(LookAndFeelImage.getImageCachePath(hostString), "logonImage");
		}

		if (_image == null)
			_image = com.calvator.widgets.ImageMgr.getImage("/com/calvator/gui/images/nbc_icon.gif");

		_header = new JLabel(NLS.getString("nbc.server.header"), _image, JLabel.LEFT);
		_header.setAlignmentX(RIGHT_ALIGNMENT);
		_header.setIconTextGap(8);
		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.addRow(_header, true);
		pane.addRow(javax.swing.Box.createVerticalStrut(8), true);

		// The server row with its Remove button appears only when initCombo loaded at least one
		// valid saved server. On a first run the dialog shows just the hostname field.
		if (_combo.getItemCount() > 0)
		{
			ButtonBarBuilder builder = new ButtonBarBuilder();
			builder.addFixed(_combo);
			builder.addUnrelatedGap();
			builder.addGlue();
			builder.addFixed(_remove);
			pane.addRow(NLS.getString("nbc.server"), builder.getPanel(), true);
		}
		pane.addRow(NLS.getString("nbc.server.hostname"), _hostname, true);
		ButtonBarBuilder b = new ButtonBarBuilder();
		b.addFixed(_port);
		b.addGlue();
		b.addFixed(_proxySettings);
		b.addRelatedGap();
		b.addFixed(_sslCerts);
		pane.addRow(NLS.getString("nbc.server.port"), b.getPanel(), true);
		pane.addRow("", _ssl, true);
		pane.addRow(javax.swing.Box.createVerticalStrut(5), true);
		pane.addRow(NLS.getString("loginDialog.user"), _user, false);
		pane.addRow(NLS.getString("loginDialog.password"), _password, false);
		pane.addRow("", _savePassword, true);

		setContentPane(pane);
		pack();
		centerInScreen();
	}


	////////////////////////////////////////////////////////////////////////
	//	Interface Methods
	////////////////////////////////////////////////////////////////////////

	public Host getHost()
	{
		return _host;
	}


	////////////////////////////////////////////////////////////////////////
	//	NBDialog
	////////////////////////////////////////////////////////////////////////

	public void ok()
	{
		// Checks run in order: empty hostname, then an invalid or empty port, then resolution.
		// Each failure shows an error and returns before super.ok(), so the dialog stays open.
		if (_hostname.getText().trim().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("nbc.server.error.noHost"));
			return;
		}

		if (!_port.isValidPort() || _port.getText().trim().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("nbc.server.error.badPort"));
			return;
		}

		try
		{
			// Resolution can fail by throwing IllegalArgumentException or by returning null, and
			// both give the same badHost message.
			_host = HostUtils.resolve(_hostname.getText(), _port.getPort(), _ssl.isSelected());
		}
		catch (IllegalArgumentException ex)
		{
			AlertDialog.error(this, NLS.getString("nbc.server.error.badHost"));
			return;
		}
		if (_host == null)
		{
			AlertDialog.error(this, NLS.getString("nbc.server.error.badHost"));
			return;
		}

		// Credentials are keyed by the trimmed hostname. saveAuthentication receives the
		// save-password choice, and addAuthentication also registers them with the port and a
		// fixed realm string.
		Http.saveAuthentication
					(_hostname.getText().trim(),
					 _user.getText(),
					 _password.getPassword(),
					 _savePassword.isSelected());
		Http.addAuthentication
					(_hostname.getText().trim(),
					 _port.getPort(),
					 "InfraStruXure Central",
					 _user.getText(),
					 new String(_password.getPassword()));

		Preferences prefs = Preferences.getInstance();
		// Builds the key from the hostname, adding "|ssl" when SSL is on, for example "srv1|ssl".
		// initCombo builds keys the same way, so it can preselect this entry next time.
		String key = _hostname.getText();
		if (_ssl.isSelected())
		{
			key+= "|ssl";
		}
		prefs.put("selectedServer", key);

		super.ok();
	}


	////////////////////////////////////////////////////////////////////////
	//	Internal Methods
	////////////////////////////////////////////////////////////////////////

	private void initCombo()
	{
		Preferences prefs = Preferences.getInstance();
		// Each entry in "servers" is a key that names its own preference map holding ip, hostname,
		// port and isHostName. A key ending in "|ssl" marks the server as SSL and makes the
		// default port 443 instead of 80.
		List servers = prefs.getList("servers");
		String key = null;
		PreferencesMap serverMap = null;
		Host host = null;
		boolean ssl = false;
		ArrayList<HostImpl> hosts = new ArrayList(servers.size());

		for (int i = 0; i < servers.size(); i++)
		{
			key = (String)servers.get(i);
			serverMap = prefs.getMap(key);

			ssl = key.endsWith("|ssl");
			try
			{
				// Entries that HostImpl rejects with IllegalArgumentException are skipped but are
				// not removed from preferences.
				hosts.add(new HostImpl
									(serverMap.get("ip", null),
									 serverMap.get("hostname", null),
									 serverMap.getInt("port", ssl ? 443 : 80),
									 ssl,
									 serverMap.getBoolean("isHostName", false)));
			}
			catch (IllegalArgumentException ex)
			{
			}
		}
		// Sorting happens before the combo is filled, so a list index found below is also the
		// combo index.
		Collections.sort(hosts);

		String selected = prefs.get("selectedServer", null);
		// index stays 0 when no key matches, so the first sorted host gets selected. For example,
		// with three hosts where the second yields "b|ssl" and selected is "b|ssl", index becomes
		// 1.
		int index = 0;

		for (int i = 0; i < hosts.size(); i++)
		{
			host = hosts.get(i);
			key = host.getHostString();
			if (host.isSSL())
			{
				key += "|ssl";
			}
			if (key.equals(selected))
			{
				index = i;
			}
			_combo.addItem(host);
		}

		// The size check keeps an empty list from calling setSelectedIndex(0).
		if (index >= 0 && index < hosts.size())
		{
			_combo.setSelectedIndex(index);
		}
	}


	////////////////////////////////////////////////////////////////////////
	//	GUI Events
	////////////////////////////////////////////////////////////////////////

	private void _combo_itemStateChanged(ItemEvent ev)
	{
		// Fields are refilled from whatever item is selected at the moment the event arrives.
		Host host = (Host)_combo.getSelectedItem();
		if (host != null)
		{
			_hostname.setText(host.getHostString());
			_port.setPort(host.getPort());
			_ssl.setSelected(host.isSSL());

			// If no login is stored, the user and password fields keep their previous text and
			// only the save-password box is cleared.
			PasswordAuthentication auth = Http.loadAuthentication(_hostname.getText());
			if (auth != null)
			{
				_user.setText(auth.getUserName());
				_password.setText(new String(auth.getPassword()));
			}
			_savePassword.setSelected(auth != null);

			/* Update the Logon Dialog icon */
			if (_header != null)
			{
				// _header is still null while initCombo runs from the constructor, so the first
				// selection skips this block and the constructor sets the icon itself. pack()
				// refits the dialog to the new icon's size.
				ImageIcon _image = null;
				ImageCache _images = new ImageCache();
				Preferences.getInstance();

				String hostString = _hostname.getText();
				if (hostString != null)
				{
					_image = _images.get(LookAndFeelImage.getImageCachePath(hostString), "logonImage");
				}


				if (_image == null)
					_image = com.calvator.widgets.ImageMgr.getImage("/com/calvator/gui/images/nbc_icon.gif");

				_header.setIcon(_image);
				pack();
			}
			
		}
	}


	private void _remove_actionPerformed(ActionEvent ev)
	{
		// The nested dialog deletes the selected entries from the shared _servers list and from
		// preferences.
		RemoveServerDialog dialog = new RemoveServerDialog(this, _servers);
		dialog.setVisible(true);
	}


	private void _ssl_itemStateChanged(ItemEvent ev)
	{
		// Only the default ports are swapped: 80 becomes 443 when SSL is checked, and 443 becomes
		// 80 when it is unchecked. A custom port such as 8443 is left as typed.
		if (ev.getStateChange() == ItemEvent.SELECTED)
		{
			if (_port.getPort() == 80)
			{
				_port.setPort(443);
			}
		}
		else
		{
			if (_port.getPort() == 443)
			{
				_port.setPort(80);
			}
		}
	}


	private void _proxySettings_actionPerformed(ActionEvent ev)
	{
		ProxySetupDialog proxyDialog = new ProxySetupDialog(this);
		proxyDialog.setVisible(true);
	}


	@SuppressWarnings("unused")
	private void _sslCerts_actionPerformed(ActionEvent ev)
	{
		// The key-store dialog is parented to the owner frame rather than to this dialog.
		KeyStoreDialog dialog = new KeyStoreDialog((Frame)getOwner());
		dialog.setVisible(true);
	}


	////////////////////////////////////////////////////////////////////////
	//
	//	RemoveServerDialog
	//
	////////////////////////////////////////////////////////////////////////

	private static class RemoveServerDialog
						extends NBDialog
	{
		private NBList _list;
		private NBListModel _model;

		public RemoveServerDialog(Dialog owner, NBListModel servers)
		{
			super(owner, NLS.getString("nbc.removeServerDialog.title"), true, 10);
			_model = servers;

			// Shows the same model the combo uses, so the selected values are Host objects.
			_list = new NBList(_model);

			JPanel pane = (JPanel)getContentPane();
			pane.setBorder(Borders.DIALOG_BORDER);
			pane.add(new JLabel(NLS.getString("nbc.removeServerDialog.label")), BorderLayout.NORTH);
			pane.add(new JScrollPane(_list));

			pack();
			centerInFrame();
		}


		public void ok()
		{
			// The dialog closes in every case. Removal happens only when a row is selected and the
			// user answers yes.
			if (_list.getSelectedIndex() != -1)
			{
				int rc = AlertDialog.remove(this, NLS.getString("nbc.removeServerDialog.msg"), null);
				if (rc == AlertDialog.YES_OPTION)
				{
					remove();
				}
			}
			super.ok();
		}

		private void remove()
		{
			Object[] values = _list.getSelectedValues();
			Preferences prefs = Preferences.getInstance();
			List servers = prefs.getList("servers");
			Host host = null;
			String key = null;

			// Each preference key is rebuilt the way initCombo builds it, host string plus "|ssl"
			// for SSL (for example "srv1|ssl"). Both that key's map and its entry in the "servers"
			// list are removed.
			_model.removeAll(Arrays.asList(values));

			for (int i = 0; i < values.length; i++)
			{
				host = (Host)values[i];
				key = host.getHostString();
				if (host.isSSL())
				{
					key += "|ssl";
				}
				prefs.remove(key);
				servers.remove(key);
			}
		}
	}

}
