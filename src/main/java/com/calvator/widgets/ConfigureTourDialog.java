/*
 * Modal dialog for editing a camera tour as a table of entries. Each entry holds a preset key, a
 * dwell time and a 1-based number. The constructor copies the caller's presets into a combo box of
 * its own and builds rows from the parallel lists tourPresets and tourPeriods. The add and edit
 * buttons open a TourItemDialog on that copied combo box, and the remove button deletes the
 * selected row. The caller reads the result afterwards through getTourPresets and getTourPeriods,
 * two parallel string lists in table order. Preset names are shown by looking each key up in
 * presetMap.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.plugins.av.CameraPluginView;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Dialog for configuring tours of a camera.
 */
public class ConfigureTourDialog extends NBDialog {
    private static final long serialVersionUID = 1L;
    
    private NBButton _addTourItemButton;
    private NBButton _editTourItemButton;
    private NBButton _removeTourItemButton;
    private NBTable _table;
    private TourTableModel _model;
    
    /**
     * This one combo box is handed to every TourItemDialog, so a preset chosen in one item dialog
     * is still selected in the next.
     */
    private NBComboBox _presets = new NBComboBox();
    /**
     * Maps a preset key to the display name shown in the preset column.
     */
    private StructType _presetMap;


    public ConfigureTourDialog(Frame owner, NBComboBox presets,
        List tourPresets, List tourPeriods, StructType presetMap) {
        this(owner, presets, tourPresets, tourPeriods, NLS.getString("plugin.camera.configuretour"), NLS.getString("plugin.camera.presetupdatemsg"),
            presetMap);
    }

    public ConfigureTourDialog(Frame owner, NBComboBox presets,
        List tourPresets, List tourPeriods, String title, String heading,
        StructType presetMap) {
        super(owner, title, true, 14);

        this._presetMap = presetMap;

        // copy the presets so the tour dialogs work on their own combo box
        int count = presets.getItemCount();
        // Copying keeps selections made in the item dialogs out of the caller's combo box, though
        // both boxes hold the same item objects.
        for (int i=0; i<count; i++) {
            _presets.addItem(presets.getItemAt(i));
        }
        int index = presets.getSelectedIndex();
        // The caller's selection carries over; an index of -1 leaves the copy with nothing
        // selected.
        _presets.setSelectedIndex(index);

        _addTourItemButton = new NBButton(NLS.getString("plugin.camera.add"));
        _editTourItemButton = new NBButton(NLS.getString("plugin.camera.update"));
        _removeTourItemButton = new NBButton(NLS.getString("plugin.camera.remove"));

        JPanel presetsPanel = new FormPanel();
        presetsPanel.setBorder(Borders.DIALOG_BORDER);
        presetsPanel.setPreferredSize(new Dimension(260, 200));

        _model = new TourTableModel();
        _table = new NBTable(_model);
        
        // The two lists are parallel: each element must be a String, and tourPeriods needs at
        // least as many elements as tourPresets. With ["p1","p2"] and ["10","20"], the rows become
        // (1, name of p1, 10) and (2, name of p2, 20).
        for (int i=0; i<tourPresets.size(); i++) {
            _model.add(new TourEntry((String)tourPresets.get(i), (String)tourPeriods.get(i), i+1));
        }
        

        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setVisibleRowCount(10);
        // The column widths are 10%, 50% and 40% for number, preset and dwell.
        _table.setColumnWidthPercentages(new float[] { 0.10f, 0.50f, 0.40f });
        
        ((FormPanel)presetsPanel).addRow(new JScrollPane(_table), true);
        ((FormPanel)presetsPanel).addRow(_addTourItemButton, _editTourItemButton, _removeTourItemButton, null);

        // No row is selected yet, so edit and remove start out disabled.
        _editTourItemButton.setEnabled(false);
        _removeTourItemButton.setEnabled(false);

        Container contentPane = getContentPane();
        contentPane.add(presetsPanel, BorderLayout.CENTER);
        pack();
        centerInFrame();
        EventInitializer.addEventListeners(this);
    }

        public StringListType getTourPresets() {
            // Keys are read in row order; getTourPeriods reads in the same order, so the two lists
            // pair up by index.
            StringListType list = new StringListType();
            for (int i=0; i<_model.getRowCount(); i++) {
                TourEntry entry = (TourEntry)_model.get(i);
                list.add(new StringType(entry.getKey()));
            }
            return list;
        }

        public StringListType getTourPeriods() {
            StringListType list = new StringListType();
            for (int i=0; i<_model.getRowCount(); i++) {
                TourEntry entry = (TourEntry)_model.get(i);
                list.add(new StringType(entry.getDwell()));
            }
            return list;
        }

        public void _table_nbTableEvent(NBTable.Event ev) {
            // enable or disable the edit and remove buttons
            if ((_table.getRowCount() > 0) && (_table.getSelectedRow() != -1)) {
                _editTourItemButton.setEnabled(true);
                _removeTourItemButton.setEnabled(true);
            } else {
                _editTourItemButton.setEnabled(false);
                _removeTourItemButton.setEnabled(false);
            }
        }


        
        private void _addTourItemButton_mousePressed(MouseEvent ev) {
            // Empty key and dwell are passed because add mode ignores them: the dwell is forced to
            // 5 and the combo box keeps its current selection.
            TourItemDialog dialog = new TourItemDialog(GuiUtils.findParentFrame(this), _presets, "", "", NLS.getString("plugin.camera.tourentry.add"), false);        
            dialog.setVisible(true);
            if (dialog.isOk()) {
                // add the new item to the table
                TourEntry entry = new TourEntry();
                String key = dialog.getPresetKey();
                // The key is null when the combo box has no selected item, and in that case
                // nothing is added.
                if (key != null) {
                    entry.setKey(key);
                    entry.setDwell(dialog.getDwell());
                    // The new entry is numbered one past the current size, matching its position
                    // at the end.
                    entry.setIndex(_model.size()+1);
                    _model.add(entry);
                }
            }
            // select most recently added entry
            if (_table.getRowCount()>0) {
                // Calls changeSelection on the last row, where new entries are appended; this runs
                // even when the dialog was cancelled.
                _table.changeSelection(_table.getRowCount()-1, _table.getRowCount()-2, true, false);
            }
        }

        private void _editTourItemButton_mousePressed(MouseEvent ev) {
            int row = _table.getSelectedRow();
            if (row>=0) {
                TourEntry entry = (TourEntry)_model.get(row);
                // Edit mode preselects the combo item whose key matches the entry and starts the
                // spinner at the entry's dwell.
                TourItemDialog dialog = new TourItemDialog(GuiUtils.findParentFrame(this), _presets, entry.getKey(), entry.getDwell(), NLS.getString("plugin.camera.tourentry.update")+" "+entry.getIndex(), true);        
                dialog.setVisible(true);
                if (dialog.isOk()) {
                    String key = dialog.getPresetKey();
                    if (key != null) {
                        // punch in new values
                        entry.setKey(key);
                        entry.setDwell(dialog.getDwell());
                        entry.setIndex(row+1);
                        // The changed entry is stored back at the selected row.
                        _model.set(_table.getSelectedRow(), entry);
                    }
                }
            }
        }

        private void _removeTourItemButton_mousePressed(MouseEvent ev) {
            if (_table.getRowCount()>0) {
                int row = _table.getSelectedRow();
                if (row>=0) 
                    _model.remove(row);

                // disable Edit and Remove buttons if nothing left
                if (_table.getRowCount()<1) {
                    _editTourItemButton.setEnabled(false);
                    _removeTourItemButton.setEnabled(false);
                } else {
                    // select the last row
                    _table.changeSelection(_table.getRowCount()-1, _table.getRowCount()-2, true, false);
                }
            }
        }

    /**
     * Picks one preset and a dwell time. It works directly on the combo box it is given, so its
     * selection stays with the owner of that box; getPresetKey and getDwell return the choice.
     */
    public class TourItemDialog extends NBDialog { 
        NBComboBox _presets = null;
        NBSpinner _dwell = null;

        public TourItemDialog(Frame owner, NBComboBox presets, String selectPresetKey, String selectPresetDwell, String title, boolean allowModify) { 
            super(owner, title, true, 10);

            // populate from preset list in parent dialog
            _presets  = presets;
            
            // In edit mode, the first item whose preset key equals selectPresetKey becomes
            // selected. If none matches, the previous selection stays. Every item must be a
            // CameraPluginView.PresetComboItem.
            if (allowModify) {
                // find set-to-entry
                for (int i=0; i<presets.getItemCount(); i++) {
                    if (((CameraPluginView.PresetComboItem)_presets.getItemAt(i)).getPresetKey().equals(selectPresetKey)) {
                        _presets.setSelectedIndex(i);
                        break;
                    }
                }
            } else
                selectPresetDwell = "5";
            
            // The dwell string must parse as an integer, or Integer.parseInt throws
            // NumberFormatException; in add mode it is always "5".
            _dwell = new NBSpinner(Integer.parseInt(selectPresetDwell), 5, 120, 5);
            _dwell.setColumns(3);
            
            JPanel presetsPanel = new FormPanel();
            presetsPanel.setBorder(Borders.DIALOG_BORDER);
            presetsPanel.setPreferredSize(new Dimension(240, 80));

            ((FormPanel)presetsPanel).addRow(new JLabel(NLS.getString("plugin.camera.preset"), SwingConstants.LEFT), _presets, true);
            ((FormPanel)presetsPanel).addRow(new JLabel(NLS.getString("plugin.camera.dwell"), SwingConstants.RIGHT), _dwell, true);

            Container contentPane = getContentPane();
            contentPane.add(presetsPanel, BorderLayout.WEST);
            pack();
            centerInFrame();
            EventInitializer.addEventListeners(this);
        }

        public String getPresetKey() {
            if (_presets != null) {
                // Returns null when the combo box has no selected item.
                CameraPluginView.PresetComboItem item = (CameraPluginView.PresetComboItem)_presets.getSelectedItem();
                if (item != null)
                    return item.getPresetKey();
            }
            return null;
        }

        public String getDwell() {
            // The spinner's current value is returned as its string form.
            return _dwell.getValue().toString();
        }

    }


    /**
     * Three columns: 0 is the entry number, 1 the preset name found through presetMap, and 2 the
     * dwell; any other column gives null.
     */
    public class TourTableModel extends NBTableModel {
        public TourTableModel() { 
            super(new String[] { 
            "#", 
            NLS.getString("plugin.camera.preset"), 
            NLS.getString("plugin.camera.dwell"),
            });
        }

        public Object getValueAt(int row, int col) {
            TourEntry entry = (TourEntry)get(row);
            switch (col) {

            case 0:
                // The int number is boxed to an Integer for the table.
                return entry.getIndex();

            case 1:
                return entry.getName();

            case 2:
                return entry.getDwell();

            }
            return null;
        }
    }

    

    /**
     * An inner class, so getName can reach the enclosing dialog's _presetMap; entries must
     * therefore be created through a dialog instance.
     */
    public class TourEntry  {
        private String key;
        private String dwell;
        private int index;

        public TourEntry(){}
        
        public TourEntry(String key, String dwell, int index){
            this.key = key;
            this.dwell = dwell;
            this.index = index;
        }
        
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            // The name is looked up on every call, so the table shows whatever presetMap holds for
            // the key when the row is drawn.
            return _presetMap.getString(key);
        }

        public String getDwell() {
            return dwell;
        }

        public void setDwell(String dwell) {
            this.dwell = dwell;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
    
}
