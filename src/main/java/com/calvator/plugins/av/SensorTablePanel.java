/*
 * Shows the sensors of one enclosure in a sorted two-column table (label with icon, history), with
 * a combo box that filters by sensor set and buttons to modify or remove the selected sensors.
 * setEnclosure starts a SensorTableRequester on a RequesterWorker, and requestFinished rebuilds
 * the set list and the rows from the reply, keeping the full sensor array in _sensors so later set
 * choices can refilter without a new request. _lastSelectedSensor carries the user's selection
 * across reloads, choosing both the set and the row to reselect. Removal and any EnclosureEvent
 * for the shown enclosure both reload by calling setEnclosure again. dispose unsubscribes and
 * nulls the fields, and requestFinished checks _model first, so a reply that arrives after dispose
 * is dropped.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SensorHistory;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.SensorEditPanel;
import com.calvator.request.DeleteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.ToolTipListCellRenderer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The SensorTablePanel is a panel containing the sensor table.
 * 
 * @see com.calvator.plugins.av.SensorTableRequester
 */
class SensorTablePanel extends JPanel implements RequesterWorker.Listener2, EventChannelListener {
    /**
     * Internal table row values.
     *
     * Encapsulates the values for each row in the table.
     */
    private static class TableRow {
        /**
         * The CalvaTor sensor variable.
         */
        private NbSensor _sensor;
        /**
         * The sensor value history.
         */
        private SensorHistory _history;

        /**
         * Constructor.
         *
         * @param sensor
         *            the sensor variable
         */
        public TableRow(NbSensor sensor) {
            // String sensors are found by a substring of the class path, and they take history
            // value 0 instead of their own history time.
            boolean isStringSensor = (sensor.getClassPath().indexOf("nbStringSensor") != -1);
            _history = SensorHistory.getValue(isStringSensor ? 0 : sensor.getHistoryTime());

            _sensor = sensor;
        }

        /**
         * Returns the CalvaTor sensor variable.
         * 
         * @return the sensor variable
         */
        public NbSensor getSensor() {
            return _sensor;
        }

        /**
         * Returns the sensor history value.
         * 
         * @return the history value
         */
        public SensorHistory getHistory() {
            return _history;
        }

        /**
         * Column 0 hands the whole TableRow to the renderer, so the label text shown there is the
         * sensor's own toString.
         */
        public String toString() {
            return _sensor.toString();
        }
    }

    /**
     * The sensor table model.
     */
    private static class SensorTableModel extends NBTableModel {
        /**
         * The Constructor.
         */
        public SensorTableModel() {
            // The two header strings fix the column count at two, which getValueAt and the 80/20
            // width split in the constructor both depend on.
            super(new String[] { NLS.getString("config.sensor.label"), NLS.getString("config.sensor.history") });
        }

        public Object getValueAt(int row, int col) {
            TableRow value = (TableRow) get(row);
            switch (col) {
                // Returning the row itself rather than a string lets the renderer reach the sensor
                // for its icon.
                case 0:         return value;
                case 1:         return value.getHistory();
                default:        return null;
            }
        }
    }

    /**
     * The table cell renderer.
     *
     * Displays one row in the table.
     */
    class SensorTableCellRenderer extends NBTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Writing the row height only when it differs keeps every render call from resetting
            // the table's layout.
            if (table.getRowHeight() != 18) {
                table.setRowHeight(18);
            }

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

            // Always reset the icon.
            setIcon(null);

            // The renderer component is reused for every cell, so without the reset above the
            // history column and icon-less sensors would show the icon of the previous cell.
            if (col == 0 && value instanceof TableRow) {
                NbSensor sensor = ((TableRow) value).getSensor();
                String icon = sensor.getIconName();

                // Small icons are cached in ImageMgr under "_small_" plus the icon name: the first
                // render of a given icon shrinks the full image and stores it, later renders reuse
                // it; if the full image is null, no small icon is made and the cell stays blank.
                if (ImageMgr.contains(icon)) {
                    ImageIcon orig_icon = ImageMgr.getImage(icon);
                    ImageIcon small_icon = ImageMgr.getImage("_small_" + icon);

                    // If we don't have a small icon in the image
                    // manager, create one.
                    if (small_icon == null && orig_icon != null) {
                        small_icon = GuiUtils.shrinkIcon(orig_icon);

                        ImageMgr.put("_small_" + icon, small_icon);
                    }

                    setIcon(small_icon);
                }
            }
            return this;
        }
    }

    /**
     * Host used for every request this panel makes, both reads and writes.
     */
    private Host _host;
    private NBButton _editButton;
    private NBButton _removeButton;
    private NBSortedTableModel _model;
    private NBSortedTable _table;
    /**
     * Enclosure whose sensors are shown; reloads and enclosure events are compared against it.
     */
    private NbEnclosure _enc;
    /**
     * Folder icon name, passed to the edit panel when several sensors are edited at once.
     */
    private String _icon;
    private NBComboBox _sets;
    private JPanel _setsPanel;
    /**
     * Set while the code itself changes the combo items, so the set handler does not refilter the
     * table in the middle of a rebuild.
     */
    private boolean _ignoreSetsEvents;
    /**
     * Every sensor from the last load, unfiltered; the set handler builds the visible rows from
     * this array.
     */
    private NbSensor[] _sensors;
    private NbEncFolder _folder;
    /**
     * When non-null, each condition is marked resolved on the host before a removal.
     */
    private NbErrorCond _errorCond[];

    /**
     * Updated on each row selection and by setSelectedSensor; requestFinished uses it to pick the
     * set and the row after a load.
     */
    private NbSensor _lastSelectedSensor;

    /**
     * Constructor.
     * 
     * @param host
     *            The host to display sensors from.
     * @param folder
     *            The enclosure folder.
     */
    public SensorTablePanel(Host host, NbEncFolder folder) {
        super(new BorderLayout(0, 5));

        _host = host;
        _folder = folder;
        _icon = folder.getIconName();

        _editButton = new NBButton(NLS.getString("config.sensor.modify"));
        _removeButton = new NBButton(NLS.getString("config.sensor.remove"));
        // Selection indices from _table are looked up in _model, the sorted model, so both sides
        // use the same sorted order.
        _table = new NBSortedTable(new SensorTableModel());
        _model = _table.getSortedModel();

        _sets = new NBComboBox();
        _setsPanel = buildSetsPanel();
        _lastSelectedSensor = null;

        _sets.setRenderer(new ToolTipListCellRenderer());

        _table.setColumnWidthPercentages(new float[] { 0.8f, 0.2f });
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.setVisibleRowCount(10);
        // Registering for Object.class makes this one renderer draw both columns.
        _table.setDefaultRenderer(Object.class, new SensorTableCellRenderer());

        add(_setsPanel, BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(ButtonBarFactory.buildLeftAlignedBar(_editButton, _removeButton), BorderLayout.SOUTH);

        // Both buttons stay disabled until a table event reports a selection.
        _editButton.setEnabled(false);
        _removeButton.setEnabled(false);

        EventInitializer.addEventListeners(this);
        EventChannel.getInstance().subscribe(this, true);
    }

    /**
     * Adds an <code>NBTable.Listener</code>.
     * 
     * @param l
     *            the <code>NBTable.Listener</code> to add
     * @see NBTable.Listener
     */
    public void addNBTableListener(NBTable.Listener l) {
        _table.addNBTableListener(l);
    }

    /**
     * Removes an <code>NBTable.Listener</code>.
     * 
     * @param l
     *            the <code>NBTable.Listener</code> to remove
     * @see NBTable.Listener
     */
    public void removeNBTableListener(NBTable.Listener l) {
        _table.removeNBTableListener(l);
    }

    /**
     * Sets the CalvaTor enclosure to use.
     * 
     * @param enc
     *            the enclosure
     */
    public void setEnclosure(NbEnclosure enc) {
        _enc = enc;

        // A null enclosure is stored but starts no request, so the rows of the previous enclosure
        // remain.
        if (_enc != null) {
            // make it invisible at first. wait for the response
            _setsPanel.setVisible(false);

            // The request runs on a RequesterWorker and this panel is the listener, so the table
            // is filled later in requestFinished, not here.
            SensorTableRequester req = new SensorTableRequester(_host, enc.getId());

            (new RequesterWorker(this, req, this)).start();
        }
    }

    /**
     * Returns the currently selected sensor.
     * 
     * @return the selected sensor
     * @see com.calvator.parser.variable.sensor.NbSensor
     */
    public NbSensor getSelectedSensor() {
        // With several rows selected this gives only the first selected row's sensor.
        int row = _table.getSelectedRow();

        if (row != -1) {
            TableRow value = (TableRow) _model.get(row);
            return value.getSensor();
        }
        return null;
    }
    
    /**
     * Set the sensor that should be selected once the enclosure is set.
     * 
     * @param sensor
     *          The sensor to be selected. 
     *
     **/
    public void setSelectedSensor(NbSensor sensor) {
        // Only recorded here; the selection changes at the next load, when requestFinished looks
        // the sensor up by id.
        _lastSelectedSensor = sensor;
    }

    /**
     * Disposes of this panel.
     */
    public void dispose() {
        // Unsubscribing comes first so no enclosure event can start another reload on a panel
        // whose fields are being nulled.
        EventChannel.getInstance().unsubscribe(this);

        _host = null;
        _editButton = null;
        _removeButton = null;
        _model = null;
        _table = null;
        _enc = null;
        _sets = null;
        _setsPanel = null;
        _sensors = null;
        _folder = null;
        _errorCond = null;
        _lastSelectedSensor = null;
        removeAll();
    }

    /**
     * Builds the set combo box panel.
     * 
     * @return the panel
     */
    private JPanel buildSetsPanel() {
        // Label column, a 4dlu gap, then a combo column that starts at the smaller of 100dlu and
        // its preferred width and takes any extra space.
        FormLayout layout = new FormLayout("p, 4dlu, min(100dlu;p):g", // Columns
                "p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(NLS.getString("config.sensor.sets"), cc.xy(1, 1));
        builder.add(_sets, cc.xy(3, 1));

        return builder.getPanel();
    }

    /**
     * Invoked when the requester is complete.
     * 
     * @param ev
     *            the requester event
     * @see com.calvator.gui.RequesterWorker.Listener2
     */
    public void requestFinished(RequesterWorker.Event ev) {
        // Skipped when the panel was disposed (_model is null) or the requester reported an error.
        if (_model != null && !RequesterErrorHandler.error(ev)) {
            SensorTableRequester req = (SensorTableRequester) ev.getRequester();
            // Combo item 0 is the "all" entry, so the default of 1 points at the first sorted set
            // rather than at all sensors.
            int index = 1;

            _sensors = req.getSensors();

            NbSensorSet[] sets = req.getSensorSets();

            // Drop the sets of a previous load before adding the new ones.
            _ignoreSetsEvents = true;
            // Clearing and refilling the combo would otherwise reach the set handler once per
            // change and rebuild the table from stale data.
            _sets.removeAllItems();
            _ignoreSetsEvents = false;

            if (sets.length > 0) {
                // Sets are shown in their natural sort order, and the index chosen below refers to
                // that sorted order.
                Arrays.sort(sets);

                _ignoreSetsEvents = true;
                _sets.addItem(NLS.getString("av.sensor.all"));
                for (int i = 0; i < sets.length; i++) {
                    _sets.addItem(sets[i]);

                    // Example: sorted sets [A, B] with the last sensor only in B gives index 1 at
                    // i=0, then 2 at i=1, so B is chosen; if the sensor is in no set the index
                    // stays 1, and if it is in several the last one wins.
                    if (_lastSelectedSensor != null && sets[i].contains(_lastSelectedSensor)) {
                        index = i + 1;
                    } else if (i == 0) {
                    	index = 1;
                    }
                }
                _ignoreSetsEvents = false;
                // Only make the panel visible when we add more than just the
                // "All Sensors" tag.
                _setsPanel.setVisible(true);
            }

            if (_model != null) {
                // Auto-sort is off during the bulk add and a single sort runs afterwards, instead
                // of sorting after each row.
                _model.setAutoSort(false);
                _model.clear();

                for (int i = 0; i < _sensors.length; i++) {
                    // All sensors are loaded here whatever set is picked below.
                    _model.add(new TableRow(_sensors[i]));
                }

                _model.setAutoSort(true);
                _model.sort();

                if (_model.size() > 0) {
                    // The flag is false here, so unlike the item changes above this selection is
                    // not shielded from the set handler; with no sets the combo is empty and the
                    // call is skipped.
                    if (_sets != null && _sets.getItemCount() > 0) {
                        _sets.setSelectedIndex(index);
                    }

                    // set the selection to the last sensor selected.
                    int selected_index = 0;
                    if (_lastSelectedSensor != null) {
                        // start looking for the sensor we had before.
                        for (int i = 0; i < _model.getRowCount(); i++) {
                            TableRow row = (TableRow) _model.get(i);
                            
                            // Each load brings new sensor objects, so the earlier selection is
                            // matched by id, not by identity.
                            if (row.getSensor().getId().equals(_lastSelectedSensor.getId())) {
                                selected_index = i;
                                break;
                            }
                        }
                    }
                    if (_model.size() > 0) {
                        _table.setRowSelectionInterval(selected_index,
                                                       selected_index);
                    }
                }
            }
        }
    }

    /**
     * Invoked when the user presses the modify button.
     * 
     * @param ev
     *            the action event
     */
    private void _editButton_actionPerformed(ActionEvent ev) {
        // Modify works on the current selection; one row opens a single-sensor editor, several
        // rows open a multi-sensor editor.
        int rowCount = _table.getSelectedRowCount();

        if (rowCount > 0) {
            // Final so the dialog listener below can read the rows and indices as they were when
            // the button was pressed.
            final TableRow[] values = new TableRow[rowCount];
            final int[] selRows = _table.getSelectedRows();

            for (int i = 0; i < rowCount; i++) {
                values[i] = (TableRow) _model.get(selRows[i]);
            }

            if (values.length == 1) {
                final SensorEditPanel panel = new SensorEditPanel(_host, _enc, values[0].getSensor().getIconName(),
                        values[0].getSensor(), _enc.isHawk(), false, 1);
                panel.setEncFolder(_folder);

                VariableEditDialog dialog = new VariableEditDialog(
                        GuiUtils.findParentDialog(this), panel);
                NBDialog.Listener l = new NBDialog.Listener() {
                    public void nbDialogEvent(NBDialog.Event ev) {
                        if (ev.getType() == NBDialog.Event.OK) {
                            // The row is read again when OK is pressed, then replaced with a new
                            // TableRow wrapping the edited sensor.
                            int row = _table.getSelectedRow();
                            TableRow value = new TableRow(panel.getSensor());
                            // Get the one selected row and set the new value
                            _table.setNotifyListeners(false);
                            _model.set(row, value);

                            // Reselect the row after the sort.
                            row = _model.indexOf(value);
                            _table.setRowSelectionInterval(row, row);
                            _table.setNotifyListeners(true);
                        }
                    }
                };

                dialog.addNBDialogListener(l);
                dialog.setVisible(true);
            } else {
                ArrayList<NbSensor> sensorList = new ArrayList<NbSensor>(values.length);
                for (int i = 0; i < values.length; i++) {
                    sensorList.add(values[i].getSensor());
                }
                final SensorEditPanel panel = new SensorEditPanel(_host, _icon, 
                        sensorList.toArray(new NbSensor[sensorList.size()]), _enc.isHawk());
                panel.setEncFolder(_folder);

                VariableEditDialog dialog = new VariableEditDialog(
                        GuiUtils.findParentDialog(this), panel);
                NBDialog.Listener l = new NBDialog.Listener() {
                    public void nbDialogEvent(NBDialog.Event ev) {
                        if (ev.getType() == NBDialog.Event.OK) {
                            NbSensor[] sensors = panel.getSensors();

                            // Writeback each sensor and select it after
                            // a sort
                            _table.setNotifyListeners(false);
                            // Each original row is found by value, replaced with a row for
                            // sensors[i], paired by position, and its new index recorded; the
                            // selections are added once all rows are replaced.
                            ArrayList<Integer> temp = new ArrayList<Integer>(selRows.length);
                            for (int i = 0; i < selRows.length; i++) {
                                int row = _model.indexOf(values[i]);
                                TableRow value = new TableRow(sensors[i]);

                                _model.set(row, value);

                                row = _model.indexOf(value);
                                temp.add(row);
                            }

                            for(int i : temp) {
                                _table.addRowSelectionInterval(i, i);
                            }

                            _table.setNotifyListeners(true);
                        }
                    }
                };

                dialog.addNBDialogListener(l);
                dialog.setVisible(true);
            }
        }
    }

    /**
     * Invoked when the user presses the remove button.
     * 
     * @param ev
     *            the action event
     */
    private void _removeButton_actionPerformed(ActionEvent ev) {
        int rowCount = _table.getSelectedRowCount();

        if (rowCount > 0) {
            TableRow[] values = new TableRow[rowCount];
            int[] selRows = _table.getSelectedRows();
            // Removal is allowed only when every selected sensor is unplugged; the loop stops at
            // the first plugged-in one and the whole action ends with a warning.
            boolean pluggedin = false;

            for (int i = 0; i < rowCount; i++) {
                values[i] = (TableRow) _model.get(selRows[i]);
                NbSensor sensor = values[i].getSensor();
                if (!sensor.sensorIsUnplugged()) {
                    pluggedin = true;
                    break;

                }
            }

            if (pluggedin) {
                _removeButton.setEnabled(false);
                AlertDialog.warn(this, NLS.getString("config.sensor.remove.alink.error"));
                return;
            }

            // Nothing is written or deleted unless the user confirms.
            int result = AlertDialog.remove(this, NLS.getString("config.sensor.remove.alink.msg"));

            if (result == AlertDialog.YES_OPTION) {

                // Each error condition is marked resolved, flagged as manual and stamped with the
                // current time, then written with its own requester run on this thread before the
                // sensors are deleted; the array is cleared so a later removal does not write them
                // again.
                if (_errorCond != null) {

                    for (int i = 0; i < _errorCond.length; i++) {
                        VariableWriteRequester writer = new VariableWriteRequester(_host);
                        _errorCond[i].putBool("nbErrorResolved", true);
                        _errorCond[i].setManuallyResolved(true);
                        _errorCond[i].setResolveTime(System.currentTimeMillis());
                        writer.getVariableWrite().update(_errorCond[i]);
                        writer.run();
                    }
                    _errorCond = null;
                } 

                // All selected ids go into one DeleteRequester run; any exception is swallowed,
                // and the button is disabled and the enclosure reloaded either way.
                DeleteRequester req = new DeleteRequester(_host);

                try {
                    NbSensor sensor;

                    for (int i = 0; i < rowCount; i++) {
                        // The model has not changed since the check above, so these are the same
                        // rows read again.
                        values[i] = (TableRow) _model.get(selRows[i]);
                        sensor = values[i].getSensor();

                        req.add(sensor.getId());
                    }

                    req.run();
                } catch (Exception ex) {
                    // do nothing
                }

                _removeButton.setEnabled(false);

                // Reload the enclosure
                setEnclosure(_enc);
            }
        }
    }

    /**
     * Invoked when an item has been selected or deselected by the user.
     * 
     * @param ev
     *            the action event
     */
    private void _sets_actionPerformed(ActionEvent ev) {
        // Changes the code makes itself while _ignoreSetsEvents is set are skipped here.
        if (!_ignoreSetsEvents) {
            int index = _sets.getSelectedIndex();

            _model.setAutoSort(false);
            _model.clear();

            if (_sensors != null) {
                // Index 0 is the "all" entry; any other index is an NbSensorSet, and only sensors
                // it contains are shown.
                if (index == 0) {
                    for (int i = 0; i < _sensors.length; i++) {
                        _model.add(new TableRow(_sensors[i]));
                    }
                } else {
                    NbSensorSet set = (NbSensorSet) _sets.getItemAt(index);

                    for (int i = 0; i < _sensors.length; i++) {
                        NbSensor sensor = _sensors[i];

                        if (set.contains(sensor)) {
                            _model.add(new TableRow(sensor));
                        }
                    }
                }
            }

            _model.setAutoSort(true);
            _model.sort();
        }
    }

    /**
     * Invoked when the table receives an <code>NBTable.Event</code>.
     * 
     * @param ev
     *            the <code>NBTable.Event</code>
     */
    private void _table_nbTableEvent(NBTable.Event ev) {
        // No selection disables both buttons; OPEN acts like pressing modify, but only while
        // modify is enabled; any other event enables modify, enables remove only for an unplugged
        // sensor, remembers the sensor, and passes the action on to this panel's listeners.
        switch (ev.getType()) {
            case NBTable.Event.NOSELECT:
                _editButton.setEnabled(false);
                _removeButton.setEnabled(false);

                break;
            case NBTable.Event.OPEN:
                if (_editButton.isEnabled()) {
                    _editButton_actionPerformed(null);
                }

                _removeButton.setEnabled(false);

                break;
            default:
                _editButton.setEnabled(true);
                _removeButton.setEnabled(false);

                NbSensor selected_sensor = getSelectedSensor();

                if ( selected_sensor != null ) {

                    _removeButton.setEnabled(selected_sensor.sensorIsUnplugged());
                    _lastSelectedSensor = getSelectedSensor();
               }

               GuiUtils.fireActionPerformed(listenerList, this);

               break;
        }
    }

    /**
     * This sensor panel might be listening for modification events and need to update the table.
     * @param ev The event that has been fired.
     **/
    private void handleEventChannel(EnclosureEvent ev) {
        // Only an event about the enclosure now shown, compared with equals, triggers a reload;
        // events for other enclosures are ignored.
        if ( ev.getSource() instanceof NbEnclosure) {
            NbEnclosure encFromEvent = (NbEnclosure) ev.getSource();

            if (encFromEvent.equals(_enc)) {
                setEnclosure(encFromEvent);
            }
        }
    }

}
