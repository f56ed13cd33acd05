package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.gui.RequestJob;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableTablePanel;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbCrawlerCap;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSNMPEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.crawlers.CrawlersDDFTablePanel;
import com.calvator.plugins.crawlers.CrawlersEditPanel;
import com.calvator.plugins.crawlers.CrawlersGlobalEditPanel;
import com.calvator.plugins.crawlers.CustomOIDTablePanel;
import com.calvator.plugins.crawlers.ScannerDDFTablePanel;
import com.calvator.plugins.crawlers.ScannerOIDTablePanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.CrawlersRequester;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.botservice.ScanNowRequester;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Panel for change pod settings for Device Scanners and Crawlers.
 */
public class CrawlersConfigPanel extends JPanel implements MassConfigPanel, FeedbackListener, RequesterWorker.Listener {
    private static final long serialVersionUID = 1L;
    private static final String[] columnNames = { NLS.getString("plugin.massconfig.crawlers.numTargets") };

    /** The title of this panel */
    private String _title;
    /** A guaranteed unique panel Key for this panel */
    private String _panelKey;
    /** <code>true</code> if this panel is configuring device scanners, <code>false</code> it its configuring the crawlers tab */
    private boolean _isDeviceScanner;
    /** The requester responsible for reading the DDF, crawlers and enclosures */
    private CrawlersRequester _requester;
    /** The raptor that the crawlers data was read from */
    private Host _sampleBot;
    /** Used by mass config to keep track of all the containers with Raptors that this panel can configure */
    private List<MassConfigDataContainer> _eligibleRaptors;
    /** Mass config dialog */
    private MassConfigDialog _parent;
    /** Opens the global crawler settings */
    private NBButton _globalButton;
    /** Causes the raptor to immediately scan the selected target */
    private NBButton _scanNow;
    /** Table listing all the crawlers and their attached pods */
    private NBSortedTable _raptorTable;
    /** The model for the crawler/pod table */
    private NBSortedTableModel _raptorModel;
    /** Adds a new target */
    private NBButton _addButton;
    /** Edits the selected target */
    private NBButton _editButton;
    /** Removes the selected target(s) */
    private NBButton _removeButton;
    /** DDF Panel (either devices or crawlers depending on whether this is for device scanners or crawlers) */
    private VariableTablePanel _ddfPanel;
    /** OID Panel (either devices or crawlers depending on whether this is for device scanners or crawlers) */
    private VariableTablePanel _oidPanel;
    /** The list of previously saved pods */
    private NbSNMPEnclosure[] _enclosures;
    /** The capabilities that determine the maximum number of crawlers that can be configured in the current target */
    private NbCrawlerCap _crawlerCap;
    /** Scrollable panel containing the crawler/pod table */
    private JScrollPane _raptorTableScroll;
    /** The button bar below the crawler/pod table */
    private ButtonBarBuilder _buttonBar;
    /** Modified data for the DDF */
    private byte[] _updatedDDF;
    /** List of objects to delete when committing changes */
    private ArrayList<NbCrawledObject> _varsToDelete;
    /** List of objects to update when committing changes */
    private ArrayList<NbCrawledObject> _varsToAdd;
    /** Edited crawlers that stand for targets already present on the device */
    private ArrayList<NbCrawledObject> _editedCrawlers;
    /** List of NbSNMPEnclosure objects to update (only contains those whose settings were edited) */
    private ArrayList<NbSNMPEnclosure> _encsToAdd;
    /** <code>true</code> if SNMP V3 is supported by the selected target */
    private boolean _supportsV3;
    /** List of eligible devices selected in mass config */
    private Collection<Device> _selectedDevices;
    private List<SnmpUserOption> _snmpUserOptions;
    private NbCrawledObject _defaultCrawledObject;
    private int _maxCrawlersAllowed;
    private List<NbAlertProfile> _alertProfiles;

    /**
     * Creates a new CrawlersConfigPanel.
     * 
     * @param title the title of the enclosing tabbed dialog we are attached to
     * @param panelKey a unique name for the panel to differentiate multiple panels in the dialog
     * @param isDeviceScanner <code>true</code> if this panel is configuring device scanners, <code>false</code> it its configuring the crawlers tab
     */
    public CrawlersConfigPanel(Frame parent, String title, String panelKey, boolean isDeviceScanner) {
        super(new BorderLayout());
        _title = title;
        _panelKey = panelKey;
        _isDeviceScanner = isDeviceScanner;
    }

    /**
     * Renderer that centers strings in crawler/pod cells.
     */
    private static class CenteredStringRenderer extends NBTableCellRenderer {
        private static final long serialVersionUID = 1L;

        CenteredStringRenderer() {
            setHorizontalTextPosition(JLabel.CENTER);
        }
    }

    /**
     * Builds the main panel.
     * 
     * @param bot the host the crawler data was read from
     * @param req the requester holding the crawler data
     */
    private void buildRaptorPanel(Host bot, CrawlersRequester req) {
        removeAll();

        // The widgets and the DDF and OID panels are created only on the first build; later reads
        // reuse them and only reload their data.
        if (_globalButton == null) {
            _scanNow    = new NBButton(NLS.getString("config.crawlers.scannow"));
            _globalButton   = new NBButton(NLS.getString("config.crawlers.global"));
            _addButton      = new NBButton(NLS.getString("varTablePanel.add"));
            _editButton     = new NBButton(NLS.getString("varTablePanel.edit"));
            _removeButton   = new NBButton(NLS.getString("varTablePanel.remove"));

            _raptorModel = new NBSortedTableModel(new RaptorCrawlersTableModel());
            _raptorTable = new NBSortedTable(_raptorModel);
            _raptorTable.setVisibleRowCount(8);
            // Six percentages, one for each column of the crawler table model.
            _raptorTable.setColumnWidthPercentages(new float[] {0.30f, 0.30f, 0.13f, 0.13f, 0.13f, 0.30f});
            ButtonBarBuilder targets = new ButtonBarBuilder();
            targets.addGridded(_addButton);
            targets.addRelatedGap();
            targets.addGridded(_editButton);
            targets.addRelatedGap();
            targets.addGridded(_removeButton);
            _buttonBar = new ButtonBarBuilder();
            _buttonBar.addFixed(targets.getPanel());
            _buttonBar.addUnrelatedGap();
            _buttonBar.addGridded(_scanNow);
            _buttonBar.addRelatedGap();
            _buttonBar.addGridded(_globalButton);
            _buttonBar.addGlue();
            
            setLayout(new BorderLayout(0,5));
            
            if(_isDeviceScanner) {
                _ddfPanel = new ScannerDDFTablePanel(bot, false, true);
                ((ScannerDDFTablePanel)_ddfPanel).load(req);
                _oidPanel = new ScannerOIDTablePanel(bot, false);
                ((ScannerOIDTablePanel)_oidPanel).load(req);
                
            } else {
                _ddfPanel = new CrawlersDDFTablePanel(bot, false, true, _isDeviceScanner);
                ((CrawlersDDFTablePanel)_ddfPanel).load(req);
                _oidPanel = new CustomOIDTablePanel(bot, false);
                ((CustomOIDTablePanel)_oidPanel).load(req);
                
            }

            _raptorTableScroll = new JScrollPane(_raptorTable);
            // Event listeners are hooked up once, together with the widgets, so the handlers are
            // never registered twice.
            EventInitializer.addEventListeners(this);
        }

        if(_isDeviceScanner) {
            _alertProfiles = req.getVariableSet().getVariableList(NbAlertProfile.class);
        }
        
        // With the advanced crawlers license the targets, DDF and OID views are shown as tabs;
        // without it only the target table and its buttons are shown.
        if( req.hasAdvancedCrawlersLicense() ) {
            _ddfPanel.setHost(bot);
            _oidPanel.setHost(bot);
            if(_isDeviceScanner) {
                ((ScannerDDFTablePanel)_ddfPanel).load(req);
                ((ScannerOIDTablePanel)_oidPanel).load(req);
            } else {
                ((CrawlersDDFTablePanel)_ddfPanel).load(req);
                ((CustomOIDTablePanel)_oidPanel).load(req);
            }
            
            JPanel pane = new JPanel(new BorderLayout(0, 5));
            pane.setBorder(Borders.DIALOG_BORDER);
            pane.add(_raptorTableScroll, BorderLayout.CENTER);
            pane.add(_buttonBar.getPanel(), BorderLayout.SOUTH);
            
            JTabbedPane tabs = new JTabbedPane();
            tabs.add(pane, NLS.getString("config.crawlers.targets.title") );
            tabs.add(_ddfPanel, NLS.getString("config.crawlers.ddf.title"));
            tabs.add(_oidPanel, NLS.getString("config.crawlers.oid.title"));
            this.add(tabs, BorderLayout.CENTER);
    
        } else {
            
            this.add(_raptorTableScroll, BorderLayout.CENTER);
            this.add(_buttonBar.getPanel(), BorderLayout.SOUTH);
        }        

        // The global settings button works only when the read returned a default crawler.
        _globalButton.setEnabled(req.getDefaultCrawler() != null);
        _supportsV3 = req.supportsV3();
        setBorder(Borders.TABBED_DIALOG_BORDER);
        revalidate();
    }

    /**
     * Called on crawler table events. Updates the enabled status of the Edit/Remove/Scan Now buttons,
     * or opens the selected crawler for editing.
     * 
     * @param ev the table event
     */
    private void _raptorTable_nbTableEvent(NBTable.Event ev) {
        switch (ev.getType()) {
            // Types 1 and 2 refresh the button states from the selection and type 3 opens the
            // selected row for editing; any other type is ignored.
            case NBTable.Event.SELECT:
            case NBTable.Event.NOSELECT: {
                int rows = _raptorTable.getSelectedRowCount();
                _editButton.setEnabled(rows == 1);
                _removeButton.setEnabled(rows > 0);
                // Scan Now needs exactly one selected row whose crawler has an attached pod,
                // because the scan request is addressed by the pod's GUID.
                _scanNow.setEnabled(rows == 1 && this.getSelectedCrawler() != null && this.getSelectedEnclosure() != null );
                break;
            }

            case NBTable.Event.OPEN: {
                doEdit(getSelectedCrawler(), getSelectedEnclosure());
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Called when the user clicks the Add button. Opens the crawler edit panel.
     * 
     * @param ev
     */
    private void _addButton_actionPerformed(ActionEvent ev) {
        // Adding is allowed only while the table holds fewer rows than the limit worked out when
        // the data was read, so pending removals free a slot and pending additions use one.
        if(0 <  _maxCrawlersAllowed - _raptorModel.getRowCount() ) {
            this.doEdit(null, null);
        } else {
            AlertDialog.error(this, NLS.getString("config.crawlers.targets.add.maxCrawlerlimit.error", new Integer(_maxCrawlersAllowed)));
        }
    }

    /**
     * Called when the user clicks the Edit button. Opens the crawler edit panel to edit the selected crawler.
     * 
     * @param ev
     */
    private void _editButton_actionPerformed(ActionEvent ev) {
        this.doEdit(getSelectedCrawler(), getSelectedEnclosure());
    }

    /**
     * Called when the user clicks the Remove button. Removes the selected target(s).
     * 
     * @param ev
     */
    private void _removeButton_actionPerformed(ActionEvent ev) {
        int rc;
        if(_isDeviceScanner) {
            rc = AlertDialog.remove(this, NLS.getString("config.scanners.remove.msg"), NLS.getString("config.scanners.remove.info"));
        } else {
            rc = AlertDialog.remove(this, NLS.getString("config.crawlers.remove.msg"), NLS.getString("config.crawlers.remove.info"));
        }

        if (rc == AlertDialog.YES_OPTION) {
            int[] rows = _raptorTable.getSelectedRows();
            // Rows are walked from the highest selected index down so that removing one row does
            // not shift the indexes of the rows still to be removed.
            for (int i = rows.length - 1; i >= 0; i--) {
                RaptorTableRow value = (RaptorTableRow) _raptorModel.get(rows[i]);

                // A crawler added in this session and not yet written is simply dropped from the
                // pending additions; only crawlers that already existed are queued for deletion.
                if (!_varsToAdd.remove(value._crawler) || _editedCrawlers.contains(value._crawler)) {
                    _varsToDelete.add(value._crawler);
                }

                _raptorModel.remove(rows[i]);

                // drop any pending update of the pod attached to the removed crawler
                for (int j = 0; j < _enclosures.length; j++) {
                    // Only the first pod holding the crawler is considered; its pending label and
                    // severity update is discarded along with the crawler.
                    if (_enclosures[j].contains(value._crawler)) {
                        _encsToAdd.remove(_enclosures[j]);
                        break;
                    }
                }
            }
            _raptorModel.fireTableDataChanged();
        }
    }

    /**
     * Returns the crawler object for the selected value.
     * @return the crawler object for the selected value.
     */
    private NbCrawledObject getSelectedCrawler() {
        int row = _raptorTable.getSelectedRow();
        if (row != -1) {
            RaptorTableRow value = (RaptorTableRow) _raptorModel.get(row);
            return value._crawler;
        }
        return null;
    }

    /**
     * Returns the pod attached to the crawler that is represented by the selected value.
     * 
     * @return the pod attachd to the crawler that is represented by the selected value.
     */
    private NbEnclosure getSelectedEnclosure() {
        int row = _raptorTable.getSelectedRow();
        if (row != -1) {
            RaptorTableRow value = (RaptorTableRow) _raptorModel.get(row);
            return value.getEnclosure();
        }
        return null;
    }

    /**
     * Called to edit or add a crawler. If the crawled object is null, the user is adding a new target, otherwise the user is editing the displayed crawled object.
     * 
     * @param crawler the Crawled object to edit, or null if the user is adding a new target.
     * @param enc the pod attached to the crawler
     */
    private void doEdit(NbCrawledObject crawler, NbEnclosure enc) {
        List<SnmpUserOption> userOptions = null;
        // A new target starts from the default crawled object and the full list of SNMP user
        // options; an existing target narrows the options through the crawler itself.
        if (null == crawler) {
            crawler = _defaultCrawledObject;
            userOptions = _snmpUserOptions;
        } else {
            userOptions = crawler.getSnmpUserOptions(_snmpUserOptions);
        }

        CrawlersEditPanel panel = new CrawlersEditPanel(_sampleBot, crawler, _crawlerCap, enc, _supportsV3, userOptions, _isDeviceScanner, _alertProfiles);
        VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel, false);
        dialog.setVisible(true);

        if (dialog.isOk()) {
            // Auto-sort is switched off while rows are removed and added, so the selected row
            // index stays valid until the new row is in place; the table is sorted once at the
            // end.
            _raptorModel.setAutoSort(false);
            NbCrawledObject newCrawler = panel.getCrawledObject();
            
            // go thru existing rows to avoid adding duplicate new crawler
            if ( null != newCrawler && _defaultCrawledObject == crawler ) {
                String row_addr = null;
                String target_addr = null;
                for (int i = 0; i < _raptorModel.getRowCount(); i ++) {
                    RaptorTableRow row = (RaptorTableRow) _raptorModel.get(i);
                    try {                        
                        // Both addresses are resolved through InetAddress so that a host name and
                        // its numeric address count as the same target; a lookup failure is
                        // printed and that row is skipped, so the check never blocks the add
                        // because of it.
                        row_addr = InetAddress.getByName(row.getHost().toString()).getHostAddress();
                        target_addr = InetAddress.getByName(newCrawler.getHost()).getHostAddress();

                        if (row_addr.equals(target_addr)) {
                            // An existing target is the same as a new target that is being added
                            AlertDialog.error(this, NLS.getString("config.crawlers.targets.add.duplicate.error", row.getHost()));
                            // Returning here discards the edit entirely, so none of the pending
                            // lists or the table are changed.
                            return;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // An edit keeps the crawler's id, so it is checked before the edited copy is queued.
            if (_defaultCrawledObject != crawler && (!_varsToAdd.contains(crawler) || _editedCrawlers.contains(crawler))) {
                _editedCrawlers.add(newCrawler);
            }
            // An edited crawler is queued as an addition as well; the write requester sends
            // additions and edits through the same variable write.
            _varsToAdd.add(newCrawler);
            // When editing, the old row is removed by the current selection and a fresh row is
            // added, which rebuilds the cached port, timeout, retries and scan time from the
            // edited object.
            if (_defaultCrawledObject != crawler) {
                int row = _raptorTable.getSelectedRow();
                if (row != -1) {
                    _raptorModel.remove(row);
                }
            }
            
            for (int i = 0; i < _enclosures.length; i++) {
                // The pod attached to the crawler takes the label and unplug severity from the
                // edit panel and is queued for writing, but only if a pod contains the crawler.
                if (_enclosures[i].contains(newCrawler)) {
                    _enclosures[i].setLabel(panel.getEnclosureLabel());
                    if (_enclosures[i].isUnplugSeveritySupported())
                        _enclosures[i].setUnplugSeverity(panel.getEnclosureUnplugSeverity());
                    _encsToAdd.add(_enclosures[i]);
                    break;
                }
            }
            _raptorModel.add(new RaptorTableRow(_enclosures, newCrawler));
            _raptorModel.setAutoSort(true);
            _raptorModel.sort();
            _raptorModel.fireTableDataChanged();
        }
    }

    /**
     * Called when the user clicks the global settings button. Opens the crawlers global panel.
     * 
     * @param ev
     */
    private void _globalButton_actionPerformed(ActionEvent ev) {
        CrawlersGlobalEditPanel panel = 
            new CrawlersGlobalEditPanel(_sampleBot, _crawlerCap.getScanMinInterval(), false, _isDeviceScanner);
        panel.load(_requester);
        VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel, false);
        dialog.setVisible(true);
        
        if (dialog.isOk()) {
            panel.getWriteRequester();
            // The default crawler holds the global settings, so it is queued once for writing and
            // is never added twice, however often the dialog is confirmed.
            if (!_varsToAdd.contains(_requester.getDefaultCrawler())) {
                _varsToAdd.add(_requester.getDefaultCrawler());
            }
            // The modified DDF data is kept until the next successful read resets it to null.
            _updatedDDF = panel.getUpdatedDDF();
        }
    }

    /**
     * Called when the user presses Scan Now.  Sends a request to immediately scan the pod attached to the selected crawler.
     * 
     * @param ev
     */
    private void _scanNow_actionPerformed(ActionEvent ev) {
        
        NbCrawledObject crawler = getSelectedCrawler();
        NbEnclosure enc = getSelectedEnclosure();
        
        if(crawler != null && enc != null) {
            ArrayList<String> pods = new ArrayList<String>(1);
            pods.add(enc.getGuid());
            new RequestJob(new ScanNowRequester(pods), null, this).start();
            AlertDialog.info(this, NLS.getString("config.crawlers.scannow.msg", crawler.getHost()));
        }

    }

    /**
     * Called when scan now completes on the server.
     * <p>By default nothing happens.  However, child classes can override this method handle any GUI modifications.</p>
     * 
     * @param job
     * @param req
     */
    public void handleRequest(RequestJob job, ScanNowRequester req) {}

    public boolean isDeviceScanner() {
        return _isDeviceScanner;
    }
    
//---------------------------------------------------------------------------------------------
//  MASS CONFIG METHODS AND UTILITY CLASSES
//---------------------------------------------------------------------------------------------

    /**
     * Class representing a row in the crawler/pod table.  A row is required to contain a crawler, the pod may optionally be attached to the crawler meaning this is also configuring the attached pod.
     */
    private class RaptorTableRow {
        public NbEnclosure _enc;
        public NbCrawledObject _crawler;
        public Device _device;
        public Integer _port;
        public Integer _timeout;
        public Integer _retries;
        public String _scanTime;
        public boolean _doInterfaces;
        public boolean _doAdvanced;
        private IPAddress _ip;

        public RaptorTableRow(NbSNMPEnclosure[] encs, NbCrawledObject crawler) {
            _crawler = crawler;
            _port = new Integer(crawler.getPort());
            _timeout = new Integer(crawler.getTimeout());
            _retries = new Integer(crawler.getRetries());
            _doInterfaces = crawler.scanInterfaces();
            _doAdvanced = crawler.scanAdvanced();
            try {
                // A host that is not a valid IP address leaves the IP unset, and the row then
                // shows and sorts by the host string.
                _ip = new IPAddress(crawler.getHost());
            } catch (IllegalArgumentException e) {}
            // The scan time comes from the attached pod when it has a positive value, and
            // otherwise from the crawler; zero is shown as a pending scan.
            long st = 0;
            for (int i = 0; i < encs.length; i++) {
                if (encs[i].contains(crawler)) {
                    _enc = encs[i];
                    st = _enc.getLastScanTime();
                    // The device is looked up only when mass config has supplied the selected
                    // devices, and it then takes precedence for the row label.
                    if(_selectedDevices != null) {
                        _device = DeviceUtils.findDeviceById(_selectedDevices, _enc.getGuid());
                    }
                    break;
                }
            }

            if (st <= 0) {
                st = crawler.getLastScanTime();
            }

            if (st == 0) {
                _scanTime = NLS.getString("config.crawlers.scanpend");
            } else {
                Date d = null;
                long time = st;

                if(_requester != null) {
                    NbLocaleSettings locale = _requester.getNbLocaleSettings();
                    if(locale != null) {
                        TimeZone tzone = TimeZone.getTimeZone(locale.getTimeZone());
                        // The time is shifted by the difference between the remote locale's zone
                        // and the local default zone at that instant, so that local formatting
                        // shows the remote wall clock. For example, a remote zone at UTC+2 shown
                        // on a UTC client adds two hours.
                        long offset = tzone.getOffset(st) - TimeZone.getDefault().getOffset(st);
                        time = st + offset;
                    }
                }

                d = new Date(time);
                _scanTime = NBConstants.DATE_TIME_FORMAT.format(d);
            }
        }

        /**
         * Returns the address of the crawler, resolved to an IPAddress if possible, otherwise it will be a string.
         * 
         * @return the address of the crawler, resolved to an IPAddress if possible, otherwise it will be a string.
         */
        public Comparable<?> getHost() {
            if (_ip == null) {
                return _crawler.getHost();
            }
            return _ip;
        }

        /**
         * Returns the label for the row.  The device label is used if available, then the pod label, otherwise the crawler's host is used as the label.
         * 
         * @return label for the row.
         */
        public String getLabel() {
            if (_device != null) {
                return RendererHelper.getDeviceLabel(_device);
            } else if (_enc != null) {
                return _enc.getDisplayLabel();
            }
            return this.getHost().toString();
        }
        
        public NbEnclosure getEnclosure() {
            return _enc;
        }
    }

    /**
     * The model for the raptor/crawler/enclosure table.
     */
    @SuppressWarnings("unchecked")
    private static class RaptorCrawlersTableModel extends NBTableModel {
        private static final long serialVersionUID = 1L;

        public RaptorCrawlersTableModel() {
            super(new String[] { 
                    NLS.getString("config.crawlers.label"),
                    NLS.getString("config.crawlers.host"), 
                    NLS.getString("config.crawlers.port"), 
                    NLS.getString("config.crawlers.timeout"), 
                    NLS.getString("config.crawlers.retries"),
                    NLS.getString("config.crawlers.scantime") }); 
        }

        public Object getValueAt(int row, int col) {
            RaptorTableRow value = (RaptorTableRow) this.get(row);
            switch (col) {
                case 0:
                    return value.getLabel();
                case 1:
                    return value.getHost();
                case 2:
                    return value._port;
                case 3:
                    return value._timeout;
                case 4:
                    return value._retries;
                case 5:
                    return value._scanTime;
            }
            return null;
        }
    }

    @Override
    public Class<CrawlersWriteRequester> getSetRequester(int tab) {
        return CrawlersWriteRequester.class;
    }
    
    @Override
    public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab) {
        return new CrawlersRequester(bot, _isDeviceScanner);
    }

    @Override
    public String getDialogTitle() {
        return _title;
    }

    @Override
    public void pack() {
        // NO OP
    }

    @Override
    public void requestFinished(Requester requester, Throwable exception, boolean setVisible) {
        if (requester instanceof CrawlersRequester) {
            CrawlersRequester req = (CrawlersRequester) requester;
            // A failed read leaves all panel state untouched.
            if (req.isSuccess()) {
                _sampleBot = req.getHost();
                _requester = req;
                // The panel is built before the rows are filled, because the table model is
                // created on the first build.
                buildRaptorPanel(_sampleBot, req);
                NbCrawledObject crawlers[] = req.getCrawlers();
                _enclosures = req.getEnclosures();
                _crawlerCap = req.getCrawlerCapabilities();
                _raptorModel.setAutoSort(false);
                _raptorModel.clear();
                for (int i = 0; i < crawlers.length; i++) {
                    _raptorModel.add(new RaptorTableRow(_enclosures, crawlers[i]));
                }
                _raptorModel.setAutoSort(true);
                _raptorModel.sort();

                // The limit counts the crawlers already shown plus those the capabilities say can
                // still be added, so the Add button compares it with the current row count. For
                // example, 3 rows and 2 remaining give a limit of 5, and Add is refused once the
                // table holds 5 rows.
                _maxCrawlersAllowed = _raptorModel.getRowCount() + _crawlerCap.getRemainingCrawlers();
                
                int rows = _raptorTable.getSelectedRowCount();
                _editButton.setEnabled(rows == 1);
                _removeButton.setEnabled(rows > 0);
                // Nothing is selected after the reload, so these normally start disabled.
                _scanNow.setEnabled(rows == 1);
                _updatedDDF = null;
                // Every successful read discards all pending additions, deletions and pod updates
                // from the previous target.
                _varsToDelete = new ArrayList<NbCrawledObject>();
                _varsToAdd = new ArrayList<NbCrawledObject>();
                _editedCrawlers = new ArrayList<NbCrawledObject>();
                _encsToAdd = new ArrayList<NbSNMPEnclosure>();
                _snmpUserOptions = req.getSnmpUserOptions();
                _defaultCrawledObject = req.getDefaultCrawler();
            }
        }
    }

    @Override
    public void clearData() {
        // NO OP
    }

    @Override
    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer container) {
        // The same pending changes are written to each container's host; only the target differs.
        Host target = container.getHost();
        CrawlersWriteRequester req = new CrawlersWriteRequester(target);
        for (int i = 0; i < _varsToAdd.size(); i++) {
            req.getVariableWrite().add(_varsToAdd.get(i));
        }
        for (int i = 0; i < _encsToAdd.size(); i++) {
            NbEnclosure enc = _encsToAdd.get(i);
            req.setEnclosureLabel(enc);
            if (enc.isUnplugSeveritySupported())
                req.setEnclosureUnplugSeverity(enc);
        }

        // DDF and OID changes are written only when the read reported the advanced crawlers
        // license, which matches when those tabs were shown.
        if( _requester.hasAdvancedCrawlersLicense() ) {
            List<?> ddfList = _isDeviceScanner ? ((ScannerDDFTablePanel)_ddfPanel).getDDFList(): ((CrawlersDDFTablePanel)_ddfPanel).getDDFList() ;
            for(int i = 0; i < ddfList.size(); i++) {
                req.getVariableWrite().add((Variable)ddfList.get(i));
            }
            
            req.getVariableWrite().add(_isDeviceScanner ? ((ScannerOIDTablePanel)_oidPanel).getDDF() : ((CustomOIDTablePanel)_oidPanel).getDDF());
            
            List<?> ddfDeletedList = _isDeviceScanner ? ((ScannerDDFTablePanel)_ddfPanel).getDeletedDDFList(): ((CrawlersDDFTablePanel)_ddfPanel).getDeletedDDFList() ;            
            for(int i = 0; i < ddfDeletedList.size(); i++) {
                req.getVariableWrite().delete((Variable)ddfDeletedList.get(i));
            }
        }
        
        // Deletions are added after the additions and the DDF changes.
        for (int i = 0; i < _varsToDelete.size(); i++) {
            req.getVariableWrite().delete(_varsToDelete.get(i));
        }
        return req;
    }

    @Override
    public boolean canBeSetToServer(int tab) {
        return false;
    }

    @Override
    public void setToServer(Host[] server, int httpPort, int httpsPort) {
        // NO OP
    }

    @Override
    public void setPanelEnabled(boolean enabled) {
        // NO OP
    }

    @Override
    public boolean supportsMassConfig() {
        return false;
    }

    @Override
    public void setIsMassConfig() {
        // NO OP
    }

    @Override
    public void setSampleHost(Host bot) {
        _sampleBot = bot;
    }

    @Override
    public void setNumTargets(int count) {
        // NO OP
    }

    @Override
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {
        _selectedDevices = selectedDevices;
        _eligibleRaptors = new ArrayList<MassConfigDataContainer>();
        
        _selectedDevices = selectedDevices;
        _eligibleRaptors = new ArrayList<MassConfigDataContainer>();

        List<List<MassConfigDataContainer>> devices = parent.getSelectedDevices(this, selectedDevices, true, false);
        if (devices.size() > 0) {
            for(List<MassConfigDataContainer> list: devices){
                // Each list is walked from the end so that removing an entry does not skip the
                // next one.
                for(int i = list.size()-1; i >= 0 ; i--) {
                    MassConfigDataContainer mcdc = list.get(i);
                    
                    Bot bot = parent.getBot(mcdc.getBotId());
                    
                    // capability 1 decides whether a bot belongs to the scanner or the crawler panel
                    if(_isDeviceScanner) {
                        // The scanner panel keeps only bots with capability 1, and the crawler
                        // panel keeps only bots without it.
                        if(!bot.hasCapability(1L)) {
                            list.remove(i);
                        }
                    } else {
                        if(bot.hasCapability(1L)) {
                            list.remove(i);
                        }
                    }
                }
            }

            parent.panelSetupComplete(devices, false, true);            
        } else {
            parent.panelSetupComplete(new ArrayList<List<MassConfigDataContainer>>(), false, true);
        }
    }

    @Override
    public int getNumPanels() {
        return 1;
    }

    @Override
    public ArrayList<?> getTabTitles() {
        return null;
    }

    @Override
    public JPanel getPanelForTab(int tab) {
        return this;
    }

    @Override
    public boolean tabSupportsMassConfig(int tab) {
        return false;
    }

    @Override
    public boolean supportsServerBot() {
        return true;
    }

    @Override
    public boolean canAdd() {
        return false;
    }

    @Override
    public boolean canTest() {
        return false;
    }
    
    @Override
    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
        return null;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean deleteAction(int tab, Object target) {
        return false;
    }

    @Override
    public void testAction(int tab, Object target) {
        // NO OP
    }

    @Override
    public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }

    /**
     * The CrawlersConfigPanel is always configurable so this method always returns true.
     * 
     * @return true.
     */
    public boolean isPanelOk() {
        return true;
    }
    
    @Override
    public void setMassConfigDialog(MassConfigDialog dialog) {}
    
    @Override
    public boolean willBecomeInvisible() {
        return true;
    }
    
    /**
     * This method receives feedback about the <code>getMassConfigSettings</code> on the container servers. 
     */
    public void feedbackReceived(NBCRequester source, Object event) {
        if (source.isSuccess()) {
            MassConfigRequester req = (MassConfigRequester) source;
            String request = req.getRequestType();
            // Only feedback for the getMassConfigSettings request is collected; other request
            // types are ignored.
            if (request.equals("getMassConfigSettings")) {
                MassConfigDataContainer data = (MassConfigDataContainer) event;
                MassConfigSetRequester reader = data.getReadRequester();
                if (reader instanceof CrawlersRequester) {
                    CrawlersRequester crawlers = (CrawlersRequester) reader;
                    if (crawlers.isSuccess()) {
                        _eligibleRaptors.add(data);
                    }
                }
            }
        }
    }

    /**
     * This method is called when the request to get crawlers from remote Raptors has completed.
     */
    public void requestFinished(Requester requester, Throwable exception) {
        if (requester instanceof MassConfigRequester) {
            MassConfigRequester job = (MassConfigRequester) requester;
            if (job.wasSuccess()) {
                
                MassConfigPayload payload = job.getMassConfigReq();
                // Only the first request container is inspected to decide whether this completion
                // belongs to a crawlers read.
                MassConfigDataContainer data = payload.getRequestContainers().get(0);
                MassConfigSetRequester reader = data.getReadRequester();
                if (reader instanceof CrawlersRequester) {
                    List<List<MassConfigDataContainer>> devices = new ArrayList<List<MassConfigDataContainer>>();
                    // All containers whose crawlers read succeeded, as collected by
                    // feedbackReceived, are reported as one group.
                    devices.add(_eligibleRaptors);
                    _parent.panelSetupComplete(devices, true);

                }
            } else {
                _parent.abortRequest();
            }
        }
    }

    @Override
    public void setPostOnlyMode(boolean postOnly) {
        // NO OP
    }

    @Override
    public String getPanelKey() {
        return _panelKey;
    }
}
