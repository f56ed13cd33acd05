/*
 * Edits DNS settings for IPv4 and, when asked, IPv6: with IPv6 on, two tabs each hold a form,
 * otherwise the IPv4 rows go straight onto this panel. The constructor's flags choose which rows
 * are shown, setSettings fills every widget, and getSettings reads every widget back, shown or
 * not. isDnsValid checks only the IPv4 fields, and each DHCP box greys out its own form when
 * ticked.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.util.NBValidate;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.IPAddressPanel;
import com.calvator.widgets.IPv6AddressPanel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

class DNSEditPanel extends FormPanel
{
	// IPv4
	private JCheckBox     _dhcp = new JCheckBox(NLS.getString("icu.dns.dhcp"),false);
	private NBTextField   _domain = new NBTextField(20);
	private IPAddressPanel _dns1 = new IPAddressPanel();
	private IPAddressPanel _dns2 = new IPAddressPanel();
	private IPAddressPanel _dns3 = new IPAddressPanel();
	// IPv6
	private JCheckBox        _ipv6dhcp = new JCheckBox(NLS.getString("icu.dns.dhcp"),false);
	private NBTextField     _ipv6domain = new NBTextField(15);
	private IPv6AddressPanel _ipv6dns1 = new IPv6AddressPanel();
	private IPv6AddressPanel _ipv6dns2 = new IPv6AddressPanel();
	private IPv6AddressPanel _ipv6dns3 = new IPv6AddressPanel();

	/**
	 * Either a tab of its own or this panel itself when IPv6 is off; the DHCP handler disables
	 * whatever it points to.
	 */
	private FormPanel _ipv4Panel;
	/**
	 * Null unless IPv6 is enabled.
	 */
	private FormPanel _ipv6Panel;
	private boolean _ipv6enabled;
	/**
	 * Creates a new DNSEditPanel.
	 */
	public DNSEditPanel()
	{
		// DHCP and a third server row with IPv6 off; the last flag then has no effect because it
		// is read only inside the IPv6 branch.
		this(true, true,false,true);
	}

	/**
	 * Creates a new DNSEditPanel.
	 *
	 * @param supportsDHCP true if the editor supports DHCP, and thus a
	 * 	check box to enable DHCP is provided.
	 * @param supportsThird a tertiary DNS server parameter supported.
	 * @param ipv6enabled enable the IPv6 fields.
	 * @param ipv6dhcp true if a check box to enable IPv6 DHCP is provided.
	 */
	public DNSEditPanel(boolean supportsDHCP, boolean supportsThird,
		boolean ipv6enabled, boolean ipv6dhcp)
	{
		super(false);

		_ipv6enabled = ipv6enabled;
		
		// Build the tabs
		if(_ipv6enabled)
		{
			_ipv4Panel = new FormPanel();
			_ipv6Panel = new FormPanel();
			
			// The IPv6 domain row appears only alongside the IPv6 DHCP box, as the IPv4 domain row
			// does with supportsDHCP.
			if( ipv6dhcp )
			{
				_ipv6Panel.addRow("", _ipv6dhcp);
				_ipv6Panel.addRow(NLS.getString("icu.dns.domain"), _ipv6domain);
			}
			_ipv6Panel.addRow(NLS.getString("icu.dns.dns1"), _ipv6dns1);
			_ipv6Panel.addRow(NLS.getString("icu.dns.dns2"), _ipv6dns2);
			if( supportsThird )
			{
				_ipv6Panel.addRow(NLS.getString("icu.dns.dns3"), _ipv6dns3);
			}
			
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(NLS.getString("network.tab.IPv4"),_ipv4Panel);
			tabs.addTab(NLS.getString("network.tab.IPv6"),_ipv6Panel);
			
			addRow("",tabs);
		
		}else
		{
			_ipv4Panel = this;
		}
		

		if( supportsDHCP )
		{
			_ipv4Panel.addRow("", _dhcp);
			_ipv4Panel.addRow(NLS.getString("icu.dns.domain"),   _domain);
		}
		_ipv4Panel.addRow(NLS.getString("icu.dns.dns1"),     _dns1);
		_ipv4Panel.addRow(NLS.getString("icu.dns.dns2"),     _dns2);

		if( supportsThird )
		{
			_ipv4Panel.addRow(NLS.getString("icu.dns.dns3"), _dns3);
		}

		EventInitializer.addEventListeners(this);
	}

	/**
	 * Returns the current DNS settings.
	 *
	 * @return the current DNS settings.
	 */
	public DNSSettings getSettings()
	{
		// Hidden widgets are read too, so the result carries whatever setSettings last put in
		// them.
		return new DNSSettings(_domain.getText (),
							   _dns1.getText    (),
							   _dns2.getText    (),
							   _dns3.getText    (),
			                   _dhcp.isSelected (),
			                   _ipv6domain.getText(),
			                   _ipv6dns1.getText(),
			                   _ipv6dns2.getText(),
			                   _ipv6dns3.getText(),
			                   _ipv6dhcp.isSelected(),
			                   _ipv6enabled);
	}

	/**
	 * Sets the current DNS settings.
	 *
	 * @param settings the DNS settings.
	 */
	public void setSettings(DNSSettings settings)
	{
		_domain.setText(settings.domain);
		_dns1.setText  (settings.dns1);
		_dns2.setText  (settings.dns2);
		_dns3.setText  (settings.dns3);
		_dhcp.setSelected(settings.dhcp);
		_ipv6domain.setText(settings.ipv6domain);
		_ipv6dns1.setText(settings.ipv6dns1);
		_ipv6dns2.setText(settings.ipv6dns2);
		_ipv6dns3.setText(settings.ipv6dns3);
		// Only with IPv6 on, since the IPv6 DHCP handler works on _ipv6Panel, which is null
		// otherwise.
		if (_ipv6enabled)
		{
			_ipv6dhcp.setSelected(settings.ipv6dhcp);
		}
	}

	/**
	 * Tests if the DNS settings are valid.
	 *
	 * @return true if the settings are valid.
	 */
	public boolean isDnsValid()
	{
		boolean success = true;

		// With DHCP ticked nothing is checked. Otherwise every failure is gathered before a single
		// error dialog, so a bad DNS 1 and a bad DNS 3 give a two-line message; empty server
		// fields pass, and IPv6 fields are never checked.
		if (!_dhcp.isSelected())
		{
			String errormsg = "";
			int rc;

      		/* check settings for validity */
			rc = NBValidate.checkHostname(_domain.getText());
			// checkHostname reports success as 0; any other code marks the domain invalid.
			if (rc != 0)
			{
				errormsg = errormsg  + NLS.getString("icu.dns.invalidParameter",
					NLS.getString("icu.dns.domain")) + "\n";
				success = false;
			}

			String dns_text = "";
			dns_text = _dns1.getText();
			if (!dns_text.equals("") && !NBValidate.isValidIP(dns_text))
			{
				errormsg = errormsg + NLS.getString("icu.dns.invalidParameter",
					NLS.getString("icu.dns.dns1")) + "\n";
				success = false;
			}

			dns_text = _dns2.getText();
			if (!dns_text.equals("") && !NBValidate.isValidIP(dns_text))
			{
				errormsg = errormsg + NLS.getString("icu.dns.invalidParameter",
					NLS.getString("icu.dns.dns2")) + "\n";
				success = false;
			}

			dns_text = _dns3.getText();
			if (!dns_text.equals("") && !NBValidate.isValidIP(dns_text))
			{
				errormsg = errormsg + NLS.getString("icu.dns.invalidParameter",
					NLS.getString("icu.dns.dns3")) + "\n";
				success = false;
			}

			if (!success)
			{
				AlertDialog.error(this, NLS.getString("icu.dns.domainErrors",
					errormsg));
			}
		}

		return success;
	}

	private void _dhcp_itemStateChanged(ItemEvent e)
	{
		boolean enable = !_dhcp.isSelected();
		// Turns off every component in the IPv4 form, the DHCP box included, so the box is
		// switched back on right after to allow unticking it.
		GuiUtils.setEnabled(_ipv4Panel, enable);

		// Keep enabled
		_dhcp.setEnabled(true);
	}

	private void _ipv6dhcp_itemStateChanged(ItemEvent e)
	{
		boolean enable = !_ipv6dhcp.isSelected();
		// Same pattern for the IPv6 tab, whose DHCP box sits inside the panel being disabled.
		GuiUtils.setEnabled(_ipv6Panel, enable);

		// Keep enabled
		_ipv6dhcp.setEnabled(true);
	}
}
