/*
 * Builds a Swing form for one network interface and turns the edited form back into a new
 * interface object through createInterface. The form is filled from the configured interface, or
 * from its reported status when the interface is enabled. The constructor creates only the widgets
 * that its flags and the interface's capabilities allow, so many fields stay null and most methods
 * check them before use. When the status reports IPv6, the IPv4 and IPv6 settings sit on separate
 * tabs. For wireless interfaces with link info, a status tab is refreshed by a one-shot timer that
 * is restarted after each polled reply, once pollHostForStatus has supplied a host.
 */
package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.IPInterface;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.NbWirelessIPInterface;
import com.calvator.plugins.config.IPConfigUpdateWizard;
import com.calvator.request.NetworkRequester;
import com.calvator.util.NBValidate;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.IPAddressDialog;
import com.calvator.widgets.IPAddressPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

public class NetworkSettingsPanel
	extends JPanel
		implements ActionListener
{
	private JCheckBox		_enable, _enableipv6;
	private JRadioButton	_dhcp;
	private JRadioButton	_manual;
	private NBTextField		_hostName;
	private IPAddressPanel	_ip;
	private IPAddressPanel	_subnet;
	private IPAddressPanel	_gateway;
	private JLabel			_ipLabel;
	private JLabel			_subnetLabel;
	private JLabel			_gatewayLabel;
	private NBTextField		_natProxy;
	private FormPanel		_manualPanel;
	private WirelessPanel	_wireless;
	private WirelessStatusPanel _wirelessStatus;
	private JComboBox		_media;
	private NBSpinner		_mtu;
	private JTabbedPane		_tabbedPane;
	/**
	 * One-shot 1500 ms poll timer, created the first time the wireless status tab is selected;
	 * removeNotify stops and clears it.
	 */
	private Timer			_timer;
	/**
	 * The component placed at CENTER: the wireless tab pane or the plain network form; the enable
	 * box turns it on or off as a whole.
	 */
	private JComponent		_dataPanel;
	/**
	 * Host polled for wireless status; stays null until pollHostForStatus is called, and polling
	 * needs it.
	 */
	private Host			_host;
	/**
	 * Update host handed to the advanced wizard; it stays null when no requester was given.
	 */
	private Host			_updateHost;

	
	// handle ipv6 fields
	private JComboBox		_ipv6list;
	private FormPanel		_manualV6Panel;
	private JCheckBox		_ipv6dhcp;
	private JCheckBox		_routerDiscovery;
	private JButton 		_add, _edit, _remove, _advanced;
	
	
	/**
	 * Interface passed in: createInterface copies it, and the IPv6 add, edit and remove handlers
	 * write their address list into it.
	 */
	private NbIPInterface	_ipInterface;
	/**
	 * Status exactly as passed, so it may be null; polling runs only when it is not.
	 */
	private NbIPInterfaceStatus _ipStatus;

	// shows all network settings parameters
	public NetworkSettingsPanel(NbIPInterface ipInterface, NbIPInterfaceStatus ipStatus, NetworkRequester req, boolean showEnable)
	{
		// Shows all four optional sections: NAT proxy, host name, DHCP choice and MTU.
		this(ipInterface, ipStatus, req, showEnable, true, true, true, true);
	}

	// initialize it with which parameters we want to show
	public NetworkSettingsPanel(NbIPInterface ipInterface, NbIPInterfaceStatus ipStatus, 
								NetworkRequester req,
							 	boolean showEnable, boolean showNatProxy, 
							 	boolean showHostName, boolean showDhcp, boolean showMTU)
	{
		super(new BorderLayout(0, 5));

		_ipInterface = ipInterface;
		_ipStatus = ipStatus;
		// Without a status (the setup wizard's panels), the settings stand for it.
		if(ipStatus == null)
			ipStatus = new NbIPInterfaceStatus(ipInterface, false, 0, false, false);

		// The update host comes from the requester's soft-upgrade variable when there is one,
		// otherwise from a fixed host on port 80.
		if(req != null)
		{
			NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();
		
			if(softUpgrade != null)
				_updateHost = softUpgrade.getUpdateRootHost();
			else
				_updateHost = HostUtils.resolve("updates.example", 80, false);
		}
		
		if(showEnable)
			_enable = new JCheckBox(NLS.getString("network.enable"), true);
			
		if(showHostName)
			_hostName = new NBTextField(25);
			
		if(showDhcp) // if the property is unknown, we don't show the dhcp panel 
		{
			_dhcp = new JRadioButton(NLS.getString("network.dhcp"));
			// Manual starts selected, and the button group keeps DHCP and manual exclusive.
			_manual = new JRadioButton(NLS.getString("network.manual"), true);
	
			ButtonGroup bg = new ButtonGroup();
			bg.add(_dhcp);
			bg.add(_manual);
		}

		_ip = new IPAddressPanel(); // could be v4 or v6

		// The IPv6 widgets exist only when the status reports IPv6, and the code that uses them
		// runs under that same check.
		if(ipStatus.isIpv6Enabled())
		{
			_routerDiscovery = new JCheckBox(NLS.getString("network.tab.routerdiscovery"), true);
			_ipv6dhcp  = new JCheckBox(NLS.getString("network.tab.ipv6dhcp"), true);
			_ipv6list = new JComboBox();
			_add = new JButton(NLS.getString("network.tab.add"));
			_edit = new JButton(NLS.getString("network.tab.edit"));
			_remove = new JButton(NLS.getString("network.tab.remove"));
			_advanced    = new JButton(NLS.getString("config.thresh.advanced"));
		}
		
		_subnet = new IPAddressPanel(false);

		_gateway = new IPAddressPanel();

		_ipLabel = new JLabel(NLS.getString("network.ip"));

		_subnetLabel = new JLabel(NLS.getString("network.subnet"));

		_gatewayLabel = new JLabel(NLS.getString("network.gateway"));

		// Item order defines the media value: index 0 auto through 4 half 10, plus index 5 only on
		// gigabit hardware; createInterface stores the selected index and fillInGui selects by
		// index.
		if(ipInterface.isMediaSupported())
		{
			_media = new JComboBox();
			_media.addItem(NLS.getString("network.media.auto"));
			_media.addItem(NLS.getString("network.media.full100"));
			_media.addItem(NLS.getString("network.media.half100"));
			_media.addItem(NLS.getString("network.media.full10"));
			_media.addItem(NLS.getString("network.media.half10"));

			if (ipStatus != null && ipStatus.isGigabitSupported())
				_media.addItem(NLS.getString("network.media.full1000"));
		}

		if(ipInterface.isMTUSupported() &&
			showMTU == true)
		{
			_mtu = new NBSpinner(1500, 68, 1500 , 1);
		}

		if(showNatProxy)
			_natProxy = new NBTextField(25);

		// Wireless interfaces get their own settings tab, plus a status tab when the status
		// supports link info.
		if(ipInterface instanceof NbWirelessIPInterface)
		{
			_wireless = new WirelessPanel((NbWirelessIPInterface) ipInterface, ipStatus);
			_wireless.setBorder(Borders.DIALOG_BORDER);

			if (ipStatus != null && ipStatus.supportsWirelessLinkInfo())
			{
				_wirelessStatus=new WirelessStatusPanel(ipStatus);
				_wirelessStatus.setBorder(Borders.DIALOG_BORDER);
			}
		}

		_manualPanel = new FormPanel();
		
		// With IPv6, the DHCP and manual buttons go inside the IPv4 tab; otherwise buildPanel
		// places them above it.
		if(ipStatus.isIpv6Enabled())
		{
			_manualPanel.addRow("", _dhcp);
			_manualPanel.addRow("", _manual);	
		}
		
		_manualPanel.addRow(NLS.getString("network.ip"), _ip);
	
		_manualPanel.addRow(NLS.getString("network.subnet"), _subnet);

		_manualPanel.addRow(NLS.getString("network.gateway"), _gateway);

		_manualV6Panel = new FormPanel();
		
		if(ipStatus.isIpv6Enabled())
		{
			// With IPv6, the NAT proxy sits on the IPv4 tab, and buildPanel then leaves it out of
			// the lower section.
			if (showNatProxy)
				_manualPanel.addRow(NLS.getString("network.natProxy"), _natProxy);

			_manualV6Panel.addRow(10);

			_manualV6Panel.addRow("", _ipv6dhcp);

			_manualV6Panel.addRow("", _routerDiscovery);
		
			_manualV6Panel.addRow(5);

			_manualV6Panel.addRow(NLS.getString("network.ip"), _ipv6list);

			FormPanel panel = new FormPanel();
			panel.addRow(_add, _edit, _remove, _advanced);
			_manualV6Panel.addRow("", panel);
		}
		
		// buildPanel needs every widget created above, and fillInGui then sets their values.
		buildPanel(ipStatus, ipInterface.getDisplayLabel());
		fillInGui(ipInterface, ipStatus);
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Copies the original interface (as a wireless interface when the wireless tab exists) and
	 * overwrites only the fields whose widgets exist; any other field keeps the copied value.
	 */
	public NbIPInterface createInterface()
	{
		NbIPInterface settings = null;
		
		if(_wireless == null)
			settings = new NbIPInterface(_ipInterface);
		else
			settings = new NbWirelessIPInterface((NbWirelessIPInterface) _ipInterface);
		
		settings.setEnabled(_enable != null ? _enable.isSelected() : true);

		// Addresses are read only when there is no DHCP choice or manual is selected; with DHCP
		// they keep the copied values.
		if(_dhcp == null || _manual.isSelected())
		{
			settings.setIp(_ip.getText());
			settings.setSubnet(_subnet.getText());
			settings.setGateway(_gateway.getText());
		}

		if(_dhcp != null)
			settings.setDhcp(_dhcp.isSelected());

		if(_ipv6dhcp != null)
			settings.setIpv6Dhcp(_ipv6dhcp.isSelected());

		if(_routerDiscovery != null)
			settings.setRouterDiscoveryEnabled(_routerDiscovery.isSelected());

		// The IPv6 tab's add, edit and remove buttons keep the listed addresses in _ipInterface.
		if(_ipv6list != null && _ipInterface.getIpv6Addr() != null)
			settings.setIpv6Addr(_ipInterface.getIpv6Addr());

		if(_hostName != null)
			settings.setHostName(_hostName.getText());

		if(_natProxy != null)
			settings.setNatAlias(_natProxy.getText());

		if(_media != null)
			settings.setMedia(_media.getSelectedIndex());

		if(_mtu != null)
			settings.setMTU(_mtu.getIntValue());
				
		// The wireless panel writes its own fields last, onto the same copy.
		if(_wireless != null)
			_wireless.fillInValues((NbWirelessIPInterface) settings);
			
		return settings;
	}

	public void removeNotify()
	{
		// Stops polling once the panel leaves its container; because the timer is cleared,
		// selecting the status tab again creates a new one.
		if(_timer != null)
		{
			_timer.stop();
			_timer = null;
		}

		super.removeNotify();
	}

	/**
	 * Host name and address checks run only for enabled, non-wired-only forms that show a host
	 * name; every failure is gathered into one error dialog, and the wireless panel is checked on
	 * its own.
	 */
	public boolean verify()
	{
		boolean success = true;

		if(_hostName != null &&
			_wireless == null &&
			isInterfaceEnabled())
		{
			String errormsg = "";
			
			int rc = NBValidate.checkHostname(_hostName.getText());
			
			// A nonzero code marks an invalid host name and is turned into its message.
			if(rc != 0)
			{
				errormsg += NBValidate.getHostnameError(rc) + "\n";
				success = false;
			}
			
			// Addresses are checked unless DHCP is selected.
			if(_dhcp == null || _dhcp.isSelected() == false)
			{
				if(NBValidate.isValidIP(_ip.getText()) == false)
				{
					errormsg += NLS.getString("nbValidate.invalidParameter", NLS.getString("network.ip")) + "\n";
					success = false;
				}

				if(NBValidate.isValidIP(_subnet.getText()) == false)
				{
					errormsg += NLS.getString("nbValidate.invalidParameter", NLS.getString("network.subnet")) + "\n";
					success = false;
				}
				
				if(NBValidate.isValidIP(_gateway.getText()) == false)
				{
					errormsg += NLS.getString("nbValidate.invalidParameter", NLS.getString("network.gateway"));
					success = false;
				}
			}

			if(success == false)
				AlertDialog.error(this, NLS.getString("nbValidate.networkErrors", errormsg));
		}

		if(_wireless != null && _wireless.verify() == false)
			success = false;

		return success;
	}

	public boolean isInterfaceEnabled()
	{
		// Without an enable box the interface counts as enabled.
		return _enable != null ? _enable.isSelected() : true;
	}
	
	private void fillInGui(NbIPInterface ipInterface, NbIPInterfaceStatus ipStatus)
	{
		IPInterface settings = ipInterface; // default to config

		// The status is used only for an enabled interface.
		if(ipStatus != null && ipInterface.isEnabled())
			settings = ipStatus; // in case the settings were modified externally
			
		if(_dhcp != null)
		{
			// When config and status disagree on DHCP, the config wins; for example, config DHCP
			// on and status off selects DHCP. In that case the address fields' enabled state is
			// not changed here.
			if(ipInterface.isDhcp() != settings.isDhcp()) // if the values are not the same, we have an issue
			{
				_dhcp.setSelected(ipInterface.isDhcp());
				_manual.setSelected(!ipInterface.isDhcp());
			}
			else // else rely on status
			{
				_dhcp.setSelected(settings.isDhcp());
				_manual.setSelected(!settings.isDhcp());

				GuiUtils.setEnabled(_ip, _manual.isSelected());
				GuiUtils.setEnabled(_subnet, _manual.isSelected());
				GuiUtils.setEnabled(_gateway, _manual.isSelected());
			}
		}
		
		_ip.setText(settings.getIp());

		// IPv6 addresses are listed from the status object, which the constructor always supplies.
		if(settings.isIpv6Enabled())
		{
			_ipv6dhcp.setSelected(settings.isIpv6Dhcp());
			StringListType list = (StringListType) ipStatus.getIpv6Addr();
			if(list != null)
			{
				for(int i=0; i<list.size(); i++)
					_ipv6list.addItem(list.get(i).getStringValue());
			}

			// Address buttons are off while IPv6 DHCP is on.
			_add.setEnabled(!settings.isIpv6Dhcp());
			_edit.setEnabled(!settings.isIpv6Dhcp());
			_remove.setEnabled(!settings.isIpv6Dhcp());

			_routerDiscovery.setSelected(settings.isRouterDiscoveryEnabled());
		}
		
		_subnet.setText(settings.getSubnet());

		_gateway.setText(settings.getGateway());
		
		if(_hostName != null)
			_hostName.setText(settings.getHostName());

		// NAT proxy, media, MTU and the enable box always come from the config, never from the
		// status.
		if(_natProxy != null)
			_natProxy.setText(ipInterface.getNatAlias());

		if(_media != null)
		{
			int media = ipInterface.getMedia();
			
			// An out-of-range media value, such as 5 on hardware without gigabit, keeps the first
			// item, auto, selected.
			if(media < _media.getItemCount())
				_media.setSelectedIndex(media);
		}

		if(_mtu != null)
			_mtu.setIntValue(ipInterface.getMTU());

		if(_enable != null)
			_enable.setSelected(ipInterface.isEnabled());
	}

	private void buildPanel(NbIPInterfaceStatus ipStatus, String ipLabel)
	{
		// Right-aligned label column at preferred width, a 3 dialog-unit gap, and a growing field
		// column; appending with the column count spans a whole row.
		FormLayout layout = new FormLayout("r:p, 3dlu, d:g", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		if(_dhcp != null)
		{
			if(ipStatus.isIpv6Enabled() == false)
			{
				builder.append(_dhcp, builder.getColumnCount());
				builder.append(_manual, builder.getColumnCount());
			}

			// Indents the address form 30 pixels so it sits under the DHCP and manual buttons.
			_manualPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
			if(ipStatus.isIpv6Enabled())
				_manualV6Panel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		}
		
		if(ipStatus.isIpv6Enabled())
		{
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(NLS.getString("network.tab.IPv4"), _manualPanel);
			tabs.addTab(NLS.getString("network.tab.IPv6"), _manualV6Panel);
			
			builder.append(tabs, builder.getColumnCount());
		}
		else
			builder.append(_manualPanel, builder.getColumnCount());

		// The lower section is added only if it has at least one field, after an
		// unrelated-component gap.
		if(_hostName != null || _natProxy != null || _media != null || _mtu != null)
		{
			builder.setHAlignment(CellConstraints.DEFAULT);
			builder.appendUnrelatedComponentsGapRow();
			// An empty cell followed by nextLine starts the fields on a fresh row.
			builder.append("");
			builder.nextLine();

			if(_hostName != null)
				builder.append(NLS.getString("network.hostname"), _hostName);

			if(_natProxy != null && ipStatus.isIpv6Enabled() == false) // with ipv6 the nat proxy sits on the IPv4 tab
				builder.append(NLS.getString("network.natProxy"), _natProxy);

			if(_media != null)
			{
				builder.setHAlignment(CellConstraints.LEFT);
				builder.append(NLS.getString("network.media"), _media);
			}

			if(_mtu != null)
			{
				builder.setHAlignment(CellConstraints.RIGHT);
				JLabel l = new JLabel(NLS.getString("network.mtu"));
				l.setLabelFor(_mtu);
				builder.append(l);

				builder.setHAlignment(CellConstraints.LEFT);
				builder.append(_mtu);
			}
		}

		JLabel image = new JLabel(ImageMgr.getImage("com/calvator/gui/images/ip.png"));
		JLabel name = new JLabel(NLS.getString("network.name", ipLabel));
		JPanel title = ComponentBarFactory.buildLeftAlignedBar(image, name);
		
		// Without an enable box, an explanation label takes its place under the title.
		if(_enable != null)
		{
			JPanel north = new JPanel(new BorderLayout(0, 5));
			north.add(title, BorderLayout.NORTH);
			north.add(_enable, BorderLayout.SOUTH);
			add(north, BorderLayout.NORTH);
		}
		else
		{
			JLabel explain = new JLabel(NLS.getString("network.seeadministrator"));
			JPanel north = new JPanel(new BorderLayout(0, 5));
			north.add(title, BorderLayout.NORTH);
			north.add(explain, BorderLayout.SOUTH);
			add(north, BorderLayout.NORTH);
		}

		JPanel netPanel = builder.getPanel();
		
		// Wireless interfaces wrap the network form in tabs beside the wireless and status tabs.
		if(_wireless != null)
		{
			_tabbedPane = new JTabbedPane();
			_tabbedPane.addTab(NLS.getString("network.tab.network"), netPanel);
			_tabbedPane.addTab(NLS.getString("network.tab.wireless"), _wireless);

			if(_wirelessStatus != null)
			{
				_tabbedPane.addTab(NLS.getString("network.tab.wireless.status"), _wirelessStatus);
				_wirelessStatus.setBorder(Borders.DIALOG_BORDER);
			}

			// The TabbedDialogBorder provides an etched appearance 
			setBorder(Borders.TABBED_DIALOG_BORDER);

			// The DIALOG border provides the border for the actual content
			netPanel.setBorder(Borders.DIALOG_BORDER);
			_wireless.setBorder(Borders.DIALOG_BORDER);
			
			_dataPanel = _tabbedPane;
		}
		else
		{
			setBorder(Borders.DIALOG_BORDER);
			_dataPanel = netPanel;
		}
		
		add(_dataPanel, BorderLayout.CENTER);
	}

	public void pollHostForStatus(Host host)
	{
		// Polling stays off until a host is set here.
		_host = host;
	}

	/**
	 * Runs when the poll timer fires.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if(_ipStatus != null && _host != null)
		{
			// Asks for a fresh status of this interface, whose reply goes to handleRequest. The
			// default error handler is turned off so that a failed poll shows no dialog.
			RequestJob job = new RequestJob(new NetworkRequester(_host, _ipStatus.getId()), null, this);
			job.setUseDefaultErrorHandler(false);

			job.start();
		}
	}

	/**
	 * Fills the wireless status tab from the reply, then restarts the one-shot timer, so the next
	 * poll comes 1500 ms after this reply.
	 */
	private void handleRequest(RequestJob job, NetworkRequester req)
	{
		if(_wirelessStatus != null)
		{
			NbIPInterfaceStatus ipStatus = req.getVariable(NbIPInterfaceStatus.class);

			if(ipStatus != null)
				_wirelessStatus.fillInValues(ipStatus);
		}
		
		// The timer may already be cleared by removeNotify.
		if(_timer != null)
			_timer.start();
	}

	/**
	 * Polling runs only while the wireless status tab is selected and a host is known; selecting
	 * any other tab stops the timer.
	 */
	private void _tabbedPane_stateChanged(ChangeEvent ev)
	{
		boolean started = false;
		
		if(_wirelessStatus != null && _host != null &&
			_tabbedPane.getSelectedComponent() == _wirelessStatus)
		{
			if(_timer == null)
			{
				_timer = new Timer(1500, this);
				_timer.setRepeats(false);
			}

			started = true;
			_timer.start();
		}
		
		if(started == false && _timer != null)
			_timer.stop();
	}

	/**
	 * Turns the whole data panel on or off, then sets the address fields again so that they stay
	 * off while DHCP is chosen.
	 */
	private void _enable_itemStateChanged(ItemEvent ev)
	{
		boolean enable = _enable.isSelected();

		GuiUtils.setEnabled(_dataPanel, enable);

		boolean manual = _manual == null || _manual.isSelected();

		GuiUtils.setEnabled(_ip, manual && enable);
		GuiUtils.setEnabled(_subnet, manual && enable);
		GuiUtils.setEnabled(_gateway, manual && enable);
	}

	private void _enableipv6_itemStateChanged(ItemEvent ev)
	{
		boolean enable = _enableipv6.isSelected();

		_ipInterface.setIpv6Enabled(enable);
	}

	
	/**
	 * Only selection matters here; moving back to manual is handled by the manual button's own
	 * event.
	 */
	private void _dhcp_itemStateChanged(ItemEvent ev)
	{
		if(ev.getStateChange() == ev.SELECTED)
		{
			GuiUtils.setEnabled(_ip, false);
			GuiUtils.setEnabled(_subnet, false);
			GuiUtils.setEnabled(_gateway, false);
		}
	}
	
	private void _manual_itemStateChanged(ItemEvent ev)
	{
		if(ev.getStateChange() == ev.SELECTED)
		{
			GuiUtils.setEnabled(_ip, true);
			GuiUtils.setEnabled(_subnet, true);
			GuiUtils.setEnabled(_gateway, true);
		}
	}

	/**
	 * IPv6 DHCP and router discovery are kept exclusive, and the address buttons come back only
	 * when both are off.
	 */
	private void _ipv6dhcp_itemStateChanged(ItemEvent ev)
	{
		if(ev.getStateChange() == ev.SELECTED)
		{
			_add.setEnabled(false);
			_edit.setEnabled(false);
			_remove.setEnabled(false);
			_routerDiscovery.setSelected(false);
		}
		else if(_routerDiscovery.isSelected() == false)
		{
			_add.setEnabled(true);
			_edit.setEnabled(true);
			_remove.setEnabled(true);
		}
	}
	
	private void _routerDiscovery_itemStateChanged(ItemEvent ev)
	{
		if(ev.getStateChange() == ev.SELECTED)
		{
			_ipv6dhcp.setSelected(false);
			_add.setEnabled(false);
			_edit.setEnabled(false);
			_remove.setEnabled(false);
		}
		else if(_ipv6dhcp.isSelected() == false)
		{
			_add.setEnabled(true);
			_edit.setEnabled(true);
			_remove.setEnabled(true);
		}
	}

	/**
	 * Adds the new address to the combo box, then rebuilds the interface's list from every combo
	 * entry.
	 */
	private void _add_actionPerformed(ActionEvent ev)
	{
		IPAddressDialog dialog = new IPAddressDialog(GuiUtils.findParentDialog(this), null, false);

		dialog.setVisible(true);

		if(dialog.isOk())
		{
			_ipv6list.addItem(dialog.getValue().toString());
			StringListType list = new StringListType();			
			for(int i=0; i<_ipv6list.getItemCount(); i++)
				list.add(new StringType((String) _ipv6list.getItemAt(i)));
			// The address is added to the combo box, and the interface gets every address it
			// lists.
			_ipInterface.setIpv6Addr(list); // might be not right, review
		}
	}
	
	private void _edit_actionPerformed(ActionEvent ev)
	{
		String item = (String) _ipv6list.getSelectedItem();
		
		IPAddressDialog dialog = new IPAddressDialog(GuiUtils.findParentDialog(this), item, true);

		dialog.setVisible(true);

		// The edited entry is added again at the end of the list.
		if(dialog.isOk())
		{
			// The old entry is replaced, and the interface gets every address the combo box lists.
			_ipv6list.removeItem(item);
			
			item = dialog.getValue().toString();
			_ipv6list.addItem(item);
			
			StringListType list = new StringListType();
			for(int i=0; i<_ipv6list.getItemCount(); i++)
				list.add(new StringType((String) _ipv6list.getItemAt(i)));
			_ipInterface.setIpv6Addr(list); // might be not right, review
		}
	}

	/**
	 * The interface's address list is rebuilt from whatever entries remain.
	 */
	private void _remove_actionPerformed(ActionEvent ev)
	{
		String item = (String) _ipv6list.getSelectedItem();

		// The entry is removed, and the interface gets every address the combo box still lists.
		_ipv6list.removeItem(item);
		StringListType list = new StringListType();
		for(int i=0; i<_ipv6list.getItemCount(); i++)
			list.add(new StringType((String) _ipv6list.getItemAt(i)));
		_ipInterface.setIpv6Addr(list);
	}

	private void _advanced_actionPerformed(ActionEvent ev)
	{
		boolean doUpdate = true ;
		
		// Opens the update wizard for the polled host and the update host.
		IPConfigUpdateWizard wizard = new IPConfigUpdateWizard(GuiUtils.findParentDialog(this), _host, _updateHost, 0, doUpdate);

		wizard.setVisible(true);

		if(wizard.isCancelled() == false)
		{
		}
	}

}
