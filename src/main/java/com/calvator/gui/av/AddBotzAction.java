/*
 * Action, labelled from the NLS bundle, that hands each request to add an appliance to the
 * AddressBar it was built with.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddBotzAction extends AbstractAction
{
        private AddressBar _addressBar;

	// ------------------------------------------------------------------------------------------
	public AddBotzAction(AddressBar addressBar)
	{
		super(NLS.getString("av.addAppliance"));

                _addressBar = addressBar;
	}

	// ------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev)
	{
                _addressBar.addAppliance();
	}

	// ------------------------------------------------------------------------------------------
}
