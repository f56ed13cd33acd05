/*
 * Shows the SNMP crawl targets of one host in a sorted table and lets the user add, edit, remove,
 * scan now, change global settings and open sensors. Data arrives through a CrawlersPodRequester:
 * `handleSetRequest` stores enclosures, capabilities and options, works out how many device slots
 * are free, refills the table and, on the first load only, subscribes to the event channel and
 * builds the layout. Add, edit and remove actions end in `load()`, which runs the requester again
 * and re-enters `handleSetRequest`. Enclosure events from the channel either trigger a reload or
 * drop a row in place. `dispose` unsubscribes and drops every reference.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.VariableTablePanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbCrawlerCap;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSNMPEnclosure;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.plugins.crawlers.CrawlersDDFTablePanel;
import com.calvator.plugins.crawlers.CrawlersEditPanel;
import com.calvator.plugins.crawlers.CrawlersGlobalEditPanel;
import com.calvator.plugins.crawlers.CustomOIDTablePanel;
import com.calvator.plugins.crawlers.ScannerDDFTablePanel;
import com.calvator.plugins.crawlers.ScannerOIDTablePanel;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * The CrawlersPodEditPanel class lists and edits the crawlers of a host.
 */
public class CrawlersPodEditPanel extends VariableEditPanel implements EventChannelListener
{
	private static final long serialVersionUID = 1L;
	private NbEncFolder _folder;
	private NBButton _scanNowButton;
	private NBButton _globalButton;
	private NBButton _sensorsButton;
	private NBSortedTable _table;
	private NBSortedTableModel _model;
	private NBButton _addButton;
	private NBButton _editButton;
	private NBButton _removeButton;
	/**
	 * Created only by `buildPanel` when the host is licensed, together with `_oidPanel`, so both
	 * stay null otherwise.
	 */
	private VariableTablePanel _ddfPanel;
	private VariableTablePanel _oidPanel;
	private NbCrawlerCap _crawlerCap;
	/**
	 * Null until the first `handleSetRequest`, which uses that null to decide whether to build the
	 * layout.
	 */
	private NbSNMPEnclosure[] _enclosures;
	/**
	 * Enclosure id asked for before the table had rows; it is applied once the first load has
	 * built the panel.
	 */
	private String _encToSelect;
	private boolean _supportsV3;
	private List<SnmpUserOption> _snmpUserOptions;
	private NbCrawledObject _defaultCrawledObject;
	/**
	 * Free device slots; the Add button is enabled only while this is above zero.
	 */
	private long _devicesRemaining;
	private long _maxDevices;
	/**
	 * Chooses the scanner or crawler variant of the tab panels and of the remove messages, and
	 * where `doEdit` takes SNMP user options from.
	 */
	private boolean _isScanners;
	private boolean _allowSupplimentalOIDS;
	private List<NbAlertProfile> _alertProfiles;

	public CrawlersPodEditPanel(Host host, NbEncFolder folder)
	{
		super (null, host, folder.getTitle(), folder.getDescription(), folder.getIconName());

		_folder = folder;

		_scanNowButton = new NBButton(NLS.getString("config.crawlers.scannow"));
		_sensorsButton = new NBButton(NLS.getString("config.hawk.sensors"));
		_globalButton = new NBButton(NLS.getString("config.crawlers.global"));
		_addButton = new NBButton(NLS.getString("varTablePanel.add"));
		_editButton = new NBButton(NLS.getString("varTablePanel.edit"));
		_removeButton = new NBButton(NLS.getString("varTablePanel.remove"));

		// The sorted model wraps the column model; the seven width fractions below sum to 1.0 and
		// match its seven columns.
		_model = new NBSortedTableModel(new CrawlersTableModel());
		_table = new NBSortedTable(_model);
		_isScanners = false;
		_allowSupplimentalOIDS = false;

		_table.setVisibleRowCount(7);
		_table.setColumnWidthPercentages(new float[] {
			0.2f, 0.2f, 0.1f, 0.1f, 0.1f, 0.1f, 0.2f
		});

		EventInitializer.addEventListeners(this);

		setShowCancelButton(false);
		setBorder(Borders.TABBED_DIALOG_BORDER);
	}

	/**
	 * Selects the first row whose crawler belongs to the enclosure with this id, or the top row if
	 * none matches. When the table is empty, it only records the id so that the first
	 * `handleSetRequest` can select it later.
	 */
	public void setSelectedEnclosure(String encId)
	{
		if (_model.size() > 0)
		{
			NbSNMPEnclosure enc = getEnclosure(encId);

			if (enc != null)
			{
				for (int i = 0; i < _model.size(); i++)
				{
					TableRow value = (TableRow)_model.get(i);

					if (enc.contains(value._crawler))
					{
						_table.setRowSelectionInterval(i, i);
						return;
					}
				}
			}

			// none found - select top one
			_table.setRowSelectionInterval(0, 0);
		}

		// Reached only when nothing matched or the table was empty, so a successful match leaves
		// the stored id unchanged.
		_encToSelect = encId;
	}

	@Override
	public VariableSetRequester getLoadRequester()
	{
		return new CrawlersPodRequester(getHost());
	}

	@Override
	public void dispose()
	{
		EventChannel.getInstance().unsubscribe(this);

		// The OID panel is built in the same branch as the DDF panel, so one null check covers
		// both.
		if (_ddfPanel != null)
		{
			_ddfPanel.dispose();
			_oidPanel.dispose();
		}

		_folder = null;
		_scanNowButton = null;
		_globalButton = null;
		_sensorsButton = null;
		_table = null;
		_model = null;
		_addButton = null;
		_editButton = null;
		_removeButton = null;
		_ddfPanel = null;
		_oidPanel = null;
		_crawlerCap = null;
		_enclosures = null;
		_encToSelect = null;
		_snmpUserOptions = null;
		_defaultCrawledObject = null;
		_alertProfiles = null;

		removeAll();

		super.dispose();
	}

	@Override
	protected void handleSetRequest(VariableSetRequester setReq)
	{
		NbSoftUpgradeCls softUpgrade = setReq.getVariable(NbSoftUpgradeCls.class);
		CrawlersPodRequester req = (CrawlersPodRequester)setReq;
		NbCrawledObject[] crawlers = req.getCrawlers();
		boolean showScanNow = true;
		String family = null;

		// If we have Crawlers but the Global Crawler Settings are not loaded yet, load again
		// instead of filling the table.
		if (crawlers.length > 0 && ! req.isGlobalSettingsAvailable())
		{
			load();
			return;
		}

		// see if first time
		boolean firstTime = (_enclosures == null);

		// Set before `buildPanel` runs, so on this path the supplemental OID tab is always added
		// and existing crawlers' options are fetched with this flag true.
		_allowSupplimentalOIDS = true;

		// figure out the product info
		if (softUpgrade != null)
		{
			family = softUpgrade.getAVFamily();
		}

		_enclosures = req.getEnclosures();
		_crawlerCap = req.getCrawlerCapabilities();
		_supportsV3 = req.supportsV3();

		// IPMI devices use the same slot budget as crawlers.
		int num_crawlers = req.getCrawlers().length;
		int num_ipmidevices = req.getIPMIDevices().length;
		int total_devices = num_crawlers + num_ipmidevices;

		_devicesRemaining = 0;
		// The capability limit is raised to the scanner feature's maximum when that is larger. For
		// example, a limit of 10, a feature maximum of 25, and 8 crawlers plus 2 IPMI devices
		// leave 15 slots; more devices than the limit leave 0.
		_maxDevices = _crawlerCap.getMaxAdvancedCrawlers();

		if (AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature"))
		{
			NbFeature scanner_feature = AVApp.getFeature("nbSNMPDevScanner_Feature");
			if (scanner_feature.hasMaxValue() && _maxDevices < scanner_feature.getMaxValue())
				_maxDevices = scanner_feature.getMaxValue();
		}

		if (total_devices <= _maxDevices)
			_devicesRemaining = _maxDevices - total_devices;

		// fill up the table
		_model.setAutoSort(false);
		_model.clear();

		for (int i = 0; i < crawlers.length; i++)
		{
			_model.add(new TableRow(_enclosures, crawlers[i], req));
		}

		_model.setAutoSort(true);
		_model.sort();

		// if the first time, build the panel
		if (firstTime)
		{
			// Subscribing only on the first load keeps the listener from being registered more
			// than once.
			EventChannel.getInstance().subscribe(this, true);

			buildPanel(req.isAdvancedCrawlersLicensed() || AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature"), showScanNow, family);

			// If no enclosure was requested, the id is null, no enclosure id equals it, and the
			// top row is selected.
			setSelectedEnclosure(_encToSelect);
		}

		// update the button state
		_globalButton.setEnabled(req.isGlobalSettingsAvailable());
		_alertProfiles = req.getVariableSet().getVariableList(NbAlertProfile.class);
		_snmpUserOptions = req.getSnmpUserOptions();
		_defaultCrawledObject = req.getDefaultCrawler();

		updateButtonState();
		fireLoadEvent(true);
	}

	@Override
	protected void handleWriteRequest(VariableWriteRequester req)
	{
		// After a delete the table is rebuilt from a fresh load rather than through the default
		// write handling.
		if (req instanceof DeleteRequester)
		{
			load();
		}
		else
		{
			super.handleWriteRequest(req);
		}
	}

	private void buildPanel(boolean isLicensed, boolean showScanNow, String family)
	{
		// build the buttons
		ButtonBarBuilder targets = new ButtonBarBuilder();

		targets.addGridded(_addButton);
		targets.addRelatedGap();
		targets.addGridded(_editButton);
		targets.addRelatedGap();
		targets.addGridded(_removeButton);

		ButtonBarBuilder south = new ButtonBarBuilder();

		south.addFixed(targets.getPanel());
		south.addUnrelatedGap();
		south.addGridded(_scanNowButton);
		south.addRelatedGap();
		south.addGridded(_globalButton);
		south.addRelatedGap();
		south.addGridded(_sensorsButton);
		south.addGlue();

		// build the panel
		setLayout(new BorderLayout(0, 5));
		// The scanner panels are used when the feature is on, except for the "Netbotzv2" family
		// (compared ignoring case).
		_isScanners = AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature");
		if (family != null && family.equalsIgnoreCase("Netbotzv2"))
			_isScanners = false;

		// Licensed hosts get tabs for targets, DDFs and OIDs, and each sub-panel starts its own
		// load. Unlicensed hosts get only the table and the button bar.
		if (isLicensed)
		{
			if (_isScanners)
				_ddfPanel = new ScannerDDFTablePanel(getHost());
			else
				_ddfPanel = new CrawlersDDFTablePanel(getHost());
			_ddfPanel.load();

			if (_isScanners)
				_oidPanel = new ScannerOIDTablePanel(getHost());
			else
				_oidPanel = new CustomOIDTablePanel(getHost());
			_oidPanel.load();

			JPanel pane = new JPanel(new BorderLayout(0, 5));

			pane.setBorder(Borders.DIALOG_BORDER);
			pane.add(new JScrollPane(_table), BorderLayout.CENTER);
			pane.add(south.getPanel(), BorderLayout.SOUTH);

			JTabbedPane tabs = new JTabbedPane();
			tabs.add(pane, NLS.getString("config.crawlers.targets.title"));
			tabs.add(_ddfPanel, NLS.getString("config.crawlers.ddf.title"));
			if (_allowSupplimentalOIDS)
				tabs.add(_oidPanel, NLS.getString("config.crawlers.oid.title"));
			add(tabs, BorderLayout.CENTER);
		}
		else
		{
			add(new JScrollPane(_table), BorderLayout.CENTER);
			add(south.getPanel(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Scan Now, Edit and Sensors need exactly one selected row, Remove needs at least one, and Add
	 * depends only on free slots.
	 */
	private void updateButtonState()
	{
		int rows = _table.getSelectedRowCount();

		_addButton.setEnabled(_devicesRemaining > 0);
		_scanNowButton.setEnabled(rows == 1);
		_editButton.setEnabled(rows == 1);
		_removeButton.setEnabled(rows > 0);
		_sensorsButton.setEnabled(rows == 1);
	}

	/**
	 * Returns null when no row is selected.
	 */
	private NbCrawledObject getSelectedCrawler()
	{
		int row = _table.getSelectedRow();

		if (row != -1)
		{
			TableRow value = (TableRow)_model.get(row);
			return value._crawler;
		}

		return null;
	}

	private NbEnclosure getSelectedEnclosure()
	{
		int row = _table.getSelectedRow();

		if (row != -1)
		{
			TableRow value = (TableRow)_model.get(row);
			return value.getEnclosure();
		}

		return null;
	}

	/**
	 * A null crawler means a new device. It is edited from the default crawler template using the
	 * options loaded with the panel. Existing scanners also use those panel options, while other
	 * existing crawlers fetch their own. The dialog is modal, and the table is reloaded only when
	 * the user confirms.
	 */
	private void doEdit(NbCrawledObject crawler, NbEnclosure enc)
	{
		List<SnmpUserOption> userOptions = null;
		if (null == crawler)
		{
			crawler = _defaultCrawledObject;
			// this is a new device, use the user options loaded with the panel
			userOptions = _snmpUserOptions;
		}
		else if (_isScanners)
		{
			// this is an existing devscanner
			userOptions = _snmpUserOptions;
		}
		else
		{
			// this is an existing device, fetch its own options
			userOptions = crawler.getSnmpUserOptions(_allowSupplimentalOIDS);
		}

		CrawlersEditPanel panel = new CrawlersEditPanel(getHost(), crawler, _crawlerCap, enc, _supportsV3, userOptions, _isScanners, _alertProfiles, _defaultCrawledObject, _model);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel);

		dialog.setVisible(true);

		if (dialog.isOk())
		{
			load();
		}
	}

	/**
	 * Linear search by id; returns null when no enclosure matches, including when `encId` is null.
	 */
	private NbSNMPEnclosure getEnclosure(String encId)
	{
		for (int i = 0; i < _enclosures.length; i++)
		{
			if (_enclosures[i].getId().equals(encId))
			{
				return _enclosures[i];
			}
		}

		return null;
	}

	/**
	 * Handles enclosure events from the event channel.
	 */
	private void handleEventChannel(EnclosureEvent ev)
	{
		// An SNMP enclosure not yet known forces a full reload. For a known one, only a delete
		// event has any effect: it removes the first row whose crawler it contains. Other event
		// types are ignored.
		if (ev.getSource() instanceof NbEnclosure)
		{
			int type = ev.getType();
			NbEnclosure encFromEvent = (NbEnclosure)ev.getSource();

			if (encFromEvent instanceof NbSNMPEnclosure)
			{
				NbSNMPEnclosure foundEnc = getEnclosure(encFromEvent.getId());

				if (foundEnc == null)
				{
					load();
				}
				else
				{
					if (type == EnclosureEvent.TYPE_DELETE)
					{
						for (int i = 0; i < _model.size(); i++)
						{
							TableRow value = (TableRow)_model.get(i);

							if (foundEnc.contains(value._crawler))
							{
								_model.remove(i);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Selection changes refresh the buttons; an OPEN event opens the sensor dialog as the Sensors
	 * button does.
	 */
	private void _table_nbTableEvent(NBTable.Event ev)
	{
		int type = ev.getType();

		if ((type == NBTable.Event.SELECT) || (type == NBTable.Event.NOSELECT))
		{
			updateButtonState();
		}
		else if (type == NBTable.Event.OPEN)
		{
			_sensorsButton_actionPerformed(null);
		}
	}

	private void _addButton_actionPerformed(ActionEvent ev)
	{
		doEdit(null, null);
	}

	private void _editButton_actionPerformed(ActionEvent ev)
	{
		doEdit(getSelectedCrawler(), getSelectedEnclosure());
	}

	/**
	 * The confirm text depends on scanner mode. Every selected crawler goes into a single delete
	 * request, and `handleWriteRequest` reloads the table after it completes.
	 */
	private void _removeButton_actionPerformed(ActionEvent ev)
	{
		int rc = -1;
		if (_isScanners)
			rc = AlertDialog.remove(this, NLS.getString("config.scanners.remove.msg"), NLS.getString("config.scanners.remove.info"));
		else
			rc = AlertDialog.remove(this, NLS.getString("config.crawlers.remove.msg"), NLS.getString("config.crawlers.remove.info"));

		if (rc == AlertDialog.YES_OPTION)
		{
			DeleteRequester req = new DeleteRequester(getHost());
			int[] rows = _table.getSelectedRows();

			for (int i = 0; i < rows.length; i++)
			{
				TableRow value = (TableRow)_model.get(rows[i]);

				req.add(value._crawler);
			}

			runRequest(req);
		}
	}

	private void _scanNowButton_actionPerformed(ActionEvent ev)
	{
		NbCrawledObject crawler = getSelectedCrawler();

		if (crawler != null)
		{
			// The scan request runs on a worker thread, and the info message appears right away
			// without waiting for the result.
			CrawlersWriteRequester req = new CrawlersWriteRequester(getHost());

			req.setScanNow(crawler, true);
			new RequesterWorker(req).start();

			AlertDialog.info(this, NLS.getString("config.crawlers.scannow.msg", crawler.getHost()));
		}
	}

	private void _globalButton_actionPerformed(ActionEvent ev)
	{
		// Nothing is reloaded after this dialog closes.
		CrawlersGlobalEditPanel panel = new CrawlersGlobalEditPanel(getHost(), true, _isScanners);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel);

		dialog.setVisible(true);
	}

	private void _sensorsButton_actionPerformed(ActionEvent ev)
	{
		SensorListEditDialog dialog = new SensorListEditDialog(GuiUtils.findParentDialog(this), getHost(), _folder, getSelectedEnclosure());
		dialog.setVisible(true);
	}

	/**
	 * Holds one table row: the display values are captured from the crawler when the row is built.
	 */
	public static class TableRow
	{
		public NbEnclosure		_enc;	// can be null
		public NbCrawledObject	_crawler;
		public Integer			_port;
		public Integer			_timeout;
		public Integer			_retries;
		public String			_scanTime;
		private IPAddress		_ip;
		private static Logger	logger;

		public TableRow(NbSNMPEnclosure[] encs, NbCrawledObject crawler, CrawlersPodRequester req)
		{
			// Shared by all rows and created by the first row built.
			if (logger == null)
				logger = Logger.getLogger(getClass());

			_crawler = crawler;
			_port = new Integer(crawler.getPort());
			_timeout = new Integer(crawler.getTimeout());
			_retries = new Integer(crawler.getRetries());

			long st = crawler.getLastScanTime();

			// A last scan time of 0 means no scan yet, so the pending text is shown instead of a
			// date.
			if (st == 0L)
			{
				_scanTime = NLS.getString("config.crawlers.scanpend");
			}
			else
			{
				// Shift last scan time into the remote timezone
				NbLocaleSettings locale = req.getNbLocaleSettings();
				if (locale != null)
				{
					//get the remote timezone
					TimeZone tzone = TimeZone.getTimeZone(locale.getTimeZone());
					// Shifts the time by the remote zone's offset minus the local zone's offset,
					// so local formatting shows the remote wall clock. For example, remote UTC+2
					// and local UTC-5 add 7,200,000 - (-18,000,000) = 25,200,000 ms, which is 7
					// hours.
					st += (tzone.getOffset(st) - TimeZone.getDefault().getOffset(st));
				}
				_scanTime = NBConstants.DATE_TIME_FORMAT.format(new Date(st));
			}

			try
			{
				// A parsed address lets the host column sort as an address; hosts that fail to
				// parse keep `_ip` null and sort as text.
				_ip = new IPAddress(crawler.getHost());
			}
			catch (IllegalArgumentException e)
			{
				// not an IP address, the host name is shown as is
			}

			// Takes the first enclosure containing the crawler; `_enc` stays null when none does.
			for (int i = 0; i < encs.length; i++)
			{
				if (encs[i].contains(crawler))
				{
					_enc = encs[i];
					break;
				}
			}
		}

		/**
		 * Returns a Comparable so the sorted table can order the host column.
		 */
		public Comparable<?> getHost()
		{
			if (_ip == null)
			{
				return _crawler.getHost();
			}

			return _ip;
		}

		public String getLaunchHttps()
		{
			boolean launchHttps = _crawler.getLaunchHttps();
			String val;

			if (launchHttps)
			{
				val = "HTTPS";
			}
			else
			{
				val = "HTTP";
			}

			return val;
		}

		public String getLabel()
		{
			// A crawler with no enclosure has no label, so column 0 shows null.
			return (_enc == null) ? null : _enc.getDisplayLabel();
		}

		public NbEnclosure getEnclosure()
		{
			return _enc;
		}
	}

	private static class CrawlersTableModel extends NBTableModel
	{
		private static final long serialVersionUID = 1L;

		public CrawlersTableModel()
		{
			super (new String[] {
				NLS.getString("config.crawlers.label"),
				NLS.getString("config.crawlers.host"),
				NLS.getString("config.crawlers.https"),
				NLS.getString("config.crawlers.port"),
				NLS.getString("config.crawlers.timeout"),
				NLS.getString("config.crawlers.retries"),
				NLS.getString("config.crawlers.scantime")
			});
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			TableRow value = (TableRow)get(row);

			switch (col)
			{
				case 0: return value.getLabel();
				case 1: return value.getHost();
				case 2: return value.getLaunchHttps();
				case 3: return value._port;
				case 4: return value._timeout;
				case 5: return value._retries;
				case 6: return value._scanTime;
				default: return null;
			}
		}
	}
}
