/*
 * Edits a notification table setting with one of two table panels, picked by the parameter
 * subtype: "notifytable" gets an SMS/email address table and "localelist" gets a locale table.
 * Both panels are built for the host of the frame's selected botz when the frame is an AVAppFrame.
 * setInitialValue calls the base version and then splits the stored or default value on commas
 * into trimmed entries. reset loads those entries into the panel, postReset hands it the policy,
 * and getValue reads back the panel's comma-separated string.
 */
package com.calvator.plugins.config.policy;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.widgets.EmailLocaleTablePanel;
import com.calvator.widgets.EmailVariableTablePanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.SMSEmailAddressTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class NotifyTablePolicyElement extends PolicyElement {
	private String[] _initialValue;
	private EmailVariableTablePanel _tablePanel;
	private NBButton _emailServerButton;

	/**
	 * Cleared only for the locale list; addToPanel then hides the label, the table and the button.
	 */
	private boolean isVisible = true;

    /**
     * Both shorter constructors pass null for what they lack and end in the four-argument
     * constructor.
     */
    public NotifyTablePolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm) {
		this(sensor, classParm, null);
    }

    public NotifyTablePolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm, List policyParms) {
		this(sensor, classParm, policyParms, null);
    }

    public NotifyTablePolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm, List policyParms, Policy policy) {
	super(sensor, classParm, policyParms, policy);

	Host host = null;
	AVApp app = (AVApp)AVApp.getInstance();
	NBAppFrame frame = app.getAppFrame();
	// If the frame is not an AVAppFrame, the host stays null and the panel is built with a null
	// host.
	if (frame instanceof AVAppFrame) {
	    AVBotz botz = ((AVAppFrame)frame).getSelectedBotz();
	    host = botz.getHost();
	}

	String subtype = classParm.getSubType();
	// Any other subtype leaves _tablePanel null.
	if ("notifytable".equals(subtype)) {
	    _tablePanel = new SMSEmailAddressTablePanel(host);
	}
	else if ("localelist".equals(subtype)) {
	    _tablePanel = new EmailLocaleTablePanel(host);
	    isVisible = false;
	}

	_emailServerButton = new NBButton(NLS.getString("config.email.config.title"));
	_emailServerButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    AVAppFrame appframe = ((AVApp)AVApp.getInstance()).getAppFrame();
		    ConfigEmailDialog dialog = new ConfigEmailDialog(appframe, false);
		    dialog.start(appframe.getSelectedBotz());
		    dialog.setVisible(true);
		}
	    });
    }

	public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm){
		// The base call comes first; _initialValue is then filled from the block setting, or else
		// from the class default.
		super.setInitialValue(units,sensor,blockParm);
		String value = null;
		if (blockParm != null) {
			value = blockParm.getSetting().getStringValue();
		}
		else {
			DataType def = getClassParameter().getDefault();
			value = (def != null) ? def.getStringValue() : "";
		}
		// initialize the email strings array
		if ((value != null) && (value.length() != 0)) {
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
	
	public void setEnabled(boolean enabled){
		if(_tablePanel != null) _tablePanel.setEnabled(enabled);
	}
	
	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
		JLabel label = new JLabel(getLabel());
		if(!isVisible){
			_tablePanel.setVisible(false);
			label.setVisible(false);
			_emailServerButton.setVisible(false);
		}
		// Rows are added even when hidden, so the panel stays in the form and getValue still reads
		// it.
		pane.addRow(label, _tablePanel, true, true);
		pane.addRow(new JLabel(), _emailServerButton, false, true);
	}

	public DataType getValue() {
		return new StringType(_tablePanel.getCommaSeparatedString());
	}

	public void reset() {
		_tablePanel.set(_initialValue);
	}

	public void postReset() {
		// Hands the panel the policy given to the four-argument constructor, after reset has
		// loaded the entries.
		_tablePanel.postReset(getPolicy());
	}

	/**
	 * Asks for a new entry; a cancelled dialog (null) or empty input adds nothing, and anything
	 * else is added to the table and selected.
	 */
	public void actionPerformed(ActionEvent ev) {
		String value = JOptionPane.showInputDialog(_tablePanel, 
	    											 NLS.getString("config.action.sms.msg"),
	    											 NLS.getString("config.action.sms.title"),
	    											 JOptionPane.QUESTION_MESSAGE);
		if ((value != null) && (value.length() > 0)) {
			_tablePanel.addAndSelect(value);
		}
	}
	/**
	 * Exposes the table panel, which is null for subtypes other than the two handled.
	 */
	public Object getPanel(){
		return _tablePanel;
	}
	
}
