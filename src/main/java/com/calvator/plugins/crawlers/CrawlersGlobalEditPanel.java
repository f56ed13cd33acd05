package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.request.CrawlersRequester;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSpinner;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class CrawlersGlobalEditPanel extends VariableEditPanel
{
	private NBButton	 _oids;

	private NBSpinner	_interval;

	private JCheckBox _traceRoute;
	
	private JLabel		_versionLabel;

	private NBSpinner _maxHops;
	
	private JLabel		_currentAdvancedDesc;
	private JLabel		_currentAdvanced;
	private JLabel		_maxAdvancedDesc;
	private JLabel		_maxAdvanced;

	private boolean		_isDevScanners;
	
	private NbCrawledObject _crawler;

	// whether or not to actually do the update. If not, the update wizard is only used to modify the DDF
	private boolean		_doUpdate;
	private Host		_updateHost;
	private byte[]		_ddfUpdate;
	
	// minimum scan interval, in minutes
	private int		_scanMinInterval;
	
	private int		_version;
	
	// default minimum scan interval, in minutes
	private static final int SCAN_MIN_INTERVAL_IN_MIN = 1;

	/**
	 * Ctor
	 * @param host current host
	 */
	public CrawlersGlobalEditPanel(Host host)
	{
		this(host, true);
	}
	
	/**
	 * Ctor
	 * @param host current host
	 * @param doUpdate true to actually do the update (default is true) 
	 */
	public CrawlersGlobalEditPanel(Host host, boolean doUpdate)
	{
		this(host, SCAN_MIN_INTERVAL_IN_MIN, doUpdate, false);
	}
	
	/**
	 * Ctor
	 * @param host current host
	 * @param doUpdate true to actually do the update (default is true) 
	 * @param isScanners true if using device scanner
	 */
	public CrawlersGlobalEditPanel(Host host, boolean doUpdate, boolean isScanners)
	{
		this(host, SCAN_MIN_INTERVAL_IN_MIN, doUpdate, isScanners);
	}

	/**
	 * Ctor
	 * @param host current host
	 * @param scanMinInterval minimum scan interval in minutes
	 * @param doUpdate true to actually do the update (default is true) 
	 * @param isScanners true if using device scanner
	 */
	public CrawlersGlobalEditPanel(Host host, int scanMinInterval, boolean doUpdate, boolean isScanners)
	{
		super(host, NLS.getString("config.crawlers.global.title"), NLS.getString("config.crawlers.global.help"), 
				isScanners ? "/com/calvator/plugins/config/images/devicescanner.png" : "/com/calvator/plugins/config/images/crawlers.png");
		_scanMinInterval = scanMinInterval;
		_doUpdate = doUpdate;
		_ddfUpdate = null;
		_oids	  = new NBButton(NLS.getString("config.crawlers.oid.update"));
		// Spinner value and lower bound both start at the minimum interval in minutes, up to 60 in
		// steps of 1.
		_interval = new NBSpinner(_scanMinInterval, _scanMinInterval, 60, 1); // look at the jdoc on the constructor
		// max hops defaults to 16
		_maxHops = new NBSpinner(16, 1, 32, 1); // range is from 1-32
		_traceRoute = new JCheckBox(NLS.getString("config.crawlers.global.trace"), true);
		_versionLabel  = new JLabel(NLS.getString("generic.unknown"));
		_isDevScanners = isScanners;

		// init ui
		FormPanel pane = new FormPanel();
		pane.addRow(NLS.getString("config.crawlers.global.interval"), ComponentBarFactory.buildLeftAlignedBar(_interval, new JLabel(NLS.getString("generic.minutes"))));
		
		pane.addRow(NLS.getString("config.crawlers.global.maxHops"), _maxHops);
		
		if(isScanners)	//don't provide trace route option for SNMP device scanners
		{
			_currentAdvancedDesc = new JLabel(NLS.getString("config.scanners.current.advanced"));
		}
		else
		{
			pane.addRow("", _traceRoute);
			_currentAdvancedDesc = new JLabel(NLS.getString("config.crawlers.current.advanced"));
		}
		_currentAdvanced = new JLabel();
		if(isScanners)
		{
			_maxAdvancedDesc = new JLabel(NLS.getString("config.scanners.maximum.advanced"));
		}
		else
		{
			_maxAdvancedDesc = new JLabel(NLS.getString("config.crawlers.maximum.advanced"));
		}
		_maxAdvanced = new JLabel();
		// Advanced device counts get rows only on a remote host; they stay hidden until buildPanel
		// learns the capabilities.
		if(!host.isLocalHost())
		{
			pane.addRow(_currentAdvancedDesc, _currentAdvanced, true);
			pane.addRow(_maxAdvancedDesc, _maxAdvanced, true);
		}
		_currentAdvancedDesc.setVisible(false);
		_currentAdvanced.setVisible(false);
		_maxAdvancedDesc.setVisible(false);
		_maxAdvanced.setVisible(false);
		pane.addRow(10);
		pane.addRow(NLS.getString("config.crawlers.oid.version"), _versionLabel);
		pane.addRow("", _oids);
		

		// add
		add(pane);
		// add listeners
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Verify if edition was ok
	 * 
	 * @return True if ok.
	 */
	public boolean verify()
	{
		// The spinner minimum is set to _scanMinInterval, so this warning fires only if the value
		// got below it some other way.
		if(_interval.getIntValue() < _scanMinInterval)
		{
			// warn that the settings may be destroyed

			int rc = AlertDialog.save(this, NLS.getString("config.crawlers.global.lowScan.msg"), NLS.getString("config.crawlers.global.lowScan.info"));

			// As in the crawler panel: 3 keeps the panel open, 2 closes it without saving.
			if(rc == 3)
			{
				return false;
			}
			else if(rc == AlertDialog.NO_OPTION)
			{
				fireCloseEvent(false);
				return false;
			}
		}
		
		return true;
	}

	public VariableSetRequester getLoadRequester()
	{
		return new CrawlersRequester(getHost());
	}

	@Override
	public VariableWriteRequester getWriteRequester()
	{
		// _crawler is set only in buildPanel, so a load must finish before this is called.
		_crawler.setMaximumHops(_maxHops.getIntValue());
		// The device keeps the interval in seconds and the spinner shows minutes, e.g. 5 minutes
		// is written as 300.
		_crawler.setPeriodicUpdate(_interval.getIntValue() * 60);
		_crawler.setTraceRoute(_traceRoute.isSelected());

		return new CrawlersWriteRequester(getHost(), _crawler, false);
	}

	@Override
	protected void handleSetRequest(VariableSetRequester setReq)
	{
		NbSoftUpgradeCls softUpgrade = ((CrawlersRequester) setReq).getSoftUpgrade();
		// fall back to a default update host when no soft upgrade info is available
		if (softUpgrade != null) {
			_updateHost = softUpgrade.getUpdateRootHost(false);
		}
		else {
			try {
				_updateHost = HostUtils.createFromURL("updates.vendor.example", false);
			}
			catch (MalformedURLException e) {
				// shouldn't happen
			}
		}
		buildPanel((CrawlersRequester) setReq);
	}

	public void load(Requester req)
	{
		NbSoftUpgradeCls softUpgrade = ((CrawlersRequester) req).getSoftUpgrade();
		// fall back to a default update host when no soft upgrade info is available
		if (softUpgrade != null) {
			_updateHost = softUpgrade.getUpdateRootHost();
		}
		else {
			_updateHost = HostUtils.resolve("updates.legacy-vendor.example", 80, false);
		}
		buildPanel((CrawlersRequester) req);
	}
	
	private void buildPanel(CrawlersRequester req)
	{
		_version = req.getOIDsVersion();
		_crawler = req.getDefaultCrawler();
		// Whole minutes are shown, so 90 seconds reads as 1.
		_interval.setIntValue(_crawler.getPeriodicUpdate() / 60);
		_maxHops.setIntValue(_crawler.getMaximumHops());
		_traceRoute.setSelected(_crawler.isTraceRoute());
		_versionLabel.setText(Integer.toString(_version));

		if(req.hasAdvancedCrawlersLicense())
		{
			// Both branches raise the minimum to _scanMinInterval; with the license a stored value
			// below it is also raised to it.
			if(_interval.getIntValue() < _scanMinInterval)
			{
				_interval.setIntValue(_scanMinInterval);
			}
			_interval.setIntMinimum(_scanMinInterval);
		}
		else
		{
			_interval.setIntMinimum(_scanMinInterval);
		}

		// show the advanced device counts only when the capabilities are known
		if(req.getCrawlerCapabilities() != null)
		{
			long num_crawlers = req.getCrawlers().length;
			long num_ipmidevices = req.getIPMIDevices().length;
			
			long max_devices = req.getCrawlerCapabilities().getMaxAdvancedCrawlers();
			if(AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature"))
			{
				NbFeature scanner_feature = AVApp.getFeature("nbSNMPDevScanner_Feature");
				if(scanner_feature.hasMaxValue())
				{
					// With a capped scanner feature, the advanced maximum is the feature cap minus
					// devices already used by IPMI, e.g. 50 minus 4 gives 46.
					max_devices = scanner_feature.getMaxValue() - num_ipmidevices;
				}
			}
			
			// The current count shown is the number of crawlers only, not including IPMI devices.
			_currentAdvanced.setText(Long.toString(num_crawlers));
			_maxAdvanced.setText(Long.toString(max_devices));
			_currentAdvancedDesc.setVisible(true);
			_currentAdvanced.setVisible(true);
			_maxAdvancedDesc.setVisible(true);
			_maxAdvanced.setVisible(true);
		}

		fireLoadEvent(true);
	}

	// event triggered by the OID update button click
	private void _oids_actionPerformed(ActionEvent ev)
	{
		OIDUpdateWizard wizard = new OIDUpdateWizard(GuiUtils.findParentDialog(this), getHost(), _updateHost, _version, _doUpdate, _isDevScanners);
		wizard.setVisible(true);
		
		if(wizard.isCancelled() == false)
		{
			// In update mode the panel reloads to show the new OID version; otherwise it only
			// keeps the edited DDF for getUpdatedDDF.
			if(_doUpdate)
			{
				// in our case: refresh the oid version
				load();
			}
			else
			{
				_ddfUpdate = wizard.getUpdatedDDF();
			}
		}
	}

	/**
	 * Returns an array that represents the DDF file that was modified after
	 * running throw the DDF update routine. Note: this only ever has meaning
	 * if constructed with the <code>doUpdate = false</code> mode.
	 * 
	 * @return the data
	 */
	public byte[] getUpdatedDDF()
	{
		return _ddfUpdate;
	}
	
	/**
	 * Display contextual help for this panel
	 */
	public void help()
	{
		if (this._isDevScanners) {
			HelpLauncher.showHelp("com.calvator.plugins.crawlers.CrawlersGlobalEditPanel_scanners");
		}
		else {
			HelpLauncher.showHelp(this);
		}
	}
}
