/*
 * A dialog that collects a device address, port, SSL flag, user name and password for a rack
 * access connection. On OK it checks the fields and, when adding a device, probes the device over
 * HTTP with the typed credentials. Either constructor builds the widgets through initPanel, then
 * fills them from a Host with its saved credentials, or from plain values. Document listeners keep
 * OK enabled only while the required fields have content, and ok() closes the dialog only once
 * verify() passes. Callers then read getAuthentication, getNewHost, getAddedGroup and getSettings,
 * which reflect the state that verify() left behind.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.IPAddress;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.NBApp;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpCredentialsProvider;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbRackAccessGroup;
import com.calvator.parser.variable.NbRackAccessSettings;
import com.calvator.plugins.config.RackAccessCredentialsProvider;
import com.calvator.request.RackAccessValidationRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class RackAccessLoginDialog extends NBDialog {
	private NBHostIPField _remoteDevice;
	private PortTextField _remotePort;
	private JCheckBox _ssl;
	private NBTextField _userField;
	private NBPasswordField _passField;

	/**
	 * Hosts already configured. verify() uses the list to detect duplicates and to strip existing
	 * members from a group that the device reports. Only the first constructor sets it; the second
	 * leaves it null.
	 */
	private List<Host> _hostList;
	/**
	 * The host being edited or, after a successful add, the newly built host. It is cleared when
	 * the user declines a group merge.
	 */
	private Host _host;
	/**
	 * The group reported by the device, already stripped of the connected and listed hosts. It is
	 * set only when the user accepts the merge.
	 */
	private NbRackAccessGroup _mergedGroup;
	private NbRackAccessSettings _settings;
	private boolean _addNew; //true when add new device, otherwise edit this is default

	private static final String _title = NLS.getString("config.rackaccess.loginDialog.title");

	/**
	 * When a host is given, the fields are filled from it and its saved credentials are loaded.
	 * The address field stays non-editable, as initPanel left it. Without a host, the dialog shows
	 * an editable blank address with port 80 and SSL off.
	 */
	public RackAccessLoginDialog(Host host, List<Host> hostList, boolean addNew) {
		super (FrameManager.getFocusedFrame(),_title,true, 14);

		// initPanel must run first because it creates every field written below. It also resets
		// _addNew, so the assignment of _addNew has to come after this call.
		initPanel();

		//could be regular host or another optional rack group of multiple hosts
		_host = host;
		_hostList = hostList;
		_addNew = addNew;

		if (_host != null)
		{
			_remoteDevice.setText(host.getHostString());
			_remotePort.setPort(host.getPort());
			_ssl.setSelected(host.isSSL());

			// Saved credentials are looked up by host string alone. If there are none, user and
			// password stay blank and OK stays disabled.
			PasswordAuthentication passAuth = Http.loadAuthentication(host.getHostString());

			if (passAuth != null)
			{
				_userField.setText (passAuth.getUserName());
				_passField.setText(new String(passAuth.getPassword()));
			}
		}
		else
		{
			_remoteDevice.setText("");
			_remoteDevice.setEditable(true);

			_remotePort.setPort(80);
			_remotePort.setEditable(true);

			_ssl.setSelected(false);
			_ssl.setEnabled(true);
		}
	}

	/**
	 * This constructor works from plain values. With a null or empty host it behaves as the blank
	 * add form; otherwise the address, port and credentials are prefilled and focus goes to the
	 * user field.
	 */
	public RackAccessLoginDialog(String host, int port, boolean isSSL, String  user, String pass) {
		super (FrameManager.getFocusedFrame(),_title,true, 10);

		initPanel();
		if (host == null || host.isEmpty())
		{
			_remoteDevice.setText("");
			_remoteDevice.setEditable(true);

			_remotePort.setPort(80);
			_remotePort.setEditable(true);

			_ssl.setSelected(false);
			_ssl.setEnabled(true);
		}
		else
		{
			_remoteDevice.setText(host);
			_remotePort.setPort(port);
			_userField.setText (user);
			_passField.setText(pass);
			setFocus(_userField);
		}
	}

	private void initPanel()
	{
		_addNew = false;
		_remoteDevice = new NBHostIPField();
		_remoteDevice.setEditable(false);
		_remotePort = new PortTextField();
		_ssl = new JCheckBox(NLS.getString("config.rackaccess.connection.ssl"),false);
		// Both credential fields limit input to 32 characters through LengthLimitDocument and are
		// 15 columns wide.
		_userField = new NBTextField (new LengthLimitDocument(32), "", 15);
		_passField = new NBPasswordField (new LengthLimitDocument(32), "", 15);

		FormPanel panel = new FormPanel();

		panel.setBorder(Borders.DIALOG_BORDER);

		// add the help panel to the top.
		JLabel header = new JLabel(NLS.getString("config.rackaccess.login.help"),ImageMgr.getImage("/com/calvator/plugins/config/images/rackaccess.png"),JLabel.LEFT);
		header.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
		panel.addRow(header,true);

		panel.addSeparator(NLS.getString("config.rackaccess.connection.title"));
		panel.addRow(NLS.getString("config.rackaccess.connection.device") , _remoteDevice);
		panel.addRow(NLS.getString("config.rackaccess.connection.port") , _remotePort);
		panel.addRow("", _ssl);

		panel.addSeparator(NLS.getString("config.rackaccess.login.title"));
		panel.addRow(NLS.getString("config.rackaccess.login.user") , _userField);
		panel.addRow(NLS.getString("config.rackaccess.login.password") , _passField);

		// Hook up event handlers
		DocumentHandler docHandler = new DocumentHandler();
		_remoteDevice.getDocument().addDocumentListener(docHandler);
		_remotePort.getDocument().addDocumentListener(docHandler);
		_userField.getDocument().addDocumentListener(docHandler);
		_passField.getDocument().addDocumentListener(docHandler);

		FocusHandler focusHandler = new FocusHandler();
		_userField.addFocusListener(focusHandler);
		_passField.addFocusListener(focusHandler);

		// OK starts disabled and is enabled only when the document handler sees the user, password
		// and address filled and a valid port.
		setOkEnabled(false);

		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Focus is requested from a window listener instead of directly, so it happens once the dialog
	 * is active. A null field falls back to the user field. Each call adds another listener, and
	 * that listener acts on every activation.
	 */
	protected void setFocus(final JComponent field)
	{
		JComponent _field = field;

		if (_field == null)
			_field = _userField;

		final JComponent target = _field;

		this.addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent ev)
			{
				target.requestFocus();
			}
		});
	}

	/**
	 * Returns the typed credentials only when isOk() reports true, otherwise null.
	 */
	public PasswordAuthentication getAuthentication()
	{
		if (isOk())
			return new PasswordAuthentication(_userField.getText(), _passField.getPassword());

		return null;
	}

	/**
	 * Returns _host, which may be null if no host was given or the user declined a merge.
	 */
	public Host getNewHost()
	{
		Host host = null;

		if (_host != null)
			host = _host;

		return host;
	}

	public NbRackAccessGroup getAddedGroup()
	{
		return _mergedGroup;
	}

	public NbRackAccessSettings getSettings()
	{
		return _settings;
	}

	/**
	 * When verify() fails, the dialog stays open with its alerts already shown.
	 */
	public void ok()
	{
		if (verify())
		{
			super.ok();
		}
	}

	/**
	 * Runs every check in turn without stopping at the first failure, so several alerts can appear
	 * in one pass. The result is true only if no check failed. For an existing host, the port and
	 * SSL values are written back into it even when checks fail. When adding a device, it resolves
	 * the address, rejects duplicates, then contacts the device to decide the new host and merged
	 * group.
	 */
	public boolean verify()
	{
		boolean success = true;

		//device address
		if (_remoteDevice.getText() == null || _remoteDevice.getText().trim().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("config.rmtlink.noHost"));
			success = false;
		}

		if ( !_remoteDevice.isValidHostAddress() )
		{
			AlertDialog.error(this, NLS.getString("config.rmtlink.invalidDevice"));
			_remoteDevice.requestFocus();
			success = false;
		}

		//user name
		if (_userField.getText().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("config.rmtlink.invalidUser"));
			_userField.requestFocus();
			success = false;
		}

		//password
		if (_passField.getPassword().length == 0)
		{
			AlertDialog.error(this, NLS.getString("config.rmtlink.invalidPassword"));
			_passField.requestFocus();
			success = false;
		}

		//port
		if ( !_remotePort.isValidPort())
		{
			AlertDialog.error(this, NLS.getString("config.rmtlinthisk.invalidPort"));
			_remotePort.requestFocus();
			success = false;
		}

		// The URL is built only to see whether the scheme, host and port combine into a valid URL;
		// the object itself is discarded.
		String hostAddr = _remoteDevice.getHostAddress();
		if (hostAddr != null && hostAddr.length() > 0 )
		{
			//check what as we entered a valid url
			try
			{
				new URL(_ssl.isSelected() ? "https" : "http", _remoteDevice.getHostAddress() , _remotePort.getPort(),"");
			}
			catch (MalformedURLException mferror)
			{
				AlertDialog.error (this, mferror.getMessage());
				success = false;
			}
		}

		// The casts mean any Host that is not a HostImpl throws ClassCastException here.
		if (_host != null)
		{
			((HostImpl)_host).setPort(_remotePort.getPort());
			((HostImpl)_host).setSSL(_ssl.isSelected());
		}

		//futher validation for new entry, update existing entry
		if (_addNew)
		{
			IPAddress newIp = null;
			Host newhost = null;
			boolean is_hostname = false;
			// A literal IP parses directly. Anything else is treated as a hostname and resolved,
			// and is_hostname records which path was taken.
			try
			{
				newIp = new IPAddress(_remoteDevice.getHostAddress());
			}
			catch (Exception e)
			{
				is_hostname = true;
				newIp = IPAddress.resolve(_remoteDevice.getHostAddress());
			}

			if (newIp != null)
			{
				String ip = newIp.toString();
				String hostname = _remoteDevice.getHostAddress();
				// The new host carries the resolved IP and the typed text as its hostname.
				newhost = new HostImpl(ip, hostname, _remotePort.getPort(), _ssl.isSelected(), is_hostname);

				if (isDuplicateHost(newhost))
				{
					AlertDialog.error (this, NLS.getString("config.rackaccess.alert.error.duplicatehost"));
					success = false;
				}
			}
			else
			{
				AlertDialog.error (this, NLS.getString("config.rackaccess.alert.error.invalidAddress"));
				success = false;
			}

			// The device is contacted only when every earlier check has passed.
			if (success)
			{
				if (newhost != null)
				{
					AVAppFrame appFrame = ((AVApp)NBApp.getInstance()).getAppFrame();
					// Without an app frame, no probe runs and success stays true, with _host
					// unchanged.
					if (appFrame != null)
					{
						HttpCredentialsProvider app_provider = Http.getCredentialsProvider();
						// The frame's updater is paused and the global credentials provider is
						// swapped for one holding the typed user and password, so the probe
						// authenticates with them. Both are restored after the probe.
						appFrame.pauseBotzUpdater(true);

						//remove previous set authentication to prompt user credentials again for specified host
						Http.removeAuthentication(newhost.getHostString(), newhost.getPort());

						HttpCredentialsProvider provider = new RackAccessCredentialsProvider(_userField.getText().trim(), new String(_passField.getPassword()));
						Http.setCredentialsProvider(provider);

						GuiUtils.setBusy (this, true);

						RackAccessValidationRequester req = new RackAccessValidationRequester(newhost);
						req.setRunDirect(true);
						// run() is called here and its results are read immediately after, so the
						// busy state brackets the whole call.
						req.run();

						GuiUtils.setBusy (this, false);

						// A reachable device still fails the check unless the returned privilege
						// set id equals nbPrivSet_admin.
						if (req.isSuccess() && !req.getVariableSet().getPrivSetId().equals("nbPrivSet_admin"))
						{
							AlertDialog.error (this, NLS.getString("config.rackaccess.alert.error.adminaccount"));
							success = false;
						}
						else if (req.isSuccess())
						{
							if (req.hasRackAccessDevices()) //found rack access device back
							{
								_settings = req.getRackAccessSettings();

								if (req.hasRackAccessGroup())
								{
									NbRackAccessGroup host_group = req.getVariable(NbRackAccessGroup.class);
									if (host_group != null)
									{
										// The connected host and every listed host are removed
										// from the device's group, leaving only hosts that are new
										// to this configuration.
										Host connected_host = getConnectedHost();
										if (host_group.containsHost(connected_host))
											host_group.removeHost(connected_host);

										//remove all current list of host
										for (int i=0; i < _hostList.size(); ++i)
										{
											Host current_host = _hostList.get(i);
											if (host_group.containsHost(current_host))
												host_group.removeHost(current_host);
										}

										String ip_list_message = "";
										List<Host> host_list = host_group.getHostList();

										// Here an error is shown, but success and _host are left
										// as they were. For example, 3 remaining plus 2 listed
										// against a maximum of 4 gives 5 > 4 and lands here.
										if (host_list.size()+_hostList.size() > req.getGroupMax())
										{
											AlertDialog.error (this,
															   NLS.getString("config.rackaccess.alert.existingGroup.msg"),
															   NLS.getString("config.rackaccess.alert.existingGroup.error"));
										}
										else if (host_list.size() > 1)
										{
											for (int i=0; i < host_list.size(); ++i)
												ip_list_message += host_list.get(i).getHostString()+"\n";

											int rc = AlertDialog.ask(this,
																	 NLS.getString("config.rackaccess.alert.existingGroup.msg"),
																	 NLS.getString("config.rackaccess.alert.existingGroup.info", ip_list_message) );
											_host = null;

											if (rc == AlertDialog.YES_OPTION)
											{
												_host = newhost;
												_mergedGroup = host_group;
											}
										}
										else
										{
											_host = newhost;
											_mergedGroup = null; //nothing but the same device only
										}						
									}
								}
								else
								{
									_host = newhost;
									_mergedGroup = null; //nothing from device
								}
							}
							else
							{
								AlertDialog.error (this, NLS.getString("config.rackaccess.alert.error.norack"));
								success = false;
							}
						}
						else
						{
							AlertDialog.error (this, NLS.getString("config.rackaccess.alert.error.noconnect"), req.getHttpResult().getURLReturnCodeString());
							success = false;
						}
						Http.setCredentialsProvider(app_provider);

						appFrame.pauseBotzUpdater(false);
					}
				}
			}
		}

		return success;
	}

	/**
	 * Compares hosts by IP string. A match with the connected host or with any list entry counts
	 * as a duplicate. If a connected host exists and is not in the list, the result is forced to
	 * false. For example, with list [A, B], connected host C and new host B, the result is false.
	 * A null list gives false.
	 */
	private boolean isDuplicateHost(Host host)
	{
		boolean result = false;

		String src_ip = host.getIpAddress().toString();
		if (_hostList != null)
		{
			Host connected_host = getConnectedHost(); //for existing device edit
			if (connected_host != null)
			{
				if (src_ip.equals(connected_host.getIpAddress().toString()))
					result = true;
			}
			//check for duplicates in host list
			for (int i=0; i < _hostList.size(); ++i)
			{
				Host curr_host = _hostList.get(i);
				String trg_ip = curr_host.getIpAddress().toString();

				if (src_ip.equals(trg_ip))
				{
					result = true;
					break;
				}
			}

			//if this is from connected device, must exist in the list
			if (connected_host != null && !_hostList.contains( connected_host ) )
				result = false;
		}

		return result;
	}

	/**
	 * Returns the host of the selected entry in the app frame's address bar, or null when there is
	 * no frame.
	 */
	private Host getConnectedHost()
	{
		Host connected_host = null;

		AVAppFrame appFrame = ((AVApp)NBApp.getInstance()).getAppFrame();
		if (appFrame != null)
        	connected_host = appFrame.getAddressBar().getSelectedBotz().getHost();

		return connected_host;
	}

	/**
	 * Toggling SSL swaps the default port between 80 and 443. Any other port the user typed is
	 * left alone.
	 */
	private void _ssl_itemStateChanged(ItemEvent ev)
	{
		if (ev.getStateChange() == ItemEvent.SELECTED)
		{
			if (_remotePort.getPort() == 80)
				_remotePort.setPort(443);
		}
		else
		{
			if (_remotePort.getPort() == 443)
				_remotePort.setPort(80);
		}
	}

	private class DocumentHandler implements DocumentListener
	{
		public void insertUpdate(DocumentEvent ev)
		{
			setOkEnabledState();
		}

		public void removeUpdate(DocumentEvent ev)
		{
			setOkEnabledState();
		}

		public void changedUpdate(DocumentEvent ev)
		{
			setOkEnabledState();
		}

		/**
		 * The address text is only checked for being non-empty here; whether it is a valid host is
		 * checked in verify().
		 */
		private void setOkEnabledState()
		{
			setOkEnabled(_userField.getText().length()>0 &&
					 _passField.getPassword().length>0 &&
					 !_remoteDevice.getText().isEmpty() &&
					_remotePort.isValidPort() );
		}
	}

	/**
	 * Selects all text on focus so typing replaces it. The cast relies on the handler being
	 * attached only to the two text fields, as initPanel does.
	 */
	private static class FocusHandler extends FocusAdapter
	{
		public void focusGained(FocusEvent ev)
		{
			JTextComponent comp = (JTextComponent)ev.getSource();
			comp.selectAll();
		}
	}

}
