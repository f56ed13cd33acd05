/*
 * Stacks an IP settings panel above a titled DNS panel, both stretched to the full width and each
 * filled from the given settings. The getters read back whatever the user has entered: IPSettings
 * are rebuilt from the IP panel's interface, and DNS settings are taken from the DNS panel.
 */
package com.calvator.icu;

import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.nls.NLS;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.NBButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

class NbcEditPanel extends JPanel
{

	private DNSEditPanel _dnsPanel;
	private NetworkSettingsPanel _ipPanel;
	private NBButton _editButton;

	public NbcEditPanel(IPSettings ip, DNSSettings dns, boolean nbc20)
	{
		super(new GridBagLayout());

		// The DNS panel receives the IPv6 enabled and DHCP flags as they stand when this panel is
		// built; later edits in the IP panel do not reach it.
		_dnsPanel = new DNSEditPanel(
			false, nbc20, ip.ipv6enabled, ip.ipv6dhcp);
		_dnsPanel.setBorder(BorderUtils.createTitledBorder(
			NLS.getString("icu.net.dns")));
		_dnsPanel.setSettings(dns);
		_ipPanel = new NetworkSettingsPanel(ip.createInterface(), null, null,
				false, false, false, false, false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor    = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx   = 1.0;

		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_ipPanel, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		add(_dnsPanel, gbc);
	}

	public IPSettings getIPSettings()
	{
		// A new IPSettings is built on each call, so it reflects the IP panel's fields at the
		// moment of the call.
		return new IPSettings(_ipPanel.createInterface());
	}

	public DNSSettings getDNSSettings()
	{
		return _dnsPanel.getSettings();
	}

}
