/*
 * Dialog panel that adds or edits one OID entry of a scan DDF: sensor type, unit, OID and
 * description. The constructor fills the combo boxes from the given lists and preselects the
 * existing entry's values; in edit mode only the description stays editable. verify trims,
 * normalises and checks the input, and getWriteRequester then builds the ScanOID through
 * getScanOID, replaces the entry with the same device id in the ScanDDF, serialises it back into
 * the NbSNMPScanDDF XML and returns a CrawlersWriteRequester for the host.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.SNMPScanSensorMapInfo;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class ScannerOIDEditPanel extends VariableEditPanel {


	// Members:
	private NBTextField _oid;
	private NBTextField _desc;
	private NBComboBox _sensorType;
	private NBComboBox _units;
	private NbSNMPScanDDF _nbScanDDF;
	private ScanDDF _scanDDF;
	/**
	 * Null in add mode until getScanOID creates it; non-null means edit mode.
	 */
	private ScanOID _scanOID = null;


// Constructors:

	public ScannerOIDEditPanel(
		Host host, NbSNMPScanDDF nbScanDDF, ScanDDF scanDDF, ScanOID scanOID,
		List<SNMPScanSensorMapInfo> sensorTypes, List<NbUnits> units
	) {
		super(
			host,
			(scanOID == null) ? NLS.getString("config.scanners.oid.add") : NLS.getString("config.scanners.oid.edit"),
			NLS.getString("config.scanners.oid.help"),
			"/com/calvator/plugins/config/images/devicescanner.png");

		String typeId = "";
		String unitId = "";
		String oid = "";
		String desc = "";

		_nbScanDDF = nbScanDDF;
		_scanDDF = scanDDF;
		if (scanOID != null) {
			_scanOID = scanOID;
			typeId = _scanOID.getType();
			unitId = _scanOID.getUnits();
			oid = _scanOID.getOID();
			desc = _scanOID.getLabel();
		}

		_oid = new NBTextField(32);
		_desc = new NBTextField(32);
		_sensorType = new NBComboBox();
		_units = new NBComboBox();

		if (sensorTypes != null) {
			// Every entry of sensorTypes is added to the combo box.
			for (int i = 0; i < sensorTypes.size(); i++) {
				_sensorType.addItem(sensorTypes.get(i));
				// If several types match, the last match stays selected.
				if (sensorTypes.get(i).getType().equals(typeId)) {
					_sensorType.setSelectedIndex(i);
				}
			}
		}
		try {
			// With no match the first type is chosen; on an empty list the exception is logged and
			// the selection stays at -1.
			if (_sensorType.getSelectedIndex() == -1 ) {
				_sensorType.setSelectedIndex(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Index 0 is "none", so unit i of the list sits at combo index i+1.
		_units.addItem(NLS.getString("config.scanners.oid.none"));
		if (units != null) {
			for (int i = 0; i < units.size(); i++) {
				_units.addItem(units.get(i));
				if (units.get(i).getDDFUnitId() != null
						&& units.get(i).getDDFUnitId().equals(unitId)) {
					_units.setSelectedIndex(i+1);
				}
			}
		}
		try {
			if (_units.getSelectedIndex() == -1 ) {
				_units.setSelectedIndex(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (_sensorType.getSelectedIndex() != -1 ) {
				// The unit box is enabled only for sensor types that need units.
				_units.setEnabled(((SNMPScanSensorMapInfo) _sensorType.getSelectedItem()).needsUnits());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		_oid.setText(oid);
		_desc.setText(desc);

		FormPanel pane = new FormPanel();

		// In edit mode the identity fields are locked and only the description can change.
		if (_scanOID != null) {
			_sensorType.setEnabled(false);
			_units.setEnabled(false);
			_oid.setEnabled(false);
		}

		pane.addRow(NLS.getString("config.scanners.oid.type"), _sensorType);
		pane.addRow(NLS.getString("config.scanners.oid.unit"), _units);
		pane.addRow(NLS.getString("config.scanners.oid"), _oid);
		pane.addRow(NLS.getString("config.scanners.oid.desc"), _desc);
		add(pane);

		EventInitializer.addEventListeners(this);
	}


	@Override
	public boolean verify() {
		// The OID is trimmed in the field itself, so later checks and getScanOID see the trimmed
		// text.
		_oid.setText(_oid.getText().toString().trim());
		if (_sensorType.getSelectedIndex() == -1) {
			showErrorDialog(NLS.getString("config.scanners.oid.notype"), null);
			return false;
		}

		if (((SNMPScanSensorMapInfo)_sensorType.getSelectedItem()).needsUnits()) {
			if (_sensorType.getSelectedIndex() == -1 || _sensorType.getSelectedItem().toString().length() == 0) {
				showErrorDialog(NLS.getString("config.scanners.oid.nouit"), null);
				return false;
			}
		}

		if (_oid.getText().length() == 0) {
			showErrorDialog(NLS.getString("config.scanners.oid.noOid"), null);
			return false;
		}

		// Adds a leading dot, e.g. "1.3.6" becomes ".1.3.6" before checkOID.
		if (!_oid.getText().startsWith(".")) {
			_oid.setText("." + _oid.getText());
		}

		if (!checkOID(_oid.getText())) {
			showErrorDialog(NLS.getString("config.scanners.oid.badOid"), null);
			return false;
		}

		if (_desc.getText().length() == 0) {
			showErrorDialog(NLS.getString("config.scanners.oid.blankDesc"), null);
			return false;
		}

		if (_desc.getText().indexOf(':') != -1) {
			showErrorDialog(NLS.getString("config.scanners.oid.badDesc"), null);
			return false;
		}

		return true;
	}


	@Override
	public VariableWriteRequester getWriteRequester() {
		ScanOID scanOID = getScanOID();

		// Removing by device id first makes an edited entry replace the old one instead of adding
		// a duplicate.
		_scanDDF.removeScanOID(scanOID.getDeviceId());
		_scanDDF.addScanOID(scanOID);
		_nbScanDDF.setXML(_scanDDF.toXml());

		CrawlersWriteRequester req = new CrawlersWriteRequester(getHost());
		req.getVariableWrite().add(_nbScanDDF);

		return req;


	}


	/**
	 * Splits on dots and skips empty tokens, so ".1..3" passes with two sub-ids; fails when there
	 * are more than 256 sub-ids or any token is negative or not an int, e.g. ".1.3.x".
	 */
	private boolean checkOID(String oid) {
		StringTokenizer st = new StringTokenizer(oid,".");
		int sids = st.countTokens();
		if (sids > 256) {
			return false;
		}

		for(int i = 0; i < sids;i++) {
			String result = st.nextToken();
			try {
				int testInt = Integer.parseInt(result);
				if (testInt < 0) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return true;
	}


	// Event handlers:
	private void _sensorType_itemStateChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			_units.setEnabled(((SNMPScanSensorMapInfo) _sensorType.getSelectedItem())
					.needsUnits());
		}
	}


	public ScanOID getScanOID() {
		// A new entry gets device id "USER_" plus a random number not yet used in this DDF.
		if (_scanOID == null) {
			_scanOID = new ScanOID();
			String uniqueId = getUniqueId();
			_scanOID.setDeviceId("USER_" + uniqueId);
		}
		if (_sensorType.getSelectedIndex() != -1) {
			_scanOID.setType(((SNMPScanSensorMapInfo) _sensorType.getSelectedItem()).getType());
			// Units are written only when the type needs them, and index 0 ("none") clears them;
			// otherwise the entry keeps its previous units.
			if (((SNMPScanSensorMapInfo) _sensorType.getSelectedItem()).needsUnits() && _units.getSelectedIndex() != -1) {
				if (_units.getSelectedIndex() != 0) {
					_scanOID.setUnits(((NbUnits) _units.getSelectedItem()).getDDFUnitId());
				} else {
					_scanOID.setUnits(null);
				}
			}
		}

		// Blank fields leave the entry's previous OID or label unchanged.
		if (_oid.getText().toString().trim().length() != 0) {
			_scanOID.setOID(_oid.getText());
		}

		if (_desc.getText().toString().trim().length() != 0) {
			_scanOID.setLabel(_desc.getText());
		}

		return _scanOID;
	}



	/**
	 * Draws numbers from 0 to 9999 and retries while any existing OID already has device id
	 * "USER_" plus that number.
	 */
	private String getUniqueId() {
		Random generator = new Random();
		String uniqueId = null;
		List<ScanOID> scanOIDs = _scanDDF.getScanOIDs();

		if (scanOIDs.size() == 0) {
			uniqueId = generator.nextInt(10000) + "";
		}
		else {
			while (uniqueId == null) {
				uniqueId = generator.nextInt(10000) + "";
				for (int i = 0; i < scanOIDs.size(); i++) {
					if (scanOIDs.get(i).getDeviceId().equals("USER_" + uniqueId)) {
						uniqueId = null;
						break;
					}
				}
			}
		}

		return uniqueId;
	}



}
