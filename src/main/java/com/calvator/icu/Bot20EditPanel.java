/*
 * Builds an editor for a device's network settings. With at most one wired interface and no
 * wireless one, an inline NetworkSettingsPanel edits that interface directly. Otherwise a sortable
 * table lists the wired entries followed by any wireless one, and the edit button or a
 * double-click opens a dialog on the selected row whose accepted result replaces that row. A DNS
 * panel sits below in both cases, seeded from the given DNSSettings. Whether _model is null tells
 * the two modes apart, and the getters use it to read results back from either the inline panel or
 * the table rows.
 */
package com.calvator.icu;

import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.NbWirelessIPInterface;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class Bot20EditPanel extends JPanel
{
	private DNSEditPanel _dnsPanel;

	/**
	 * Set only in single-interface mode, so isEthernetValid reads a null panel as table mode.
	 */
	private NetworkSettingsPanel _ipPanel;

	private NBButton           _editButton;
	/**
	 * Null in single-interface mode; getEthernet, getWirelessIPSettings and buildNetworkPanel all
	 * branch on that.
	 */
	private NBSortedTableModel _model;
	private NBSortedTable      _table;

	/**
	 * Creates a new Bot20EditPanel.
	 */
	public Bot20EditPanel(ArrayList ethernet,
	                      WirelessIPSettings wireless,
	                      DNSSettings dns)
	{
		super(new GridBagLayout());

		IPSettings settings = null;

		//--------------------------------------------------------------------
		// One ethernet interface
		//--------------------------------------------------------------------

		if (ethernet.size() <= 1 && wireless == null)
		{
			// Expects the list to hold an entry; that sole wired interface also supplies the DNS
			// panel's DHCP and IPv6 flags.
			settings = (IPSettings)ethernet.get(0);
			_ipPanel = buildNetworkPanel ((IPSettings)ethernet.get(0));

		//--------------------------------------------------------------------
		// Multiple ethernet interfaces
		//--------------------------------------------------------------------

		} else
		{
			_editButton = new NBButton(NLS.getString("config.ip.edit"));
			_table = new NBSortedTable(new InterfaceTableModel());
			_model = _table.getSortedModel();
			_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_table.setVisibleRowCount(3);

			_model.clear();
			for (int i=0; i<ethernet.size(); i++)
			{
				// After the loop settings holds the last wired entry, so with wired rows A and B
				// plus wireless W the table shows A, B, W and the DNS flags come from B.
				settings = (IPSettings)ethernet.get(i);
				_model.add(settings);
			}

			if (wireless != null)
			{
				_model.add(wireless);
			}

			// Preselects the first row so the edit button has a target from the start.
			_table.setRowSelectionInterval(0,0);
		}

		//--------------------------------------------------------------------
		// Create DNS
		//--------------------------------------------------------------------

		_dnsPanel = new DNSEditPanel(settings.dhcp,
									 dns.getDNS3() != null,
									 settings.ipv6enabled,
									 settings.ipv6dhcp);

		// getDNS3 never returns null, since getValue yields "e" for empty or DHCP values, so the
		// DNS panel built above always gets its third-server row.
		_dnsPanel.setBorder(
			BorderUtils.createTitledBorder(NLS.getString("icu.net.dns")));

		_dnsPanel.setSettings(dns);

		//--------------------------------------------------------------------
		// Show the ethernet settings
		//--------------------------------------------------------------------

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor  = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;

		// Same test as the constructor's first branch, so only the component built there is added.
		if(ethernet.size() <= 1 && wireless == null)
		{
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(_ipPanel, gbc);

		} else
		{
			// The table scrolls and takes spare space both ways; the button below keeps its own
			// size and gets a little vertical spacing.
			gbc.fill = GridBagConstraints.BOTH;
			add(new JScrollPane(_table), gbc);
			gbc.fill  = GridBagConstraints.NONE;
			gbc.insets= new Insets(3,0,5,0);
			gbc.weightx = 0;
			add(_editButton, gbc);
		}

		//--------------------------------------------------------------------
		// Now the DNS panel for both
		//--------------------------------------------------------------------

		gbc.fill= GridBagConstraints.HORIZONTAL;
		// Reset after the button row changed weightx and fill, so the DNS panel stretches across
		// in both modes; in table mode the button's insets still apply.
		gbc.weightx = 1;

		add(_dnsPanel, gbc);

		EventInitializer.addEventListeners(this);
	}

	/**
	 * Returns a list of {@link IPSettings} objects representing the ethernet
	 * settings.
	 *
	 * @return list of {@link IPSettings} objects.
	 */
	public ArrayList getEthernet()
	{
		ArrayList ethernet = new ArrayList();

		// Table mode returns the wired rows in the model's current order, skipping the wireless
		// one; inline mode wraps whatever the panel now holds in a new IPSettings.
		if (_model != null)
		{
			for (int i=0; i<_model.size(); i++)
			{
				Object obj = _model.get(i);
				if (!(obj instanceof WirelessIPSettings))
				{
					ethernet.add(obj);
				}
			}
		} else
		{
			ethernet.add(new IPSettings(_ipPanel.createInterface()));
		}

		return ethernet;
	}

	/**
	 * Returns the wireless IP settings, if any.
	 *
	 * @return a wireless IP settings if there is one, otherwise null.
	 */
	public WirelessIPSettings getWirelessIPSettings()
	{
		// Returns the first wireless row; inline mode keeps no wireless interface, so it returns
		// null.
		if (_model != null)
		{
			for (int i=0; i<_model.size(); i++)
			{
				Object obj = _model.get(i);
				if (obj instanceof WirelessIPSettings)
				{
					return (WirelessIPSettings)obj;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the DNS settings.
	 *
	 * @return the DNS settings.
	 */
	public DNSSettings getDNSSettings()
	{
		return _dnsPanel.getSettings();
	}

	/**
	 * Tests to see if the ethernet settings are valid. Only a single
	 * ethernet interface panel is verified here; multiple interfaces are
	 * edited through a dialog that verifies them, so they are always
	 * treated as valid.
	 *
	 * @return true if settings are valid, otherwise false is returned.
	 */
	public boolean isEthernetValid()
	{
		if (_ipPanel != null)
		{
			return _ipPanel.verify();
		}
		return true;
	}

	/**
	 * Tests whether the settings in the DNS panel are valid.
	 */
	public boolean isDnsValid()
	{
		return _dnsPanel.isDnsValid();
	}

	/**
	 * Creates an editing panel for one interface. Wireless capabilities (LEAP flag, supported
	 * bands, whether an auth type exists) are filled only for WirelessIPSettings; wired entries
	 * get false, 0 and false. When called from the constructor _model is still null, so the fourth
	 * panel argument is false there and true for dialog edits.
	 */
	private NetworkSettingsPanel buildNetworkPanel(IPSettings settings)
	{
		boolean isLeapSupported = false;
		int bands               = 0;
		boolean authTypeSupported = false;

		if( settings instanceof WirelessIPSettings )
		{
			WirelessIPSettings wireless =
				(WirelessIPSettings)settings;

			isLeapSupported = wireless.isLeapSupported;
			bands = wireless.getSupportedBands();
			authTypeSupported = wireless.getAuthType() != null;
		}

		NbIPInterface face = settings.createInterface();
		NbIPInterfaceStatus status =
			new NbIPInterfaceStatus(face, isLeapSupported, bands, authTypeSupported, settings.gigabit);

		return new NetworkSettingsPanel(
			face,
			status,
			null,
			(_model != null),
			false,
			true,
			true,
			true);
	}

	/**
	 * Reads isOk only after setVisible returns, then rebuilds the row's settings from the panel. A
	 * wireless interface keeps its LEAP flag, supported bands and auth type from the old row and
	 * takes only its band from the edit.
	 */
	private void _editButton_actionPerformed(ActionEvent e)
	{
		int row = _table.getSelectedRow();

		IPSettings settings = (IPSettings)_model.get(row);

		NetworkSettingsPanel netPanel = buildNetworkPanel (settings);

		NBDialog dialog = new NetDialog(
			GuiUtils.findParentFrame(this), netPanel);

		dialog.setVisible(true);

		if( dialog.isOk() )
		{
			NbIPInterface face = netPanel.createInterface();

			// The rebuilt object is made from the interface alone, so the old name is copied
			// across to keep column 0 unchanged.
			String name = settings.name;
			if( face instanceof NbWirelessIPInterface )
			{
				// Assumes the edited row was a WirelessIPSettings whenever the panel yields a
				// wireless interface.
				WirelessIPSettings wireless =
					(WirelessIPSettings)settings;

				NbWirelessIPInterface wFace =
					(NbWirelessIPInterface)face;

				settings = new WirelessIPSettings(wFace,
					wireless.isLeapSupported,
					wireless.getSupportedBands(),
					wFace.getBand(),
					wireless.getAuthType());

			} else
			{
				settings = new IPSettings(face);
			}
			settings.name = name;

			_model.set(row,settings);
			// Reselects the replaced row, keeping the selection, and with it the edit button, on
			// the same interface.
			_table.setRowSelectionInterval(row,row);
		}
	}

	/**
	 * Ties the edit button's enabled state to whether a row is selected; a double-click runs the
	 * same edit as the button.
	 */
	private void _table_nbTableEvent(NBTable.Event e)
	{
		switch (e.getType())
		{
			case NBTable.Event.SELECT: // row selected
			{
				_editButton.setEnabled(true);
				break;
			}

			case NBTable.Event.NOSELECT: // row unselected
			{
				_editButton.setEnabled(false);
				break;
			}

			case NBTable.Event.OPEN: // row double-clicked
			{
				// The edit handler never reads its event, so null is passed.
				_editButton_actionPerformed(null);
				break;
			}
		}
	}

	//------------------------------------------------------------------------
	// INTERNAL CLASS: InterfaceTableModel
	//------------------------------------------------------------------------

	private static class InterfaceTableModel extends NBTableModel
	{
		public InterfaceTableModel()
		{
			super(new String[] {
				NLS.getString("config.ip.interface"),
				NLS.getString("config.ip.hostname"),
				NLS.getString("config.ip.ip"),
				NLS.getString("config.ip.enabled")});
		}

		/**
		 * Columns match the four header keys; column 3 shows a localized yes or no, and any other
		 * column yields null.
		 */
		public Object getValueAt(int row, int col)
		{
			IPSettings settings = (IPSettings)get(row);

			switch (col)
			{
				case 0:
					return settings.name;
				case 1:
					return settings.hostname;
				case 2:
					return settings.ip;
				case 3:
					return settings.enabled ?
						NLS.getString("generic.yes") : NLS.getString("generic.no");
			}

			return null;
		}
	}

	//------------------------------------------------------------------------
	// CLASS: NetDialog
	//------------------------------------------------------------------------

	private static class NetDialog extends NBDialog
	{
		private NetworkSettingsPanel _panel;

		public NetDialog(Frame owner, NetworkSettingsPanel panel)
		{
			super(owner, NLS.getString("icu.net.title"), true, 10);
			_panel = panel;
			getContentPane().add(panel);
			pack();
			centerInFrame();
		}

		/**
		 * super.ok is reached only when the panel verifies, so invalid input does not complete the
		 * ok action.
		 */
		public void ok()
		{
			// Verify the panel
			if (_panel.verify())
				super.ok();
		}
	}
}
