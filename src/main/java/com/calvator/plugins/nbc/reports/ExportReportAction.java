/*
 * Exports the sensor history of a report to a delimited text file with fixed-width cells.
 * actionPerformed asks for a file, opens a progress dialog, indexes the report's devices by id and
 * starts a GetHistoryRequester inside a RequestJob. Each SensorHistory that arrives goes through
 * handleXmlRequestCallback to process, which opens the file and writes the header on the first
 * call, then appends one line per sample. handleRequest closes the file and stops the dialog when
 * the job ends or fails. The _isRunning flag, cleared by a dialog cancel or a write error, makes
 * later callbacks close the requester instead of writing.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.NetDevice;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorFormat;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorValue;
import com.apc.varlib.model.sensors.Units;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.sensor.GetHistoryRequester;
import com.calvator.util.NBConstants;
import com.calvator.util.UptimeString;
import com.calvator.widgets.ExportChooser;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.ProgressDialog;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements action for exporting report
 */
class ExportReportAction extends NBAction implements NBDialog.Listener
{
    //
    // Members
    //
    private Report _report;
    /**
     * Null until the first history arrives; process opens the file lazily, and handleRequest
     * closes it only if it was opened.
     */
    private BufferedWriter _out;
    private ExportChooser _chooser;
    private File _file;
    /**
     * The seven fixed widths from getColumnWidths, set together with _out in process.
     */
    private int[] _columnWidths;
    /**
     * Report devices keyed by id, used to find each history's device and a pod's bot.
     */
    private Map<String, Device> _devices;
    private Collection<Sensor> _sensors;
    private ProgressDialog _progress;
    /**
     * Estimated number of history callbacks, used as the basis for progress; _current counts the
     * callbacks handled so far.
     */
    private int _total;
    private int _current;

    private int _percent;
    private Logger _log;
    /**
     * Read by the request callbacks, which are set not to run on the event thread, and cleared by
     * the dialog listener or a write error; it is declared volatile.
     */
    private volatile boolean _isRunning;


    //
    // Constructors
    //
    public ExportReportAction( Report report )
    {
        super( NLS.getString( "plugin.table.menu.exportAll" ) );
        _report = report;
    }

    @Override
    public boolean isEnabled()
    {
        // Always enabled; there is no check for a running report or an empty result.
        return true;
    }

    public void actionPerformed( ActionEvent ev )
    {
        // The logger is created here, so process and handleRequest depend on this method having
        // run first.
        _log = Logger.getLogger( getClass() );

        //
        // Get file to export to
        //
        _chooser = new ExportChooser();
        int rc = _chooser.showSaveDialog( getFrame( ev ) );
        _file = _chooser.getSelectedFile();
        // Exports only when the user approves the dialog and a file is set.
        if( rc == ExportChooser.APPROVE_OPTION && _file != null )
        {
            Collection<Sensor> sensors = _report.getSensors();
            long start = _report.getReportEntry().getStartTime();
            long end = _report.getReportEntry().getEndTime();

            // 
            // Run export in another thread
            // 
            _progress = new ProgressDialog( getFrame( ev ), NLS.getString( "plugin.report.export.title" ) );
            _progress.setMessage( NLS.getString( "plugin.report.export.message", _file ) );
            _progress.setProgress( 0 );
            _progress.addNBDialogListener( this );
            _progress.start();

            // 
            // Create Hashmap
            // 
            _devices = new HashMap<String, Device>();
            for( Device device : _report.getDevices() )
                _devices.put( device.getId(), device );
            _sensors = sensors;
            _current = 0;
            // Estimates whole hours in the first date range times the number of sensors. For a
            // 24-hour range and 3 sensors, _total is 72; a partial hour is dropped by the integer
            // division.
            _total = (int) (((_report.getDateRanges()[ 0 ].getEndTimeInMillis() - _report
                    .getDateRanges()[ 0 ].getStartTimeInMillis()) / (1000 * 60 * 60)))
                    * _report.getSensors().size();

            GetHistoryRequester req = new GetHistoryRequester( _report.getDevices(), sensors, start, end,
                    _report.getReportEntry().getReportFilter(), this, false );
            req.setIncludeAlerts( _report.getReportEntry().isHighlightAlerts() );
            // Callbacks are not run in the event thread, so process writes the file off the GUI
            // thread.
            req.setRunCallbackInEventThread( false );
            _isRunning = true;
            RequestJob job = new RequestJob( req, null, this );
            job.start();
        }
    }

    private void handleXmlRequestCallback( final GetHistoryRequester req, final SensorHistory history )
    {
        if( _isRunning )
        {
            _current++;
            // Each callback counts as one step, so with _total at 72 the 36th history shows 50
            // percent.
            setProgress( _current, _total );
            process( history );
        }
        else
            req.close();
    }

    /**
     * Runs when the request job ends, closing the file and the progress dialog whether the export
     * finished, was cancelled or failed.
     */
    private void handleRequest( final RequestJob requestJob, final GetHistoryRequester req )
    {
        if( _out != null )
        {
            try
            {
                _out.close();
            }
            catch( IOException e )
            {
                _log.error( e );
            }
        }

        // Stops the progress dialog whether or not any history arrived and the file was opened.
        _progress.stopMe();
    }

    private void handleRequestError( final RequestJob requestJob, final GetHistoryRequester req )
    {
        // A failure gets the same cleanup as a normal end: the file is closed if open and the
        // dialog is stopped.
        handleRequest( requestJob, req );
    }

    private void setProgress( int cur, int total )
    {
        // The percentage is truncated and pushed to the dialog only when it rises above the last
        // value shown.
        int percent = (int) (100 * cur / (double) total);
        if( percent > _percent )
        {
            _percent = percent;
            _progress.setProgress( _percent );
        }
    }

    public void process( SensorHistory history )
    {
        try
        {
            // The separator is read from the chooser kept from actionPerformed.
            char delimiter = _chooser.getSeparatorChar();
            if( _out == null )
            {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd-yy-hhmmss-SSS" );

                // The widths and header are set up only once, on the first history, because _out
                // stays open across calls.
                _columnWidths = getColumnWidths();
                _out = new BufferedWriter( new FileWriter( _file ), 32 * 1024 );
                write( _out, NLS.tr( "plugin.report.col.device" ), _columnWidths[ 0 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.enclosure" ), _columnWidths[ 1 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.sensor" ), _columnWidths[ 2 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.severity" ), _columnWidths[ 3 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.time" ), _columnWidths[ 4 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.value" ), _columnWidths[ 5 ], false, delimiter );
                write( _out, NLS.tr( "plugin.report.col.units" ), _columnWidths[ 6 ], true, delimiter );
                _out.write( NBConstants.LINE_SEPARATOR );
            }

            Device device = _devices.get( history.getDeviceId() );
            Bot bot = null;
            Sensor sensor = null;
            // Linear search for the report sensor whose id matches the history; a history with no
            // matching sensor writes no rows.
            for( Sensor s : _sensors )
            {
                if( s.getId().equals( history.getSensorId() ) )
                {
                    sensor = s;
                    break;
                }
            }
            if( sensor != null )
            {
                // Only pods have a bot; for any other device the bot column is built from a null
                // bot.
                if( device instanceof Pod )
                {
                    Pod pod = (Pod) device;
                    bot = (Bot) _devices.get( pod.getBotId() );
                }
                // Each sample index of the history becomes one line: bot, device, sensor,
                // severity, time, value and units.
                for( int i = 0; i < history.size(); i++ )
                {
                    SensorValue value = history.getSensorValue( sensor, i );
                    UptimeString time = new UptimeString( history.getTime( i ) );
                    write( _out, getColumnValue( RendererHelper.getDeviceLabel( bot ), false ), _columnWidths[ 0 ], false,
                        delimiter );
                    write( _out, getColumnValue( RendererHelper.getDeviceLabel( device ), false ), 
                        _columnWidths[ 1 ], false, delimiter );
                    write( _out, getColumnValue( Sensor.getLabel( value.getSensor() ), false ), 
                        _columnWidths[ 2 ], false, delimiter );
                    write( _out, getColumnValue( value.getSeverity(), false), _columnWidths[ 3 ], false, delimiter );
                    write( _out, getColumnValue( time.toString(), false ), _columnWidths[ 4 ], false, delimiter );
                    write( _out, getColumnValue( value, false ), _columnWidths[ 5 ], false, delimiter );
                    // Units come from the same sensor value with the units flag set, and form the
                    // last cell with no separator.
                    write( _out, getColumnValue( value, true ), _columnWidths[ 6 ], true, delimiter );
                    _out.write( NBConstants.LINE_SEPARATOR );
                }
            }
        } 
        catch( IOException e )
        {
            _log.error( e );
            // the export stops at a file that cannot be written, as on cancel
            _isRunning = false;
        }

    }

    /**
     * In units mode, resolves the sensor format's units id through UnitsCache and prefers the
     * alternate units when conversion is needed and those are cached. It returns an empty string
     * when the format, id or units are missing. Otherwise it renders devices, values, severities
     * and other objects as text, with null giving an empty string.
     */
    private String getColumnValue( Object value, boolean isUnits )
    {
        if( value instanceof Device )
        {
            return getDeviceLabel( (Device) value );
        }
        else if( value instanceof SensorValue )
        {
            SensorValue sv = (SensorValue) value;
            if( isUnits )
            {
                SensorFormat format = sv.getSensor().getFormat();

                if( format != null )
                {
                    String uid = format.getUnitsId();
                    if( uid != null )
                    {
                        Units units = UnitsCache.getInstance().get( uid );
                        if( units != null )
                        {
                            if( units.needsConversion() )
                            {
                                Units altUnits = UnitsCache.getInstance().get( units.getAltUid() );
                                if( altUnits != null )
                                    units = altUnits;
                            }

                            return units.getShortLabel();
                        }
                    }
                }

                return "";
            }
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
     * Prefers the host name for network devices and falls back to the device label when that name
     * is null. Remote pods get the localized linked suffix appended, and a null device throws
     * IllegalArgumentException.
     */
    public static String getDeviceLabel( Device device )
    {
        if( device == null )
        {
            throw new IllegalArgumentException( "Device is null" );
        }
        String label = null;
        if( device instanceof NetDevice )
        {
            label = ((NetDevice) device).getHost().getHostName();
        }
        if( label == null )
        {
            label = device.getLabel();
        }
        if( device instanceof Pod )
        {
            Pod pod = (Pod) device;
            if( pod.isRemote() )
            {
                label = label + " " + NLS.tr( "nbEnclosure.linked" );
            }
        }
        return label;
    }

    /**
     * Pads with spaces up to width without truncating, and adds the separator after every cell but
     * the last.
     */
    private void write( BufferedWriter out, String value, int width, boolean isLast, char separator ) throws IOException
    {
        out.write( value );
        if( value.length() < width )
        {
            for( int i = width - value.length(); i > 0; i-- )
                out.write( ' ' );
        }
        if( !isLast )
            out.write( separator );
    }

    private int[] getColumnWidths()
    {
        // Fixed widths for device, enclosure, sensor, severity, time, value and units; no data is
        // measured, and a new array is returned on each call.
        int widths[] = { 25, 25, 25, 15, 25, 15, 15 };

        return widths;
    }

    @Override
    public void nbDialogEvent( NBDialog.Event ev )
    {
        // Any event leaving the dialog not OK counts as a cancel, and the next callback then
        // closes the requester.
        if( !_progress.isOk() )
            _isRunning = false;
    }
}
