/*
 * Swing dialog panel for editing one Modbus master device: its name, the site it belongs to, its
 * slave id and a read-only table of its data points. The caller passes in shared maps of devices,
 * sites and data points. Loading fills the form from those maps and only then binds the field
 * handlers. Verifying checks the name. Writing stores the device back into the same maps and moves
 * its id from the old site's contents to the newly chosen site's. Nothing is sent from here: both
 * requester methods return null, and the caller reads the results from the maps or from getDevice
 * and getSites.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbModbusMasterEnclosureSet;
import com.calvator.parser.variable.sensor.NbModbusMasterDataPointType;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class ModbusMasterDeviceEditPanel extends VariableEditPanel {

    private NBTextField _deviceNameField;
    private NBComboBox _deviceSlaveIdCombo;
    private NBComboBox _siteCombo;
    private NBSortedTable _datapointTable;
    private NBSortedTableModel _datapointTableModel;
    private NBButton _addRegisterButton;
    private NBButton _editRegisterButton;
    private NBButton _removeRegisterButton;
	
    /**
     * The device being edited; a fresh one when the caller passed null, so the panel always has a
     * non-null target.
     */
    private NbModbusMasterEnclosure _currentDevice;
    /**
     * Site that was selected when the form was loaded; getWriteRequester compares it with the
     * current selection to decide whether the device must be taken out of its old site.
     */
    private NbModbusMasterEnclosureSet _originalSite;
    /**
     * Maps site id to site; stored by reference, so puts made in getWriteRequester are seen by the
     * caller.
     */
    private HashMap<String, NbModbusMasterEnclosureSet> _siteHashMap;
    /**
     * Maps each device to the id of its site; read by verify and getDeviceById, and written when
     * the device is saved.
     */
    private HashMap<NbModbusMasterEnclosure, String> _deviceHashMap;
    /**
     * Only the keys are read here; a data point is listed in the table when its enclosure id
     * matches the edited device's id.
     */
    private HashMap<NbModbusMasterDataPointType, String> _datapointHashMap;	
    
    
    public ModbusMasterDeviceEditPanel(Host host, NbModbusMasterEnclosure device, 
    		HashMap<NbModbusMasterEnclosure, String> device_hash_map, 
    		HashMap<String, NbModbusMasterEnclosureSet> site_hash_map, 
    		HashMap<NbModbusMasterDataPointType, String> datapoint_hash_map) {
        super(host,
                NLS.getString("config.modbus.master.device"),
                NLS.getString("config.modbus.master.device.help"),
                "/com/calvator/plugins/config/images/profile.png");
        
        setPreferredSize(new Dimension(700,400));	
	    
        // A null device means the panel adds a new enclosure, which getTitle reports through
        // isNew.
        if (device != null) {
        	_currentDevice = device;
        } else {
        	_currentDevice = new NbModbusMasterEnclosure();
        }
        
	    _siteHashMap = site_hash_map;
	    _deviceHashMap = device_hash_map;
	    _datapointHashMap = datapoint_hash_map;
	    
        _deviceNameField = new NBTextField(30);
        
        _siteCombo = new NBComboBox();
        _deviceSlaveIdCombo = new NBComboBox();

        FormPanel north = new FormPanel();
        north.addRow(NLS.tr("config.modbus.master.device.name"), _deviceNameField);
        north.addRow(NLS.tr("config.modbus.master.site.name"), _siteCombo);
        north.addRow(NLS.tr("config.modbus.master.device.slaveid"), _deviceSlaveIdCombo);

	    // Build bottom button panel for editing registers
	    Dimension buttonsize = new Dimension(140, 25);
	    _addRegisterButton = new NBButton(
	        NLS.getString("config.modbus.master.sensor.add"));
	    _addRegisterButton.setPreferredSize(buttonsize);
	    
	    _editRegisterButton = new NBButton(
		    NLS.getString("config.modbus.master.sensor.edit"));
	    _editRegisterButton.setPreferredSize(buttonsize);
	    // Edit and remove start disabled and are switched on by table selection events, so they
	    // can never act without a selected row.
	    _editRegisterButton.setEnabled(false);
	    
	    _removeRegisterButton = new NBButton(
		    NLS.getString("config.modbus.master.sensor.remove"));
	    _removeRegisterButton.setPreferredSize(buttonsize);
	    _removeRegisterButton.setEnabled(false);
	    
	    JPanel registersButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    registersButtonPanel.add(_addRegisterButton);
	    registersButtonPanel.add(_editRegisterButton);
	    registersButtonPanel.add(_removeRegisterButton);

	    // Build center data point (register) table
	    _datapointTable = new NBSortedTable(new ModbusRegisterModel());
	    
	    _datapointTableModel = _datapointTable.getSortedModel();

	    _datapointTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    _datapointTable.setVisibleRowCount(10);
	    _datapointTable.setColumnWidthPercentages(new float[] {.10f, .25f, .15f, .08f, .10f, .15f, .20f });

	    add(north, BorderLayout.NORTH);
	    add(new JScrollPane(_datapointTable), BorderLayout.CENTER);
	    add(registersButtonPanel, BorderLayout.SOUTH);
	    
    }
    
    @Override 
    public VariableSetRequester getLoadRequester() {
    	// Order matters: refreshSlaveIdCombo reads the selected site, so initSiteCombo must fill
    	// and select the site combo first.
    	_deviceNameField.setText(_currentDevice.getLabel());
    	
    	initSiteCombo();
    	refreshSlaveIdCombo();
    	refreshDataPointTable();
    	
    	// Binds the handler methods named after the fields
    	EventInitializer.addEventListeners( this );
    	
    	// No server request is made; the form is filled entirely from the maps the constructor
    	// received.
    	return null;
    }

    @Override
    public VariableWriteRequester getWriteRequester() {
    	// Order matters here too: generateVarid runs after the label and slave id are set, and the
    	// maps are updated only afterwards.
    	_currentDevice.setLabel(_deviceNameField.getText().trim());
    	
    	int id = -1;
    	// Index 0 is the "no slave mapping" entry, so that choice, or any text that fails to
    	// parse, is stored as slave id -1.
    	if (_deviceSlaveIdCombo.getSelectedIndex() > 0) {
    		try {
    			id = Integer.parseInt(_deviceSlaveIdCombo.getSelectedItem().toString());
    		}
    		catch (Exception e){
    			
    		}
    	}
    	_currentDevice.setSlaveId(id);
    	
    	_currentDevice.generateVarid();
    	
    	updateSiteValues();
    	// The original site is put back even when it is unchanged, because updateSiteValues may
    	// have removed this device's id from its contents.
    	_siteHashMap.put(_originalSite.getId(), _originalSite);
    	
    	NbModbusMasterEnclosureSet selected_site = (NbModbusMasterEnclosureSet) _siteCombo.getSelectedItem();
    	if ( !_originalSite.equals(selected_site)) {
    		_siteHashMap.put(selected_site.getId(), selected_site);
    	}
    	// Records the device under the selected site's id; reusing the same device object as key
    	// replaces its earlier entry.
    	_deviceHashMap.put(_currentDevice, selected_site.getId());
    	
        return null;
    }

    @Override
    protected void handleSetRequest(VariableSetRequester setReq) {
        // The set request is not examined; a load event is fired with true.
        fireLoadEvent(true);
    }
    
    @Override
    public void dispose(){
        removeAll();
        super.removeAll();
    }
    
    @Override
    public boolean verify() {
    	String device_name = _deviceNameField.getText().trim();
    	// Only surrounding whitespace is stripped, so a name made only of spaces counts as empty.
    	if (device_name.isEmpty()){
    		AlertDialog.error(this, NLS.getString("config.modbus.master.device.error.invalid"));
    		return false;
    	}
    	
		List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());
    	for (int i=0; i<device_list.size(); i++){
			NbModbusMasterEnclosure current_device = device_list.get(i);
			// Skips the device being edited by comparing ids, so keeping its own name is allowed.
			// For example, renaming device X to "Pump" fails when a different device Y is already
			// labelled "Pump"; the match is case-sensitive.
			if (!_currentDevice.getId().equals(current_device.getId()))
		    	if (device_name.equals(current_device.getLabel())){    		
		    		AlertDialog.error(this, NLS.getString("config.modbus.master.device.error.inuse"));
		    		return false;
		    	}
    	}
    	
    	return true;
    }
    
    @Override
    public String getTitle() {
        String title = "";
        // Chooses between the add and edit titles depending on whether the device is new.
        if (_currentDevice.isNew()) {
        	title = NLS.getString("config.modbus.master.device.add.title");
        } else {
        	title = NLS.getString("config.modbus.master.device.edit.title");
        }
        return title;
    }
    
    public NbModbusMasterEnclosure getDevice(){
    	return _currentDevice;
    }
    
    public HashMap<String, NbModbusMasterEnclosureSet> getSites(){
    	return _siteHashMap;
    }

    
    /**
     * Fills the site combo from the site map and selects the site whose contents list the current
     * device's id. If no site lists it, as for a new device, the combo keeps whatever selection it
     * ends up with.
     */
    private void initSiteCombo(){
		if (_siteCombo == null) {
			_siteCombo = new NBComboBox();
		}
		_siteCombo.removeAllItems();
		
		List<NbModbusMasterEnclosureSet> site_list = new ArrayList<NbModbusMasterEnclosureSet>(_siteHashMap.values());
		for (int i=0; i<site_list.size(); i++){
			NbModbusMasterEnclosureSet site = site_list.get(i);
			// The unassigned site is inserted at index 0 so it appears first, whatever order the
			// map yields.
			if (site.getId().equals("nbModbusMasterEnclosureSet_Unassigned")){
				_siteCombo.insertItemAt(site, 0);
			}
			else {
				_siteCombo.addItem(site);
			}
			
			VaridListType varidlist = site.getContents();
			for (int idx=0; idx<varidlist.size(); idx++){
				if (varidlist.getStringValue(idx).equals(_currentDevice.getId())){
					_siteCombo.setSelectedItem(site);
					break;
				}
			}
		}
		
		// Captured once per load, before the user can change the selection.
		_originalSite = (NbModbusMasterEnclosureSet) _siteCombo.getSelectedItem();	
    }
    
    /**
     * Rebuilds the slave id list for the selected site: a placeholder at index 0, then 1 to 247,
     * which is the Modbus range of individual slave addresses. Ids already used by other devices
     * in the same site are removed, so two devices in one site cannot share an id.
     */
    private void refreshSlaveIdCombo() {
		if (_deviceSlaveIdCombo == null) {			
			_deviceSlaveIdCombo = new NBComboBox();
		}
		_deviceSlaveIdCombo.removeAllItems();
		_deviceSlaveIdCombo.addItem(NLS.tr("config.modbus.master.device.noslavemapping"));
		_deviceSlaveIdCombo.setSelectedIndex(0);
		
		// Add SlaveId's
		for (int i = 1; i <= 247; i++) {
			_deviceSlaveIdCombo.addItem(Integer.toString(i));
		}
    	
		// Remove SlaveId's for devices already in the site
        NbModbusMasterEnclosureSet selected_site = (NbModbusMasterEnclosureSet) _siteCombo.getSelectedItem();
        VaridListType varidlist = selected_site.getContents();
    	for (int idx=0; idx<varidlist.size(); idx++){
    		String device_id = varidlist.getStringValue(idx);
    		// The edited device is skipped, so its own id stays available. For example, if the
    		// site holds device A with slave 5 and this device with slave 7, then "5" is removed
    		// and "7" remains and is selected.
    		if (!device_id.equals(_currentDevice.getId())){
        		NbModbusMasterEnclosure current_enc = getDeviceById(device_id);
        		// Site entries with no matching device in the device map are ignored.
        		if (current_enc != null){
        			String current_enc_slaveid = Integer.toString(current_enc.getSlaveId());
        			_deviceSlaveIdCombo.removeItem(current_enc_slaveid);
        		}
    		}
    	}
    	
    	// For a slave id of -1 there is no matching entry in the list.
    	_deviceSlaveIdCombo.setSelectedItem(Integer.toString(_currentDevice.getSlaveId()));
	}
    
    @SuppressWarnings("unchecked")
	private void refreshDataPointTable(){
    	// The table is rebuilt from scratch on every call, so repeated loads do not stack rows.
    	_datapointTableModel.clear();
    	
		List<NbModbusMasterDataPointType> datapoints_list = new ArrayList<NbModbusMasterDataPointType>(_datapointHashMap.keySet());
		for (int i=0; i<datapoints_list.size(); i++){
			NbModbusMasterDataPointType datapoint = datapoints_list.get(i);
			if (datapoint.getEnclosureId().equals(_currentDevice.getId())){
				_datapointTableModel.add(datapoint);
			}
		}
		
		_datapointTable.repaint();
    }
    
    /**
     * Linear search over the device map's keys, matching on id; returns null when no device
     * matches.
     */
    private NbModbusMasterEnclosure getDeviceById(String deviceId) {
		NbModbusMasterEnclosure result = null;
		
		List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());
		for (int i=0; i<device_list.size(); i++){
			NbModbusMasterEnclosure enc = device_list.get(i);
			if (deviceId.equals(enc.getId())){
				result = enc;
				break;
			}
		}
		
		return result;    
    }
    
    /**
     * Moves the device between sites. If the selection changed, the first matching id is removed
     * from the original site's contents. In every case the id is then appended to the selected
     * site's contents, and each changed list is written back with setValue.
     */
    private void updateSiteValues() {
    	NbModbusMasterEnclosureSet selected_site = (NbModbusMasterEnclosureSet) _siteCombo.getSelectedItem();
    	
    	if (!_originalSite.equals(selected_site)) { // Site changed: remove the device from its original site
    		VaridListType current_site_varidlist = _originalSite.getContents();
			
    		// remove current varid
    		for (int i=0; i<current_site_varidlist.size(); i++){
    			String varid = current_site_varidlist.get(i).toString();
    			String currid = _currentDevice.getId();
    			if (varid.equals(currid)){
    				current_site_varidlist.remove(i);
    				break;
    			}
    		}

			_originalSite.setValue(current_site_varidlist);
    	}
		
		VaridListType selected_site_varidlist= selected_site.getContents();
		
		// insert device varid
		selected_site_varidlist.add(new VaridType(_currentDevice.getId()));
    	
    	selected_site.setValue(selected_site_varidlist);
    }
	
    
    /**
     * The set of free slave ids depends on the site, so it is recomputed whenever the site
     * selection changes.
     */
    private void _siteCombo_actionPerformed(ActionEvent ev) {
        refreshSlaveIdCombo();
    }

    private void _deviceSlaveIdCombo_actionPerformed(ActionEvent ev) {
    	
    }
    
    private void _addRegisterButton_actionPerformed(ActionEvent ev) {
    	addEditDataPoint(null);
    }

    private void _editRegisterButton_actionPerformed(ActionEvent ev) {
    	// A negative row means nothing is selected; the same path is reached from the table's OPEN
    	// event with a null event.
    	int row = _datapointTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // The row index is looked up in the sorted model, so it matches the order shown in the
        // table.
        addEditDataPoint((NbModbusMasterDataPointType) _datapointTableModel.get(row));
    }
    
    private void _datapointTable_nbTableEvent(NBTable.Event ev) {
    	// Enable and disable edit and remove together, keeping both in step with whether a row is
    	// selected.
    	if (ev.getType() == NBTable.Event.SELECT) {
    		_editRegisterButton.setEnabled(true);
            _removeRegisterButton.setEnabled(true);
        } else if (ev.getType() == NBTable.Event.NOSELECT) {
        	_editRegisterButton.setEnabled(false);
            _removeRegisterButton.setEnabled(false);
        } else if (ev.getType() == NBTable.Event.OPEN) {
        	_editRegisterButton.setEnabled(true);
            _removeRegisterButton.setEnabled(true);
            // OPEN also enables the buttons before opening the editor for the selected row.
            _editRegisterButton_actionPerformed(null);
        }
    }
    
    private void addEditDataPoint(NbModbusMasterDataPointType datapoint){
    	// A null data point opens the editor in add mode; otherwise it edits the given data point.
    	ModbusMasterDataPointEditPanel panel = new ModbusMasterDataPointEditPanel(getHost(), datapoint);
    	Runnable okHandler = new Runnable() {
    		public void run() {
    		}
    	};
        panel.showDialog(this, okHandler);
    }

    
    /* Models */
    
    private class ModbusRegisterModel extends NBTableModel {
    	
        /**
         * Six columns: register address, name, register length, register type, access and data
         * type, matching cases 0 to 5 in getValueAt.
         */
        public ModbusRegisterModel() {
            super(new String[] { NLS.getString("config.modbus.master.sensor.registeraddr"),
            		NLS.getString("config.modbus.master.sensor.name"),
            		NLS.getString("config.modbus.master.sensor.reglength"),
            		NLS.getString("config.modbus.master.sensor.regtype"),
            		NLS.getString("config.modbus.master.sensor.access"),
            		NLS.getString("config.modbus.master.sensor.datatype") });
        }
        
        public Object getValueAt(int row, int col) {

        	String result = "-";
            // Rows are read from the outer sorted model rather than from this model's own storage.
            NbModbusMasterDataPointType datapoint =	(NbModbusMasterDataPointType) _datapointTableModel.get(row);
            if (datapoint == null) {
                return result;
            }

            switch (col) {
            	case 0:
            		result = Integer.toString(datapoint.getRegisterId());
            		break;
            	case 1:
            		result = datapoint.getLabel();
            		break;
            	case 2:
            		result = Integer.toString(datapoint.getRegisterLength());
            		break;
            	case 3:
            		result = datapoint.getRegisterType();
            		break;
            	case 4:
            		result = datapoint.getRegisterAccess();
            		break;
            	case 5:
            		result = datapoint.getRegisterDataType();
            		break;
            	// Any column index outside 0 to 5 shows "-", as does a missing data point.
            	default:
            		break;
            }

            return result;
        }
    }    
    
}
