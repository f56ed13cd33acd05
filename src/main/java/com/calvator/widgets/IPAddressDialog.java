package com.calvator.widgets;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

/**
Used for entering an IP address.
*/
public class IPAddressDialog extends NBDialog {

	private IPv6AddressPanel _ipv6 = new IPv6AddressPanel();

	/**
	Constructs a new dialog.  If edit is true, the contents of the dialog are
	initialized with the specified address; otherwise the field starts empty.
	@param owner the parent dialog
	@param ip the address being edited
	@param edit whether or not we're editing an address
	*/
	public IPAddressDialog(Dialog owner, String ip, boolean edit) {
		super(owner, NLS.getString("network.ip"), true, 10);
		// The field is created again here, replacing the one made by the field initializer.
		_ipv6 = new IPv6AddressPanel();
		// When not editing, the ip argument is ignored and the field starts empty.
		if (edit) {
			_ipv6.setText(ip);
		}

		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.setPreferredSize(new Dimension(400, 100));

		pane.addRow(Box.createVerticalStrut(10), true);

		pane.addRow(new JLabel(NLS.getString("network.ip")), true);
		pane.addRow(_ipv6, true);
		
		getContentPane().add(pane, BorderLayout.CENTER);

		pack();
		centerInFrame();

		EventInitializer.addEventListeners(this);
	}

	/**
	@return the address entered in the dialog
	*/
	public IPAddress getValue() {
		return IPAddressFactory.create(_ipv6.getText());
	}

	/**
	@return true if the dialog was accepted and the address text isn't null
	*/
	@Override
	public boolean isOk() {
		// The text must also be non-null, so an accepted dialog with no address still counts as
		// not accepted.
		return super.isOk() && _ipv6.getText() != null;
	}

	/**
	Calls ok() for list events of type 3.
	*/
	private void _list_nbListEvent(NBList.Event ev) {

		// Type 3 is the only list event that accepts the dialog.
		if (ev.getType() == NBList.Event.OPEN) {
			ok();
		}
	}
}
