package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.sensors.SensorType;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Invoke the view preference dialog from a linked menu
 */
class ViewPreferencesAction extends NBAction {

    /** the parent table view */
    private TablePluginView _view;
    
    /**
     * Create a new view preferences action with a fixed name and
     * parent table view.
     * 
     * @param view the table view to port
     */
    public ViewPreferencesAction(TablePluginView view) {
        super(NLS.getString("plugin.table.prefs.button"));
        _view = view;
    }

    public void actionPerformed(ActionEvent ev) {
        // fetch colums from preferences
        TablePreferences prefs = TablePreferences.getInstance();
        List<TableViewColumn> columns = prefs.getColumns();
        List<SensorType> types = new ArrayList<SensorType>(columns.size());
        for (TableViewColumn col : columns) {
            // Device and enclosure columns are left out of the dialog, since they are always added
            // back first on OK.
            if (!col.isDevice()) {
                types.add(col.getSensorType());
            }
        }
        
        // show the preference dialog
        TablePreferencesDialog dialog = new TablePreferencesDialog(getFrame(ev));
        
        // set the contents based on the available rows
        dialog.setAvailableDevices(_view.getTableRows());
        dialog.setChosenSensorTypes(types);
        dialog.setExpandedFilters(_view.getExpandedFilters());
        
        // show dialog
        dialog.setVisible(true);

        // if ok....
        if (dialog.isOk()) {
            types = dialog.getChosenSensorTypes();
            
            // must always have the device and enclosure columns first, followed by the chosen types
            columns = new ArrayList<TableViewColumn>();
            // Device and enclosure columns are rebuilt in front, so the user's choices can only
            // follow them.
            columns.add(TableViewColumn.createDeviceColumn());
            columns.add(TableViewColumn.createEnclosureColumn());
            for (SensorType type : types) {
                columns.add(new TableViewColumn(type));
            }
            
            // send to preferences
            TablePreferences.getInstance().setColumns(columns);
        }
        
        // store expanded filters from dialog whether ok or not
        _view.setExpandedFilters(dialog.getExpandedFilters());
        
        // update the table view by reloading the selected types
        _view.reloadValues();
    }
    
}
