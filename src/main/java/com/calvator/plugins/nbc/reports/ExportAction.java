/*
 * Exports rows of a report table to a text file whose cells are padded to fixed widths and split
 * by a chosen separator character. actionPerformed asks for a file and hands the table's sorted
 * model to an ExportWorker. The worker's construct method sizes each column, writes a header line,
 * and then writes either every model row or only the table's selected rows, updating a progress
 * dialog as it goes. Each exported line has one extra trailing Units cell, made by rendering the
 * last model column a second time in units mode. Cancelling the progress dialog clears a flag that
 * the row loops check between rows.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.nls.NLS;
import com.calvator.util.Log;
import com.calvator.util.NBConstants;
import com.calvator.widgets.ExportChooser;
import com.calvator.widgets.FixedColumnTable;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Implements action for exporting table rows
 */
class ExportAction extends NBAction
{
    //
    // Members
    //
    private ReportFrame _view;
    /**
     * Table whose sorted model is exported and whose selection decides which rows go out in
     * selected-rows mode.
     */
    private FixedColumnTable _table;
    /**
     * True exports every model row and false only the selected rows; the flag also picks the menu
     * label.
     */
    private boolean _allRows;


    //
    // Constructors
    //
    public ExportAction( ReportFrame view, FixedColumnTable table, boolean allRows )
    {
        super( allRows?NLS.getString( "plugin.table.menu.exportAll" ):
                        NLS.getString( "plugin.table.menu.exportRows" ) );

        _view = view;
        _table = table;
        _allRows = allRows;
    }

    /**
     * Disabled while the report is still running. Otherwise it is disabled only when there is
     * nothing to export: an empty model in all-rows mode, or an empty selection in selected-rows
     * mode.
     */
    @Override
    public boolean isEnabled()
    {
        //
        // Check if there's anything to export
        //
        if( _view.isReportRunning() )
            return false;
        else if( _allRows )
            return (_table.getSortedModel().size() > 0);
        else
            return (_table.getSelectedRowCount() > 0);
    }

    public void actionPerformed( ActionEvent ev )
    {
        //
        // Get file to export to
        //
        ExportChooser chooser = new ExportChooser();
        chooser.showSaveDialog( getFrame( ev ) );
        File file = chooser.getSelectedFile();
        // A null file means no file was picked, so nothing is exported.
        if( file != null )
        {
            NBSortedTableModel model = _table.getSortedModel();

            //
            // Run export in another thread
            //
            ProgressDialog progress = new ProgressDialog( getFrame( ev ), NLS.getString( "plugin.report.export.title" ) );
            progress.setMessage( NLS.getString( "plugin.report.export.message", file ) );
            // The separator is read from the chooser here, once, and passed to the worker as a
            // plain char.
            ExportWorker worker = new ExportWorker( progress, file, model, chooser.getSeparatorChar() );
            worker.start();
        }
    }

    /**
     * Background writer for one export; it listens to its progress dialog so that a cancel stops
     * the row loop.
     */
    private class ExportWorker extends SwingWorker implements NBDialog.Listener
    {
        private File _file;
        private NBSortedTableModel _model;
        private ProgressDialog _progress;
        private char _separator;
        private int _percent;
        /**
         * Starts true and is cleared only by nbDialogEvent. The row loops test it before each row,
         * so a cancel ends the file after the current row.
         */
        private boolean _isRunning;

        public ExportWorker( ProgressDialog progress, File file, NBSortedTableModel model, char separator )
        {
            super( progress.getParent() );
            _progress = progress;
            _file = file;
            _model = model;
            _separator = separator;
            _isRunning = true;
            progress.addNBDialogListener( this );
        }

        /**
         * Any dialog event that leaves the progress dialog not OK is treated as a cancel.
         */
        @Override
        public void nbDialogEvent( com.calvator.widgets.NBDialog.Event ev )
        {
            if( !_progress.isOk() )
                _isRunning = false;
        }

        @Override
        protected Object construct()
        {
            BufferedWriter out = null;
            try
            {
                //
                // Reduce priority for better GUI responsiveness and do export
                //
                Thread.currentThread().setPriority( Thread.MIN_PRIORITY );
                // Uses a 32 KB buffer; the writer is closed in the finally block whether or not
                // writing succeeds.
                out = new BufferedWriter( new FileWriter( _file ), 32 * 1024 );
                _progress.start();

                //
                // Print header row
                //
                int[] widths = getColumnWidths();
                for( int i = 0; i < _model.getColumnCount(); i++ )
                    write( out, _model.getColumnName( i ), widths[ i ], false );
                // The Units header is the last cell on the line, so no separator follows it.
                write( out, NLS.getString( "plugin.report.col.units" ), widths[ _model.getColumnCount() ], true );
                out.write( NBConstants.LINE_SEPARATOR );

                if( _allRows )
                {
                    //
                    // Print all rows
                    //
                    for( int i = 0; (i < _model.size()) && _isRunning; i++ )
                    {
                        for( int j = 0; j < widths.length; j++ )
                        {
                            // The last slot has no model column of its own, so it reads the last
                            // model column again and renders it in units mode. With 6 model
                            // columns, widths has 7 slots and slot 6 reads column 5.
                            boolean isLast = (j == widths.length - 1);
                            Object obj = null;
                            if( isLast )
                            {
                                obj = _model.getValueAt( i, j - 1 );
                            }
                            else
                            {
                                obj = _model.getValueAt( i, j );
                            }
                            write( out, getColumnValue( i, obj, isLast ), widths[ j ], isLast );
                        }

                        out.write( NBConstants.LINE_SEPARATOR );
                        // Progress uses the row index, so after row 49 of 200 the bar shows 24
                        // percent.
                        setProgress( i, _model.size() );
                    }
                }
                else
                {
                    //
                    // Print only selected rows
                    //
                    int[] selected = _table.getSelectedRows();
                    for( int i = 0; (i < selected.length) && _isRunning; i++ )
                    {
                        int row = selected[ i ];
                        for( int j = 0; j < widths.length; j++ )
                        {
                            boolean isLast = (j == widths.length - 1);
                            Object obj = null;

                            if( isLast )
                                obj = _model.getValueAt( row, j - 1 );
                            else
                                obj = _model.getValueAt( row, j );

                            write( out, getColumnValue( row, obj, isLast ), widths[ j ], isLast );
                        }

                        out.write( NBConstants.LINE_SEPARATOR );
                        // Progress here is based on the position within the selection, not on the
                        // model row number.
                        setProgress( i, selected.length );
                    }
                }
            }
            catch( IOException e )
            {
                // On a write failure the dialog is cancelled and the error is logged; the partly
                // written file stays on disk.
                _progress.cancel();
                Log.error( this, NLS.getString( "plugin.table.error.export" ), e );
            }
            finally
            {
                // Restores normal priority on the worker thread after the export, on success or
                // failure.
                Thread.currentThread().setPriority( Thread.NORM_PRIORITY );
                try
                {
                    if( out != null )
                        out.close();
                }
                catch( IOException e )
                {
                }
                // This runs on every path, so the progress dialog is cancelled after a normal
                // finish as well as after a failure.
                _progress.cancel();
            }

            return null;
        }

        private void setProgress( int row, int size )
        {
            // The percentage is truncated, and the dialog is updated only when it rises. For
            // example, rows 0 and 1 of 300 both give 0, so only the first of them could change the
            // bar.
            int percent = (int) (100 * row / (double) size);
            if( percent > _percent )
            {
                _percent = percent;
                _progress.setProgress( _percent );
            }
        }

        @Override
        protected void finished()
        {
            // get() hands back construct's result; only the InterruptedException or
            // InvocationTargetException it throws is logged here, since write errors are already
            // handled inside construct.
            try
            {
                get();
            }
            catch( InterruptedException e )
            {
                Log.error( this, NLS.getString( "plugin.table.error.export" ), e );
            }
            catch( InvocationTargetException e )
            {
                Log.error( this, NLS.getString( "plugin.table.error.export" ), e );
            }
        }

        /**
         * Left-aligns value in a cell of width characters by padding it with spaces. Longer values
         * are written in full without truncation, and every cell except the last on a line is
         * followed by the separator. For example, "abc" with width 5 and separator ';' gives "abc
         * ;".
         */
        private void write( BufferedWriter out, String value, int width, boolean isLast ) throws IOException
        {
            out.write( value );
            if( value.length() < width )
            {
                for( int i = width - value.length(); i > 0; i-- )
                    out.write( ' ' );
            }
            if( !isLast )
                out.write( _separator );
        }

        /**
         * Turns a cell object into text. Devices give their label, and sensor values give the
         * reading, or the sensor's short units label when units is true. Severities use the
         * default locale, other objects use toString, and null gives an empty string. The row
         * argument is not used.
         */
        private String getColumnValue( int row, Object value, boolean units )
        {
            if( value instanceof Device )
            {
                return RendererHelper.getDeviceLabel( (Device) value );
            }
            else if( value instanceof SensorValue )
            {
                SensorValue sv = (SensorValue) value;
                if( units )
                    return sv.getSensor().getUnitsShortLabel( UnitsCache.getInstance() );
                else
                    return sv.getValue( UnitsCache.getInstance() );
            }
            else if( value instanceof Severity )
            {
                return Severity.toStringWithDefaultLocale( (Severity) value );
            }
            else if( value != null )
            {
                return value.toString();
            }
            return "";
        }

        /**
         * Computes the text width of each output column, including the extra Units slot, as the
         * longest rendered value over all model rows. Each width is then raised to at least its
         * header length.
         */
        private int[] getColumnWidths()
        {
            int widths[] = new int[ _model.getColumnCount() + 1 ];

            for( int i = 0; i < _model.size(); i++ )
            {
                for( int j = 0; j < widths.length; j++ )
                {
                    // Columns 4 and 5 are not measured over all rows. They are sized once, from
                    // the first row, as that row's text length plus 5 or 15 characters. For
                    // example, a first-row value "21.5" in column 5 gives a width of 4 + 15 = 19.
                    if( (j != 5) && (j != 4) )
                    {
                        // For the last slot j equals the model column count, so, like the export
                        // loops, column j - 1 is read for it.
                        Object obj = _model.getValueAt( i, (j == widths.length - 1) ? j - 1 : j );
                        String value = getColumnValue( i, obj, j == widths.length - 1 );
                        widths[ j ] = Math.max( value.length(), widths[ j ] );
                    }
                    else if( widths[ j ] == 0 )
                    {
                        Object obj = _model.getValueAt( i, j );
                        String value = getColumnValue( i, obj, false );
                        int extra = 15;

                        if( j == 4 )
                            extra = 5;

                        widths[ j ] = value.length() + extra;
                    }
                }
            }

            // Header names also set a minimum width, so with an empty model the widths come from
            // the headers alone.
            for( int i = 0; i < _model.getColumnCount(); i++ )
                widths[ i ] = Math.max( _model.getColumnName( i ).length(), widths[ i ] );

            widths[ _model.getColumnCount() ] = Math.max( NLS.getString( "plugin.report.col.units" ).length(),
                    widths[ _model.getColumnCount() ] );
            return widths;
        }
    }
}
