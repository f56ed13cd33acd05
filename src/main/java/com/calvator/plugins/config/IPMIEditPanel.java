/*
 * Swing form panel that adds a new IPMI device to a host or edits an existing one; it is in add
 * mode when no existing config is passed. The constructor builds the rows, and some rows only
 * exist when an enclosure or power-control capability is present. It then calls init to fill the
 * fields from the existing config. verify checks the input before getWriteRequester turns the form
 * into an IPMIWriteRequester. That requester carries the device config from getIPMIDevice and,
 * when an enclosure was given, its label and unplug severity.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.parser.Severity;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.plugins.av.IPMIPodEditPanel;
import com.calvator.request.IPMIWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.net.InetAddress;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class IPMIEditPanel extends VariableEditPanel{
	private NBSortedTableModel _ipmiTableModel;

	// IPMI info from the target host config
	private NbIPMICap _ipmiCap;
	private NbIPMICfg _ipmiCfg;
	
	private NbEnclosure _enc;

	private NBHostIPField _ipmiDevice;
	private NBTextField _userField;
	private NBPasswordField _passField;
	private NBPasswordField _passConfirmField;
	private NBComboBox _protocol;
	private NBSpinner _scanInterval;
	
	/**
	 * True when constructed with a null config; it picks the dialog title, enables the
	 * duplicate-address check and is passed to the write requester.
	 */
	private boolean _isAdd;
	private JCheckBox _powerSwitch;
	private JCheckBox _powerCycle;
	private JCheckBox _cpuReset;
	private JCheckBox _softPowerOff;
	/**
	 * _label and _severity stay null without an enclosure (_severity also needs unplug-severity
	 * support); later methods test them for null to know which rows exist.
	 */
	private NBTextField _label;
	private NBComboBox _severity;
	
	public IPMIEditPanel(final Host host, NbIPMICfg ipmiCfg, NbIPMICap ipmiCap, NbEnclosure enc,
			NBSortedTableModel ipmiTableModel) {
		super(host,
			(ipmiCfg == null ?
				NLS.getString("config.ipmi.targets.add.title") :
				NLS.getString("config.ipmi.targets.edit.title")),
			NLS.getString("config.ipmi.targets.help"),
			"/com/calvator/plugins/config/images/ipmi.png");

		_ipmiCfg = ipmiCfg;
		_ipmiCap = ipmiCap;
		_enc = enc;
		_ipmiTableModel = ipmiTableModel;
		_isAdd = (ipmiCfg == null);
		
		FormPanel pane = new FormPanel();
		
		_ipmiDevice = new NBHostIPField();
		pane.addRow(NLS.getString("config.ipmi.device"), _ipmiDevice, true);

		if (enc != null) {
			_label = NBTextField.createMaxLengthTextField(64);
			_label.setText(enc.getLabel());
			
			if (enc.isUnplugSeveritySupported()) {
				_severity = new NBComboBox();
				// Index 0 is a plain "none" label rather than a Severity, and
				// getEnclosureUnplugSeverity maps index 0 back to Severity.NONE.
				_severity.addItem(NLS.getString("generic.none"));
				_severity.addItem(Severity.INFO);
				_severity.addItem(Severity.WARN);
				_severity.addItem(Severity.ERROR);
				_severity.addItem(Severity.CRITICAL);
				_severity.addItem(Severity.FAIL);
				
				Severity sev = _enc.getUnplugSeverity();
				// Severity.NONE is not in the list, so it is never selected directly; the "none"
				// label stands for it.
				if (!sev.equals(Severity.NONE))
					_severity.setSelectedItem(sev);
			}
		}
		
		if (_label != null)
			pane.addRow(NLS.getString("config.ipmi.label"), _label);
		
		if (_severity != null)
			pane.addRow(NLS.getString("config.hawk.unplug"), _severity, false);

		_userField = new NBTextField(new LengthLimitDocument(20), "", 15);
		_passField = new NBPasswordField(new LengthLimitDocument(20), "", 15);
		_passConfirmField = new NBPasswordField(new LengthLimitDocument(20), "", 15);

		pane.addRow(NLS.getString("config.ipmi.user"), _userField, false);
		pane.addRow(NLS.getString("config.ipmi.password"), _passField, false);
		pane.addRow(NLS.getString("config.ipmi.password.confirm"), _passConfirmField, false);
		
		// ipmiCap is used without a null check here, so it must be non-null; the first protocol is
		// preselected and init replaces it when editing.
		_protocol = new NBComboBox(ipmiCap.getProtocolLabels());
		_protocol.setSelectedIndex(0);
		pane.addRow(NLS.getString("config.ipmi.protocol"), _protocol, false);
		
		// Interval is shown in minutes from 1 to 1440 with default 1, but stored in seconds; see
		// init and getScanInterval.
		_scanInterval = new NBSpinner(1, 1, 1440, 1);
		pane.addRow(NLS.getString("config.ipmi.scaninterval"), 
			ComponentBarFactory.buildLeftAlignedBar(_scanInterval, new JLabel(NLS.getString("generic.minutes"))));

		// The checkboxes are only created when power control is supported; init and getIPMIDevice
		// test the same condition before touching them, as they are null otherwise.
		if (_ipmiCap.supportsPowerControl()) {
			pane.addRow(Box.createVerticalStrut(5), true);
			pane.addSeparator(NLS.getString("config.ipmi.device.control"));
			
			_powerSwitch = new JCheckBox(NLS.getString("config.ipmi.device.power.switch"));
			_powerCycle = new JCheckBox(NLS.getString("config.ipmi.device.power.cycle"));
			_cpuReset = new JCheckBox(NLS.getString("config.ipmi.device.cpu.reset"));
			_softPowerOff = new JCheckBox(NLS.getString("config.ipmi.device.power.off"));
			
			pane.addRow("", GuiUtils.createBoldLabel(NLS.getString("config.ipmi.device.note")));
			pane.addRow("", _powerSwitch);
			pane.addRow("", _powerCycle);
			pane.addRow("", _cpuReset);
			pane.addRow("", _softPowerOff);
		}
		
		pane.setBorder(Borders.DIALOG_BORDER);
		add(pane);
		EventInitializer.addEventListeners(this);
		
		// Runs last so that every widget exists before it is filled.
		init(ipmiCfg);
	}

	protected void init(NbIPMICfg ipmiCfg){
		if (ipmiCfg != null) {
			_ipmiDevice.setText(ipmiCfg.getHostname());
			
			_ipmiDevice.setEditable(false); // can't edit the hostname once its been created/added
			if (!_isAdd) _ipmiDevice.setEnabled(false);
				
			_userField.setText(ipmiCfg.getUserId());
			// The stored password is never shown; marking both fields as holding a value lets
			// hasPasswordChanged later tell whether the user typed a new one.
			_passField.setHasValue(true);
			_passConfirmField.setHasValue(true);
			
			if (_ipmiCap != null){
				_protocol.setSelectedItem(_ipmiCap.getProtocolLabel(ipmiCfg.getProtocol()));
			
				if (_ipmiCap.supportsPowerControl()) {
					_powerSwitch.setSelected(ipmiCfg.hasPowerSwitch());
					_powerCycle.setSelected(ipmiCfg.hasPowerCycle());
					_cpuReset.setSelected(ipmiCfg.hasCPUReset());
					_softPowerOff.setSelected(ipmiCfg.hasSoftPowerOff());					
				}
			}

			// Seconds become minutes by integer division, e.g. 90 seconds shows as 1 minute.
			_scanInterval.setIntValue(ipmiCfg.getScanInterval()/60);
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows an error and focuses the bad
	 * field.
	 */
	@Override
	public boolean verify() {
		// make sure a hostname was supplied
		if (_ipmiDevice.getText() == null || _ipmiDevice.getText().length() == 0) {
			showErrorDialog(NLS.getString("config.ipmi.noHost"), null);
			return false;
		}
		
		// verify hostname/IP is valid
		if (!_ipmiDevice.isValidHostAddress()) {
			AlertDialog.error(this, NLS.getString("config.ipmi.invalidDevice"));
			_ipmiDevice.requestFocus();
			return false;
		}

		// a valid user id must be supplied
		if (_userField.getText().trim().isEmpty()) {
			AlertDialog.error(this, NLS.getString("config.ipmi.invalidUser"));
			_userField.requestFocus();
			return false;
		}

		// password and password confirmation must match
		if (!_passField.isPasswordEqual(_passConfirmField)) {
			AlertDialog.error(this, NLS.getString("config.ipmi.nomatch.password"));
			_passField.requestFocus();
			return false;
		}

		// make sure this hostname/IP isn't already assigned to an IPMI device
		for (int i=0; i<_ipmiTableModel.getRowCount(); i++) {
			IPMIPodEditPanel.IpmiTableEntry entry = (IPMIPodEditPanel.IpmiTableEntry)_ipmiTableModel.get(i);

			try {
				String ipmi_entry_addr = InetAddress.getByName(entry.getHost().toString()).getHostAddress();
				String target_addr = InetAddress.getByName(_ipmiDevice.getText().trim()).getHostAddress();
				
				if (ipmi_entry_addr.equals(target_addr)) {
					// a matching address is only a duplicate when adding a new device
					if(_isAdd){
						AlertDialog.error(this, NLS.getString("config.ipmi.duplicate"));
						_ipmiDevice.requestFocus();
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	private String getHostname() {
		return _ipmiDevice.getText().trim();
	}
	
	private String getUser() {
		return _userField.getText().trim();
	}
	
	private char[] getPassword() {
		return _passField.getPassword();
	}
	
	/**
	 * Maps the selected display label back to the protocol value known to the capabilities;
	 * returns null when nothing is selected.
	 */
	private String getProtocol() {
		String protocolLabel = (String)_protocol.getSelectedItem();
		if (protocolLabel != null)
			return _ipmiCap.getProtocol(protocolLabel);
		else
			return null;
	}
	
	/**
	 * Minutes to seconds, e.g. 10 becomes 600.
	 */
	private int getScanInterval() {
		return _scanInterval.getIntValue() * 60;
	}
	
	private boolean hasPasswordChanged() {
		return _passField.hasValueChanged();
	}
	
	public String getEnclosureLabel()
	{
		if (_label != null)
			return _label.getText();
		return null;
	}
	
	/**
	 * Returns null when the panel has no severity row, Severity.NONE when the "none" entry at
	 * index 0 is chosen, and otherwise the selected Severity.
	 */
	public Severity getEnclosureUnplugSeverity()
	{
		if (_severity != null)
		{
			Severity sev = Severity.NONE;
			if (_severity.getSelectedIndex() > 0)
				sev = (Severity)_severity.getSelectedItem();
			return sev;
		}
		
		return null;
	}
	
	/**
	 * Builds the config to write: a new NbIPMICfg in add mode, or one constructed from the
	 * original config when editing, with the form values set on top.
	 */
	public NbIPMICfg getIPMIDevice() {
		NbIPMICfg ipmiCfg = null;
		if (_ipmiCfg == null) {
			ipmiCfg = new NbIPMICfg();
		} else {
			ipmiCfg = new NbIPMICfg(_ipmiCfg);
		}
		
		ipmiCfg.setHostname(getHostname());
		ipmiCfg.setUserId(getUser());
		
		// A password is only sent when the field was edited; otherwise removePassword is called on
		// the result.
		if (hasPasswordChanged()) {
			ipmiCfg.setPassword(getPassword());
		} else {
			ipmiCfg.removePassword();
		}
		
		ipmiCfg.setProtocol(getProtocol());
		ipmiCfg.setScanInterval(getScanInterval());
		
		// Power-control flags are only set when the capability exists; otherwise they keep
		// whatever the new config holds.
		if (_ipmiCap.supportsPowerControl()) {
			ipmiCfg.setHasPowerSwitch(_powerSwitch.isSelected());
			ipmiCfg.setHasPowerCycle(_powerCycle.isSelected());
			ipmiCfg.setHasCPUReset(_cpuReset.isSelected());
			ipmiCfg.setHasSoftPowerOff(_softPowerOff.isSelected());
		}
		
		return ipmiCfg;
	}

	/**
	 * Without an enclosure a plain requester is returned; with one, the enclosure label is always
	 * attached and the unplug severity only when its row exists.
	 */
	@Override
	public VariableWriteRequester getWriteRequester()
	{
		if (_label != null) {
			IPMIWriteRequester req = new IPMIWriteRequester(getHost(), getIPMIDevice(), _isAdd);
			NbEnclosure enc = new NbEnclosure(_enc);
			if (_severity != null) {
				enc.setUnplugSeverity(getEnclosureUnplugSeverity());
				req.setEnclosureUnplugSeverity(enc);
			}
			enc.setLabel(_label.getText());
			req.setEnclosureLabel(enc);
			return req;
		}
		return new IPMIWriteRequester(getHost(), getIPMIDevice(), _isAdd);
	}
}
