/*
 * Edits a comma-separated list of notification addresses through an SMS/email list panel, with a
 * button that opens the email server configuration dialog. setInitialValue splits the block
 * setting, or else the class default, on commas and trims each entry into _initialValue. reset
 * loads that array into the panel, so it must run after setInitialValue. getValue returns the
 * panel's comma-separated string.
 */
package com.calvator.plugins.config.policy;

import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.SMSEmailAddressListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JLabel;

class NotifyListPolicyElement extends PolicyElement {
	private String[] _initialValue;
	private SMSEmailAddressListPanel _smsEmailListPanel;
	private NBButton _emailServerButton;

	public NotifyListPolicyElement(NbSensor sensor,
								   NbPolicyClass.Parameter classParm) {
		super(sensor, classParm);
		_smsEmailListPanel = new SMSEmailAddressListPanel();
		_emailServerButton = new NBButton(NLS.getString("config.email.config.title"));
		// The app frame and its selected botz are looked up on every click, so the dialog is
		// started for whatever botz is selected at that moment.
		_emailServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				AVAppFrame appframe = ((AVApp)AVApp.getInstance()).getAppFrame();
				ConfigEmailDialog dialog = new ConfigEmailDialog(appframe, false);
				dialog.start(appframe.getSelectedBotz());
				dialog.setVisible(true);
			}
		});
	}

	public void addToPanel(FormPanel formPanel, int numTargets, boolean isOwl) {
		formPanel.addRow(new JLabel(getLabel()), _smsEmailListPanel, true, true);
		// An empty label keeps the button in the value column, under the list.
		formPanel.addRow(new JLabel(), _emailServerButton, false, true);
	}

	public DataType getValue() {
		return new StringType(_smsEmailListPanel.getCommaSeparatedString());
	}

	public void reset() {
		_smsEmailListPanel.set(_initialValue);
	}

	public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {

		// either get it from policy block or from the class default
		String value = null;
		if (blockParm != null) {
			value = blockParm.getSetting().getStringValue();
		}
		else {
			DataType def = getClassParameter().getDefault();
			// A missing default becomes an empty string, which leads to an empty array below.
			value = (def != null) ? def.getStringValue() : "";
		}
		// initialize the email strings array
		if ((value != null) && (value.length() != 0)) {
			// e.g. "p, q" becomes ["p", " q"] and, after trimming, ["p", "q"].
			_initialValue = value.split(",");
		}
		else {
			_initialValue = new String[0];
		}
		// trim them all
		for (int i=0; i<_initialValue.length; i++) {
			_initialValue[i] = _initialValue[i].trim();
		}
	}

}
