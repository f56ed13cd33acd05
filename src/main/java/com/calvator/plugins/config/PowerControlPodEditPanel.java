/*
 * Edits power control settings in a panel with two tabs: a sortable table of power control
 * enclosures and, when the group feature is enabled, an outlet-group editor built around a dual
 * list of sensors. start runs a load requester, and its result reaches handleSetRequest. That
 * method caches enclosures, sensors, groups, ports and relay output types, refills the table and
 * combo boxes, builds the layout on the first load only, and refreshes the buttons. Edits go
 * through child dialogs or through write and delete requesters, and group writes and deletes come
 * back through handleWriteRequest, which reloads everything. Enclosure events from the shared
 * EventChannel either trigger a reload or remove one table row; the panel subscribes on each load
 * and unsubscribes in dispose.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductConfig;
import com.calvator.parser.variable.NbPowerCtlProductXMLConfig;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.SwitchParms;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.DeleteRequester;
import com.calvator.request.PowerControlRequester;
import com.calvator.request.PowerControlWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBInputDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

public class PowerControlPodEditPanel extends VariableEditPanel implements EventChannelListener {
	private static final long serialVersionUID = 1L;
	private NBSortedTable _table;
	private NBSortedTableModel _model;
	private NBButton _addButton, _editButton, _removeButton;
	private NBButton _schedButton;
	private NBButton _xmlButton;
	private NBButton _addGroupButton, _editGroupButton, _removeGroupButton;
	
	/**
	 * Enclosures from the last load; getEnclosure scans this array by id and reads its length, so
	 * a load must have set it before any lookup.
	 */
	private NbPowerCtlEnclosure[] _enclosures;
	/**
	 * Id kept by setSelectedEnclosure when it cannot be matched yet; handleSetRequest replays it
	 * once the table has been refilled.
	 */
	private String _encToSelect;
	/**
	 * True until the first request result has been handled; runRequestHandler clears it after
	 * notifying the parent, and handleSetRequest builds the layout only while it is still set.
	 */
	private boolean _firstTime = true;
	/**
	 * Recomputed on every load with a cap of 10, e.g. 7 enclosures leave 3 remaining and 12 leave
	 * 0; Add is enabled only while this is above 0.
	 */
	private long _devicesRemaining, _maxDevices;
	
	/**
	 * Configuration handed to the edit dialog when adding a new enclosure; its type id also picks
	 * the default entry in the group type list.
	 */
	private NbPowerCtlProductConfig _defaultControllerObject;
	private NbPowerCtlProducts _productList;

	private ConfigPowerControlDialog _parent;

	/**
	 * Left side holds the sensors that can be added and right side those in the selected group;
	 * its changed flag drives both the group buttons and writeGroups.
	 */
	private OutletSelectPanel _outletList;
	/**
	 * After each load, index 0 holds a new, unsaved placeholder group, so index i above 0 maps to
	 * _groups[i - 1].
	 */
	private NBComboBox _groupList;
	private NBComboBox _groupTypeList;
	
	private NbSensor[] _sensors; // All sensors
	private NbSensorSet_Group[] _groups; // All groups
	private NbRelayOutPort[] _ports; // All ports
	private NbRelayOutType[] _types; // All relay output types incl. switch parms
	
/*
 * ConfigPowerControlDialog -- PowerControlPodEditPanel (VariableEditPanel) (There are 2 tabs: targets and outlet groups)
 *  --  _table NBSortedTable  (power control enclosures)
 *  --  _outletList (DualListPanel) (list the sensors)
 *  --  (_defaultControllerObject that is the NbPowerCtlProductConfig)
 */
	
	public PowerControlPodEditPanel(ConfigPowerControlDialog parent, Host host, String title, String text, String icon) {
		super(null, host, title, text, icon);
		
		_parent = parent;
		_addButton = new NBButton(NLS.getString("varTablePanel.add")); 
		_editButton = new NBButton(NLS.getString("varTablePanel.edit")); 
		_removeButton = new NBButton(NLS.getString("varTablePanel.remove")); 
		_schedButton = new NBButton(NLS.getString("config.power.schedule")); 
		_xmlButton = new NBButton("Product XML");
		
		_addGroupButton = new NBButton(NLS.getString("varTablePanel.add")); 
		_editGroupButton = new NBButton(NLS.getString("varTablePanel.edit")); 
		_removeGroupButton = new NBButton(NLS.getString("varTablePanel.remove")); 
		
		// Rows added to this model are TableRow objects, and row indices taken from _table are
		// passed straight to _model.get.
		_model = new NBSortedTableModel(new PowerControlTableModel());
		_table = new NBSortedTable(_model);
		_table.setVisibleRowCount(8);
		// One width fraction per column defined in PowerControlTableModel.
		_table.setColumnWidthPercentages(new float[]{ .25f,.25f, .10f,.10f,.10f });
				
		_outletList = new OutletSelectPanel( NLS.tr("config.power.avail"),
				NLS.tr("config.power.selected"), null);
		
		_groupList = new NBComboBox();
		_groupTypeList = new  NBComboBox();
						
		// Called only after every widget field has been assigned.
		EventInitializer.addEventListeners(this);
		setShowCancelButton(false);
		setBorder(Borders.TABBED_DIALOG_BORDER);
	}
	
	/**
	 * The load result is handled in handleSetRequest, which casts it to the PowerControlRequester
	 * returned by getLoadRequester.
	 */
	public void start() {
		Requester req = getLoadRequester();
		runRequest(req);
	}
	
	/**
	 * With rows present, selects the row whose enclosure compares equal to the enclosure with this
	 * id and returns; otherwise it selects row 0 and stores the id. For example, an unknown id "x"
	 * with 3 rows selects row 0 and leaves _encToSelect as "x". With an empty table the id is only
	 * stored.
	 */
	public void setSelectedEnclosure(String encId) {
		if ( _model.size() > 0 ) {
			NbPowerCtlEnclosure enc = getEnclosure(encId);

			if (enc != null) {
				for (int i = 0; i < _model.size(); i++) {
					TableRow value = (TableRow) _model.get(i);
					if (enc.compareTo(value.getEnclosure()) == 0) {
						_table.setRowSelectionInterval(i, i);
						return;
					}
				}
        	} 
			// Fallback selection when the id is unknown or matches no row.
			_table.setRowSelectionInterval(0, 0);
		} 
		_encToSelect = encId;
	}
	
	public VariableSetRequester getLoadRequester() {
		return new PowerControlRequester(getHost());
	}
	
	/**
	 * Unsubscribes before nulling fields, so that later enclosure events do not reach the cleared
	 * state.
	 */
	public void dispose() {
		EventChannel.getInstance().unsubscribe(this);
	
		_table = null;
		_model = null;
		_addButton = null;
		_editButton = null;
		_removeButton = null;
		_schedButton = null;
		_xmlButton = null;
		_addGroupButton = null;
		_editGroupButton = null;
		_removeGroupButton = null;
		_enclosures = null;
		_encToSelect = null;
		_groupList = null;
		_groupTypeList = null;
		removeAll();

		super.dispose();
	}
	
	/**
	 * Only the first completed request, of whatever kind, is reported to the parent dialog; later
	 * reloads are not.
	 */
	public void runRequestHandler(Requester requester, Throwable exception) {
		super.runRequestHandler(requester, exception);
		if (_firstTime) {
			_firstTime = false;
		    _parent.requestFinished(requester, exception);
		}
	}
	
	protected void handleSetRequest(VariableSetRequester setReq) {
		PowerControlRequester req = (PowerControlRequester) setReq;
		_enclosures = req.getEnclosures();
		
		int total_devices = 0;
		if (_enclosures != null ) total_devices = _enclosures.length;
		
		// Devices left before the cap of ten is reached; a count above the cap leaves it at 0
		// rather than going negative.
		_devicesRemaining = 0;
		_maxDevices = 10;
		if (total_devices <= _maxDevices ) _devicesRemaining = _maxDevices - total_devices;
		
		// Sorting is paused during the bulk add so that the model sorts once at the end instead of
		// after each row.
		_model.setAutoSort(false);
		_model.clear();
		for (int i = 0; _enclosures != null && i < _enclosures.length; i++) {
			_model.add(new TableRow(_enclosures[i]));
		}
		_model.setAutoSort(true);
		_model.sort();

		// Subscription happens here, on every load, rather than in the constructor; dispose is the
		// matching unsubscribe.
		EventChannel.getInstance().subscribe(this, true);
		_defaultControllerObject = req.getDefaultController();
		_productList = req.getProductList();
		
		// Load the group panel with sensors
		_sensors = req.getSensors();
		_groups = req.getGroups();
		_ports = req.getPorts();
		_types = req.getRelayOutTypes();
		
		// Selects the last type whose id matches the default controller's type id, ignoring case,
		// or index 0 otherwise; e.g. types A, B, C with default "b" select index 1.
		if (_types != null ) {
			_groupTypeList.removeAllItems();
			int index = 0;
			
			for (int i = 0 ; i < _types.length ; i++) {
				_groupTypeList.addItem(_types[i]);
				if (_defaultControllerObject != null) {
					if (_defaultControllerObject.getTypeId().equalsIgnoreCase(_types[i].getId())) index = i;
				}
			}
					
			_groupTypeList.setSelectedIndex(index);//select default item
		}
		
		if (_groups != null) 
		{
			// Placeholder group with a freshly generated varid, so that Add can label it and write
			// it as a new group.
			NbSensorSet_Group set = new NbSensorSet_Group();

			set.setLabel(NLS.getString("config.power.newgroup"));
			set.generateVarid();
			
			_groupList.removeAllItems();
			
			_groupList.addItem(set); 
			for ( int i = 0 ; i < _groups.length; i++) {
						_groupList.addItem(_groups[i]);
			}
			
			// When real groups exist, the first real group is shown, Remove is enabled and Add is
			// disabled.
			if ( _groupList.getItemCount() > 1) {
				_groupList.setSelectedIndex(1);	// The first entry is the new-group placeholder
				_removeGroupButton.setEnabled(true);
				_addGroupButton.setEnabled(false);
			}
			else {
				_groupList.setSelectedIndex(0);	// The first entry is the new-group placeholder
				_removeGroupButton.setEnabled(false);
			}
			
			loadOutletList();
		}

		// The layout is built once; later loads only refresh the data inside it.
		if (_firstTime) {
			buildPanel();
		}

		// Replays any selection requested before the rows existed.
		setSelectedEnclosure(_encToSelect);
		updateButtonState();
		updateGroupButtonState();
		
		fireLoadEvent(true);		
	}
	
	/**
	 * A group's value is a list of sensor ids; this does a linear scan and returns false for a
	 * null group or a null list.
	 */
	private  boolean sensorInThisGroup(NbSensor sensor, NbSensorSet_Group group) {
		boolean found = false;
		
		if ( group != null ) {			
			VaridListType sensorids = (VaridListType) group.getValue();
		
			for ( int i = 0; sensorids != null && i < sensorids.size(); i++ ) {
				if (sensor.getId().equals(sensorids.getStringValue(i)) ) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Returns true only when no group lists the sensor's id; the inner break leaves only the
	 * current group's scan, but the result is already false by then.
	 */
	private  boolean sensorNotInAnyGroup(NbSensor sensor, NbSensorSet_Group[] groups) {
		boolean notfound = true;
		
		if (groups != null ) {
			// look in all the groups
			for (int i = 0; i <groups.length; i++) {
				 NbSensorSet_Group group = groups[i];
				
				 VaridListType sensorids = (VaridListType) group.getValue();
				
				 for ( int j = 0; sensorids != null && j < sensorids.size(); j++ ) {
					if (sensor.getId().equals(sensorids.getStringValue(j)) ) {
						notfound = false;
						break;
					}
				 }
			 }
		}
		
		return notfound;
	}
	
	

	/**
	 * Splits the sensors into two lists. Sensors listed in the selected real group go to the
	 * selected side. Sensors in no group whose port's type id equals the chosen relay type go to
	 * the available side. Sensors in some other group appear in neither list, and with no type
	 * chosen both lists stay empty. For example, group list index 2 compares against _groups[1].
	 */
	private void loadOutletList() {
		if (_sensors != null && _groups != null) {
			ArrayList avail = new ArrayList();
			ArrayList selected = new ArrayList();
			NbRelayOutType type = (NbRelayOutType) _groupTypeList.getSelectedItem();
			
			// Build the list of available sensors port/sensor mappings
			for ( int i = 0; type != null && _sensors != null && i < _sensors.length; i++) {
				// The -1 offset skips the placeholder at index 0.
				if (_groupList.getSelectedIndex() > 0
						&& _groups.length >0 
						&& sensorInThisGroup(_sensors[i], _groups[_groupList.getSelectedIndex() -1])) {
					selected.add(new OutletTableRow(_sensors[i], getEnclosure(_sensors[i].getEnclosureId()), getPort(_sensors[i].getPortId())));
				}
				else {
					if (sensorNotInAnyGroup(_sensors[i], _groups)) {
						// Get the port type
						String portid = _sensors[i].getPortId();
						String typeid = null;
						
						// Finds the port's type by port id; typeid stays null for an unknown port,
						// which keeps that sensor out of the available list.
						for (int j = 0; j <_ports.length; j++) {
							if (_ports[j].getId().equals(portid)) {
								typeid = _ports[j].getTypeId() ;
								break;
							}
						}
						
						if (typeid != null && typeid.equals(type.getId())) {
							avail.add(new OutletTableRow(_sensors[i], getEnclosure(_sensors[i].getEnclosureId()), getPort(_sensors[i].getPortId())));
						}
					}
				}
			}
			
			_outletList.setAvailable(avail);
			_outletList.setSelected(selected);
		}
		
		// Reset after every fill so that code-driven list contents do not count as an unsaved user
		// edit.
		_outletList.setHasChanged(false);
	}
	
	public VariableWriteRequester getWriteRequester() {
		// Writes the selected group entry, which may be the placeholder, together with the outlets
		// now in the selected list.
		return new PowerControlWriteRequester(getHost(), (NbSensorSet_Group)_groupList.getSelectedItem(), _outletList.getSelected());
	}
	
	/**
	 * Does nothing unless the outlet list has changed. Each selected sensor takes the InitOn
	 * switch state of its port's relay type before the group is written. Sensors whose port or
	 * type is not found keep their current state.
	 */
	public void writeGroups() {
		if (_outletList.hasChanged() ) 
		{
			// set switch state based on groups type
			Collection selected = _outletList.getSelected();
			
			Iterator it = selected.iterator();
			
			while (it.hasNext()) {
				Object o = it.next();
	
				if ( o instanceof  OutletTableRow) {
					NbSensor sensor = ((OutletTableRow) o).getSensor();
					
					// Get the port type
					String portid = sensor.getPortId();
					String typeid = null;
					
					for (int j = 0; j <_ports.length; j++) {
						if (_ports[j].getId().equals(portid)) {
							typeid = _ports[j].getTypeId() ;
							break;
						}
					}
					
					if (typeid != null) {
						for (int j = 0; j <_types.length; j++) {
							if (_types[j].getId().equals(typeid)) {
								SwitchParms parms = _types[j].getSwitchParms();
								sensor.setSwitchState(parms.getInitOn());// Apply InitOn state
								break;
							}
						}
					}
				}
			}

			
			PowerControlWriteRequester req = (PowerControlWriteRequester)getWriteRequester();
			runRequest(req);
		}
	}
	
	/**
	 * Deletes and group writes reload the whole panel instead of using the base handling, so every
	 * cached array is rebuilt from the device.
	 */
	protected void handleWriteRequest(VariableWriteRequester req) {
		if (req instanceof DeleteRequester || req instanceof PowerControlWriteRequester) 
		{
			load();
		} else {
			super.handleWriteRequest(req);
		}
	}
	
	/**
	 * Only the outlet list counts as unsaved; enclosure edits are saved by their own dialogs.
	 */
	public boolean hasPanelChanged() {
		if ( _outletList.hasChanged()) return true;

		return false;
	}

	private void buildPanel() {
		// build button panel
		ButtonBarBuilder targets = new ButtonBarBuilder();
		targets.addGridded(_addButton);
		targets.addRelatedGap();
		targets.addGridded(_editButton);
		targets.addRelatedGap();
		targets.addGridded(_removeButton);
		targets.addRelatedGap();

		ButtonBarBuilder south = new ButtonBarBuilder();
		south.addFixed(targets.getPanel());
		south.addUnrelatedGap();
		south.addGlue();
		
		// build main dialog panel
		setLayout(new BorderLayout(0, 5));
		JPanel pane1 = new JPanel(new BorderLayout(0, 5));
		pane1.setBorder(Borders.DIALOG_BORDER);
		pane1.add(new JScrollPane(_table),BorderLayout.CENTER);
		pane1.add(south.getPanel(), BorderLayout.SOUTH);
		
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(pane1, NLS.getString("config.power.targets.title"));
		
		// Only add the 2nd tab if the group feature is enabled
		if (AVApp.isFeatureEnabled("nbOptionalPowerControlGroup_Feature"))
		{
			// Build group panel
			FormPanel group = new FormPanel();
			group.setBorder(BorderUtils.createTitledBorder(NLS.getString("config.power.outlets")));

			ButtonBarBuilder groupListControl = new ButtonBarBuilder();
			groupListControl.addGridded(_groupList);
			groupListControl.addRelatedGap();
			groupListControl.addGridded(_groupTypeList);
			groupListControl.addRelatedGap();

			ButtonBarBuilder list = new ButtonBarBuilder();
			list.addFixed(groupListControl.getPanel());
			list.addUnrelatedGap();
			list.addGlue();

			group.addRow(_outletList, true);

			ButtonBarBuilder groupButtonControl = new ButtonBarBuilder();
			groupButtonControl.addGridded(_addGroupButton);
			groupButtonControl.addRelatedGap();
			groupButtonControl.addGridded(_editGroupButton);
			groupButtonControl.addRelatedGap();
			groupButtonControl.addGridded(_removeGroupButton);
			groupButtonControl.addGridded(_schedButton);
			groupButtonControl.addRelatedGap();

			ButtonBarBuilder buttons = new ButtonBarBuilder();
			buttons.addFixed(groupButtonControl.getPanel());
			buttons.addUnrelatedGap();
			buttons.addGlue();

			JPanel pane2 = new JPanel(new BorderLayout(0, 5));
			pane2.setBorder(Borders.DIALOG_BORDER);
			pane2.add(list.getPanel(), BorderLayout.NORTH);
			pane2.add(group,BorderLayout.CENTER);
			pane2.add(buttons.getPanel(), BorderLayout.SOUTH);
		

			tabs.add(pane2, NLS.getString("config.power.groups.title"));
		}
		
		add(tabs, BorderLayout.CENTER);
	}
	
	/**
	 * Add is enabled while under the device cap, Edit only for exactly one selected row, and
	 * Remove for one or more.
	 */
	private void updateButtonState() {
		int rows = _table.getSelectedRowCount();
		_addButton.setEnabled(_devicesRemaining > 0);
		_editButton.setEnabled(rows == 1);
		_removeButton.setEnabled(rows > 0);
	}
	
	/**
	 * With unsaved outlet changes, Add is enabled only when the placeholder is selected and at
	 * least one outlet is chosen; otherwise Edit is enabled and Add disabled. With no changes, Add
	 * is disabled and Edit keeps its state. Remove is enabled for any real group.
	 */
	private void updateGroupButtonState() {
		if (_outletList.hasChanged() ) 
		{
			if ( _groupList.getSelectedIndex() == 0 && _outletList.getSelected().size() > 0) {
				_addGroupButton.setEnabled(true);
			}
			else {
				_editGroupButton.setEnabled(true);
				_addGroupButton.setEnabled(false);
			}
		}
		else {
			_addGroupButton.setEnabled(false);
		}
		
		if ( _groupList.getSelectedIndex() == 0 ) {
			_removeGroupButton.setEnabled(false);
		}
		else {
			_removeGroupButton.setEnabled(true);
		}
	}
	
	private NbPowerCtlEnclosure getSelectedEnclosure() {		
		int row = _table.getSelectedRow();
		if (row != -1) {
			TableRow value = (TableRow)_model.get(row);
			return value.getEnclosure();
		}
		return null;
	}
	
	/**
	 * A null enclosure means adding, so the default controller configuration seeds the dialog;
	 * pressing OK reloads to pick up the saved result.
	 */
	private void doEdit(NbPowerCtlEnclosure enc) {
		
		NbPowerCtlProductConfig config = null;
		if (enc == null) {
			config = _defaultControllerObject;
		} 
		else config = enc.getConfig();
		
		PowerControlEditPanel panel = new PowerControlEditPanel(getHost(), enc, true, config, _productList, _model, _types);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel);
		dialog.setVisible(true);

		if (dialog.isOk()) {
			load();
		}
	}
	
	private void doXMLEdit(NbPowerCtlEnclosure enc) {
		
		// A new, empty XML configuration is created for each edit.
		NbPowerCtlProductXMLConfig config = new NbPowerCtlProductXMLConfig();
	
		PowerControlEditXMLPanel panel = new PowerControlEditXMLPanel(getHost(), enc, true, config, _productList, _model, _types);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel);
		dialog.setVisible(true);

		if (dialog.isOk()) {
			load();
		}
	}
	

	/**
	 * Returns the first enclosure whose id equals encId, or null when none does, including when
	 * encId is null.
	 */
	private NbPowerCtlEnclosure getEnclosure(String encId) {
		for ( int i = 0; i < _enclosures.length; i++) {
			if (_enclosures[i].getId().equals(encId)) {
				return _enclosures[i];
			}
		}
		return null;
	}
	
	private NbRelayOutPort getPort(String id) {
		for ( int i = 0; i < _ports.length; i++) {
			if (_ports[i].getId().equals(id) ) {
				return _ports[i];
			}
		}
		
		return null;
	}
	
	/**
	 * An event for a power control enclosure that is not in the cache triggers a full reload. A
	 * delete event for a known enclosure removes only its table row, and the cached _enclosures
	 * array is left as is. Other event types for known enclosures are ignored.
	 */
	private void handleEventChannel(EnclosureEvent ev) {
		if (ev.getSource() instanceof NbEnclosure) {
			int type = ev.getType();
			NbEnclosure encFromEvent = (NbEnclosure)ev.getSource();
			if (encFromEvent instanceof NbPowerCtlEnclosure) {
				NbPowerCtlEnclosure foundEnc = getEnclosure(encFromEvent.getId());

				if (foundEnc == null) {
					load();
				} else if (type == EnclosureEvent.TYPE_DELETE) {
					// Enclosure deleted: drop its row
					for (int i = 0; i < _model.size(); i++) {
						TableRow value = (TableRow)_model.get(i);
						if (foundEnc.compareTo(value.getEnclosure()) == 0) {
							_model.remove(i);
							break;
						}
					}
				}
			}
		}
	}

	public void _outletList_nbTableEvent(NBTable.Event ev) {
		ev.getType();
		updateGroupButtonState();
	}
	
	public void nbTableEvent(NBTable.Event ev) {
	}
	
	/**
	 * Only selection changes matter here, because they decide which enclosure buttons apply.
	 */
	private void _table_nbTableEvent(NBTable.Event ev) {
		int type = ev.getType();

		// Row selection changed
		if (type == NBTable.Event.SELECT
			|| type == NBTable.Event.NOSELECT) {
			updateButtonState();
		}
	}

	/**
	 * Passing null puts doEdit into add mode.
	 */
	private void _addButton_actionPerformed(ActionEvent ev) {
		doEdit(null);
	}
		
	private void _editButton_actionPerformed(ActionEvent ev) {
		doEdit(getSelectedEnclosure());
	}
	
	private void _xmlButton_actionPerformed(ActionEvent ev) {
		
		doXMLEdit(null);
	}
	
	/**
	 * Renames the selected group entry, which may be the placeholder, and then writes it. The text
	 * is trimmed and must be 1 to 64 characters long; e.g. "  Rack A  " becomes "Rack A". Setting
	 * the changed flag makes writeGroups write even when no outlet moved. Cancel or null text does
	 * nothing.
	 */
	public void saveItems() 
	{
		NbSensorSet_Group set = (NbSensorSet_Group)_groupList.getSelectedItem();
		
		NBInputDialog dialog = new NBInputDialog(
			GuiUtils.findParentDialog(GuiUtils.getActiveWindow()),
			getHeaderIcon(),
			NLS.tr("av.pod.changeLabel.title"),
			NLS.tr("av.pod.changeLabel.msg"),
			set.getDisplayLabel(),
			64);
		dialog.setVisible(true);
		
		if (dialog.isOk()) {
			String newLabel = dialog.getText();
			
			if (newLabel != null) {
				newLabel = newLabel.trim();
				
				if (newLabel.length() == 0) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.blank"));
				} else if (newLabel.length() > 64) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.tooLong", new Integer(64)));
				} else {
					set.setLabel(newLabel);
					_outletList.setHasChanged(true);
					writeGroups();
				}
			}
		}
	}

	private void _editGroupButton_actionPerformed(ActionEvent ev) {
		saveItems();
	}
	
	private void _removeButton_actionPerformed(ActionEvent ev) {
		int rc = -1;

		rc = AlertDialog.ask(this,
				NLS.getString("config.power.remove.msg"),
				NLS.getString("config.power.remove.info") 
				);

		if ( rc == AlertDialog.YES_OPTION ) {
			// All selected rows go into one delete request, and handleWriteRequest reloads once it
			// finishes.
			DeleteRequester req = new DeleteRequester(getHost());
			int[] rows = _table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				TableRow value = (TableRow) _model.get(rows[i]);
				req.add( value.getEnclosure());
			}
			
			runRequest(req);
		}
	}

	/**
	 * Labels the placeholder at index 0 and writes it with the selected outlets. writeGroups
	 * writes only if the outlet list already has unsaved changes, which updateGroupButtonState
	 * requires before it enables Add.
	 */
	private void _addGroupButton_actionPerformed(ActionEvent ev) {
		String label = NLS.getString("config.power.groupname");
		
		NBInputDialog dialog = new NBInputDialog(
			GuiUtils.findParentDialog(GuiUtils.getActiveWindow()),
			getHeaderIcon(),
			NLS.tr("av.pod.changeLabel.title"),
			NLS.tr("av.pod.changeLabel.msg"),
			label,
			64);
		dialog.setVisible(true);
		
		if (dialog.isOk()) {
			String newLabel = dialog.getText();
			
			if (newLabel != null) {
				newLabel = newLabel.trim();
				
				if (newLabel.length() == 0) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.blank"));
				} else if (newLabel.length() > 64) {
					AlertDialog.error(
						GuiUtils.getActiveWindow(),
						NLS.tr("av.pod.changeLabel.tooLong", new Integer(64)));
				} else {
					NbSensorSet_Group set = (NbSensorSet_Group)_groupList.getItemAt(0);
					set.setLabel(newLabel);
					writeGroups();
				}
			} 
		}
	}

	
	private void _schedButton_actionPerformed(ActionEvent ev) {
		Collection selected = _outletList.getSelected();
		
		Iterator it = selected.iterator();
		
		// Sized to the selection and filled in order with the sensor of each OutletTableRow.
		NbSensor[] sensors = new NbSensor[selected.size()]; 
		
		int i=0;
		while (it.hasNext()) {
			Object o = it.next();

			if ( o instanceof  OutletTableRow) {
				sensors[i++] = ((OutletTableRow) o).getSensor();
			}
		}
		
		// Opens the schedule editor for the selected group entry with the sensors now selected for
		// it.
		NbSensorSet_Group group = (NbSensorSet_Group)_groupList.getItemAt(_groupList.getSelectedIndex());
		GroupEditPanel panel = new GroupEditPanel(getHost(), group.getIconName(), group, sensors);
		panel.setBorder(Borders.DIALOG_BORDER);

		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentFrame(_parent), panel);
		dialog.setVisible(true);
	}
	
	
	/**
	 * After confirmation, runs two requests: one write of the nbGroup field for each cached sensor
	 * listed in the group, with that field cleared, and then a delete of the group itself.
	 */
	private void _removeGroupButton_actionPerformed(ActionEvent ev) {
		int rc = -1;
		rc = AlertDialog.remove(this,
				NLS.getString("config.power.remove.msg"),
				NLS.getString("config.power.remove.info") 
				);
		if ( rc == AlertDialog.YES_OPTION ) {
			DeleteRequester req = new DeleteRequester(getHost());
			Object deleteable = _groupList.getSelectedItem();

			if (deleteable != null && deleteable instanceof NbSensorSet_Group) {
				// Remove group from all sensors
				VaridListType sensors = (VaridListType) ((NbSensorSet_Group)deleteable).getValue();

				if ( sensors != null && sensors.size() > 0) {
					boolean need_to_remove = false;

					NbSensor[] modified_sensors = new NbSensor[sensors.size()];

					for (int i = 0; sensors != null && i < sensors.size(); i++ ) {
						for ( int j = 0; _sensors != null && j < _sensors.length; j++) {
							if (sensors.getStringValue(i).equals(_sensors[j].getId()) ) {
								// An empty string clears the sensor's group membership before it
								// is written.
								_sensors[j].setGroup("");
								modified_sensors[i] = _sensors[j];
								need_to_remove = true;
								break;
							}
						}
					}

					// Need to remove this group from all sensors that reference it
					if ( need_to_remove) {
						SensorWriteRequester sensor_req = new SensorWriteRequester(getHost(), modified_sensors, new String[] { "nbGroup" });
						runRequest(sensor_req);
					}
				}

				NbSensorSet_Group set = (NbSensorSet_Group) deleteable;
				req.add( set );
				runRequest(req);
			}
		}
	}
	
	/**
	 * Table row that snapshots port, timeout and retries as Integers. The target host is parsed to
	 * an IPAddress when possible, and getHost returns a Comparable either way for the host column.
	 */
	public static class TableRow {
		public NbPowerCtlEnclosure _enc;
		public Integer _port, _timeout, _retries;
		private IPAddress _ip;
		private static Logger logger;
		
		public TableRow(NbPowerCtlEnclosure enc) {
			
			// Shared static logger, created by the first row.
			if ( logger == null ) logger = Logger.getLogger(getClass());

			_port = new Integer(enc.getPort());
			_timeout = new Integer(enc.getTimeout());
			_retries = new Integer(enc.getRetries());
			_enc = enc;
			try {
				// An address that does not parse leaves _ip null, so getHost falls back to the raw
				// target string.
				_ip = new IPAddress(enc.getTargetIP());
			} catch (IllegalArgumentException e) {
			}
		}
		
		public Comparable getHost() {
			if (_ip == null) {
				return _enc.getTargetIP();
			}
			return _ip;
		}
		
		public String getLabel() {
			return ( _enc == null  ? null : _enc.getDisplayLabel());
		}
		public NbPowerCtlEnclosure getEnclosure() {
			return _enc;
		}
	}
	
	/**
	 * Inner class, so that changes to the selected list's model can refresh the outer panel's
	 * group buttons.
	 */
	class OutletSelectPanel extends DualListPanel  {
		
		public OutletSelectPanel(String avail, String select, String title) {
			super(avail, select, title, true);
		}
        
		public Dimension getPreferredSize() {
			return super.getPreferredSize();
		}

		public void _selectedModel_tableChanged(TableModelEvent ev) {
			super._selectedModel_tableChanged(ev);
			updateGroupButtonState();
		}
	}

	
	private static class PowerControlTableModel extends NBTableModel {
		private static final long serialVersionUID = 1L;
		public PowerControlTableModel() {
			super(new String[] {
				NLS.getString("config.crawlers.label"),
				NLS.getString("config.crawlers.host"),
				NLS.getString("config.crawlers.port"),
				NLS.getString("config.crawlers.timeout"),
				NLS.getString("config.crawlers.retries")});
		}
		
		/**
		 * Column indices follow the header order given in the constructor: label, host, port,
		 * timeout, retries.
		 */
		public Object getValueAt(int row, int col) {
			TableRow value = (TableRow)get(row);
			switch(col) {
				case 0:
					return value.getLabel();
				case 1:
					return value.getHost();
				case 2:
					return value._port;
				case 3:
					return value._timeout;
				case 4:
					return value._retries;
			}
			return null;
		}
	}
	
	// Row shown in the outlet dual list
	public static class OutletTableRow {
		NbSensor _sensor = null;
		NbEnclosure _enc = null;
		NbRelayOutPort _port = null;

		
		public OutletTableRow(NbSensor sensor, NbEnclosure enc, NbRelayOutPort port) {
			_sensor = sensor;
			_enc = enc;
			_port = port;
		}

		/**
		 * Joins the enclosure and port labels, e.g. enclosure "Rack1" and port "Outlet 3" give
		 * "Rack1 Outlet 3"; a missing part is left out.
		 */
		public String getLabel() { 
			StringBuffer sb = new StringBuffer();
			
			if (_enc !=null) {
				sb.append(_enc.getDisplayLabel() + " ");
			}
			
			
			if (_port != null) {
				sb.append(_port.getDisplayLabel());
			}
			
			return sb.toString();
			
		}
		
		public String toString() {
			return getLabel(); 
		}
		
		public String getId() 	{ 	return _sensor.getId(); 	}
		public NbSensor getSensor() 	{ 	return _sensor;	}
		
		public void setGroup(String value) { _sensor.setGroup(value); }
		
		public String getGroup() { return _sensor.getGroup(); }
	}
	
	/**
	 * A new relay type changes which ungrouped sensors qualify as available, so the lists are
	 * rebuilt.
	 */
	private void _groupTypeList_actionPerformed(ActionEvent ev) {
		loadOutletList();
	}
	
	/**
	 * Switching groups rebuilds both lists, which also clears the changed flag, and then refreshes
	 * the buttons.
	 */
	private void _groupList_actionPerformed(ActionEvent ev) {
		loadOutletList();
		updateGroupButtonState();
	}
}
