package com.calvator.plugins.av;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.CollectionXmlCallback;
import com.calvator.parser.CollectionXmlParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.SensorHistoryValueEntry;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.EnclosureListRequester;
import com.calvator.request.LocaleRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorHistoryRequester;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.ProgressDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Plugin to handle Sensor History in calvator.
 */
public class HistoryPluginView extends AVPluginView
    implements RequesterWorker.Listener2, CollectionXmlCallback,
        NBDialog.Listener {

    //
    // Member variables
    //

    private AVBotz _botz;
    private RequesterWorker _sensorHistoryWorker;
    private RequesterWorker _localeWorker;
    private HistoryControlPanel _controlPanel;
    private JScrollPane _historyScrollPane;
    private NBSortedTable _historyTable;
    private NBSortedTableModel _historyTableModel;
    private JLabel _recordCountLabel;
    private Vector<NbSensor> _selectedSensorVector;
    private List<NbEnclosure> _selectedEnclosureList;
    private ProgressDialog _progressDialog;
    private HistoryParserThread _historyThread;
    private Sensor _selectedSensor;

    //
    // Construction
    //

    /**
     * Creates a history plugin view for the specified plugin.
     */
    public HistoryPluginView(Plugin plugin) {
	// Call superclass constructor
	super(plugin);

        // Set Border
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    //
    // Methods
    //

    /**
     * Called when the user selects one or more NetBotzes in which this
     * view is interested.
     */
    public void nbObjectsSelected(SelectionEvent ev) {
        AVSelectionEvent selEvent = (AVSelectionEvent) ev;
        _botz = selEvent.getBotz();
        _selectedSensor = selEvent.getSensor();
        // The enclosure list must arrive before the control panel can be loaded; requestFinished
        // does that when it returns.
        new RequesterWorker(this, new EnclosureListRequester(_botz.getHost()),
            this).start();
        // Only the newest locale request may finish, so an earlier one still running is cancelled
        // first.
        if (_localeWorker != null) {
            _localeWorker.interrupt();
        }
        LocaleRequester localeReq = new LocaleRequester(_botz.getHost());
        // The worker is kept in a field so a later selection or hiding the view can interrupt it.
        _localeWorker = new RequesterWorker(localeReq, this);
        _localeWorker.start();
    }

    /**
     * Called when this view is about to become visible.
     */
    public void willBecomeVisible() {
        // Create controls
        _controlPanel = new HistoryControlPanel();

        // Create table
        _historyTable = new NBSortedTable(new NBSortedTableModel(new HistoryTableModel()));

        _historyTable.setRowSelectionAllowed(false);
        _historyTable.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        // Until the locale request returns, times are drawn with the default date format; a locale
        // renderer replaces this one later.
        _historyTable.setDefaultRenderer(Object.class,
            new HistoryTableCellRenderer(null));

        // Get the model to be able to make requests later
        _historyTableModel = (NBSortedTableModel) _historyTable.getModel();

        // Create scroll pane, hook everyone up
        _historyScrollPane = new JScrollPane(_historyTable);
        _historyScrollPane.setBorder(null);

        // Stays hidden until a load returns at least one row.
        _historyTable.setVisible(false);

        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(_controlPanel, BorderLayout.NORTH);
        pane.add(_historyScrollPane, BorderLayout.CENTER);
        pane.add(buildRecordCountPanel(), BorderLayout.SOUTH);

        JScrollPane scrollPane = new JScrollPane(pane);
        scrollPane.setBorder(null);
        // Scroll by 15 pixels per unit step instead of the default single pixel.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        add(scrollPane);

        // Listen for various control events
        EventInitializer.addEventListeners(this);
    }

    /**
     * Called when this view is about to become invisible.
     *
     * @return true if this plugin view can safely be hidden.
     */
    public boolean willBecomeInvisible() {
        // Stop any current requests
        if (_sensorHistoryWorker != null) {
            _sensorHistoryWorker.interrupt();
        }
        if (_localeWorker != null) {
            _localeWorker.interrupt();
        }
        if (_historyThread != null) {
            _historyThread.interrupt();
        }
        if (_progressDialog != null) {
            _progressDialog.stopMe();
            _progressDialog = null;
        }

        // Disposed before removeAll and before the field is nulled so the panel can release what
        // it holds.
        _controlPanel.dispose();

        removeAll();

        // Nulling these lets late callbacks detect that the view is hidden; requestFinished checks
        // _controlPanel, _botz and _historyTable, done checks _historyTableModel, and the parser
        // thread checks _controlPanel.
        _botz = null;
        _controlPanel = null;
        _sensorHistoryWorker = null;
        _localeWorker = null;
        _historyTable = null;
        _historyTableModel = null;

        return super.willBecomeInvisible();
    }

    /**
     * Called when a request finishes.
     */
    public void requestFinished(RequesterWorker.Event event) {
        // A worker that was interrupted to make way for a newer request still reports here;
        // dropping its event keeps stale results from reaching the table, renderer or control
        // panel.
        if (event.isInterrupted()) return;

        Requester requester = event.getRequester();
        if (requester.isSuccess()) {
            if (requester instanceof SensorHistoryRequester) {
                SensorHistoryRequester sensHistReq =
                    (SensorHistoryRequester) requester;
                HttpResult result = null;

                // Get result from the SensorHistoryRequester

                result = sensHistReq.getHttpResult();
                if ((result != null) && result.isSuccess()) {
                    // Start the thread, to parse the result.
                    _historyThread =
                        new HistoryParserThread(result);
                    _historyThread.start();
                }
            } // end if SensorHistoryRequester
                else if (requester instanceof LocaleRequester) {
                LocaleRequester localeReq= (LocaleRequester) requester;
                NbLocaleSettings locale = null;
                VariableSet set = localeReq.getVariableSet();
                for (int i = 0; i < set.getVariableSize(); ++i) {
                    Variable var = set.getVariable(i);
                    if (var instanceof NbLocaleSettings) {
                        // The view may have been hidden while the request ran; then the table is
                        // null and the locale is dropped.
                        if (_historyTable != null) {
                            locale = (NbLocaleSettings) var;
                            _historyTable.setDefaultRenderer(Object.class,
                                new HistoryTableCellRenderer(locale));
                        }
                        // Only the first locale settings variable is used; the rest of the set is
                        // ignored.
                        return;
                    }
                }
            } // end if LocaleRequester
            else if (requester instanceof EnclosureListRequester) {
                EnclosureListRequester encRequester =
                    (EnclosureListRequester) requester;

                VariableSet set = encRequester.getVariableSet();
                String encId = null;
                // get the selected sensor's enclosureId and
                // pass it to HistoryContorlPanel.load
                Sensor sensor = _selectedSensor;
                String sensorId = null;
                // With no sensor preselected both ids stay null and the control panel loads with
                // no default enclosure or sensor.
                if (sensor != null) {
                    sensorId = sensor.getId();
                    NbSensor nbSensor = sensor.getNbSensor();
                    encId = nbSensor.getEnclosureId();
                }
                // Get information about this box
                if (_controlPanel != null && _botz != null) {
                    _controlPanel.load(_botz.getHost(),
                        getEnclosureArray(set), getBotPreferences(_botz),
                        encId, sensorId);
                }

            } // end if EnclosureListRequester
        } //end if requester success
        else {
            // A failed history request closes its progress dialog and lets the user run it again
            if (requester instanceof SensorHistoryRequester) {
                if (_progressDialog != null) {
                    _progressDialog.stopMe();
                    _progressDialog = null;
                }
                _controlPanel.enableRunHistory(true);
            }
            // Construct the dialog
            AlertDialog.error(this, NLS.getString("plugin.history.warn.load"));
        }
    }

    private JPanel buildRecordCountPanel() {
    	JPanel recordCountPanel = new JPanel(new BorderLayout(0, 5));
        recordCountPanel.setBorder(BorderFactory.createEtchedBorder());
        FormLayout layout = new FormLayout(
        	"r:max(25dlu;p), 4dlu, f:150dlu, 10dlu,r:p, 4dlu, f:max(50dlu;p)", "p, 4dlu, p");
        PanelBuilder builder = new PanelBuilder(layout, recordCountPanel);
        CellConstraints cc = new CellConstraints();
        builder.addTitle(
        	NLS.getString("plugin.history.recordCount"), cc.xy(1, 1));
        _recordCountLabel = new JLabel();
        builder.add(_recordCountLabel, cc.xy(3, 1));
        return recordCountPanel;
    }    
    //
    // EventInitializer methods
    //

    private void _controlPanel_historyControlPanelEvent(HistoryControlPanel.Event ev) {
        // The timer flag is always false here because this path is driven by the control panel.
        loadHistory(false,ev.isError());
    }

    /**
     * Request user's sensor history and push it to table model
     */
    private void loadHistory(boolean isTimer, boolean isError) {
        // Remove one before creating a new one
        if (_sensorHistoryWorker != null) {
            _sensorHistoryWorker.interrupt();
        }
        if (_progressDialog != null) {
            _progressDialog.stopMe();
        }
        // Start a request
        Object[] sensors = _controlPanel.getSelectedSensors();
        // Slots stay null for selected items that are not NbSensor, so the array length always
        // matches the selection.
        String[] sensor_ids = new String[sensors.length];

        for (int i = 0; i < sensors.length; ++i) {
            if (sensors[i] instanceof NbSensor)
                sensor_ids[i] = ((NbSensor)sensors[i]).getId();
        }

        // Clearing and hiding the table before the request starts keeps old rows from showing
        // while the new history loads.
        _historyTableModel.clear();
        _historyTable.setVisible(false);
        _recordCountLabel.setText("");

        SensorHistoryRequester sensHistoryReq = new SensorHistoryRequester(
            _botz.getHost(),sensor_ids, _controlPanel.getStartTime());

        // Disable the "export button" during loading
        _controlPanel.enableExport(false);

        // Disable the "run history button" during loading
        _controlPanel.enableRunHistory(false);

        // Show the progress dialog
        _progressDialog = new ProgressDialog(
            GuiUtils.findParentDialog(this));
        _progressDialog.addNBDialogListener(this);
        _progressDialog.setTitle(
            NLS.getString("plugin.history.wait.title"));
        _progressDialog.setMessage(
            NLS.getString("plugin.history.wait.msg"));
        _progressDialog.setIndeterminate(true);
        // The dialog only pops up if loading takes longer than one second, so quick requests never
        // flash it.
        _progressDialog.setMillisToDecideToPopup(1000);
        _progressDialog.start();

        // Start the requester thread
        _sensorHistoryWorker = new RequesterWorker(sensHistoryReq, this);
        _sensorHistoryWorker.start();

        // Create a new vector for selected sensors
        _selectedSensorVector = new Vector<NbSensor>();
        _selectedEnclosureList = new ArrayList<NbEnclosure>();
    }

    //
    // CollectionXmlCallback callbacks
    //

    public void callbackVariables(VariableSet set) {
        // Enclosures gathered here let column 0 resolve pod names for entries that arrive without
        // an enclosure label.
        if (set != null) {
            List<NbEnclosure> enclist = set.getVariableList(NbEnclosure.class);
            _selectedEnclosureList.addAll(enclist);
        }
    }

    /**
     * Called once per sensor during parsing; contains() keeps a sensor reported twice from being
     * listed twice in the no-history message.
     */
    public void callbackSensor(NbSensor sensor,
            List<SensorHistoryValueEntry> history,
                boolean isSingleValue, long currentTime) {
        // Fills the vector with selected sensors
        if (_selectedSensorVector == null)
            _selectedSensorVector = new Vector<NbSensor>();
        if (!_selectedSensorVector.contains(sensor)) {
            _selectedSensorVector.add(sensor);
        }
    }

    public void callbackAlerts(long variableSetTime, Map<String, NbErrorCond> alerts) {
        // We are not interested in alerts data for the History Plugin
    }

    /**
     * Called on the parser thread once parsing completes; it hands itself to the Swing thread,
     * where it replaces the table contents with the full history list.
     */
    public void done(final long variableSetTime, final List<SensorHistoryValueEntry> history) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // The run's progress dialog marks it; a run replaced by a newer one fills nothing
            final ProgressDialog progress = _progressDialog;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (progress == _progressDialog) done(variableSetTime, history);
                }
            });
            return;
        }
        // A parse that completed as the view was hidden has no table left to fill
        if (_historyTableModel == null) return;
        // Adds to the table model
        _historyTableModel.clear();
        _historyTableModel.addAll(history);

        // Enable the "run history button" just after loading
        _controlPanel.enableRunHistory(true);

        // Pause and close the progress dialog
        if (_progressDialog != null) {
            // Pausing and hiding first releases the modal dialog before an info alert can open;
            // stopMe below finishes it off.
            _progressDialog.pause();
            _progressDialog.setModal(false);
            _progressDialog.setVisible(false);
        }

        // Try making the result table visible
        if (_historyTableModel.getRowCount() > 0) {
           _historyTable.setVisible(true);
           _controlPanel.setResultTable(_historyTable);

           // Enable the "export button"
           _controlPanel.enableExport(true);
        }
        else {
            // No history in user specified date
            // Show dialog box
            String sensor_name_list = "";
            // Reached only when no rows came back; lists every sensor reported by callbackSensor
            // so the user sees which ones had no data.
            for (int i = 0; i < _selectedSensorVector.size(); ++i) {
                sensor_name_list += _selectedSensorVector.get(i).toString()+ "\n";
            }
            AlertDialog.info(
                this, NLS.getString("plugin.history.noHistory"),
                sensor_name_list);
        }

        // Update the record count
        _recordCountLabel.setText(new Integer(
            _historyTableModel.size()).toString());

        // Kill the progress dialog
        if (_progressDialog != null) {
            _progressDialog.stopMe();
            _progressDialog = null;
        }
    }

    // Listens to progress dialog events; stops parsing when cancelled
    public void nbDialogEvent(NBDialog.Event ev) {
        // The dialog reports not-ok when the user cancels; nulling it stops done() and the parser
        // thread from pausing or closing a dialog that is already gone.
        if (_progressDialog != null && !_progressDialog.isOk()) {
            if (_historyThread != null) _historyThread.interrupt();
            _progressDialog = null;
        }
    }

    class HistoryParserThread extends Thread {

        //
        // Member variables
        //

        private HttpResult _result;

        //
        // Construction
        //

        public HistoryParserThread(HttpResult result) {
            _result = result;
        }

        //
        // Methods
        //

        public void run() {
            // Create collection parser and set this sensor history plugin
            // as the callback
            CollectionXmlParser cp = new CollectionXmlParser(
                HistoryPluginView.this);

            // Parse the result
            if (_result != null) {
                if (_result.getInputStream() != null) {
                    try {
                        cp.parse(_result.getInputStream());
                    } catch (Exception e) {
                        // interrupt() closes the result stream, so parse fails on cancel; the
                        // interrupted flag separates that expected failure from a real parse
                        // error, which alone shows the alert.
                        if (!isInterrupted()) { //We may interrupt this thread
                            _progressDialog.stopMe();
                            AlertDialog.error(HistoryPluginView.this,
                                NLS.getString("plugin.history.error.parse") );
                        }
                        // Re-enabled on every parse failure, cancelled or not, so the user can
                        // start another run; on the Swing thread, while the view is shown.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (_controlPanel != null) _controlPanel.enableRunHistory(true);
                            }
                        });
                    }
                }
        
                // The stream is closed once parsing ends, whether it succeeded or failed.
                _result.close();
            }
        }
        /**
         * Interrupts the thread and closes the result.
         */
        public void interrupt() {
            super.interrupt();
            // Closing the stream is what actually stops a parse blocked on input, since interrupt
            // alone does not end a blocking read.
            _result.close();
        }
    }

    class HistoryTableModel extends NBTableModel {

        //
        // Construction
        //

        public HistoryTableModel() {
            super(new String[] {
            NLS.getString("plugin.history.heading.pod"),
            NLS.getString("plugin.history.heading.sensor"),
            NLS.getString("plugin.history.heading.time"),
            NLS.getString("plugin.history.heading.value")
            });
        }

        //
        // AbstractTableModel methods
        //

        /**
         * Returns the value at the specified row and column given a
         * SensorHistoryValueEntry value object.
         */
        public Object getValueAt(int row, int col) {
            // Get actual value entry object from table model
            SensorHistoryValueEntry val = (SensorHistoryValueEntry) get(row);

	    
            // Column contains pertinent model data...
            switch (col) {
                // Column # 0: Pod name
                case 0: {
                    // The label is filled in lazily on first display and stored on the entry, so
                    // the enclosure search runs once per row instead of on every repaint.
                    if (val.getEncLabel() == null) {
                        // set pod name data for SensorHistoryValueEntry val
                        // using _selectedEnclosureList
                        for (int i = 0; i < _selectedEnclosureList.size(); ++i) {
                            NbEnclosure enc = _selectedEnclosureList.get(i);
                            // Assumes each entry's sensor carries an enclosure id; an entry whose
                            // id matches no collected enclosure keeps a null pod label.
                            if (val.getNbSensor().getEnclosureId().equals(enc.getId())) {
                                val.setEnclosureLabel(enc.getDisplayLabel());
                                break;
                            }
                        }
                    }
    		    
                    return val.getEncLabel();
                }
                // Column # 1: Sensor name
                case 1:
                    return val.getLabel();
                // Column # 2: Sensor value time
                case 2:
                    return val.getTime();
                // Column # 3: Sensor value
                case 3:
                    // convert the double number to localized number
                    val.convertLocalizedValue();
                    return val.getValue();
            }

            // Unknown column (model bug)
            return null;
        }
    }

    class HistoryTableCellRenderer extends NBTableCellRenderer {

        //
        // Member variables
        //

        private NbLocaleSettings _locale;

        /**
         * Use the machine's default locale.
         */
        public HistoryTableCellRenderer() {
            // do nothing
        }

        public HistoryTableCellRenderer(NbLocaleSettings locale) {
            _locale = locale;
        }

        //
        // Public methods
        //

        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col)
        {
            super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, col);

            // Format value -- use switch for expediency, not generality
            if (value instanceof Long && col==2) {
                long val = ((Long) value).longValue();
                if (_locale != null) {
                    // use the pod setting locale
                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.LONG, new Locale(_locale.getLanguage()));
                    // Sets time zone for DateFormat object to one set from xml
                    df.setTimeZone(TimeZone.getTimeZone(_locale.getTimeZone()));
                    setText(df.format(new Long(val)));
                } else {
                    setText(NBConstants.DATE_TIME_FORMAT.format(new Date(val)));
                }
            }
            else if (value instanceof Double && col==3) {
                // format the NaN
                double val = ((Double) value).doubleValue();
                // NaN is left as the base renderer wrote it; other values always show exactly two
                // decimals, e.g. 21.5 becomes "21.50" in the default locale.
                if (!Double.isNaN(val)) {
                    // otherwise convert the double number into string.
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    df.setMinimumFractionDigits(2);
                    df.setDecimalSeparatorAlwaysShown(true);
                    setText(df.format(val));
                }
            }

            // Return component
            return this;
        }
    }

} // class HistoryPluginView
