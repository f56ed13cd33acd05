package com.calvator.plugins.config;

import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbModbusSlaveDeviceMap;
import com.calvator.parser.variable.NbModbusSlaveDeviceSensorMap;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ModbusSlaveMapSensorEditPanel extends VariableEditPanel
{
	private NBSortedTable _sensorTable;
	private NBSortedTableModel _sensorTableModel;
	private JCheckBox _selectAllCheckbox;
	private List<NbPort> _portList;
	private JComboBox _slaveIDCombo;
	private JButton _modifyButton;
	private JButton _removeButton;
	private JButton _generateButton;
	private JLabel _excludedSensors;

	private int _deviceSlaveId;
	private Hashtable<Integer, Integer> _slaveMapHashtable;
	private ModbusSlaveMapEditPanel.ModbusSlaveMapEntry _slaveMapEntry;
	private NbModbusSlaveDeviceMap _modbusSlaveDeviceMap;
	private NbModbusSlaveDeviceSensorMap _modbusSlaveDeviceSensorMap;
	private List<Integer> _registersInUse;

	private static int nbReadMin = 31000;
	private static int nbReadMax = 39999;
	private static int nbWriteMin = 40000;
	private static int nbWriteMax = 49999;

	private static final String READONLY_ACCESS = "RO";
	private static final String WRITEONLY_ACCESS = "WO";
	private static final String READWRITE_ACCESS = "RW";

	private static final String EMPTY_STR = "-";
	private static final String EMPTY_VAL_STR = "-1";
	private static final int EMPTY_VAL_INT = -1;


	public ModbusSlaveMapSensorEditPanel(ModbusSlaveMapEditPanel.ModbusSlaveMapEntry entry, NbModbusSlaveDeviceMap deviceMap, NbModbusSlaveDeviceSettings modbusSlaveSettings, List<NbPort> portList)
	{
		super(null, NLS.getString("config.modbus.slavemap.sensor.title"), NLS.getString("config.modbus.slavemap.sensor.help"), "/com/calvator/plugins/config/images/modbusslave_map.png");

		//Init the class and the gui
		setPreferredSize(new Dimension(900, 400));
		// The read and write bounds are static, so these assignments replace them for every
		// instance of this panel, not only this one.
		_slaveMapEntry = entry;
		_modbusSlaveDeviceMap = deviceMap;
		_modbusSlaveDeviceSensorMap = _slaveMapEntry.getSensorMap();
		_slaveMapHashtable = new Hashtable<Integer, Integer>();
		_portList = portList;
		nbReadMax = modbusSlaveSettings.getReadMax();
		nbReadMin = modbusSlaveSettings.getReadMin();
		nbWriteMax = modbusSlaveSettings.getWriteMax();
		nbWriteMin = modbusSlaveSettings.getWriteMin();

		// The table is built before the sensor map is loaded, and loadModbusSensorMap fills it
		// through the sorted model taken below.
		_sensorTable = new NBSortedTable(new ModbusSensorMapModel());
		//multiple interval selection
		_sensorTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_sensorTable.setVisibleRowCount(20);
		//register address column is 1/10
		//sensor name is 1/4, 
		//register length is 15%
		//data type is 8%
		//units is 10%
		//r/w is 15%
		_sensorTable.setColumnWidthPercentages(new float[]{0.10f, 0.25f, 0.15f, 0.08f, 0.10f, 0.15f, 0.20f});
		_sensorTableModel = _sensorTable.getSortedModel();

		_selectAllCheckbox = new JCheckBox(NLS.getString("config.modbus.slavemap.selectall"));
		_selectAllCheckbox.setAlignmentX(Component.LEFT_ALIGNMENT);
		_selectAllCheckbox.setEnabled(false);

		// The label is created and added only when this count is positive, so _excludedSensors
		// stays null otherwise.
		int excluded = _modbusSlaveDeviceSensorMap.getExcludedSensors();

		if(excluded > 0)
		{
			_excludedSensors = new JLabel(NLS.getString("config.modbus.slavemap.maxreached") + " " + excluded + " " + NLS.getString("config.modbus.slavemap.excluded"));
			_excludedSensors.setForeground(Color.RED);
			_excludedSensors.setFont(GuiUtils.FONT_BOLD);
		}

		//sensor table left aligned
		JScrollPane scroll = new JScrollPane(_sensorTable);
		scroll.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.PAGE_AXIS));
		center.setBorder(BorderFactory.createEmptyBorder());
		center.add(scroll);

		//add the excluded sensors label if any sensors were excluded
		if(excluded > 0) center.add(_excludedSensors);
		center.add(_selectAllCheckbox);

		//add the center
		add(center, BorderLayout.CENTER);

		//--------------------------------------------------------
		//west side panel has a form panel with button stacks
		//with a slave id input at the top of the panel
		_slaveIDCombo = new JComboBox();
		// This must run before loadModbusSensorMap and before the event listeners are registered,
		// because it sets _deviceSlaveId from the entry.
		initSlaveIdCombo();

		//Modify, Delete and Generate buttons
		_modifyButton = new JButton(NLS.getString("config.modbus.slavemap.sensor.modify"));
		_removeButton = new JButton(NLS.getString("config.modbus.slavemap.sensor.remove"));
		_generateButton = new JButton(NLS.getString("config.modbus.slavemap.sensor.generate"));

		FormPanel buttonBar = new FormPanel();
		buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));

		FormPanel slaveid_panel = new FormPanel();
		slaveid_panel.setBorder(BorderFactory.createTitledBorder(_slaveMapEntry.getEnclosure().getDisplayLabel()));

		slaveid_panel.addRow(new JLabel(NLS.getString("config.modbus.slavemap.sensor.slaveid")), true);
		slaveid_panel.addRow(_slaveIDCombo, false);

		buttonBar.addRow(slaveid_panel, true);

		buttonBar.addRow(new JLabel(""), true);
		buttonBar.addRow(_modifyButton, true);
		buttonBar.addRow(_removeButton, true);
		buttonBar.addRow(_generateButton, true);

		//Add the button bar to the panel
		add(buttonBar, BorderLayout.WEST);

		loadModbusSensorMap();

		//register this panel's event handler methods
		EventInitializer.addEventListeners(this);
		fireLoadEvent(true);
	}

	public void dispose()
	{
		//remove all components from the panel
		removeAll();
		super.removeAll();
	}

	/**
	 * Builds the slave id choices: index 0 is "no mapping", then ids 1 to 247, which is the Modbus
	 * unicast address range. Ids used by other enclosures are left out, but this enclosure's own
	 * id is kept.
	 */
	private void initSlaveIdCombo()
	{
		//reset the slave id combobox
		if(_slaveIDCombo == null)
			_slaveIDCombo = new JComboBox();
		// A value of -1 or less means no slave id, and the combo then selects the "no mapping"
		// item at index 0.
		_deviceSlaveId = _slaveMapEntry.getSlaveId();

		List slave_ids_in_use = _modbusSlaveDeviceMap.getSlaveIdsInUse();

		//first place no slave map option
		_slaveIDCombo.addItem(NLS.tr("config.modbus.slavemap.sensor.noslavemapping"));
		//populate all valid options
		for(int i=1; i<=247; ++i)
		{
			//only populate slave ids not in use, plus this enclosure's current id
			if(!slave_ids_in_use.contains(new Integer(i)))
				_slaveIDCombo.addItem(Integer.toString(i));
			else //if found id but is current id, add it to the combobox
				if(i==_deviceSlaveId)
					_slaveIDCombo.addItem(Integer.toString(i));
		}

		//select the current slave id
		if(_deviceSlaveId >-1)
			_slaveIDCombo.setSelectedItem(Integer.toString(_slaveMapEntry.getSlaveId()));
		else
			_slaveIDCombo.setSelectedIndex(0);

	}

	/**
	 * Rebuilds the table and the in-use register list from the stored sensor map. Rows whose
	 * nbSensorID has no match in this enclosure's sensor list get no row. Each struct's index i is
	 * kept in the entry so later edits can be written back to the same struct.
	 */
	private void loadModbusSensorMap()
	{
		//clear the sensor table model
		_sensorTableModel.clear();
		_selectAllCheckbox.setEnabled(false);
		// The list is recreated here and filled only from loaded entries, so assignRegister checks
		// overlaps only against registers shown in this table.
		_registersInUse = new ArrayList<Integer>();
		_modifyButton.setEnabled(false);
		_generateButton.setEnabled(false);
		_removeButton.setEnabled(false);

		//for each nb sensor in the sensor map
		List<NbSensor> sensor_list = _slaveMapEntry.getSensorList();
		StructListType structList = (StructListType)_modbusSlaveDeviceSensorMap.getValue();

		for(int i=0; i<structList.size(); ++i)
		{
			StructType struct_entry = structList.get(i);
			VaridType varid = (VaridType)struct_entry.get("nbSensorID");

			String nbSensorId = null;
			//from java varid get the varid value
			if(varid != null)
			{
				nbSensorId = varid.getValue();

				for(int j=0; j<sensor_list.size(); ++j)
				{
					//now check if this sensor is found in this enclosure's nb sensor list
					NbSensor sensor = sensor_list.get(j);
					// Only the first matching sensor is used, because of the break below.
					if(nbSensorId.equals(sensor.getId()))
					{
						//generate a new modbus sensor entry and add the entry to the table model 
						//check if we need to append a port name or not
						String portname = null;
						String portvarid = sensor.getPortId();
						if(portvarid != null && _portList != null)
						{
							for(int k=0; k<_portList.size(); ++k)
							{
								NbPort port = _portList.get(k);
								if(port != null && port.getId().equals(portvarid))
								{
									portname = port.getDisplayLabel();
									break;
								}
							}
						}

						ModbusSensorEntry modbus_entry = generateModbusSensorEntry(i, struct_entry, sensor, portname);
						_sensorTableModel.add(modbus_entry);

						//add the register entry to the register in use list
						for(int x=0; x<modbus_entry._registerLength; ++x)
						{
							// Unassigned entries with an address of -1 reserve no registers. For
							// example, address 31000 with length 2 reserves 31000 and 31001.
							if(modbus_entry._registerAddr > -1)
								_registersInUse.add(new Integer(modbus_entry._registerAddr + x));
						}
						break;
					}
				}
			}
		}
		
		//set the select checkbox state
		_selectAllCheckbox.setEnabled(_sensorTableModel.getRowCount() > 0);
	}

	/**
	 * Missing struct fields fall back to address -1, length 0, read-only access and an empty data
	 * type, which the entry shows as a plain value.
	 */
	private ModbusSensorEntry generateModbusSensorEntry(int index, StructType entry, NbSensor sensor, String portName) 
	{
		int registerAddr = -1;
		int registerLength = 0;
		String access = READONLY_ACCESS;
		String datatype = "";
		Int32Type int32 = (Int32Type)entry.get("nbRegisterID");

		if(int32 != null) registerAddr = int32.getValue();

		int32 = (Int32Type)entry.get("nbDataLength");
		if(int32 != null) registerLength = int32.getValue();

		VaridType varid = (VaridType)entry.get("nbMetaSlotID");		
		if(varid != null) 
			datatype = varid.getValue();

		StringType stringtype = (StringType)entry.get("nbRegisterAccess");
		if(stringtype != null) access = stringtype.getValue();

		return new ModbusSensorEntry(sensor, portName, registerAddr, registerLength, datatype, access, index);
	}

	/**
	 * The slave id is written back even when it is -1, so picking "no mapping" clears the
	 * enclosure's address in the device map.
	 */
	public NbModbusSlaveDeviceMap getModbusSlaveDeviceMap()
	{
		//always update the slave id - even if its set to empty
		String enc_guid = _slaveMapEntry.getEnclosure().getGuid();
		_modbusSlaveDeviceMap.setSlaveAddrByEnclosureId(enc_guid, _deviceSlaveId);
		return _modbusSlaveDeviceMap;
	}

	/**
	 * Only rows changed in this panel are in the hashtable, keyed by struct index. A value of -1
	 * means the register was removed. Each call applies the changes to the sensor map again.
	 */
	public NbModbusSlaveDeviceSensorMap getModbusSlaveDeviceSensorMap()
	{
		List<Integer> keylist = new ArrayList<Integer>(_slaveMapHashtable.keySet());
		for(int i=0; i<keylist.size(); ++i)
		{
			int index = keylist.get(i).intValue();
			int addr = _slaveMapHashtable.get(keylist.get(i)).intValue();

			//set the register id 
			_modbusSlaveDeviceSensorMap.setRegisterId(index, addr);
		}
		return _modbusSlaveDeviceSensorMap;
	}


	private void _sensorTable_nbTableEvent(NBTable.Event ev) {
		//selection changed
		if(ev.getType() == NBTable.Event.SELECT)
		{
			//set the select checkbox state
			int[] rows = _sensorTable.getSelectedRows();
			// Any selection smaller than the whole table unchecks "select all", so the checkbox
			// never stays checked over a partial selection.
			if(rows.length < _sensorTable.getRowCount())
				_selectAllCheckbox.setSelected(false);

			// Modify works on one row only, because _modifyButton_actionPerformed reads
			// getSelectedRow.
			_modifyButton.setEnabled(rows.length == 1);
			_generateButton.setEnabled(rows.length > 0);
			_removeButton.setEnabled(rows.length > 0);
		}
		else if(ev.getType() == NBTable.Event.NOSELECT)
		{
			_modifyButton.setEnabled(false);
			_generateButton.setEnabled(false);
			_removeButton.setEnabled(false);
		}

		//if double click
		else if(ev.getType() == NBTable.Event.OPEN)
		{
			//if double click, clear the select all checkbox
			_selectAllCheckbox.setSelected(false);
			_modifyButton.setEnabled(true);
			_generateButton.setEnabled(true);
			_removeButton.setEnabled(true);

			// The double click is handled the same way as pressing Modify, with a null event.
			_modifyButton_actionPerformed(null);
		}
	}

	private void _slaveIDCombo_actionPerformed(ActionEvent ev) {

		//on action, get the selected item, if not first id, assign it to the current slave id
		int index = _slaveIDCombo.getSelectedIndex();
		int slave_id = -1;
		if(index >0)
		{
			try	{
				slave_id = Integer.parseInt(_slaveIDCombo.getSelectedItem().toString());
			}
			catch (Exception e) {}
		}
		_deviceSlaveId = slave_id;
	}

	private void _selectAllCheckbox_actionPerformed(ActionEvent ev) 
	{
		//based on whether the checkbox is checked or not 
		//select or clear the table
		if(_selectAllCheckbox.isSelected())
		{
			// The checkbox is only enabled when the table has rows, so the interval end is at
			// least 0 here.
			_sensorTable.setRowSelectionInterval(0, _sensorTableModel.getRowCount() - 1);
		}
		else
		{
			_sensorTable.clearSelection();
		}
	}

	private void _modifyButton_actionPerformed(ActionEvent ev) 
	{
		//Get the currently selected modbus entry
		int row = _sensorTable.getSelectedRow();
		ModbusSensorEntry entry = (ModbusSensorEntry)_sensorTableModel.get(row);
		int new_register_start = entry._registerAddr;
		int new_register_end = new_register_start + entry._registerLength;
		// This is the displayed value, so an unassigned register reads as "-". Comparing against
		// it makes an unchanged entry a no-op.
		String orig_register = _sensorTableModel.getValueAt(row, 0).toString();

		//cache the original register in string form, for error handling
		String result = GuiUtils.showInputDialog(this, NLS.tr("config.modbus.slavemap.sensor.modify.message"), NLS.tr("config.modbus.slavemap.sensor.modify.title"), orig_register);

		//nothing to do if cancelled or the register is the original value 
		if(result == null || result.equals(orig_register))
			return;

		// An empty entry or "-" both mean "unassign", and they reach the same path as any negative
		// number.
		if(result.equals(EMPTY_STR) || result.equals("")) result = EMPTY_VAL_STR;

		try	{
			new_register_start = Integer.parseInt(result);
			// The end is inclusive. For example, a start of 31000 with length 2 gives an end of
			// 31001, which must not pass the max bound.
			new_register_end = new_register_start + entry._registerLength - 1;

			//check if less than zero, then set it to empty
			if(new_register_start < 0)
				result = EMPTY_VAL_STR;

			else if(!result.equals(EMPTY_VAL_STR))
			{			
				// Read-only entries must use the read range. All other access values, RW and WO,
				// must use the write range.
				if(entry._access.equalsIgnoreCase(READONLY_ACCESS))
				{
					if(new_register_start < nbReadMin || new_register_start > nbReadMax)
					{
						AlertDialog.error(this, NLS.getString("config.modbus.slavemap.sensor.error.registeroutofrange", result, nbReadMin+"", nbReadMax+""));
						return;
					}
					else if(new_register_end > nbReadMax)
					{
						AlertDialog.error(this, NLS.getString("config.modbus.slavemap.sensor.error.lengthoutofrange", result, nbReadMax+""));
						return;
					}
				}
				else
				{
					if(new_register_start < nbWriteMin || new_register_start > nbWriteMax)
					{

						AlertDialog.error(this, NLS.tr("config.modbus.slavemap.sensor.error.registeroutofrange", result, nbWriteMin+"", nbWriteMax+""));
						return;
					}
					else if(new_register_end > nbWriteMax)
					{
						AlertDialog.error(this, NLS.getString("config.modbus.slavemap.sensor.error.lengthoutofrange", result, nbWriteMax+""));
						return;
					}
				}				

			}
		}
		catch (Exception e) 
		{
			//alert that the register the user is trying to assign is a bad number
			AlertDialog.error(this, NLS.tr("config.modbus.slavemap.sensor.error.badregister", result));
			return;
		}

		boolean success = false;

		//if new register is empty str, remove the assignment
		if(result.equals(EMPTY_VAL_STR))
		{
			success = removeRegister(entry);
		}
		else
		{
			//check the assignment
			success = assignRegister(new_register_start, new_register_end, entry, false);
			if(!success)
			{
				AlertDialog.error(this, NLS.tr("config.modbus.slavemap.sensor.error.registerinuse", result));
			}
		}

		//if any success
		if(success)
		{
			_sensorTable.repaint();
		}
	}

	private void _removeButton_actionPerformed(ActionEvent ev) 
	{
		int result = AlertDialog.remove(this, NLS.tr("config.modbus.slavemap.sensor.remove.message"));

		if(result == AlertDialog.YES_OPTION)
		{
			//remove the registers from the selected modbus entries
			int[] rows = _sensorTable.getSelectedRows();
			for(int i=0; i<rows.length; ++i)
			{
				ModbusSensorEntry entry = (ModbusSensorEntry)_sensorTableModel.get(rows[i]);
				removeRegister(entry);
			}
			_sensorTable.repaint();
		}
	}

	private void _generateButton_actionPerformed(ActionEvent ev) 
	{
		//generate a new register for selected rows
		int[] rows = _sensorTable.getSelectedRows();
		for(int i=0; i<rows.length; ++i)
		{
			ModbusSensorEntry entry = (ModbusSensorEntry)_sensorTableModel.get(rows[i]);
			int register = entry._registerAddr;

			// Only unassigned rows are filled, so rows that already have an address keep it.
			if(register <= 0)
			{
				if(entry._access.equalsIgnoreCase(READONLY_ACCESS))
					assignRegister(nbReadMin, nbReadMax, entry, true);
				else
					assignRegister(nbWriteMin, nbWriteMax, entry, true);
			}
		}

		_sensorTable.repaint();
	}

	/**
	 * Marks the entry unassigned and records -1 for its struct, so getModbusSlaveDeviceSensorMap
	 * clears it. It always returns true.
	 */
	private boolean removeRegister(ModbusSensorEntry entry)
	{
		//remove the modbus entry from the register list and 
		//mark the entry as unassigned in the hashtable
		boolean result = true;
		int register = entry._registerAddr;
		entry._registerAddr = EMPTY_VAL_INT;
		_slaveMapHashtable.put(new Integer(entry._structIndex), new Integer(EMPTY_VAL_INT));

		for(int x=0; x<entry._registerLength; ++x)
			_registersInUse.remove(new Integer(register + x));

		return result;
	}

	/**
	 * Finds the first start in [startingRegister, endingRegister] where all register_len registers
	 * are free. The start is bounded by endingRegister, but the span after the start is not. When
	 * autoAssign is false, only startingRegister is tried.
	 */
	private boolean assignRegister(int startingRegister, int endingRegister, ModbusSensorEntry entry, boolean autoAssign)
	{
		//check whether the entire range between starting and ending register, 
		//can fit this register length.  If auto assign is set, then after start
		//start searching from +1 from when it stopped before
		int register_len = entry._registerLength;
		boolean result = false;

		// The old span is collected before the search, but it is dropped from the in-use list only
		// after a new slot is found. This means a failed attempt keeps the old reservation, and
		// the entry's own old registers count as taken during the search.
		List<Integer> prev_registers = new ArrayList<Integer>();
		for(int i=0; i<register_len; ++i)
			prev_registers.add(new Integer(entry._registerAddr + i));

		//the register index to use
		int reg_index = startingRegister;

		while(reg_index <= endingRegister)
		{
			//check if it fits all registers
			boolean willfit = true;
			for(int x=0; x<register_len; ++x)
			{
				if(_registersInUse.contains(new Integer(reg_index + x)))
				{
					willfit = false;
					// This skips ahead to the register in conflict, and the increment below moves
					// one past it. For example, with start 31000, length 3 and 31002 in use, the
					// next try is 31003.
					reg_index += x;
					break;
				}
			}

			//if not autoassign, it can be used with just the first iteration of the entry
			if(willfit == false)
			{
				if(!autoAssign)
					break;
			}
			else
			{
				//else if it will fit, placed the attached register in the entry and save new register list
				entry._registerAddr = reg_index;
				_slaveMapHashtable.put(new Integer(entry._structIndex), new Integer(reg_index));
				for(int x=0; x<register_len; ++x)
				{
					// New registers are added before the old ones are removed, so a removeAll on
					// values that overlap both spans also drops the new reservations.
					if(reg_index > -1) _registersInUse.add(new Integer(reg_index + x));
				}
				result = willfit;
				break;
			}

			//increment the register index 
			reg_index++;
		}

		//save the list and remove the previous registers 
		if(result)
			_registersInUse.removeAll(prev_registers);

		return result;
	}

	private void _importButton_actionPerformed(ActionEvent ev) 
	{
	}

	private void _exportButton_actionPerformed(ActionEvent ev) 
	{
	}

	private void _copyButton_actionPerformed(ActionEvent ev) 
	{
	}

	//Transient class for the Modbus entry 
	class ModbusSensorEntry
	{
		private int _registerAddr;
		private String _sensorName;
		private String _datatype;
		private String _units;
		private String _access;
		private int _registerLength;
		private int _structIndex;


		public ModbusSensorEntry(NbSensor sensor, String portName, int addr, int length, String datatype, String access, int index)
		{
			//input values 
			_registerAddr = addr;
			// The port label is added so sensors with the same name on different ports can be told
			// apart in the table.
			if(portName != null)
				_sensorName = sensor.getDisplayLabel() + " (" + portName + ")";
			else
				_sensorName = sensor.getDisplayLabel();

			//set the units 
			NbUnits units = sensor.getUnits(NbUnits.getCache());      
			if(units != null)
				_units = units.getShortLabel();
			else
				_units = EMPTY_STR;

			//access
			_access = access;
			
			if(datatype == null || datatype.isEmpty())
				_datatype = NLS.tr("config.modbus.slavemap.sensor.datatype.value");
			else
			{
				if(datatype.startsWith("nbMax"))
					_datatype = NLS.tr("config.modbus.slavemap.sensor.datatype.max");
				
				else if(datatype.startsWith("nbMin"))
					_datatype = NLS.tr("config.modbus.slavemap.sensor.datatype.min");
				
				else if(datatype.startsWith("nbLabel"))
				{
					_datatype = NLS.tr("config.modbus.slavemap.sensor.datatype.label");
					// Label values have no units, so the sensor's units are replaced with "-".
					_units = EMPTY_STR;
				}
				else
					_datatype = datatype;
			}

			_registerLength = length;
			_structIndex = index;
		}
	}

//	 "Register Address", "Name", "Length", "Data Type", "Units", "R/W"
	class ModbusSensorMapModel extends NBTableModel
	{
		//Defined Model Columns
		private static final int COL_REGISTER = 0;
		private static final int COL_NAME = 1;
		private static final int COL_LENGTH = 2;
		private static final int COL_TYPE = 3;
		private static final int COL_UNITS = 4;
		private static final int COL_ACCESS = 5;

		public ModbusSensorMapModel() {
			super(new String[] {NLS.getString("config.modbus.slavemap.sensor.registeraddr"), NLS.getString("config.modbus.slavemap.sensor.name"), NLS.getString("config.modbus.slavemap.sensor.reglength"), 
					NLS.getString("config.modbus.slavemap.sensor.datatype"), NLS.getString("config.modbus.slavemap.sensor.units"), NLS.getString("config.modbus.slavemap.sensor.access")});
		}
		
		public Object getValueAt(int row, int col) 
		{
			ModbusSensorEntry entry = (ModbusSensorEntry)get(row);
			Object val = EMPTY_STR;
			
			switch (col) 
			{
			//register address
			case COL_REGISTER:
				// An address of -1 shows as "-", which is also the text
				// _modifyButton_actionPerformed compares edits against.
				if(entry._registerAddr > -1)
					val = new Integer(entry._registerAddr);
				else
					val = EMPTY_STR;
				break;

				//sensor name
			case COL_NAME:
				val = entry._sensorName;
				break;

				//sensor length
			case COL_LENGTH:
				val = new Integer(entry._registerLength);
				break;

				//sensor data type 
			case COL_TYPE:
				val = entry._datatype;
				break;

				//sensor units
			case COL_UNITS:
				val = entry._units;
				break;

				//Read or Write access to the sensor
			case COL_ACCESS:
				val = entry._access;
				break;

			default:
				break;
			}
			return val;
		}

	}

}
