/*
 * Shows and edits the Modbus slave map of a host, one table row per enclosure listed in the device
 * map. The inherited load asks getLoadRequester for a requester, and handleSetRequest stores the
 * loaded enclosures, sensors, ports, device map, sensor maps and settings. loadModbusMap then
 * turns them into ModbusSlaveMapEntry rows. The generate, remove and modify actions change the
 * shared device map, the entries and the sensor map list in place. getWriteRequester sends the
 * device map and every non-empty sensor map back, so a load must come before any of these actions.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.ModbusSensorTableCellRenderer;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbModbusSlaveDeviceMap;
import com.calvator.parser.variable.NbModbusSlaveDeviceSensorMap;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.ModbusSlaveMapRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This panel presents a table of the enclosures in the Modbus slave device
 * map and lets the user assign or remove slave addresses and edit the
 * sensor map of each enclosure.
 */
public class ModbusSlaveMapEditPanel extends VariableEditPanel implements EventChannelListener {
	/**
	 * Slave address meaning "unassigned". The table shows any address below 1 as "-", and
	 * assignSlaveIds only fills rows whose address is below 1.
	 */
	private static final int EMPTY_VAL_INT = -1;

	private NBSortedTable _modbusSlaveTable;
	private NBSortedTableModel _modbusSlaveTableModel;
	private JCheckBox _selectAllCheckbox;
	private NBButton _modifyButton;
	private NBButton _generateButton;
	private NBButton _removeButton;
	private NBButton _modbusSlaveMapButton;
	/**
	 * Null until a successful load. assignSlaveIds and removeSlaveIds change it in place, and the
	 * sensor dialog's OK handler replaces it.
	 */
	private NbModbusSlaveDeviceMap _modbusSlaveDeviceMap;
	/**
	 * Entries here are swapped whole by the modify OK handler when their id matches the edited
	 * map.
	 */
	private List<NbModbusSlaveDeviceSensorMap> _modbusSlaveDeviceSensorMapList;
	private NbModbusSlaveDeviceSettings _modbusSlaveDeviceSettings;
	private List<NbEnclosure> _enclosureList;
	private List<NbSensor> _sensorList;
	private List<NbPort> _portList;
	private ModbusSensorTableCellRenderer _singleLineRenderer;


	/**
	 * Constructs a new edit panel for the specified host.
	 */
	public ModbusSlaveMapEditPanel(Host host) {
		// Passes a null version to the full constructor.
		this(host, (NBVersion)null);
	}

	/**
	 * Constructs a new edit panel for the specified host.
	 */
	public ModbusSlaveMapEditPanel(Host host, NBVersion nbVers) {
		// Title and help text come from NLS keys, and the last argument is the classpath location
		// of the panel icon.
		super(host, NLS.getString("config.modbus.slavemap"), NLS.getString("config.modbus.slavemap.help"),	"/com/calvator/plugins/config/images/modbusslave_map.png");
		super.setShowApplyButton(true);

		setPreferredSize(new Dimension(800, 400));

		_modbusSlaveTable = new NBSortedTable(new ModbusSlaveMapModel());
		_modbusSlaveTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_modbusSlaveTable.setVisibleRowCount(10);
		// Five fractions, one for each column that ModbusSlaveMapModel declares, in the same
		// order.
		_modbusSlaveTable.setColumnWidthPercentages(new float[] {0.15f, 0.25f, 0.25f, 0.25f, 0.25f});

		_singleLineRenderer = new ModbusSensorTableCellRenderer();
		_modbusSlaveTable.setDefaultRenderer(Object.class, _singleLineRenderer);

		// Entries are always read through this sorted model using the table's selected row
		// indices.
		_modbusSlaveTableModel = _modbusSlaveTable.getSortedModel();
	
		add(new JScrollPane(_modbusSlaveTable), BorderLayout.CENTER);
		
		_selectAllCheckbox = new JCheckBox(NLS.getString("config.modbus.slavemap.selectall"));
		_modifyButton = new NBButton(NLS.getString("config.modbus.slavemap.modify"));
		_generateButton = new NBButton(NLS.getString("config.modbus.slavemap.generateids"));
		_removeButton = new NBButton(NLS.getString("config.modbus.slavemap.removeids"));
		_modbusSlaveMapButton = new NBButton(NLS.getString("config.modbus.slavemap.viewmap"));

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(_selectAllCheckbox, BorderLayout.WEST);

		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonBar.add(_modifyButton);
		buttonBar.add(_generateButton);
		buttonBar.add(_removeButton);
		buttonBar.add(_modbusSlaveMapButton);
		bottom.add(buttonBar, BorderLayout.EAST);
		add(bottom, BorderLayout.SOUTH);

		EventInitializer.addEventListeners(this);
	}

 	/**
	 * Returns a new ModbusSlaveMapRequester.  This is used by the inherited
	 * load() method to create a new load requester.
	 */
	public VariableSetRequester getLoadRequester() {

		// A new requester is built on each call, bound to the panel's current host.
		return new ModbusSlaveMapRequester(getHost());
	 }
 
	/**
	 * Returns a new VariableWriteRequester which will be used to
	 * write the edit panel's variables back to the server.
	 */
	public VariableWriteRequester getWriteRequester() {
		// The device map is added only if one was loaded. A sensor map is added only if it lists
		// at least one sensor id. For example, maps holding 2, 0 and 5 ids add two variables.
		VariableWriteRequester req = new VariableWriteRequester(getHost());

		if (_modbusSlaveDeviceMap != null) {
            req.getVariableWrite().add(_modbusSlaveDeviceMap);
        }

		if (_modbusSlaveDeviceSensorMapList != null) {
			for (int i=0; i < _modbusSlaveDeviceSensorMapList.size(); i++) {
				NbModbusSlaveDeviceSensorMap sensor_map = _modbusSlaveDeviceSensorMapList.get(i);
				if (sensor_map.getSensorIdList().size() > 0) {
					req.getVariableWrite().add(sensor_map);
				}
			}
		}

		return req;
	}

	
	 /**
	  * Override handleSetRequest to put the variables in the requester into
	  * the local variable list.  This is used when processing the variables
	  * which were loaded from the CalvaTor appliance.
	  */
	protected void handleSetRequest(VariableSetRequester setReq) {
		// Other requester types and failed loads are ignored, so no field changes and no load
		// event fires.
		if (setReq instanceof ModbusSlaveMapRequester && setReq.isSuccess())
		{
			ModbusSlaveMapRequester encReq = (ModbusSlaveMapRequester)setReq;

			_enclosureList = encReq.getVariableList(NbEnclosure.class);
			_sensorList = encReq.getVariableList(NbSensor.class);
			_portList = encReq.getVariableList(NbPort.class);
			_modbusSlaveDeviceMap = encReq.getVariable(NbModbusSlaveDeviceMap.class);
			_modbusSlaveDeviceSensorMapList = encReq.getVariableList(NbModbusSlaveDeviceSensorMap.class);
			_modbusSlaveDeviceSettings = encReq.getVariable(NbModbusSlaveDeviceSettings.class);

			// The table is rebuilt from the new data before the load event is fired.
			loadModbusMap();

			fireLoadEvent(true);
		}
	}


	/**
	 * Clearing the table drops the selection, so the selection-driven buttons are disabled first.
	 * Rows follow the GUID order of the device map. A GUID with no matching loaded enclosure gives
	 * no row, and only the first enclosure with a matching GUID is used. Each GUID is matched by a
	 * linear scan of the enclosure list.
	 */
	private void loadModbusMap() {
		// clear the table	
		_modbusSlaveTableModel.clear();
		_selectAllCheckbox.setEnabled(false);
		_modifyButton.setEnabled(false);
		_generateButton.setEnabled(false);
		_removeButton.setEnabled(false);

		// If either the device map or the enclosure list is missing, the table stays empty and
		// select-all stays disabled.
		if (_modbusSlaveDeviceMap != null && _enclosureList != null) {
			List modbus_enc_list = _modbusSlaveDeviceMap.getEnclosureGuiIdList();

			for (int i = 0; i < modbus_enc_list.size(); i++) {
				// The GUID list is raw, so each element is turned into a String before it is
				// compared.
				String enc_guid = modbus_enc_list.get(i).toString();
				NbEnclosure enc = null;

				for(int j=0; j<_enclosureList.size(); j++) {
					enc = _enclosureList.get(j);

					if (enc_guid.equals(enc.getGuid())) {
						int slaveaddr = _modbusSlaveDeviceMap.getSlaveAddrByEnclosureId(enc_guid);
						String sensorMapId = _modbusSlaveDeviceMap.getSensorMapIdByEnclosureId(enc_guid);
						// This can be null when no sensor map has the given id;
						// ModbusSlaveMapEntry then holds an empty sensor list.
						NbModbusSlaveDeviceSensorMap sensorMap = getSensorMapById(sensorMapId);

						ModbusSlaveMapEntry entry = new ModbusSlaveMapEntry(enc, slaveaddr, sensorMap, _sensorList);
						_modbusSlaveTableModel.add(entry);
						break;
					}
				}
			}
		}

		// Select-all is usable only when at least one row exists.
		_selectAllCheckbox.setEnabled(_modbusSlaveTableModel.getRowCount() > 0);
	}

	/**
	 * Linear search by id that returns the first match, or null if no map has that id. A null id
	 * finds nothing, because equals(null) is false.
	 */
	private NbModbusSlaveDeviceSensorMap getSensorMapById(String sensorMapId) {
		NbModbusSlaveDeviceSensorMap entry = null;

		for (int i = 0; i < _modbusSlaveDeviceSensorMapList.size(); i++) {
			NbModbusSlaveDeviceSensorMap curr_entry = _modbusSlaveDeviceSensorMapList.get(i);
			if (curr_entry.getId().equals(sensorMapId)) {
				entry = curr_entry;
				break;
			}
		}

		return entry;
	}

	/**
	 * Each selected row with an address below 1 gets the lowest address from 1 to 247 (the Modbus
	 * range of individual slave addresses) that the device map does not report as in use. Rows
	 * that already have an address are left alone. If every address is taken, the row keeps its
	 * old value. For example, with {1, 2, 4} in use, an unassigned row gets 3. Each choice is
	 * written to both the entry and the device map before the next row is handled.
	 */
	private void assignSlaveIds() {
		int[] rows = _modbusSlaveTable.getSelectedRows();

		for (int i=0; i < rows.length; i++) {
			ModbusSlaveMapEntry entry = (ModbusSlaveMapEntry)_modbusSlaveTableModel.get(rows[i]);

			if (entry._slaveId < 1) {
				for (int j=1; j <= 247; j++) {
					if (!_modbusSlaveDeviceMap.getSlaveIdsInUse().contains(new Integer(j))) {
						entry._slaveId = j;
						_modbusSlaveDeviceMap.setSlaveAddrByEnclosureId(entry._enclosure.getGuid(), entry._slaveId);
						break;
					}
				}
			}
		}

		// Entries were changed directly, not through the model, so the table is repainted to show
		// the new addresses.
		_modbusSlaveTable.repaint();
	}

	/**
	 * Each selected row is reset to the unassigned value in both the entry and the device map,
	 * even if it had no address.
	 */
	private void removeSlaveIds() {
		int[] rows = _modbusSlaveTable.getSelectedRows();

		for (int i=0; i < rows.length; i++) {
			ModbusSlaveMapEntry entry = (ModbusSlaveMapEntry)_modbusSlaveTableModel.get(rows[i]);
			entry._slaveId = EMPTY_VAL_INT;
			_modbusSlaveDeviceMap.setSlaveAddrByEnclosureId(entry._enclosure.getGuid(), entry._slaveId);
		}

		_modbusSlaveTable.repaint();
	}


// -------------------------------------------------- EVENT HANDLERS

	private void _modbusSlaveTable_nbTableEvent(NBTable.Event ev) {
		// Modify needs exactly one row, because its handler reads only getSelectedRow. Generate
		// and remove work on any non-empty selection. Select-all is unchecked once the selection
		// no longer covers every row.
		if (ev.getType() == NBTable.Event.SELECT) {
			int[] rows = _modbusSlaveTable.getSelectedRows();
			if (rows.length < _modbusSlaveTable.getRowCount()) {
				_selectAllCheckbox.setSelected(false);
			}

			_modifyButton.setEnabled(rows.length == 1);
			_generateButton.setEnabled(rows.length > 0);
			_removeButton.setEnabled(rows.length > 0);
		} else if (ev.getType() == NBTable.Event.NOSELECT) {
			_modifyButton.setEnabled(false);
			_generateButton.setEnabled(false);
			_removeButton.setEnabled(false);
		} else if (ev.getType() == NBTable.Event.OPEN) {
			// open the sensor editor for the activated row
			_selectAllCheckbox.setSelected(false);
			// The buttons are enabled directly, because the modify handler below is called without
			// going through a selection event.
			_modifyButton.setEnabled(true);
			_generateButton.setEnabled(true);
			_removeButton.setEnabled(true);
			// The handler is called with a null event and uses the table's current selected row,
			// so it relies on the opened row being selected.
			_modifyButton_actionPerformed(null);
		}
	}


	private void _selectAllCheckbox_actionPerformed(ActionEvent ev) {
		if (_selectAllCheckbox.isSelected()) {
			// Guarded so that an empty table never gets a selection interval ending at -1.
			if (_modbusSlaveTable.getRowCount() > 0) {
				_modbusSlaveTable.setRowSelectionInterval(0, _modbusSlaveTableModel.getRowCount()-1);
			}
		} else {
			_modbusSlaveTable.clearSelection();
		}
	}


	/**
	 * The dialog edits the selected entry against the current device map, settings and ports. On
	 * OK, the panel takes the dialog's device map, and the dialog's sensor map replaces the list
	 * entry with the same id. If no entry has that id, the list is unchanged. The table is then
	 * rebuilt, which clears the selection. Cancelling changes nothing.
	 */
	private void _modifyButton_actionPerformed(ActionEvent ev) {
		int row = _modbusSlaveTable.getSelectedRow();
		ModbusSlaveMapEntry entry = (ModbusSlaveMapEntry)_modbusSlaveTableModel.get(row);
		final ModbusSlaveMapSensorEditPanel panel = new ModbusSlaveMapSensorEditPanel(entry, _modbusSlaveDeviceMap, _modbusSlaveDeviceSettings, _portList);
		Runnable okHandler = new Runnable() {
			public void run() {
				_modbusSlaveDeviceMap = panel.getModbusSlaveDeviceMap();
				NbModbusSlaveDeviceSensorMap configured_sensor_map = panel.getModbusSlaveDeviceSensorMap();

				for (int i=0; i < _modbusSlaveDeviceSensorMapList.size(); i++) {
					NbModbusSlaveDeviceSensorMap curr_sensor_map_entry = _modbusSlaveDeviceSensorMapList.get(i);

					if (curr_sensor_map_entry.getId().equals(configured_sensor_map.getId())) {
						_modbusSlaveDeviceSensorMapList.set(i, configured_sensor_map);
						break;
					}
				}

				loadModbusMap();
			}
		};
		panel.showDialog(this, okHandler);
	}


	private void _generateButton_actionPerformed(ActionEvent ev) {
		// Slave ids are assigned only after the user answers YES.
		int result = AlertDialog.ask(this, NLS.tr("config.modbus.slavemap.generateids.message"));

		if(result == AlertDialog.YES_OPTION){
			assignSlaveIds();
		}
	}


	 private void _removeButton_actionPerformed(ActionEvent ev) {
		// Slave ids are removed only after the user answers YES.
		int result = AlertDialog.ask(this, NLS.tr("config.modbus.slavemap.removeids.message"));

		if(result == AlertDialog.YES_OPTION){
			removeSlaveIds();
		}
	 }


	 private void _modbusSlaveMapButton_actionPerformed(ActionEvent ev) {
		 // The viewer is owned by the dialog that encloses this panel and is built from the host
		 // alone, not from this panel's unsaved edits.
		 ModbusSlaveMapViewerDialog msmvd = new ModbusSlaveMapViewerDialog(GuiUtils.findParentDialog(this), getHost()); 
		 msmvd.setVisible(true);
	 }

// --------------------------------------------- INNER CLASSES

	public class ModbusSlaveMapEntry {
		private NbEnclosure _enclosure;
		/**
		 * The outer panel reads and writes this field directly. A value below 1 means no address
		 * is assigned.
		 */
		private int _slaveId;
		private NbModbusSlaveDeviceSensorMap _sensorMap;
		private List<NbSensor> _sensorList;

		/**
		 * sensorMap may be null when no sensor map matched, and then the entry holds an empty
		 * sensor list.
		 */
		public ModbusSlaveMapEntry(NbEnclosure enc, int slaveId, NbModbusSlaveDeviceSensorMap sensorMap, List<NbSensor> sensorList) {
			_enclosure = enc;
			_slaveId = slaveId;
			_sensorMap = sensorMap;
			// generateSensorList reads _sensorMap, so it must run after that field is set.
			_sensorList = generateSensorList(sensorList);
		}

		/**
		 * Sensors come out in the sensor map's id order, and ids with no matching sensor are
		 * skipped. For example, ids [a, b, c] with loaded sensors a and c give [a, c].
		 */
		private List<NbSensor> generateSensorList(List<NbSensor> sensorList) {
			List<NbSensor> result_list = new ArrayList<NbSensor>();
			if (_sensorMap == null) {
				return result_list;
			}
			List<String> sensor_ids = _sensorMap.getSensorIdList();

			for (int i=0; i < sensor_ids.size(); i++) {
				for (int j=0; j < sensorList.size(); j++) {
					NbSensor curr_sensor = sensorList.get(j);

					if (sensor_ids.get(i).equals(curr_sensor.getId())) {
						result_list.add(curr_sensor);
						break;
					}
				}
			}

			return result_list;
		}

		public NbEnclosure getEnclosure() {
			return _enclosure;
		}

		public int getSlaveId() {
			return _slaveId;
		}

		public NbModbusSlaveDeviceSensorMap getSensorMap() {
			return _sensorMap;
		}

		public List<NbSensor> getSensorList() {
			return _sensorList;
		}
	}

	/**
	 * The five column headers must stay in the order of the getValueAt cases and the width
	 * fractions set in the constructor.
	 */
	class ModbusSlaveMapModel extends NBTableModel {
		public ModbusSlaveMapModel() {
			super(new String[] {NLS.getString("config.modbus.slavemap.pod.slaveaddr"),
				NLS.getString("config.modbus.slavemap.pod.name"),
				NLS.getString("config.modbus.slavemap.pod.type"),
				NLS.getString("config.modbus.slavemap.pod.model"),
				NLS.getString("config.modbus.slavemap.pod.location")});
		}

		/**
		 * Unmatched cases return an empty string, and so do the type and model columns when the
		 * enclosure has no product data. The location column expects location data to be present.
		 */
		public Object getValueAt(int row, int col) {
			ModbusSlaveMapEntry entry = (ModbusSlaveMapEntry)get(row);
			int slaveid = entry._slaveId;
			NbEnclosure enc = entry._enclosure;
			StructType prod_data = enc.getProductData();
			Object val = "";

			switch (col) {
			case 0: // ENC_TABLE_COLUMN_ID
				// Both 0 and the unassigned value -1 are shown as "-".
				if (slaveid > 0) {
					val = new Integer(slaveid);
				} else {
					val = "-";
				}
				break;

			case 1: // ENC_TABLE_COLUMN_NAME
				val = enc.getDisplayLabel();
				break;

			case 2: // ENC_TABLE_COLUMN_TYPE
				if (prod_data != null)
					val = prod_data.getString("type");
				break;

			case 3: // ENC_TABLE_COLUMN_MODEL
				if (prod_data != null)
					val = prod_data.getString("model"); 
				break;

			case 4: // ENC_TABLE_COLUMN_LOCATION
				LocationData location = enc.getLocationData();
				val = location.getValue("LOCATION");
				break;
			}

			return val;
		}
	}

// ------------------------------- DISPOSE

	public void dispose() {
		// Unsubscribes from the event channel first, then drops every reference, so the panel must
		// not be used after this.
		EventChannel.getInstance().unsubscribe(this);

		_modbusSlaveTable = null;
		_modbusSlaveTableModel = null;
		_selectAllCheckbox = null;
		_modifyButton = null;
		_generateButton = null;
		_removeButton = null;
		_modbusSlaveMapButton = null;
		_modbusSlaveDeviceMap = null;
		_modbusSlaveDeviceSensorMapList = null;
		_modbusSlaveDeviceSettings = null;
		_enclosureList = null;
		_sensorList = null;
		_portList = null;
		_singleLineRenderer = null;
		
		// The superclass is disposed last, after this panel's own references are dropped.
		super.dispose();
	}
}
