package com.calvator.plugins.nbc.reports;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequestJob;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.ViewHelpAction;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCPluginView;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.model.common.SchedulerEvent;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.report.PeriodicReportFilter;
import com.calvator.model.report.ReportDate;
import com.calvator.model.report.ReportEntry;
import com.calvator.model.report.ReportEvent;
import com.calvator.model.report.ReportFilter;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.SensorSelectionTree;
import com.calvator.request.nbc.report.GetReportsRequester;
import com.calvator.request.nbc.sensor.GetSensorTypesRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.util.EnabledDates;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ArrowIcon;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBTree;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

class ReportControlsPluginView extends BCPluginView implements NBTree.Listener, EventChannelListener {
    private SensorSelectionTree _sensorTree;
    private NBTextField _label;
    private DateRangePanel _dateRange;
    private NBComboBox _filter;

    private JCheckBox _highlightReport;
    private JCheckBox _justAlerts;

    private NBButton _runGraph;
    private NBButton _runReport;
    private NBButton _exportReport;
    private NBButton _saveReport;
    private NBButton _clearReport;
    private NBButton _deleteReport;

    private JButton _leftArrow;
    private JButton _rightArrow;

    private NBSortedTable _reportsTable;
    private SavedReportsTableModel _reportsModel;

    private NBSortedTable _sensorsTable;
    private SensorsTableModel _sensorsModel;

    private Host _host;
    
    private Collection<Device> _devices;
    private Map<String, Device> _allDevicesInGroup;
    private ReportEntry _reportEntry;
    private boolean _firstLoad;
    private boolean _isAdmin;

    public ReportControlsPluginView(Plugin plugin) {
        super(plugin);
    }
    
    @Override
    public void willBecomeVisible() {
        // Initialize components
        _reportEntry = new ReportEntry();
        _reportEntry.setUserId(((BCApp) BCApp.getInstance()).getCurrentUser().getUsername());
        
        // Text field for label.
        _label = new NBTextField(20);
        
        // Build the date range panel which contains all the calendar widgets.
        _dateRange = new DateRangePanel(NLS.tr("plugin.report.label"), _label);
        
        // Sensor tree for selecting sensors.
        _sensorTree = new SensorSelectionTree();
        
        // Interval filter options for the report.
        _filter = new NBComboBox();
        
        // Determine whether we are logged in as an admin.
        _isAdmin = ((BCApp) BCApp.getInstance()).getCurrentUser().isAdmin();
        
        // Table for editing the sensors to report.
        _sensorsModel = new SensorsTableModel();
        _sensorsTable = new NBSortedTable(new NBSortedTableModel(_sensorsModel));
        
        // Populate interval options (periods in milliseconds).
        _filter.addItem(NLS.tr("plugin.graph.all"));
        // Periods are in milliseconds: 300000 is 5 minutes and 7200000 is 2 hours; index 0 stays
        // the plain "all" string, so index 0 must never be cast to ReportFilter.
        _filter.addItem(new PeriodicReportFilter(300000L));
        _filter.addItem(new PeriodicReportFilter(600000L));
        _filter.addItem(new PeriodicReportFilter(900000L));
        _filter.addItem(new PeriodicReportFilter(1200000L));
        _filter.addItem(new PeriodicReportFilter(1800000L));
        _filter.addItem(new PeriodicReportFilter(3600000L));
        _filter.addItem(new PeriodicReportFilter(7200000L));

        // Determine if the user wants to highlight sensor readings that triggered an alert.
        _highlightReport = new JCheckBox(NLS.tr("plugin.report.do_highlight"), false);
        
        // Determine if the user is only interested in viewing the sensor readings that caused an alert.
        _justAlerts = new JCheckBox(NLS.tr("plugin.report.do_alerts"), false);
        
        _leftArrow = new JButton(new ArrowIcon(7));
        _rightArrow = new JButton(new ArrowIcon(3));
        _runGraph = new NBButton(NLS.tr("plugin.report.rungraph"));
        _runReport = new NBButton(NLS.tr("plugin.report.runreport"));
        _exportReport = new NBButton(NLS.tr("plugin.report.exportreport"));
        _clearReport = new NBButton(NLS.tr("plugin.report.clear"));
        
        // The table for saved reports, along with its other controls.
        _reportsModel = new SavedReportsTableModel();
        _reportsTable = new NBSortedTable(new NBSortedTableModel(_reportsModel));
        _saveReport = new NBButton(NLS.tr("plugin.report.save"));
        _deleteReport = new NBButton(NLS.tr("plugin.report.delete.yes"));
        _reportsTable.setVisibleRowCount(4);
        _saveReport.setEnabled(_isAdmin);
        _firstLoad = true;
        
        // ... Add all components to this panel.
        buildPanel();
        
        // ... hack to initialize button state. 
        _reportsTable_nbTableEvent(null);
        _sensorsTable_nbTableEvent(null);
        _sensorTree_nbTreeEvent(null);
        
        // Components start disabled until user selects something from sensor tree.
        enableReporting(false);       
        
        // ... Wire the component event handlers.
        EventInitializer.addEventListeners(this);
        
        // Subscribe to 'ReportEvent's so we can update the table of saved reports.
        EventChannel.getInstance().subscribe(this, true);
        
        // Finish setting up the date range panel by imposing limits.
        // Ensure the earliest and latest bounds specified are the minimum the DateRangePanel will accept.
        Calendar calendar = Calendar.getInstance();
        // The upper bound is one year after now; the calendar is then reused for the lower bound.
        calendar.setTime(new Date());
        calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) + 1));
        Date endDate = calendar.getTime();
        // Switching to UTC before setting the year and back afterwards keeps the same instant
        // while the year is changed, so only the year field moves from next year to 2000; month,
        // day and time of day come from now.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, 2000);
        calendar.setTimeZone(TimeZone.getDefault());
        // Both bounds are passed as the enabled range, so dates from year 2000 up to one year
        // ahead are selectable, and the calendars are rechecked against those limits.
        _dateRange.addBounds(EnabledDates.calculateRange(calendar.getTime(), endDate));
        _dateRange.checkCalendars();
    }

    /**
     * Builds the entire panel.
     */
    private void buildPanel() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setTopComponent(createControlsPanel());
        splitPane.setBottomComponent(createSavedReportPanel());
        splitPane.setOneTouchExpandable(true);
        // A resize weight of 1.0 gives all extra height to the controls on top; the saved reports
        // table keeps its preferred size.
        splitPane.setResizeWeight(1.0d);
        add(splitPane, BorderLayout.CENTER);
    }
    
    /**
     * Builds the top half of the plugin layout.
     * 
     * @return The panel.
     */
    private JPanel createControlsPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 5));
        mainPanel.setBorder(Borders.TABBED_DIALOG_BORDER);

        // Extend the date range panel's form.
        DefaultFormBuilder formBuilder = _dateRange.getFormBuilder();

        // Add view options.
        formBuilder.append(NLS.tr("plugin.graph.interval"), _filter);

        // Add check boxes.
        formBuilder.append("", ComponentBarFactory.buildLeftAlignedBar(_highlightReport, _justAlerts));
        mainPanel.add(_dateRange, BorderLayout.NORTH);

        // Construct the left panel (Sensor tree).
        JPanel leftPanel = new JPanel(new BorderLayout(0, 5));
        leftPanel.add(new JScrollPane(_sensorTree), BorderLayout.CENTER);

        // Construct the right panel (sensors table).
        JPanel rightPanel = new JPanel(new BorderLayout(0, 5));
        rightPanel.add(new JScrollPane(_sensorsTable), BorderLayout.CENTER);
        
        // Add arrow buttons.
        Box buttonPanel = Box.createVerticalBox();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(_rightArrow);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(_leftArrow);
        buttonPanel.add(Box.createVerticalGlue());

        // Use formbuilder to generate layout.
        FormLayout layout = new FormLayout("d:g, p, d:g", "f:d:g");
        PanelBuilder layoutBuilder = new PanelBuilder(layout);
        layoutBuilder.add(leftPanel);
        layoutBuilder.nextColumn();
        layoutBuilder.add(buttonPanel);
        layoutBuilder.nextColumn();
        layoutBuilder.add(rightPanel);
        mainPanel.add(layoutBuilder.getPanel(), BorderLayout.CENTER);

        // FormBuilder for buttons (Run Graph, Run Report, Export Report, Clear)
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGridded(_runGraph);
        builder.addRelatedGap();
        builder.addGridded(_runReport);
        builder.addRelatedGap();
        builder.addGridded(_exportReport);
        builder.addUnrelatedGap();
        builder.addGridded(_clearReport);
        builder.addGlue();
        mainPanel.add(builder.getPanel(), BorderLayout.SOUTH);
        
        return mainPanel;
    }
    
    /**
     * Builds the bottom half of the plugin layout.
     * 
     * @return The panel.
     */
    private JPanel createSavedReportPanel() {
        // FormBuilder for buttons (Save Report, Delete Report)
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGridded(_saveReport);
        builder.addRelatedGap();
        builder.addGridded(_deleteReport);
        builder.addGlue();
        
        // Generate layout columns and rows.
        PanelBuilder panelBuilder = new PanelBuilder(new FormLayout("f:d:g", "f:p:g, 4dlu, d"));
        panelBuilder.setBorder(Borders.TABBED_DIALOG_BORDER);
        
        // Add table of reports.
        panelBuilder.add(new JScrollPane(_reportsTable));

        // Add buttons.
        panelBuilder.nextLine(2);
        panelBuilder.add(builder.getPanel());
        return panelBuilder.getPanel();
    }
    
    /**
     * Clean up resources used by this component.
     * @return true
     */
    @Override
    public boolean willBecomeInvisible() {
        // Unsubscribing first stops channel events from arriving while the fields below are being
        // nulled.
        EventChannel.getInstance().unsubscribe(this);
        removeAll();
        setBorder(null);
        
        // Cleanup variables
        _host = null;
        _reportEntry = null;
        _runGraph = null;
        _runReport = null;
        _saveReport = null;
        _clearReport = null;
        _reportsModel = null;
        _reportsTable = null;
        _label = null;
        _dateRange = null;
        _sensorTree = null;
        _filter = null;
        _highlightReport = null;
        _justAlerts = null;
        _sensorsTable = null;
        _sensorsModel = null;
        _leftArrow = null;
        _rightArrow = null;
        return true;
    }
    
    /***
     * Sets what will be displayed in the panel.
     * @param reportEntry
     */
    public void setReportEntry(ReportEntry reportEntry) {
        // The given entry is kept by reference, so later edits to it through this view affect the
        // caller's object too.
        _reportEntry = reportEntry;
        
        // If ReportEntry does not contain a userId, use the userId of the current user.
        if (_reportEntry.getUserId() == null) {
            _reportEntry.setUserId(((BCApp) BCApp.getInstance()).getCurrentUser().getUsername());
        }
        
        // If ReportEntry does not contain a label, clear the field.
        if (_reportEntry.getLabel() != null) {
            _label.setText(_reportEntry.getLabel());
        } else {
            _label.setText("");
        }
        _highlightReport.setSelected(_reportEntry.isHighlightAlerts());
        _justAlerts.setSelected(_reportEntry.isOnlyAlerts());

        // Pass configured date to date range widget.
        ReportDate reportDate = _reportEntry.getReportDate();
        if (reportDate != null) {
            _dateRange.setReportDate(reportDate);
        }
        
        // Determine if user wants formatted report or raw data.
        _dateRange.setReportView(_reportEntry.getReportView());
        _dateRange.checkCalendars();
        
        // Set the combobox item which corresponds to the reportFilter.
        if (_reportEntry.getReportFilter() != null) {
            ReportFilter reportFilter = _reportEntry.getReportFilter();
            
            // Start at 1 - ignore the "all" entry.
            for (int i = 1; i < _filter.getItemCount(); i++) {
                if (reportFilter.toString().equals(((ReportFilter) _filter.getItemAt(i)).toString())) {
                    _filter.setSelectedIndex(i);
                    break;
                }
            }
        }
        
        // Get the Sensors for this ReportEntry from the devices associated with it.
        if (_reportEntry.getSensorIds().size() > 0) {
            Collection<Device> devicesInReport = new ArrayList<Device>();
            
            for (String id : _reportEntry.getDeviceIds()) {
                Device device = _allDevicesInGroup.get(id);
                if (device != null) {
                    devicesInReport.add(device);
                }
            }
            // The ids-only request makes handleRequest clear the sensors table first, so it is
            // replaced rather than merged.
            GetSensorsRequester req = new GetSensorsRequester(devicesInReport, null, _reportEntry.getSensorIds());
            req.setIdsOnly(true);
            RequestJob job = new RequestJob(req, this, this);
            job.start();
        } else {
            // An entry without sensors simply empties the sensors table.
            _sensorsModel.clear();
        }
    }

    /**
     * Takes the contents of the panel, gathers it up 
     * into an object.  
     * @return the report
     */
    public Report getReport() {
        ReportEntry reportEntry = getReportEntry();
        Collection<Sensor> sensors = new ArrayList<Sensor>();
        
        for (int i=0; i<_sensorsModel.getRowCount(); i++) {
            sensors.add((Sensor) _sensorsModel.get(i));
        }
        
        // Return a report based on the accumulated components.
        return new Report(reportEntry, new ArrayList(_allDevicesInGroup.values()), sensors, _dateRange.calculateRanges());
    }

    /**
     * Takes the contents of the panel, gathers it up 
     * into an object.  
     * @return the report entry
     */
    private ReportEntry getReportEntry() {
        // Rebuild a report entry from the fields.
        ReportEntry entry = new ReportEntry();
        // Id, cron, export and enabled come from the entry last loaded, so saving an edited entry
        // keeps its identity and schedule; all other fields come from the widgets.
        entry.setUserId(_reportEntry.getUserId());
        entry.setId(_reportEntry.getId());
        entry.setCron(_reportEntry.getCron());
        entry.setLabel(_label.getText());
        entry.setDeviceGroupId(getSelectedGroupId());
        entry.setReportDate(_dateRange.getReportDate());
        entry.setReportView(_dateRange.getReportView());
        entry.setExport(_reportEntry.getExport());
        entry.setEnabled(_reportEntry.isEnabled());
        entry.setHighlightAlerts(_highlightReport.isSelected());
        if (_justAlerts != null) {
            entry.setOnlyAlerts(_justAlerts.isSelected());
        }
        
        // If we have a filter set, we want this in the ReportEntry.
        if (_filter.getSelectedIndex() > 0) {
            entry.setReportFilter((PeriodicReportFilter) _filter.getSelectedItem());
        } else {
            entry.setReportFilter(null);
        }
        
        // Set the sensors id list and deviceId list from the lists of selected sensors.
        Collection<String> selDevIds = new ArrayList<String>();
        Collection<String> selIds = new ArrayList<String>();

        for (int i=0; i<_sensorsModel.getRowCount(); i++) {
            Sensor sensor = null;
            
            if (null != (sensor = (Sensor) _sensorsModel.get(i))) {
                selIds.add(sensor.getId());
                String podId = sensor.getPodId();
                
                // Device ids come from the sensors' pod ids, each listed once in first-seen order.
                if (!selDevIds.contains(podId)) {
                    selDevIds.add(podId);
                }
            }
        }
        entry.setSensorIds(selIds);
        entry.setDeviceIds(selDevIds);
        return entry;
    }
    
    /**
     * Disables the gui components while loading.
     * @param flag
     */
    @Override
    public void setEnabled(boolean flag) {
        _highlightReport.setEnabled(flag);
        if (_justAlerts != null) {
            _justAlerts.setEnabled(flag);
        }
    }
    
    /**
     * Used to respond to user selected events.
     * @param ev
     */
    @Override
    public void nbObjectsSelected(SelectionEvent ev) {
        DeviceSelectionEvent selEvent = (DeviceSelectionEvent)ev;
        _host = selEvent.getHost();
        // The selected devices are used; if nothing is selected, the whole device group stands in.
        Set<Device> devices = selEvent.getSelectedDevices(true);
        Map<String, Device> allDevices = new HashMap<String, Device>();
        
        for (Device d : selEvent.getDevicesInDeviceGroups()) {
            allDevices.put(d.getId(),d);
        }
        
        // This map indexes every device in the group by id; the sensor table and report building
        // rely on it to resolve pod and bot labels.
        _allDevicesInGroup = allDevices;

        // Do not use devices in all devices in group unless we have to.
        if (devices.isEmpty()) {
            devices = selEvent.getDevicesInDeviceGroups();
        }
        
        // Keep only the filtered devices, plus the bots of their pods.
        Set<Device> filter = selEvent.getFilteredDevices();
        Set<Device> filteredDevices = new HashSet<Device>();
        
        // Only devices that pass the selection filter are kept, and every kept pod brings its bot;
        // the bot is looked up by id and may be absent from the map, in which case null is added.
        for (Device d : devices) {
            if (filter.contains(d)) {
                filteredDevices.add(d);
                if (d instanceof Pod) {
                    String id = ((Pod) d).getBotId();
                    Device bot = allDevices.get(id);
                    filteredDevices.add(bot);
                }
            }
        }
        
        // selection changed if group changed.
        if (selEvent.isDeviceGroupSelection()) {
            // Clear selected sensors on selection change.
            _sensorsTable.removeAll();
            _sensorsModel.clear();
            enableReporting(false);
        }

        // Make request for sensor types.
        if (!filteredDevices.isEmpty()) {
            _reportEntry.setDeviceGroupId(selEvent.getDeviceGroup().getId());
            // Sensor types are requested only when the user has the view-sensors permission for
            // the current device group; otherwise the tree keeps its prior content.
            if (((BCApp) BCApp.getInstance()).hasCurrentDGPluginPermission(getPlugin(), new Permission[] {Permission.PERM_BOT_VIEW_SENSORS})) {
                new RequestJob(new GetSensorTypesRequester(filteredDevices, true, true), this, this).start();
            }
        } else {
            _sensorTree.clear();
            _sensorTree.reload();
        }
        
        // On the first selection or a group change the form resets and the saved reports for that
        // group are loaded for the current user.
        if (selEvent.isDeviceGroupSelection() || _firstLoad) {
            _firstLoad = false;
            // setReportEntry also resets _reportEntry, discarding the device group id set just
            // above.
            setReportEntry(new ReportEntry());

            // Get reports for the group selected.
            DeviceGroup group = selEvent.getDeviceGroup();
            if (group != null) {
                new RequestJob(new GetReportsRequester(((BCApp) BCApp.getInstance()).getCurrentUser().getUsername(), group.getId(), false), this, this).start();
            } else {
                _reportsModel.clear();
                _sensorsModel.clear();
            }
        }
    }
    
    /**
     * Used by RequestJob to update sensor selection panel.
     * @param requestJob
     * @param req
     */
    public void handleRequest(RequestJob requestJob, GetSensorsRequester req) {
        // An ids-only request reloads a saved report, so the table is replaced; otherwise new
        // sensors are merged in.
        if (req.isIdsOnly()) {
            _sensorsModel.clear();
        }
        if (req.getSensors().size() > 0) {
            enableReporting(true);
        }
        
        // We use an 'uber-set' to prevent any duplicates.
        Set<Sensor> sensors = new HashSet<Sensor>(_sensorsModel);
        for (Sensor sensor : req.getSensors()) {
            sensors.add(sensor);
        }
        
        NBSortedTableModel model = _sensorsTable.getSortedModel();
        model.clear();
        model.addAll(sensors);
    }

    /**
     * Used by RequestJob to update sensor type selection tree.
     * @param requestJob
     * @param req
     */
    public void handleRequest(RequestJob requestJob, GetSensorTypesRequester req) {
        // The tree selection is saved and restored across the rebuild so a refresh does not lose
        // what the user had chosen.
        List<SensorType> selected = _sensorTree.getSelectedSensorTypes();
        _sensorTree.clear();
        _sensorTree.addAllSensorsNode();
        _sensorTree.addFilterMap(req.getSensors());
        _sensorTree.setSelectedSensorTypes(selected);
        // These devices are the source for the next right-arrow sensor request.
        _devices = req.getDevices();
    }

    /**
     * Used by RequestJob to update report information.
     * @param requestJob
     * @param req
     */
    public void handleRequest(RequestJob requestJob, GetReportsRequester req) {
        Collection<ReportEntry> reports = req.getReports();
        
        // A null result leaves the current table untouched; an empty one clears it.
        if (reports != null) {
            _reportsModel.clear();

            for (ReportEntry re : reports) {
                _reportsModel.add(re);
            }
        }
    }
    
    /**
     * Listens to events generated from the SensorSelectionTree.
     * @param ev
     */
    @Override
    public void nbTreeEvent(NBTree.Event ev) {
        // Any tree event re-enables the alerts-only box and unticks it.
        if (_justAlerts != null && !_justAlerts.isEnabled()) {
            _justAlerts.setEnabled(true);
            _justAlerts.setSelected(false);
        }
    }

    /**
     * Convenience method to set/affect reporting options buttons.
     * @param b
     */
    private void enableReporting(boolean b) {
        // The null check lets this run after willBecomeInvisible has released the buttons.
        if (_runGraph != null && _runReport != null && _exportReport != null && _saveReport != null) {
            _runGraph.setEnabled(b);
            _runReport.setEnabled(b);
            _exportReport.setEnabled(b);
            // Saving needs both something to report and admin rights.
            _saveReport.setEnabled(b && _isAdmin);
        }
    }
    
    private void _runGraph_actionPerformed(ActionEvent event) {
        if (verify()) {
            new GraphFrame(getAppFrame(), getReport());
        }
    }

    private void _runReport_actionPerformed(ActionEvent event) {
        if (verify()) {
            new ReportFrame(getAppFrame(), getReport());
        }
    }

    private void _exportReport_actionPerformed(ActionEvent event) {
        if (verify()) {
            new ExportReportAction(getReport()).actionPerformed(event);
        }
    }

    private void _saveReport_actionPerformed(ActionEvent event) {
    	// A report can be saved only with a non-empty label; otherwise the user is warned.
    	if (_label.getText().length() > 0) {
    		new SaveReportAction(this, _isAdmin, false).actionPerformed(event);
    	} else {
    		AlertDialog.warn(this, NLS.tr("plugin.report.save.label"), null);
    	}
    }

    private void _clearReport_actionPerformed(ActionEvent event) {
        ReportEntry reportEntry = getReportEntry();
        // Ask before discarding unsaved changes.
        if (!reportEntry.equals(new ReportEntry()) && _reportsTable.getSelectedRow() == -1
                || _reportsTable.getSelectedRow() != -1
                && !reportEntry.equals(_reportsTable.getSortedModel().get(_reportsTable.getSelectedRow()))) {
            int answer = AlertDialog.ask(this, NLS.tr("plugin.report.clearmsg"), NLS.tr("plugin.report.clearinfo"));
            if (answer == AlertDialog.YES_OPTION) return;
        }
        
        setReportEntry(new ReportEntry());
        enableReporting(false);
        _reportsTable.clearSelection();
    }

    private void _deleteReport_actionPerformed(ActionEvent event) {
        if (_reportsTable.getSelectedRowCount() > 0) {
        	// Rows are resolved through the sorted model so the ids match what the user sees.
        	int[] rows = _reportsTable.getSelectedRows();
        	String[] reportIds = new String[rows.length];
        	for (int i=0;i<rows.length;i++) {
        		reportIds[i] = ((ReportEntry) _reportsTable.getSortedModel().get(rows[i])).getId();
        	}
        	
            new DeleteReportAction(this, reportIds).actionPerformed(event);
        }
    }

    private void _leftArrow_actionPerformed(ActionEvent ev) {
        int rows[] = _sensorsTable.getSelectedRows();
        NBSortedTableModel model = _sensorsTable.getSortedModel();
        // The remaining sensors are rebuilt from a set; autosort is off during the refill so the
        // table sorts once at the end.
        Set<Sensor> sensors = new HashSet<Sensor>(model);

        for (int i = 0; i < rows.length; i++) {
            sensors.remove((Sensor) model.get(rows[i]));
        }
        
        model.setAutoSort(false);
        model.clear();
        model.addAll(sensors);
        model.setAutoSort(true);
        model.sort();

        _sensorsTable.clearSelection();
        
        // With the table empty, reporting cannot run.
        if (_sensorsTable.getRowCount() == 0) {
            enableReporting(false);
        }
    }

    private void _rightArrow_actionPerformed(ActionEvent ev) {
        List<SensorType> types = _sensorTree.getSelectedSensorTypes();

        if (!types.isEmpty()) {
            List<Sensor> allSensors = new ArrayList<Sensor>();
            // Sensors of the selected types are fetched for the devices from the last type
            // request; handleRequest merges them into the table.
            RequestJob job = new RequestJob(new GetSensorsRequester(_devices, types, null), this, this);
            job.start();
        }
    }

    private void _reportsTable_nbTableEvent(NBTable.Event ev) {
        if (ev != null) {
            int type = ev.getType();
    
            // Popup request on the saved reports table.
            if (type == NBTable.Event.POPUP) {
                if (_reportsTable.getSelectedRow() != -1) {
                    showPopupMenu(ev, false);
                }
                
            // Selection change on the saved reports table.
            } else if (type == NBTable.Event.SELECT) {
                _deleteReport.setEnabled(_reportsTable.getSelectedRowCount() > 0 && _isAdmin);
                
                int row = _reportsTable.getSelectedRow();
                
                // Selecting a saved report loads it into the form.
                if (row != -1) {
                    NBSortedTableModel model = _reportsTable.getSortedModel();
                    ReportEntry entry = (ReportEntry) model.get(row);
                    setReportEntry(entry);
                }
            // Only update the delete button state.
            } else if (type == NBTable.Event.NOSELECT) {
                _deleteReport.setEnabled(_reportsTable.getSelectedRowCount() > 0 && _isAdmin);
            }
        // Disable and enable relevant buttons.
        } else {
            _deleteReport.setEnabled(_reportsTable.getSelectedRowCount() > 0 && _isAdmin);
        }
    }
    
    /**
     * For response to ReportEvents.
     * @param ev
     */
    private void handleEventChannel(ReportEvent ev) {
        ReportEntry entry = ev.getEntry();

        // Ignore user default entries.
        if (entry.isUserDefault()) return;
        
        // Delete.
        if (ev.getType() == SchedulerEvent.Type.DELETE) {
            for (int i = 0; i < _reportsModel.size(); i++) {
            	ReportEntry re = (ReportEntry) _reportsModel.get(i);
            
            	// Only the first entry with a matching id is removed.
            	if (re.getId().equals(entry.getId())) {
            		_reportsModel.remove(i);
            		break;
            	}
            }
        // Create or update.
        } else if (ev.getType() == SchedulerEvent.Type.CREATE ||
                   ev.getType() == SchedulerEvent.Type.UPDATE ||
                   ev.getType() == SchedulerEvent.Type.STATE) {
            int index = -1;
            for (int i = 0; i < _reportsModel.size(); i++) {
                ReportEntry re = (ReportEntry) _reportsModel.get(i);

                if (re.getId().equals(entry.getId())) {
                	_reportsModel.remove(i);
                	index = i;
                	break;
                }
            }
            
            // An updated entry goes back at its old position and is reselected; a new one is
            // appended.
            if (index != -1) {
            	_reportsModel.add(index, entry);
            	// Reselecting fires a selection event, which reloads the entry into the form.
            	for (int i = 0; i < _reportsTable.getRowCount(); i++) {
            		if (_reportsTable.getSortedModel().get(i) == entry) {
            			_reportsTable.setRowSelectionInterval(i, i);
            			break;
            		}
            	}
            } else {
            	_reportsModel.add(entry);
            }
        }
    }
    
    /**
     * Displays popup menus.
     * @param ev
     * @param dataTable
     */
    private void showPopupMenu(NBTable.Event ev, boolean dataTable) {
        NBPopupMenu popup = new NBPopupMenu();
        int row;
        if (dataTable) {
           	// Cell-level context menu goes here.
        	popup.add(new NBMenuItem(new ViewHelpAction(this), 200));
        } else {
        	row = _reportsTable.getSelectedRow();
        	int[] rows = _reportsTable.getSelectedRows();
	        if (row != -1) {
	        	// Ids for every selected row are collected so the popup's delete acts on the whole
	        	// selection.
	        	ReportEntry re = (ReportEntry) ((NBSortedTableModel) _reportsTable.getModel()).get(row);
	        	String[] ids = new String[rows.length];
	        	for (int i=0;i<rows.length;i++) {
	        		ids[i] = ((ReportEntry) ((NBSortedTableModel) _reportsTable.getModel()).get(rows[i])).getId();
	        	}
	        	popup.add(new NBMenuItem(new DeleteReportAction(this, ids), 102));
	
	        	// All context menus have these items when a row is selected.
	            popup.add(new NBMenuItem(new ViewHelpAction(this), 200));
	        }
        }
        popup.show(ev.getTable(), ev.getX(), ev.getY());
    }
    
    public boolean verify() {
        // Reporting with no sensors is refused with an error dialog.
        if (_sensorsModel.size() == 0) {
            AlertDialog.error(this, NLS.tr("plugin.report.nosensors"));
            return false;
        }
        return true;
    }
    
    /**
     * Event handler for the sensors table.
     * @param ev
     */
    private void _sensorsTable_nbTableEvent(NBTable.Event ev) {
        // Selection changes update the button state; a double click removes the selected sensors.
        if (ev == null || ev.getType() == NBTable.Event.SELECT || ev.getType() == NBTable.Event.NOSELECT) {
            _leftArrow.setEnabled(_sensorsTable.getSelectedRowCount() > 0);
        } else if (ev.getType() == NBTable.Event.OPEN) {
            _leftArrow_actionPerformed(null);
        }
    }

    /**
     * Event handler for the sensors tree.
     * @param ev
     */
    private void _sensorTree_nbTreeEvent(NBTree.Event ev) {
        // Selection changes update the button state; a double click adds the selected sensor types.
        if (ev == null || ev.getType() == NBTree.Event.SELECT || ev.getType() == NBTree.Event.NOSELECT) {
            _rightArrow.setEnabled(!_sensorTree.isSelectionEmpty());
        } else if (ev.getType() == NBTree.Event.OPEN) {
            _rightArrow_actionPerformed(null);
        }
    }
    
    /**
     * Handles DeviceEvent events.
     * @param ev The DeviceEvent.
     */
    private void handleEventChannel(DeviceEvent ev) {
        // Null means the view has been made invisible; device events are ignored then.
        if (_sensorsTable == null) {
            return;
        }
        
        Device device = ev.getDevice();
        // Deleting a device removes every table sensor whose pod id equals that device's id.
        if (ev.isDelete()) {
            Collection<Sensor> toRemove = new ArrayList<Sensor>();
            for (int i=0; i<_sensorsTable.getRowCount(); i++) {
                Sensor sensor = (Sensor) _sensorsTable.getSortedModel().get(i);
                
                if (sensor.getPodId().equals(device.getId())) {
                    toRemove.add(sensor);
                }
            }
            _sensorsTable.getSortedModel().removeAll(toRemove);
        }
    }
    
    public class SensorsTableModel extends NBTableModel {
        public SensorsTableModel () {
            super(new String[]{NLS.tr("plugin.report.col.bot"), 
                               NLS.tr("plugin.report.col.pod"),
                               NLS.tr("plugin.report.col.sensor"),
                               });
        }
        
        /*
         * Returns the display value for the given cell.
         */
        @Override
        public Object getValueAt(int row, int column) {
            // Rows hold Sensor objects; bot and pod columns resolve through the current group map
            // and show "-" when not found.
            Sensor sensor = (Sensor) super.get(row);
            
            switch (column) {
            case 0:
                {
                // The bot column goes through the sensor's pod, so a sensor whose pod is not in
                // the group shows no bot either.
                Pod pod = (Pod) _allDevicesInGroup.get(sensor.getPodId());
                Bot bot = null;
                if (pod != null) {
                    bot = (Bot) _allDevicesInGroup.get(pod.getBotId());
                }
                if (bot != null) {
                    return RendererHelper.getDeviceLabel(bot);
                }
                
                return "-";
                }
            case 1:
                {
                Pod pod = (Pod) _allDevicesInGroup.get(sensor.getPodId());
                
                if (pod != null) {
                    return RendererHelper.getDeviceLabel(pod);
                }
                
                return "-";
                }
            case 2:
                return Sensor.getLabel(sensor);
            default:
                return null;
            }
        }
    }
}
