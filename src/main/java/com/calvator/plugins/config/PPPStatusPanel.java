/*
 * Shows the read-only status of a PPP modem interface as a form of localized titles beside value
 * labels, with the caller's dial-out button centred underneath. The constructor only lays out
 * empty labels; setStatus fills them from an NbPPPInterfaceStatus and can be called again to
 * refresh them.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPPPInterfaceStatus;
import com.calvator.widgets.NBButton;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PPPStatusPanel extends JPanel {

	private JLabel _hostname = new JLabel();
	private JLabel _ip = new JLabel();
	private JLabel _subnet = new JLabel();
	private JLabel _gateway = new JLabel();
	private JLabel _dhcp = new JLabel();
	private JLabel _statusLabel = new JLabel();
	private JLabel _speed = new JLabel();
	private JLabel _peer = new JLabel();
	private JLabel _dialOutSched = new JLabel();
	private JLabel _dialOutAlert = new JLabel();
	private JLabel _dialOutImmed = new JLabel();
	private JLabel _dialInSched = new JLabel();

	public PPPStatusPanel(NBButton dialOutButton) {

		// No layout is given here because DefaultFormBuilder installs the FormLayout on this
		// panel.
		super(null);
		// The columns are an 8dlu indent, right-aligned titles at least 100dlu wide, a 4dlu gap
		// and left-aligned values. No rows are given because the builder appends each row as it
		// goes.
		FormLayout layout =
				new FormLayout("8dlu, r:max(100dlu;p), 4dlu, l:p", ""); //$NON-NLS-1$
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		builder.setDefaultDialogBorder();

		// An offset of 1 makes each appended line start after the indent column, so titles land in
		// the second column.
		builder.setLeadingColumnOffset(1);

		// add components with title and label
		builder.nextColumn();
		builder.appendTitle(NLS.getString("config.ppp.status.modem")); //$NON-NLS-1$
		builder.append(_statusLabel);
		builder.appendTitle(NLS.getString("network.hostname")); //$NON-NLS-1$
		builder.append(_hostname);
		builder.appendTitle(NLS.getString("network.ip")); //$NON-NLS-1$
		builder.append(_ip);
		builder.appendTitle(NLS.getString("network.subnet")); //$NON-NLS-1$
		builder.append(_subnet);
		builder.appendTitle(NLS.getString("network.gateway")); //$NON-NLS-1$
		builder.append(_gateway);
		builder.appendTitle(NLS.getString("config.ppp.status.dhcp")); //$NON-NLS-1$
		builder.append(_dhcp);
		builder.appendTitle(NLS.getString("config.ppp.status.speed")); //$NON-NLS-1$
		builder.append(_speed);

		builder.appendTitle(NLS.getString("config.ppp.status.peer")); //$NON-NLS-1$
		builder.append(_peer);

		builder.appendTitle(NLS.getString("config.ppp.status.dialOutSched")); //$NON-NLS-1$
		builder.append(_dialOutSched);
		builder.appendTitle(NLS.getString("config.ppp.status.dialOutAlert")); //$NON-NLS-1$
		builder.append(_dialOutAlert);
		builder.appendTitle(NLS.getString("config.ppp.status.dialOutImmed")); //$NON-NLS-1$
		builder.append(_dialOutImmed);
		builder.appendTitle(NLS.getString("config.ppp.status.dialInSched")); //$NON-NLS-1$
		builder.append(_dialInSched);

		builder.appendUnrelatedComponentsGapRow();
		builder.nextRow();
		builder.setHAlignment(CellConstraints.CENTER);
		// The offset goes back to 0 and the button spans all 4 columns, so it is centred across
		// the full width.
		builder.setLeadingColumnOffset(0);
		builder.append(dialOutButton, 4);
	}

	public void setStatus(NbPPPInterfaceStatus status) {
		
		// Text values are copied as given, while the five flags become a localized yes or no
		// through setBooleanField.
		_hostname.setText(status.getHostName());
		_ip.setText(status.getIp());
		_subnet.setText(status.getSubnet());
		_gateway.setText(status.getGateway());
		_statusLabel.setText(status.getModemStatus());
		_speed.setText(status.getConnectSpeed());
		_peer.setText(status.getPeerName());

		setBooleanField(_dhcp, status.isDhcp());
		setBooleanField(_dialInSched, status.isDialInScheduleActive());
		setBooleanField(_dialOutAlert, status.isDialOutAlertActive());
		setBooleanField(_dialOutSched, status.isDialOutScheduleActive());
		setBooleanField(_dialOutImmed, status.isDialOutImmediateActive());

	}

	private void setBooleanField(JLabel label, boolean value) {
		label.setText(value ? NLS.getString("generic.yes") : NLS.getString("generic.no")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
