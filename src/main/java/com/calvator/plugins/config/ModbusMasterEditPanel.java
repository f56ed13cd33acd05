/*
 * Lets a user view and edit Modbus master sites and the devices assigned to them. Everything
 * loaded from the host is cached in three maps, which both tables, the edit dialogs and the write
 * requester read. handleSetRequest must run first: it builds the caches from a
 * ModbusMasterRequester result and then refreshes both tables, and until it runs the maps are
 * null. Table events and button clicks reach private handlers wired by name; these change the
 * caches, refresh the tables and, when an already saved item is removed, send a DeleteRequester at
 * once. Edits and copies stay in the caches until getWriteRequester sends every cached site and
 * device.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbModbusMasterEnclosureSet;
import com.calvator.parser.variable.sensor.NbModbusMasterConstantDataPoint;
import com.calvator.parser.variable.sensor.NbModbusMasterDataPointType;
import com.calvator.parser.variable.sensor.NbModbusMasterNumSensor;
import com.calvator.parser.variable.sensor.NbModbusMasterStateSensor;
import com.calvator.request.DeleteRequester;
import com.calvator.request.ModbusMasterRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/*
 * Dashboard panel for managing Modbus Master devices
 */
public class ModbusMasterEditPanel 
    extends
        VariableEditPanel
{
    //  Sites
    private NBSortedTable _siteTable;
    /**
     * Sorted view behind the site table. It holds site id strings, and the row from
     * _siteTable.getSelectedRow() is used directly as an index into it; ModbusMasterSiteModel
     * turns each id back into a site through _siteHashMap.
     */
    private NBSortedTableModel _siteTableModel;
    private NBButton _addSiteButton;
    private NBButton _editSiteButton;
    private NBButton _removeSiteButton;
    
    //  Devices
    private NBSortedTable _deviceTable;
    /**
     * Holds NbModbusMasterEnclosure objects in the order produced by refreshDeviceTable's sort;
     * the handlers cast its entries back to devices.
     */
    private NBSortedTableModel _deviceTableModel;
    private NBButton _importDeviceButton; 
    private NBButton _addDeviceButton;
    private NBButton _editDeviceButton;
    private NBButton _copyDeviceButton;
    private NBButton _removeDeviceButton;
    
    //  Cached data
    private HashMap<String, NbModbusMasterEnclosureSet> _siteHashMap;
    /**
     * Maps each cached device to the id of the site that lists it. The key set is the full device
     * list that is shown and written back, so a device absent here is neither displayed nor saved.
     */
    private HashMap<NbModbusMasterEnclosure, String> _deviceHashMap;
    /**
     * Maps each loaded data point to its enclosure id. It is filled only at load time and passed
     * through to the device edit dialog; getWriteRequester does not write it.
     */
    private HashMap<NbModbusMasterDataPointType, String> _datapointHashMap;

    public ModbusMasterEditPanel(Host host)
    {
        super(host, 
              NLS.getString("config.modbus.master"),
              NLS.getString("config.modbus.master.help"),
              "/com/calvator/plugins/config/images/profile.png");

        //  Hide the cancel button
        setShowCancelButton(false);
        setPreferredSize(new Dimension(760, 522));
        
        // One size shared by all eight buttons, so the two button rows line up.
        Dimension buttonsize = new Dimension(140, 25);
        
        //  **********************
        //  ***** Site Panel *****
        //  **********************
        
        JPanel sitesPanel = new JPanel(new BorderLayout());
        sitesPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        //  Buttons for site panel
        JPanel sitesButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        _siteTable = new NBSortedTable(new ModbusMasterSiteModel());
        _siteTableModel = _siteTable.getSortedModel();
        // Single selection lets every handler act on the one row returned by getSelectedRow.
        _siteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _siteTable.setVisibleRowCount(10);
        // Three fractions for the three columns declared in ModbusMasterSiteModel: name,
        // connection type and connection info.
        _siteTable.setColumnWidthPercentages(new float[] { 0.6f, 0.2f, 0.2f });
        
        _addSiteButton = new NBButton(NLS.getString("config.modbus.master.site.add"));
        _addSiteButton.setPreferredSize(buttonsize);        
        
        _editSiteButton = new NBButton(NLS.getString("config.modbus.master.site.edit"));
        _editSiteButton.setPreferredSize(buttonsize);
        // Edit and remove start disabled; _siteTable_nbTableEvent enables them once a site row is
        // selected.
        _editSiteButton.setEnabled(false);
        
        _removeSiteButton = new NBButton(NLS.getString("config.modbus.master.site.remove"));
        _removeSiteButton.setPreferredSize(buttonsize);
        _removeSiteButton.setEnabled(false);
        
        sitesButtonPanel.add(_addSiteButton);
        sitesButtonPanel.add(_editSiteButton);
        sitesButtonPanel.add(_removeSiteButton);
        
        //  Now add all the components to the site panel
        sitesPanel.add(GuiUtils.createTitleLabel(NLS.getString("config.modbus.master.site.heading")), BorderLayout.NORTH);
        sitesPanel.add(new JScrollPane(_siteTable), BorderLayout.CENTER);
        sitesPanel.add(sitesButtonPanel, BorderLayout.SOUTH);
        
        //  ************************
        //  ***** Device Panel *****
        //  ************************
        
        JPanel devicesPanel = new JPanel(new BorderLayout());
        devicesPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        
        //  Buttons for device panel
        JPanel devicesButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        _deviceTable = new NBSortedTable(new ModbusMasterDeviceModel());
        _deviceTableModel = _deviceTable.getSortedModel();
        _deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _deviceTable.setVisibleRowCount(10);
        _deviceTable.setColumnWidthPercentages(new float[] { 0.6f, 0.6f, 0.2f });
        
        _importDeviceButton = new NBButton(NLS.getString("config.modbus.master.device.import"));
        _importDeviceButton.setPreferredSize(buttonsize);
        // Import and add start disabled. refreshSiteTable enables them once at least one site
        // other than the unassigned one is listed.
        _importDeviceButton.setEnabled(false);
        
        _addDeviceButton = new NBButton(NLS.getString("config.modbus.master.device.add"));
        _addDeviceButton.setPreferredSize(buttonsize);
        _addDeviceButton.setEnabled(false);
        
        _editDeviceButton = new NBButton(NLS.getString("config.modbus.master.device.edit"));
        _editDeviceButton.setPreferredSize(buttonsize);
        // Edit, copy and remove wait for a device selection; see _deviceTable_nbTableEvent.
        _editDeviceButton.setEnabled(false);
        
        _copyDeviceButton = new NBButton(NLS.getString("config.modbus.master.device.copy"));
        _copyDeviceButton.setPreferredSize(buttonsize);
        _copyDeviceButton.setEnabled(false);
        
        _removeDeviceButton = new NBButton(NLS.getString("config.modbus.master.device.remove"));
        _removeDeviceButton.setPreferredSize(buttonsize);
        _removeDeviceButton.setEnabled(false);
        
        devicesButtonPanel.add(_importDeviceButton);
        devicesButtonPanel.add(_addDeviceButton);
        devicesButtonPanel.add(_editDeviceButton);
        devicesButtonPanel.add(_copyDeviceButton);
        devicesButtonPanel.add(_removeDeviceButton);
        
        //  Now add all the components to the device panel
        devicesPanel.add(GuiUtils.createTitleLabel(NLS.getString("config.modbus.master.device.heading")), BorderLayout.NORTH);
        devicesPanel.add(new JScrollPane(_deviceTable), BorderLayout.CENTER);
        devicesPanel.add(devicesButtonPanel, BorderLayout.SOUTH);
        
        //  Now add the panels to the main display
        add(sitesPanel, BorderLayout.NORTH);
        add(devicesPanel, BorderLayout.SOUTH);
      
        //--------------------------------------------------------
        // install the event handlers; they are found by their
        // names (_component_eventName)
        //--------------------------------------------------------
        
        EventInitializer.addEventListeners(this);
    }

    //--------------------------------------------------------------
    // factory method to create a ModbusMasterRequester so we can
    // read the config data from the NB.
    //--------------------------------------------------------------
    
    public VariableSetRequester getLoadRequester() 
    {
        // A fresh requester is made for each load. handleSetRequest recognises the result by this
        // type and ignores any other.
        return new ModbusMasterRequester(getHost());
    }
    
    //---------------------------------------------------------------------------
    // VariableEditPanel calls this when it wants
    // to release all controls.
    //---------------------------------------------------------------------------
    
    public void dispose()
    {
        removeAll();
        super.removeAll();
    }
    
    //-------------------------------------------------------------------------------
    // VariableEditPanel calls this to get a VariableWriteRequester; we build one
    // that writes all cached sites and devices
    //-------------------------------------------------------------------------------
    
    public VariableWriteRequester getWriteRequester() 
    {
        // Built from the caches, not the tables, so the built-in unassigned site, which the site
        // table hides, is written too. Sites are added before devices, but HashMap iteration gives
        // no fixed order within each group. The maps must already be filled by handleSetRequest.
        VariableWriteRequester req = new VariableWriteRequester(getHost());
        
        List<NbModbusMasterEnclosureSet> site_list = new ArrayList<NbModbusMasterEnclosureSet>(_siteHashMap.values());
        
        for (int i = 0; i < site_list.size(); i++)
        {
            req.getVariableWrite().add(site_list.get(i));
        }
        
        // Only the device objects are written. Which site a device belongs to travels in each
        // site's contents list, not in this map's values.
        List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());
        
        for (int i = 0; i < device_list.size(); i++)
        {
            req.getVariableWrite().add(device_list.get(i));
        }
        
        return req;
    }
    
    //---------------------------------------------------------------
    // handles the loaded config data: keep the sites, devices and
    // datapoints and fill in the UI
    //---------------------------------------------------------------
    
    protected void handleSetRequest(VariableSetRequester setReq) 
    {
        if (setReq instanceof ModbusMasterRequester)
        {
            // New maps on every load discard any unsaved edits made before it. _siteHashMap is
            // keyed by site id, and that includes the built-in unassigned site.
            _siteHashMap = new HashMap<String, NbModbusMasterEnclosureSet>();
            _deviceHashMap = new HashMap<NbModbusMasterEnclosure, String>();
            _datapointHashMap = new HashMap<NbModbusMasterDataPointType, String>();
            
            List<NbModbusMasterEnclosureSet> site_list = setReq.getVariableList(NbModbusMasterEnclosureSet.class);
            List<NbModbusMasterEnclosure> device_list = setReq.getVariableList(NbModbusMasterEnclosure.class);
            // A raw list merges the three sensor classes. Each entry is cast to
            // NbModbusMasterDataPointType below, so every one of those classes must be assignable
            // to it.
            List datapoint_list = new ArrayList();
            datapoint_list.addAll(setReq.getVariableList(NbModbusMasterNumSensor.class));
            datapoint_list.addAll(setReq.getVariableList(NbModbusMasterStateSensor.class));
            datapoint_list.addAll(setReq.getVariableList(NbModbusMasterConstantDataPoint.class));
            
            //  Cache the sites
            for (int site_idx = 0; site_idx < site_list.size(); site_idx++)
            {
                NbModbusMasterEnclosureSet set = site_list.get(site_idx);
                _siteHashMap.put(set.getId(), set);
            }

            //  Cache the devices into a random order in the hash map
            for (int device_idx = 0; device_idx < device_list.size(); device_idx++)
            {
                // A device is cached only if some site's contents list its id. The break leaves
                // only the varid loop, so scanning goes on over later sites, and the last matching
                // site wins. Example: if sites S1 and S2 both list device D, D ends up mapped to
                // S2.
                NbModbusMasterEnclosure enc = device_list.get(device_idx);
                
                for (int site_idx= 0; site_idx < site_list.size(); site_idx++)
                {
                    NbModbusMasterEnclosureSet set = site_list.get(site_idx);
                    VaridListType varidlist = set.getContents();
                    
                    for (int i = 0; i < varidlist.size(); i++)
                    {
                        if (varidlist.getStringValue(i).equals(enc.getId()))
                        {
                            _deviceHashMap.put(enc, set.getId());
                            break;
                        }
                    }
                }
            }
            
            //  Cache the datapoints with their enclosure IDs
            for (int datapoint_idx = 0; datapoint_idx < datapoint_list.size(); datapoint_idx++)
            {
                NbModbusMasterDataPointType datapoint = (NbModbusMasterDataPointType) datapoint_list.get(datapoint_idx);
                // Keyed by the data point object itself, so two data points are separate entries
                // unless their equals says otherwise.
                _datapointHashMap.put(datapoint, datapoint.getEnclosureId());
            }

            //  Now refresh the site and device tables
            refreshSiteTable();
            refreshDeviceTable();
            fireLoadEvent(true);
        }
    }
    
    
    //**********************************************************
    //*****                   Sites                        *****
    //**********************************************************
    
    
    private void _siteTable_nbTableEvent(NBTable.Event ev)
    {
        // Returns early when no row is selected, so every branch below works with a valid site id.
        int row = _siteTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        String site_id = _siteTableModel.get(row).toString();
        
        //  Event types: 1 = select, 2 = deselect, 3 = double click
        if (ev.getType() == NBTable.Event.SELECT)
        {
            // The built-in unassigned site never enables edit or remove; refreshSiteTable also
            // drops it from the table.
            if (!site_id.equals("nbModbusMasterEnclosureSet_Unassigned"))
            {
                _editSiteButton.setEnabled(true);
                _removeSiteButton.setEnabled(true);
            }
        }
        else if (ev.getType() == NBTable.Event.NOSELECT)
        {
            _editSiteButton.setEnabled(false);
            _removeSiteButton.setEnabled(false);
        }
        else if (ev.getType() == NBTable.Event.OPEN)
        {
            // A double click enables the buttons and then runs the edit handler directly with a
            // null event, which that handler does not read.
            if (!site_id.equals("nbModbusMasterEnclosureSet_Unassigned"))
            {
                _editSiteButton.setEnabled(true);
                _removeSiteButton.setEnabled(true);
                _editSiteButton_actionPerformed(null);
            }
        }
    }

    
    private void _addSiteButton_actionPerformed(ActionEvent ev)
    {
        // Passing null makes the site dialog create a new site.
        addEditSite(null);
    }
    
    
    private void _editSiteButton_actionPerformed(ActionEvent ev)
    {
        int row = _siteTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        // get returns an Object, so toString yields the site id used as the key into _siteHashMap.
        String site_id = _siteTableModel.get(row).toString();
        
        addEditSite(_siteHashMap.get(site_id));
    }
    
    
    private void _removeSiteButton_actionPerformed(ActionEvent ev)
    {
        int row = _siteTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        String site_id = _siteTableModel.get(row).toString();
        
        NbModbusMasterEnclosureSet site = _siteHashMap.get(site_id);
        
        // The confirmation shows the site's label; if the user declines, nothing changes.
        if (AlertDialog.ask(this, NLS.tr("config.modbus.master.site.remove.confirm", site.getLabel())) == AlertDialog.YES_OPTION)
        {
            //  Transfer all this site's devices to the unassigned area, first transfer the device varids
            //  to the built-in site.
            
            NbModbusMasterEnclosureSet unassigned_site = _siteHashMap.get("nbModbusMasterEnclosureSet_Unassigned");
            
            if (unassigned_site != null)
            {
                VaridListType unassigned_devices = unassigned_site.getContents();
                VaridListType varids = site.getContents();
                
                for (int i = 0; i < varids.size(); i++)
                {
                    unassigned_devices.add(varids.get(i));
                    
                    //  varids[i] is really a device varid; update the device in _deviceHashMap to reflect the new site
                    NbModbusMasterEnclosure device = getDeviceById(varids.get(i).toString());
                    
                    if (device != null)
                    {
                        _deviceHashMap.put(device, "nbModbusMasterEnclosureSet_Unassigned");
                    }
                }
                
                // The extended list is written back with setValue, and the site is put again under
                // its own id.
                unassigned_site.setValue(unassigned_devices);
                _siteHashMap.put(unassigned_site.getId(), unassigned_site);
            }
            
            //  Now remove the site and refresh tables
            _siteHashMap.remove(site.getId());
            // Both tables are refreshed: the site row goes away, and the moved devices now show
            // the unassigned site's label. A site that was saved before is then deleted on the
            // host right away, independently of the later write.
            refreshSiteTable();
            refreshDeviceTable();
            
            //  If the site has been saved before, delete it from the box.
            if (!site.isNew())
            {
                (new DeleteRequester(getHost(), site)).run();
            }
        }
    }
    
    
    //**********************************************************
    //*****                   Devices                      *****
    //**********************************************************
    
    
    private void _deviceTable_nbTableEvent(NBTable.Event ev)
    {
        //  Event types: 1 = select, 2 = deselect, 3 = double click
        if (ev.getType() == NBTable.Event.SELECT)
        {
            // Any selection enables all three device actions.
            _editDeviceButton.setEnabled(true);
            _copyDeviceButton.setEnabled(true);
            _removeDeviceButton.setEnabled(true);
        }
        else if (ev.getType() == NBTable.Event.NOSELECT)
        {
            _editDeviceButton.setEnabled(false);
            _copyDeviceButton.setEnabled(false);
            _removeDeviceButton.setEnabled(false);
        }
        else if (ev.getType() == NBTable.Event.OPEN)
        {
            // On a double click, copy stays disabled while edit and remove are enabled, and then
            // the edit dialog opens for the selected device.
            _editDeviceButton.setEnabled(true);
            _copyDeviceButton.setEnabled(false);
            _removeDeviceButton.setEnabled(true);
            _editDeviceButton_actionPerformed(null);
        }
    }
    
    
    private void _importDeviceButton_actionPerformed(ActionEvent ev)
    {
    }
    

    private void _addDeviceButton_actionPerformed(ActionEvent ev)
    {
        // Passing null makes the device dialog create a new device.
        addEditDevice(null);
    }
    
    
    private void _editDeviceButton_actionPerformed(ActionEvent ev)
    {
        int row = _deviceTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        // The selected row indexes the sorted model directly, and its entry is the device object
        // itself.
        addEditDevice((NbModbusMasterEnclosure) _deviceTableModel.get(row));
    }
    
    
    private void _copyDeviceButton_actionPerformed(ActionEvent ev)
    {
        int row = _deviceTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        // Copies the selected device; see copyDevice for how the new label is chosen.
        copyDevice((NbModbusMasterEnclosure) _deviceTableModel.get(row));
    }
    
    
    private void _removeDeviceButton_actionPerformed(ActionEvent ev)
    {
        int row = _deviceTable.getSelectedRow();
        
        if (row < 0)
        {
            return;
        }
        
        NbModbusMasterEnclosure device = (NbModbusMasterEnclosure) _deviceTableModel.get(row);
        
        // The confirmation shows the device's label; if the user declines, nothing changes.
        if (AlertDialog.ask(this, NLS.tr("config.modbus.master.device.remove.confirm", device.getLabel())) == AlertDialog.YES_OPTION)
        {
            //  First we have to locate the site that contains this device
            
            String siteid = _deviceHashMap.get(device);
            // The owning site is found through the device's cached site id. Only the first varid
            // equal to the device's id is taken out of that site's contents.
            NbModbusMasterEnclosureSet site = _siteHashMap.get(siteid);
            
            //  Now we know for certain what site the device is from, so remove the device's varid
            //  from the site list
            VaridListType varids = site.getContents();
            
            for (int i = 0; i < varids.size(); i++)
            {
                String varid = varids.get(i).toString();
                
                if (device.getId().equals(varid))
                {
                    varids.remove(i);
                    break;
                }
            }
            
            // The shortened list is written back, and the site stays cached so its new contents
            // are written later. The device then leaves _deviceHashMap and the table is refreshed.
            // A device that was saved before is also deleted on the host immediately.
            site.setValue(varids);
            
            //  Now put the site back in the hashmap
            _siteHashMap.put(site.getId(), site);
            
            //  Now remove the device from the hashmap
            _deviceHashMap.remove(device);
            
            //  Now refresh the device table
            refreshDeviceTable();
            
            //  If the device has been saved before, delete it from the box.
            if (!device.isNew())
            {
                (new DeleteRequester(getHost(), device)).run();
            }
        }
    }

    
    private void refreshSiteTable()
    {
        //  If items exist in the table, save the selection so we can reselect it at the end of this refresh
        Object selection = null;
        
        // The selection is kept as the model entry (a site id), not as a row index, because rows
        // can shift after reloading; it is matched again by equals.
        if (_siteTableModel.getRowCount() > 0)
        {
            int selected_row = _siteTable.getSelectedRow();
            
            if (selected_row >= 0)
            {
                selection = _siteTableModel.get(selected_row);
            }
        }
                
        _siteTableModel.clear();
        // The table is rebuilt from every cached id in HashMap key order. The unassigned id is
        // removed right after, so that site never appears as a row.
        _siteTableModel.addAll(new ArrayList(_siteHashMap.keySet()));
        _siteTableModel.remove("nbModbusMasterEnclosureSet_Unassigned");
        _siteTable.repaint();
        
        //  If we had a selection before the refresh, try and select it now
        if (_siteTableModel.contains(selection))
        {
            // When the saved id is still present, the row holding it is found by equals and
            // selected again.
            for (int i = 0; i < _siteTableModel.getRowCount(); i++)
            {
                if (selection.equals(_siteTableModel.get(i)))
                {
                    _siteTable.setRowSelectionInterval(i, i);
                    break;
                }
            }
        }
        
        //  If any sites exist in the table, enable the add devices buttons
        _importDeviceButton.setEnabled(_siteTableModel.size() > 0);
        // Import and add device follow the number of listed sites. With only the unassigned site
        // cached, size is 0 and both are disabled; with one more site, size is 1 and both are
        // enabled.
        _addDeviceButton.setEnabled(_siteTableModel.size() > 0);
    }
    
    
    private void refreshDeviceTable()
    {
        //  If items exist in the table, save the selection so we can reselect it at the end of this refresh
        Object selection = null;
        
        if (_deviceTableModel.getRowCount() > 0)
        {
            int selected_row = _deviceTable.getSelectedRow();
            
            if (selected_row >= 0)
            {
                selection = _deviceTableModel.get(selected_row);
            }
        }
                
        //  Clear the model and then sort list of devices contained in the model
        _deviceTableModel.clear();
        // Devices are sorted by their natural ordering, so NbModbusMasterEnclosure must be
        // Comparable. The saved selection is a device object and is matched again by equals after
        // reloading.
        List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());
        Collections.sort(device_list);
        _deviceTableModel.addAll(device_list);
        
        //  Refresh the table with the updated model
        _deviceTable.repaint();
        
        //  If we had a selection before the refresh, try and select it now
        if (_deviceTableModel.contains(selection))
        {
            for (int i = 0; i < _deviceTableModel.getRowCount(); i++)
            {
            	NbModbusMasterEnclosure curr_device = (NbModbusMasterEnclosure) _deviceTableModel.get(i);
            	
                if (selection.equals(_deviceTableModel.get(i)))
                {
                    _deviceTable.setRowSelectionInterval(i, i);
                    break;
                }
            }
        }
    }
    
    
    //  Show the add/edit site dlg
    private void addEditSite(NbModbusMasterEnclosureSet site)
    {
        // The dialog gets the same site map that the tables and the writer read, and null means a
        // new site. The OK handler only refreshes the site table, so whatever the map holds after
        // OK is what appears.
        ModbusMasterSiteEditPanel panel = new ModbusMasterSiteEditPanel(site, _siteHashMap);
        
        Runnable okHandler = new Runnable()
        {
            public void run()
            {
                //  Refresh the table.
                refreshSiteTable();
            }
        };
        
        panel.showDialog(this, okHandler);
    }
    
    
    //  Show the add/edit device dlg
    private void addEditDevice(NbModbusMasterEnclosure device)
    {
        // The device dialog receives all three caches. On OK only the device table is refreshed,
        // not the site table.
        ModbusMasterDeviceEditPanel panel = new ModbusMasterDeviceEditPanel(getHost(), 
                                                                            device, 
                                                                            _deviceHashMap, 
                                                                            _siteHashMap, 
                                                                            _datapointHashMap);
        
        Runnable okHandler = new Runnable()
        {
            public void run()
            {
                //  Refresh the table.
                refreshDeviceTable();
            }
        };
        
        panel.showDialog(this, okHandler);
    }
    
    /**
     * Copies a device into the unassigned site under a numbered label. The number is one above the
     * highest number found in parentheses among labels that start with the source label. Example:
     * the source is "Pump" and the labels are "Pump", "Pump(2)", "Pump(x)" and "Pumphouse(7)".
     * "Pump" has no parentheses and "Pump(x)" counts as 0, so highval is 7 and the copy becomes
     * "Pump(8)".
     */
    private void copyDevice(NbModbusMasterEnclosure device)
    {
        //  Make a unique label for the new device
        NbModbusMasterEnclosure new_device = new NbModbusMasterEnclosure();
        int highval = 0;
        List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());

        for (int i = 0; i < device_list.size(); i++)
        {
            String label = device_list.get(i).getLabel();

            if (label.startsWith(device.getLabel()))
            {
                // Only the first "(" and the first ")" are used. A label with no ")" is skipped,
                // and text between them that is not a number leaves num_val at 0.
                int start = label.indexOf("(");
                int end = label.indexOf(")");
                
                if (end > start)
                {
                    String num_str = label.substring(start + 1, end);
                    int num_val = 0;
                    
                    try
                    {
                        num_val = Integer.parseInt(num_str);
                    }
                    catch (Exception e)
                    {
                        
                    }
                    
                    if (num_val > highval)
                    {
                        highval = num_val;
                    }
                }
            }
        }        
        
        // With no numbered match, highval goes from 0 to 1, giving a label such as "Pump(1)".
        highval++;
        
        //  Start the new device from copies of the source device's settings
        for (Map.Entry<String, DataType> slot : device.entrySet())
        {
            // Each slot value is cloned rather than shared, so the copy holds its own DataType
            // objects.
            new_device.put(slot.getKey(), (DataType) slot.getValue().clone());
        }
        
        //  Set the new device's unique label
        new_device.setLabel(device.getLabel() + "(" + highval + ")");
        
        //  Make sure slave id starts with a bogus value
        new_device.setSlaveId(-1);
        
        //  Give the new device its own unique Id
        new_device.generateVarid();
        
        //  Add the device to the hashmap
        _deviceHashMap.put(new_device, "nbModbusMasterEnclosureSet_Unassigned");
        
        //  Now add the device's id to the unassigned list... first find the unassigned site
        NbModbusMasterEnclosureSet unassigned_site = _siteHashMap.get("nbModbusMasterEnclosureSet_Unassigned");
        
        // The copy gets slave id -1, which the device table shows as "-", and a fresh varid from
        // generateVarid. It is mapped to the unassigned site, and its id is appended to that
        // site's list only when the site exists.
        if (unassigned_site != null)
        {
            VaridListType unassigned_devices = unassigned_site.getContents();
            // The site's contents hold VaridType entries, so the new id is wrapped before being
            // appended.
            unassigned_devices.add(new VaridType(new_device.getId()));
            unassigned_site.setValue(unassigned_devices);   
            _siteHashMap.put(unassigned_site.getId(), unassigned_site);
        }
         
        //  Finally, refresh the device table
        refreshDeviceTable();
    }
    
    private NbModbusMasterEnclosure getDeviceById(String deviceId)
    {
        NbModbusMasterEnclosure result = null;
        // A linear scan over the cached devices returns the first one whose id equals deviceId, or
        // null if none does. deviceId must not be null.
        List<NbModbusMasterEnclosure> device_list = new ArrayList<NbModbusMasterEnclosure>(_deviceHashMap.keySet());
        
        for (int i = 0; i < device_list.size(); i++)
        {
            NbModbusMasterEnclosure enc = device_list.get(i);
            
            if (deviceId.equals(enc.getId()))
            {
                result = enc;
                break;
            }
        }
        
        return result;
    }

    /**
     * Supplies site table cells: the row's id from _siteTableModel is resolved through
     * _siteHashMap each time a cell is asked for.
     */
    private class ModbusMasterSiteModel extends NBTableModel
    {
        public ModbusMasterSiteModel()
        {
            super(new String[] { NLS.getString("config.modbus.master.site.name"), 
                                 NLS.getString("config.modbus.master.site.connection"), 
                                 NLS.getString("config.modbus.master.site.connectinfo") } );
        }
        
        public Object getValueAt(int row, int col)
        {
            String result = null;
            
            NbModbusMasterEnclosureSet site = _siteHashMap.get(_siteTableModel.get(row));
            
            // An id with no cached site gives a null cell in every column.
            if (site == null)
            {
                return result;
            }
            
            switch (col)
            {
                case 0:
                    result = site.getLabel();
                    break;
                    
                case 1:
                    // TCP/IP is checked before serial, so a site with both enabled shows TCP/IP; a
                    // site with neither shows the unknown text.
                    if (site.getTcpIpEnabled())
                    {
                        result = NLS.tr("config.modbus.master.site.tcpip");
                    }
                    else if (site.getSerialEnabled())
                    {
                        result = NLS.tr("config.modbus.master.site.serial");
                    }
                    else
                    {
                        result = NLS.tr("config.modbus.master.site.unknown");
                    }
                    break;
                    
                case 2:
                    // Connection info is filled only for TCP/IP. A serial or unknown site leaves
                    // null, which gives an empty cell.
                    if (site.getTcpIpEnabled())
                    {
                        result = site.getTcpIpAddress();
                    }
                    break;
            }
            
            return result;
        }
    }
    
    /**
     * Supplies device table cells: the site label, the device label and the slave id.
     */
    private class ModbusMasterDeviceModel extends NBTableModel
    {
        public ModbusMasterDeviceModel()
        {
            super(new String[] { NLS.getString("config.modbus.master.site.name"),
                                 NLS.getString("config.modbus.master.device.name"),
                                 NLS.getString("config.modbus.master.device.slaveid") } );
        }
        
        public Object getValueAt(int row, int col)
        {
            // "-" is shown when the site is missing or the slave id is not positive.
            String result = "-";
            NbModbusMasterEnclosure device = (NbModbusMasterEnclosure) _deviceTableModel.get(row);
            
            switch (col)
            {
                case 0:
                    // Two lookups run here, device to site id and then site id to site; a miss at
                    // either step leaves "-".
                    NbModbusMasterEnclosureSet site = _siteHashMap.get(_deviceHashMap.get(device));
                    
                    if (site != null)
                    {
                        result = site.getLabel();
                    }
                    break;
                    
                case 1:
                    result = device.getLabel();
                    break;
                    
                case 2:
                    int id = device.getSlaveId();
                    
                    // Only positive slave ids are shown, so the -1 given to copies and any 0
                    // display as "-".
                    if (id > 0)
                    {
                        result = Integer.toString(id);
                    }
                    break;
            }
            
            return result;
        }
    }
}
