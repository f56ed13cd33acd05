/*
 * Lets the user pick a file and a separator through an export chooser, then writes every row and
 * column of a sorted table model to that file as a text report. The model's column names become
 * the report's columns, and each cell is read as a SensorValue and rendered with the shared units
 * cache.
 */
package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.nls.NLS;
import com.calvator.util.Log;
import com.calvator.util.TableReport;
import com.calvator.widgets.ExportChooser;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBSortedTableModel;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Displays export chooser and writes table's contents to disk.
 */
class ExportAction extends NBAction {
    private NBSortedTableModel _model;
    
    /**
     * Construct an export action.
     * Super class requires a name.
     * @param model model for export
     */
    public ExportAction(NBSortedTableModel model) {
        super(NLS.getString("plugin.table.menu.exportAll"));
        _model = model;
    }
    
    /*
     * @see com.calvator.widgets.NBAbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        
        ExportChooser chooser = new ExportChooser();
        int rc = chooser.showSaveDialog(getFrame(ev));
        // Nothing is written unless the dialog was approved with a file chosen.
        File file = chooser.getSelectedFile();
        if(rc == ExportChooser.APPROVE_OPTION && file != null){ 
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(file));
                TableReport report = new TableReport();
                // A blank title underline character is used, and the separator chosen in the
                // dialog divides the columns.
                report.setTitleUnderlineChar(' ');
                report.useColumnDelimeter(chooser.getSeparatorChar());
                for(int i = 0; i < _model.getColumnCount(); ++i) {
                    report.addColumn(_model.getColumnName(i));
                }
                for(int i = 0; i < _model.size(); ++i){
                    ArrayList row = new ArrayList(_model.getColumnCount());
                    for(int j = 0; j < _model.getColumnCount(); ++j) {
                        // Every cell must be a SensorValue or null, or this cast throws; a null
                        // cell is written as an empty string.
                        SensorValue value = (SensorValue)_model.getValueAt(i, j);
                        row.add(value != null ? 
                                value.getValue(UnitsCache.getInstance()) : ""); //$NON-NLS-1$
                    }
                    report.addRow(row);
                }
                // The whole report is built in memory first and then written in a single call.
                out.write(report.toString());
            }
            catch(IOException e) {
                // A failure while opening or writing the file is logged and not rethrown; the
                // writer is still closed in the finally block.
                Log.error(this, NLS.getString("plugin.table.error.export"), e);
            } finally {
                try {
                    if(out != null) {
                        // Errors raised while closing are ignored.
                        out.close();
                    }
                } 
                catch(IOException e) {};
            }
            
        }
    }
}
