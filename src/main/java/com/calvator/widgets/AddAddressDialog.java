/*
 * Shows a form with a heading, a text field for an email address and a combo box of locales, and
 * turns what was entered into an Address. The shorter constructor takes its title and heading from
 * NLS keys and passes them to the full constructor. The full constructor lays out the FormPanel,
 * packs and centers the dialog and then registers event listeners.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

public class AddAddressDialog extends NBDialog
{
	private NBTextField _address = new NBTextField();
	private NBComboBox _locales = new NBComboBox();

	public AddAddressDialog(Dialog owner, NBComboBox locales)
	{
		this(owner, locales, 
			NLS.getString("emailAddressList.add.title"),
			NLS.getString("emailAddressList.add.msg"));
	}

	public AddAddressDialog(Dialog owner, NBComboBox locales, 
		String title, String heading)
	{
		super(owner, title, true, 10);
		// The caller's combo box replaces the one made by the field initializer, so the dialog
		// shows and reads that shared component and its current selection.
		_locales = locales;
		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.setPreferredSize(new Dimension(300,150));
		pane.addRow(Box.createVerticalStrut(10), true);
		pane.addRow(new JLabel(heading), true);
		pane.addRow(_address, true);
		pane.addRow(new JLabel(NLS.getString("config.region.locales")), true);
		pane.addRow(_locales, true);
		getContentPane().add(pane, BorderLayout.CENTER);
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
	}

	public Address getAddress()
	{
		// The cast assumes every item in the combo box is a LocaleItem; if nothing is selected,
		// null is passed through as the locale.
		LocaleItem locale = (LocaleItem) _locales.getSelectedItem();
		return new Address(_address.getText(), locale);
	}

	@Override
	public boolean isOk()
	{
		return super.isOk() && _address.getText() != null;
	}

	private void _list_nbListEvent(NBList.Event ev)
	{
		// event type 3: double click
		if (ev.getType() == NBList.Event.OPEN) ok();
	}
}
