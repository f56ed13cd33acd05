/*
 * Renders cells in a Modbus slave map table and marks a row with a pale yellow background and a
 * bold font when its sensor map reports one or more excluded sensors.
 */
package com.calvator.gui.av;

import com.calvator.parser.variable.NbModbusSlaveDeviceSensorMap;
import com.calvator.plugins.config.ModbusSlaveMapEditPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class ModbusSensorTableCellRenderer extends NBTableCellRenderer {

    private static final Color WARN = new Color( 255, 255, 128 );

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col ) {
        NBSortedTableModel model = (NBSortedTableModel)table.getModel();
        // The row object is fetched from the sorted model by row index rather than taken from the
        // cell value, so every column of a row gets the same styling.
        Object o = model.get( row );
        if( o instanceof ModbusSlaveMapEditPanel.ModbusSlaveMapEntry ) {
            ModbusSlaveMapEditPanel.ModbusSlaveMapEntry entry = (ModbusSlaveMapEditPanel.ModbusSlaveMapEntry)o;
            NbModbusSlaveDeviceSensorMap map = entry.getSensorMap();
            if( map != null && map.getExcludedSensors() > 0 ) {
                setBackground( WARN );
                setFont( GuiUtils.FONT_BOLD );
            } else {
                // Styling is reset for rows with no excluded sensors because the renderer is
                // reused across cells.
                setBackground( null );
                setFont( GuiUtils.FONT_PLAIN );
            }
        }
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
        return this;
    }
}
