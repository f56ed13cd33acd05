/*
 * An edit form for one Modbus master data point, used to add a point when null is passed in and to
 * edit one otherwise. The constructor only lays out three groups of fields (name, register info
 * and data point info), and their combos start empty. Their choices arrive later: getLoadRequester
 * returns a ModbusMasterOptionsRequester, and handleSetRequest fills the combos from its result.
 * The same handler adds product-data field types from the base enclosure. For an existing point it
 * then copies the label, register settings and constant status into the form, before it fires the
 * load event. getTitle picks the add or edit title from whether a point was given.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbModbusOptions;
import com.calvator.parser.variable.sensor.NbModbusMasterConstantDataPoint;
import com.calvator.parser.variable.sensor.NbModbusMasterDataPointType;
import com.calvator.request.ModbusMasterOptionsRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ModbusMasterDataPointEditPanel extends VariableEditPanel {

    // data point fields
    private JTextField _dataPointNameField;
    /**
     * Empty until handleSetRequest fills it from the device's register type list.
     */
    private JComboBox _registerTypeCombo;
    /**
     * Decimal and hex views of the same register address; both show "-" when the stored address is
     * negative.
     */
    private JTextField _registerAddressDecimalField;
    private JTextField _registerAddressHexField;
    /**
     * Items come from the device's mask list; the stored mask is selected as lowercase hex with no
     * prefix, so it only selects an item written the same way.
     */
    private JComboBox _registerMaskCombo;
    private JComboBox _registerAccessCombo;
    private JCheckBox _registerMonitoringCheckBox;

    /**
     * Filled from the device's register data type list during the load.
     */
    private JComboBox _dataPointDataTypeCombo;

    /**
     * Holds DataPointFieldType items shown by their localized label; it is set editable in the
     * constructor.
     */
    private JComboBox _dataPointFieldTypeCombo;
    private JCheckBox _dataPointConstantCheckBox;
    /**
     * Created hidden and placed as its own row at the end of the data panel.
     */
    private JTable _dataPointEnumTable;
    /**
     * Disabled in the constructor: the register length is shown here but not edited.
     */
    private JTextField _dataPointDataLengthField;
    private HashMap<String, String> _dataPointFieldTypeMap;

    /**
     * Null while adding a new point; only the constructor assigns it.
     */
    private NbModbusMasterDataPointType _dataPoint;

    public ModbusMasterDataPointEditPanel(com.apc.isxc.util.Host host, NbModbusMasterDataPointType dataPoint) {
        super(host, NLS.getString("config.modbus.master.sensor"), NLS.getString("config.modbus.master.sensor.help"), "/com/calvator/plugins/config/images/profile.png");

        // if var is null, we are creating
        if (dataPoint != null) {
            // Left null otherwise, which handleSetRequest and getTitle treat as add mode.
            _dataPoint = dataPoint;
        }

        // data point name form panel
        FormPanel namePanel = new FormPanel();
        namePanel.setBorder(BorderFactory.createEmptyBorder());
        _dataPointNameField = new JTextField(30);
        namePanel.addRow(NLS.getString("config.modbus.master.sensor.name"), _dataPointNameField);

        // register info form panel
        FormPanel registerPanel = new FormPanel();
        registerPanel.setBorder(BorderFactory.createTitledBorder(NLS.tr("config.modbus.master.sensor.registerinfo")));
        _registerTypeCombo = new JComboBox();
        // Fixed width of 160 with the look-and-feel height, the same width the other combos get,
        // so they line up.
        _registerTypeCombo.setPreferredSize(new java.awt.Dimension(160, _registerTypeCombo.getPreferredSize().height));
        _registerAddressDecimalField = new JTextField(4);
        _registerAddressHexField = new JTextField(4);
        _registerMaskCombo = new JComboBox();
        _registerMaskCombo.setPreferredSize(new java.awt.Dimension(160, _registerMaskCombo.getPreferredSize().height));
        _registerAccessCombo = new JComboBox();
        _registerAccessCombo.setPreferredSize(new java.awt.Dimension(160, _registerAccessCombo.getPreferredSize().height));
        _registerMonitoringCheckBox = new JCheckBox();
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.monitoring"), _registerMonitoringCheckBox);
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.type"), _registerTypeCombo);
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.mask"), _registerMaskCombo);
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.address"), _registerAddressDecimalField);
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.addresshex"), _registerAddressHexField);
        registerPanel.addRow(NLS.tr("config.modbus.master.sensor.register.access"), _registerAccessCombo);

        // data point info form panel
        FormPanel dataPanel = new FormPanel();
        dataPanel.setBorder(BorderFactory.createTitledBorder(NLS.tr("config.modbus.master.sensor.datapoint.info")));
        _dataPointConstantCheckBox = new JCheckBox();
        _dataPointDataTypeCombo = new JComboBox();
        _dataPointDataTypeCombo.setPreferredSize(new java.awt.Dimension(160, _dataPointDataTypeCombo.getPreferredSize().height));
        _dataPointFieldTypeCombo = new JComboBox();
        _dataPointFieldTypeCombo.setPreferredSize(new java.awt.Dimension(160, _dataPointFieldTypeCombo.getPreferredSize().height));
        // Editable, so a field type that is not among the loaded items can be typed.
        _dataPointFieldTypeCombo.setEditable(true);
        _dataPointDataLengthField = new JTextField(2);
        _dataPointDataLengthField.setEnabled(false);
        _dataPointEnumTable = new JTable();
        // Hidden at creation; nothing else in this class makes it visible.
        _dataPointEnumTable.setVisible(false);

        dataPanel.addRow(NLS.tr("config.modbus.master.sensor.datapoint.constant"), _dataPointConstantCheckBox);
        dataPanel.addRow(NLS.tr("config.modbus.master.sensor.datapoint.datatype"), _dataPointDataTypeCombo);
        dataPanel.addRow(NLS.tr("config.modbus.master.sensor.datapoint.fieldtype"), _dataPointFieldTypeCombo);
        dataPanel.addRow(NLS.tr("config.modbus.master.sensor.datapoint.datalength"), _dataPointDataLengthField);

        dataPanel.addRow(_dataPointEnumTable, true);

        // Name at the top, register info in the centre, data point info at the bottom.
        add(namePanel, BorderLayout.NORTH);
        add(registerPanel, BorderLayout.CENTER);
        add(dataPanel, BorderLayout.SOUTH);
    }

    @Override
    public VariableSetRequester getLoadRequester() {
        // Bound to this panel's host; its result comes back through handleSetRequest.
        return new ModbusMasterOptionsRequester(getHost());
    }

    @Override
    public VariableWriteRequester getWriteRequester() {
        return null;
    }

    @Override
    public void dispose() {
        removeAll();
        super.removeAll();
    }

    @Override
    protected void handleSetRequest(VariableSetRequester setReq) {
        // Any other requester type skips all filling but still reaches the load event below.
        if (setReq instanceof ModbusMasterOptionsRequester) {
            if (setReq.isSuccess()) {
                // When the options are missing, the four combos keep whatever items they already
                // had.
                NbModbusOptions modbus_options = setReq.getVariable(NbModbusOptions.class);
                if (modbus_options != null) {
                    // add register types
                    _registerTypeCombo.removeAllItems();
                    StringListType reg_type_list = modbus_options.getRegisterTypes();
                    for (int i = 0; i < reg_type_list.size(); ++i) {
                        _registerTypeCombo.addItem(reg_type_list.get(i));
                    }

                    // add register masks
                    _registerMaskCombo.removeAllItems();
                    StringListType reg_mask_list = modbus_options.getRegisterMasks();
                    for (int i = 0; i < reg_mask_list.size(); ++i) {
                        _registerMaskCombo.addItem(reg_mask_list.get(i));
                    }

                    // add register accesses
                    _registerAccessCombo.removeAllItems();
                    StringListType reg_access_list = modbus_options.getRegisterAccesses();
                    for (int i = 0; i < reg_access_list.size(); ++i) {
                        _registerAccessCombo.addItem(reg_access_list.get(i));
                    }

                    // add register data types
                    _dataPointDataTypeCombo.removeAllItems();
                    StringListType data_type_list = modbus_options.getRegisterDataTypes();
                    for (int i = 0; i < data_type_list.size(); ++i) {
                        _dataPointDataTypeCombo.addItem(data_type_list.get(i));
                    }
                }

                // add field types
                NbEnclosure base_enclosure = (NbEnclosure) setReq.getVariableSet().getVariable("nbBaseEnclosure");
                if (base_enclosure != null) {
                    StructType prod_data = base_enclosure.getProductData();
                    List keys = new ArrayList<>(prod_data.keySet());
                    for (int i = 0; i < keys.size(); ++i) {
                        // Example: a key "model" becomes an item with id "model", shown with the
                        // localized text for "productData.model".
                        DataPointFieldType fieldtype = new DataPointFieldType(keys.get(i).toString(), NLS.getString("productData." + keys.get(i)));
                        _dataPointFieldTypeCombo.addItem(fieldtype);
                    }
                }

                // populate fields if data point already exists
                if (_dataPoint != null) {
                    _dataPointNameField.setText(_dataPoint.getLabel());
                    // Runs after the combos are filled, so the stored values can match items that
                    // are now present.
                    _registerTypeCombo.setSelectedItem(_dataPoint.getRegisterType());

                    // register address
                    int address = _dataPoint.getRegisterId();
                    // Example: register 300 shows as "300" and "12C", while -1 shows "-" in both
                    // fields.
                    if (address >= 0) {
                        _registerAddressDecimalField.setText(Integer.toString(address));
                        _registerAddressHexField.setText(Integer.toHexString(address).toUpperCase());
                    } else {
                        _registerAddressDecimalField.setText("-");
                        _registerAddressHexField.setText("-");
                    }

                    // Example: a mask of 255 tries to select the item "ff".
                    _registerMaskCombo.setSelectedItem(Integer.toHexString(_dataPoint.getRegisterMask()));
                    _registerAccessCombo.setSelectedItem(_dataPoint.getRegisterAccess());
                    // Shown in the disabled length field, so it is visible but cannot be changed.
                    _dataPointDataLengthField.setText(Integer.toString(_dataPoint.getRegisterLength()));
                    _registerMonitoringCheckBox.setSelected(_dataPoint.getMonitoring());

                    // data point is constant if it is of the NbModbusMasterConstantDataPoint type
                    _dataPointConstantCheckBox.setSelected(_dataPoint instanceof NbModbusMasterConstantDataPoint);

                }

            }
        }

        // Called on every path, including a failed or unrelated request, so listeners learn that
        // the load ended.
        fireLoadEvent(true);
    }

    @Override
    public String getTitle() {
        // Edit title when a point was passed in, add title otherwise.
        String title = "";
        if (_dataPoint != null) {
            title = com.calvator.nls.NLS.getString("config.modbus.master.datapoint.edit.title");
        } else {
            title = com.calvator.nls.NLS.getString("config.modbus.master.datapoint.add.title");
        }
        return title;
    }

    /**
     * inner class for populating the data point field type combo box
     */
    private class DataPointFieldType {

        /**
         * Stored alongside the label; only the label is shown in the combo.
         */
        private String _fieldId;
        private String _label;

        public DataPointFieldType(String fieldId, String label) {
            _fieldId = fieldId;
            _label = label;
        }

        @Override
        public String toString() {
            // The combo shows each item through its toString, so the localized label is what
            // appears.
            return _label;
        }
    }

}
