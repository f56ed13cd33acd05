package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.DryContactParms;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.request.DryContactWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;
import com.calvator.widgets.NBTextField;

import java.awt.Dialog;
import java.util.List;

/**
 * Dialog that adds a dry contact sensor, or shows an existing one read-only when a contact list is
 * given; the result is read back through getDINSensorType after the dialog closes.
 */
public class DryContactEditDialog extends NBDialog implements RequesterWorker.Listener {
	// data
	private Host _host;
	private NBTextField _label;
	private NBTextField _sensorLabel;
	private NBTextField _openLabel;
	private NBTextField _closeLabel;
	private NBSpinner _openCloseTime;
	private NBSpinner _closeOpenTime;
	private NBComboBox _type;
	private NbDINSensorType _newDin;
	private NbDINSensorType _editDin;
	private List _dins;
	private boolean _isMassConfig;

	/**
	 * Constructor for adding a Dry Contact Sensor.
	 */
	public DryContactEditDialog(Dialog owner, Host host, boolean massConfig) {
		this(owner, host, null, massConfig);
	}

	/**
	 * Constructor for adding and viewing a Dry Contact Sensor.
	 */
	public DryContactEditDialog(Dialog owner, Host host, List contacts, boolean massConfig) {
		// The last argument differs between add mode (14) and view mode (12); it is passed
		// straight to NBDialog.
		super(owner, "", true, (contacts == null ? 14 : 12));

		_isMassConfig = massConfig;
		_dins = contacts;
		_host = host;

		_label = createLabelTextField();
		_sensorLabel = createLabelTextField();
		_openLabel = createLabelTextField();
		_closeLabel = createLabelTextField();
		// Both transition times start at 100 and step by 5 within 5..30000; ok() casts the spinner
		// value to Integer, so the model must keep producing Integer values.
		_openCloseTime = new NBSpinner(new NBSpinnerNumberModel(100, 5, 30000, 5));
		_closeOpenTime = new NBSpinner(new NBSpinnerNumberModel(100, 5, 30000, 5));

		_type = new NBComboBox();

		// title
		if (contacts == null) {
			this.setTitle(NLS.getString("config.dry.add.title"));
		}
		else {
			// Passing a contact list disables every field, and ok() then only closes the dialog
			// without validating or writing anything.
			this.setTitle(NLS.getString("config.dry.view.title"));
			_label.setEnabled(false);
			_sensorLabel.setEnabled(false);
			_openLabel.setEnabled(false);
			_closeLabel.setEnabled(false);
			_openCloseTime.setEnabled(false);
			_closeOpenTime.setEnabled(false);
			_type.setEnabled(false);
		}
		
		// create items
		_type.addItem(NLS.getString("config.dry.normalClosed"));
		// The item order matters: index 0 means normally closed and index 1 normally open, both
		// here and in ok() and setVisible.
		_type.addItem(NLS.getString("config.dry.normalOpen"));
		
		// set label default values
		_openLabel.setText(NLS.getString("config.dry.open"));
		_closeLabel.setText(NLS.getString("config.dry.closed"));
		
		// Create the form panel and add the various controls.
		FormPanel pane = new FormPanel();
		pane.addRow(NLS.getString("config.dry.label"), _label);
		pane.addRow(NLS.getString("config.dry.sensorLabel"), _sensorLabel);
		pane.addRow(NLS.getString("config.dry.closeLabel"), _closeLabel);
		pane.addRow(NLS.getString("config.dry.openLabel"), _openLabel);
		pane.addRow(NLS.getString("config.dry.openCloseTime"), _openCloseTime);
		pane.addRow(NLS.getString("config.dry.closeOpenTime"), _closeOpenTime);
		pane.addRow(NLS.getString("config.dry.type"), _type);
		
		// pack and center the dialog.
		this.setContentPane(pane);
		pack();
		centerInFrame();
	}

	public void setVisible(boolean visible) {
		// Only the first contact of the list is shown; an empty or null list leaves the defaults
		// set in the constructor.
		if (visible && _dins != null && _dins.size() > 0) {
			_editDin = (NbDINSensorType) _dins.get(0);
			DryContactParms parms = _editDin.getDryContactParms();
			// set values in dialog controls.
			_label.setText(_editDin.getLabel());
			_sensorLabel.setText(parms.getSensorLabel());
			_closeLabel.setText(parms.getCloseLabel());
			_openLabel.setText(parms.getOpenLabel());
			_openCloseTime.setValue(new Integer(parms.getOpenCloseTime()));
			_closeOpenTime.setValue(new Integer(parms.getCloseOpenTime()));
			_type.setSelectedIndex((parms.isNormallyClosed() ? 0 : 1));
			
			// show the edit sensorType dialog box.
			super.setVisible(visible);
		}
		else {
			// show or hide the dialog box.
			super.setVisible(visible);
		}
	}

	/**
	 * Null until ok() succeeds in mass config mode or the write request finishes without error.
	 */
	public NbDINSensorType getDINSensorType() {
		return _newDin;
	}

	/**
	 * OK button was pressed
	 */
	public void ok() {
		// A disabled label field marks view mode, so the dialog closes without building or sending
		// anything.
		if (_label.isEnabled() == false) {
			super.ok();
			return;
		}

		// verify that the label is valid.
		if (_label.getText().trim().length() == 0) {
			AlertDialog.error(this, NLS.getString("config.sensor.error.noLabel"));
			return;
		}
		else if (_sensorLabel.getText().trim().length() == 0) {
			AlertDialog.error(this, NLS.getString("config.sensor.error.noSensorLabel"));
			return;
		}
		else if (_closeLabel.getText().trim().length() == 0) {
			AlertDialog.error(this, NLS.getString("config.sensor.error.noCloseLabel"));
			return;
		}
		else if (_openLabel.getText().trim().length() == 0) {
			AlertDialog.error(this, NLS.getString("config.sensor.error.noOpenLabel"));
			return;
		}

		// create the Dry Contact parms.
		DryContactParms parms = new DryContactParms();
		parms.setSensorLabel(_sensorLabel.getText().trim());
		parms.setCloseLabel(_closeLabel.getText().trim());
		parms.setOpenLabel(_openLabel.getText().trim());
		parms.setOpenCloseTime(((Integer) _openCloseTime.getValue()).intValue());
		parms.setCloseOpenTime(((Integer) _closeOpenTime.getValue()).intValue());
		parms.setNormallyClosed((_type.getSelectedIndex() == 0));

		NbDINSensorType din = null;
		if (_editDin == null) {
			// create new Dry Contact sensor.
			din = new NbDINSensorType(parms);
		}
		else {
			// create a new DIN from the existing and just set the newly edited Dry Contact parms.
			din = new NbDINSensorType(_editDin, parms);
		}
		din.setLabel(_label.getText().trim());

		// if we are in Mass Config Mode, verification is handled in the calling class
		if (_isMassConfig == false) {
			// send the DryContactWriteRequester to the host.
			DryContactWriteRequester req = new DryContactWriteRequester(_host, din);
			new RequesterWorker(this, req, this).start();
		}
		else {
			// In mass config mode nothing is sent; the caller reads the unsent sensor type through
			// getDINSensorType.
			_newDin = din;
			super.ok();
		}
	}

	/**
	 * On error the dialog stays open and _newDin keeps its earlier value.
	 */
	public void requestFinished(Requester req, Throwable exception) {
		if (RequesterErrorHandler.error(req, exception) == false) {
			// set sensor type returned by the requester
			_newDin = (NbDINSensorType) ((DryContactWriteRequester) req).getSensorType();
			super.ok();
		}
	}

	/**
	 * Label fields accept at most 64 characters.
	 */
	private NBTextField createLabelTextField() {
		return new NBTextField(new LengthLimitDocument(64), "", 20);
	}
}
