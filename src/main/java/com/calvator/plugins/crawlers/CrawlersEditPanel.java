/*
 * Lets the user add or edit a crawl target through a wrapped SNMP device add/edit UI, and turns
 * the result into a crawler write request. The constructor picks the mode from the enclosure: a
 * null enclosure means add, while a given one means edit and also seeds the offline alert severity
 * and label from it. verify checks the form first. In edit mode it then asks before scrub sensors
 * stays on after advanced scanning or interface crawling was turned off; in add mode it rejects
 * targets that are the local host or resolve to the address of an existing table row.
 * getWriteRequester and getCrawledObject both read the same UI model, and in edit mode they start
 * from the stored crawler.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.parser.Severity;
import com.calvator.device.model.snmp.SnmpCapabilities;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.device.ui.snmp.SnmpDeviceAddUI;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbCrawlerCap;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.plugins.av.CrawlersPodEditPanel;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBSortedTableModel;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.Errors;

/**
 * Panel used to enter crawler IP address / name.
 */
public class CrawlersEditPanel extends VariableEditPanel
{
	/** add/edit panel UI */
	private SnmpDeviceAddUI ui = null;

	private static final long serialVersionUID = 1L;

	/** True when adding a new crawler, false when editing */
	private boolean			isAdd;
	
	/**
	 * Null selects add mode in the constructor and also changes what getWriteRequester and
	 * getCrawledObject build.
	 */
	private NbEnclosure _enc;

	/**
	 * In edit mode this holds the crawler's own option values from before editing, which verify
	 * compares with the form's current options.
	 */
	private Iterable<SnmpUserOption> _userOptions = null;
	
	private NbCrawledObject 	_crawler;

	/**
	 * Compared by reference with _crawler in verify; the duplicate check runs only in add mode and
	 * only when both fields refer to the same object.
	 */
	private NbCrawledObject _defaultCrawledObject;
	
	private boolean _isDeviceScanners;

	/**
	 * Each row is cast to CrawlersPodEditPanel.TableRow by the duplicate check in verify.
	 */
	private NBSortedTableModel _tablemodel;

	private List<NbAlertProfile> _alertProfiles;
	
	public CrawlersEditPanel(Host host, NbCrawledObject crawler, NbCrawlerCap crawlerCap, NbEnclosure enc, boolean supportsV3, List<SnmpUserOption> snmpUserOptions)
	{
		// The shorter constructors pass false for isScanners and null for the alert profiles, the
		// default crawler and the table model.
		this(host, crawler, crawlerCap, enc, supportsV3, snmpUserOptions, false, null, null, null);
	}

	public CrawlersEditPanel(Host host, NbCrawledObject crawler, NbCrawlerCap crawlerCap, NbEnclosure enc, boolean supportsV3, List<SnmpUserOption> snmpUserOptions, boolean isScanners)
	{
		this(host, crawler, crawlerCap, enc, supportsV3, snmpUserOptions, isScanners, null, null, null);
	}

	public CrawlersEditPanel(Host host, NbCrawledObject crawler, NbCrawlerCap crawlerCap, NbEnclosure enc, boolean supportsV3, List<SnmpUserOption> snmpUserOptions, boolean isScanners, List<NbAlertProfile> alertProfiles)
	{
		this(host, crawler, crawlerCap, enc, supportsV3, snmpUserOptions, isScanners, alertProfiles, null, null);
	}

	public CrawlersEditPanel(Host host, NbCrawledObject crawler, NbCrawlerCap crawlerCap, NbEnclosure enc, boolean supportsV3, List<SnmpUserOption> snmpUserOptions, boolean isScanners, List<NbAlertProfile> alertProfiles, NbCrawledObject defaultCrawler, NBSortedTableModel tablemodel)
	{
		// An enclosure gives the edit title and its absence the add title; isScanners picks the
		// icon.
		super(host, null != enc? NLS.getString("config.crawlers.targets.edit.title") : NLS.getString("config.crawlers.targets.add.title"), 
				NLS.getString("config.crawlers.targets.help"), (isScanners) ? "/com/calvator/plugins/config/images/devicescanner.png": "/com/calvator/plugins/config/images/crawlers.png");
		
		_crawler		= crawler;
		_enc = enc;
		_tablemodel = tablemodel;
		_userOptions = snmpUserOptions;
		_isDeviceScanners = isScanners;
		_alertProfiles = alertProfiles;
		_defaultCrawledObject = defaultCrawler;
		/**
		 * build snmp capabilities
		 */
		SnmpCapabilities capabilities = new SnmpCapabilities();
		capabilities.setVersion3Supported(supportsV3);
		if(null != snmpUserOptions)
		{
			// When editing, the caller's options are replaced by the crawler's own values, so the
			// capabilities and _userOptions both hold the crawler's settings.
			if(enc != null)
			{
				List<SnmpUserOption> crawler_snmpUserOptions = crawler.getSnmpUserOptions(snmpUserOptions);
				snmpUserOptions = crawler_snmpUserOptions;
				_userOptions = crawler_snmpUserOptions;
			}
			capabilities.setUserOptions(snmpUserOptions);
		}
		if(null != crawlerCap)
		{
			// Any non-null capability object enables scrub sensors; its contents are not read
			// here.
			capabilities.setScrubSensorsSupported(true);
		}
		SnmpDeviceAddModel model;
		/**
		 * build model for snmp device's add/edit panel
		 */
		if(null == enc)
		{
			// Add mode turns HTTPS launch on and sets a scan interval of 0 in the model before the
			// UI is built from it.
			isAdd = true;
			model = crawler.toSnmpDeviceAddModel(capabilities);
			model.setLaunchHttps(true);
			model.setScanInterval(0);
		}
		else
		{
			// These capabilities must be set before toSnmpDeviceAddModel so the model carries the
			// severity and label fields, which are then filled from the enclosure.
			capabilities.setOfflineAlertSeveritySupported(true);
			capabilities.setLabelSupported(true);
			model = crawler.toSnmpDeviceAddModel(capabilities);
			//set enclosure severity...
			model.setOfflineAlertSeverity(enc.getUnplugSeverity());
			model.setLabel(enc.getLabel());
		}
		// The methods below read the edited values back through ui.getModel().
		ui = new SnmpDeviceAddUI(model, _alertProfiles, _crawler, isScanners);
		add(ui.getComponent());
	}
		
	/**
	 * Return the writing requester for this variable
	 */
	public VariableWriteRequester getWriteRequester()
	{
		SnmpDeviceAddModel model = ui.getModel();
		/* edit device */
		String label = model.getLabel();
		// Enclosure changes are sent only in edit mode and only when the form has a label;
		// otherwise the requester carries the crawled object alone.
		if(null != label && null != _enc)
		{
			CrawlersWriteRequester req = new CrawlersWriteRequester(getHost(), getCrawledObject(), isAdd);

			// The changes go on a new enclosure built from _enc. Severity is attached only when
			// the model has one, but the label is always attached in this branch.
			NbEnclosure enclosure = new NbEnclosure(_enc);
			Severity severity;
			if(null != (severity = model.getOfflineAlertSeverity()))
			{
				enclosure.setUnplugSeverity(severity);
				req.setEnclosureUnplugSeverity(enclosure);
			}
			enclosure.setLabel(label);
			req.setEnclosureLabel(enclosure);
			return req;
		}
		return new CrawlersWriteRequester(getHost(), getCrawledObject(), isAdd);

	}
	
	public NbCrawledObject getCrawledObject()
	{
		NbCrawledObject crawledObj = null;
		// Add mode builds the object from the form alone. Edit mode builds a new object from
		// _crawler and applies the form model to it.
		if(null == _enc)
		{
			crawledObj = new NbCrawledObject(ui.getModel());
		}
		else
		{
			crawledObj = new NbCrawledObject(_crawler);
			crawledObj.updateCrawler(ui.getModel());
		}
		return crawledObj;
	}
	
	public String getEnclosureLabel()
	{
		return ui.getModel().getLabel();
	}
	
	public Severity getEnclosureUnplugSeverity()
	{
		return ui.getModel().getOfflineAlertSeverity();
	}

	public boolean verify()
	{
		Errors errors = ui.validate(); 
		// Only the first error is shown, because the loop returns false on its first pass; an
		// empty error list falls through to the mode checks.
		for(Iterator iterator = errors.getAllErrors().iterator(); iterator.hasNext();)
		{
			Object obj = iterator.next();
			MessageSourceResolvable error = (MessageSourceResolvable)obj;
			AlertDialog.error(ui.getComponent(), ui.getMessage(error, Locale.getDefault(Locale.Category.FORMAT)));
			return false;
		}
		
		// An option that is missing from either list counts as unselected. A prompt appears only
		// when scrub sensors is on and either adv_crawlers or crawl_interfaces went from true to
		// false; for example, adv_crawlers true before, false now, with scrub on.
		if (!isAdd) { // if in editing mode
			boolean isPreviousScanAdvancedSelected = false;
			boolean isPreviousCrawlIntefaceSelected = false;
			for(SnmpUserOption option : _userOptions) {
				if (option.getId().equals("adv_crawlers")) {
					isPreviousScanAdvancedSelected = option.getValue();
				} else if (option.getId().equals("crawl_interfaces")) {
					isPreviousCrawlIntefaceSelected = option.getValue();
				}
			}
			boolean isScanAdvancedSelected = false;
			boolean isScrubSensorSelected = false;
			boolean isCrawlInterfaceSelected = false;
			SnmpDeviceAddModel currentModel = ui.getModel();
			isScrubSensorSelected = currentModel.isScrubSensors();
		
			Iterable<SnmpUserOption> currentUserOptions = currentModel.getUserOptions();
			for(SnmpUserOption option : currentUserOptions) {
				if (option.getId().equals("adv_crawlers")) {
					isScanAdvancedSelected = option.getValue();
				} else if (option.getId().equals("crawl_interfaces")) {
					isCrawlInterfaceSelected = option.getValue();
				}
			}
			if ((!isScanAdvancedSelected && isPreviousScanAdvancedSelected && isScrubSensorSelected) 
					|| (isPreviousCrawlIntefaceSelected && !isCrawlInterfaceSelected && isScrubSensorSelected)) {
				
				String msg;
				String info;
				if (_isDeviceScanners) {
					msg = NLS.getString("config.scanners.scrubsensors.msg");
					info = NLS.getString("config.scanners.scrubsensors.info");
				}
				else {
					msg = NLS.getString("config.crawlers.scrubsensors.msg");
					info = NLS.getString("config.crawlers.scrubsensors.info");
				}

				// A result of 3 returns false and leaves the panel open. NO_OPTION also returns
				// false but closes the panel through fireCloseEvent(false). Any other answer goes
				// on to return true.
				int rc = AlertDialog.save(this, msg, info);

				if (rc == 3) {
					return false;
				} else if (rc == AlertDialog.NO_OPTION) {
					fireCloseEvent(false);
					return false;
				}

			}
		}
		else {

			NbCrawledObject newCrawledObj = new NbCrawledObject(_crawler);
			newCrawledObj.updateCrawler(ui.getModel());
			// The host's IP address, canonical name and short name are gathered to recognise a
			// target that points back at this host. A null lookup result becomes empty, and an
			// exception falls back to getHost().getHostName().
			String bot_ip = getHost().getIpAddress().toString();
			String bot_fqdn = "";
			String bot_host = "";
			IPAddress ip = IPAddressFactory.create(bot_ip);
			try {
				bot_fqdn = ip.getCanonicalHostName();
				if (bot_fqdn == null) {
					bot_fqdn = "";
				}
			}
			catch (Exception e) {
				bot_fqdn = getHost().getHostName();
			}

			// The short name is everything before the first dot: "box.lab.local" gives "box", and
			// a name without a dot is used whole.
			int index = bot_fqdn.indexOf(".");
			if (index != -1) {
				bot_host = bot_fqdn.substring(0, index);
			}
			else {
				bot_host = bot_fqdn;
			}

			//validate localhost device
			if (newCrawledObj.getHost().equals(bot_ip) || //compare ip address
				newCrawledObj.getHost().equalsIgnoreCase(bot_host) || //compare short hostname
				newCrawledObj.getHost().equalsIgnoreCase(bot_fqdn) || //compare hostname
				    IPAddress.isLocalHost(newCrawledObj.getHost())) {
				AlertDialog.error(this, NLS.getString("config.crawlers.targets.add.localhost.error"));
				return false;
			}
		
			//validate duplicate device
			if (null != newCrawledObj && _defaultCrawledObject == _crawler) {
				for (int i = 0; i < _tablemodel.getRowCount(); i++) {
					CrawlersPodEditPanel.TableRow rowvalue = (CrawlersPodEditPanel.TableRow)_tablemodel.get(i);
					try {
						String row_addr = InetAddress.getByName(rowvalue.getHost().toString()).getHostAddress();
						String target_addr = InetAddress.getByName(newCrawledObj.getHost()).getHostAddress();
						if (!row_addr.equals(target_addr)) {
							continue;
						}
					
						AlertDialog.error(this, NLS.getString("config.crawlers.targets.add.duplicate.error", rowvalue.getHost()));

						return false;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// This point is reached when validation passed and the edit-mode prompt allowed saving, or
		// when the add-mode checks found no conflict.
		return true;
	}
	

	/**
	 * Display contextual help for this panel
	 */
	public void help()
	{
		// Scanner mode shows a fixed help topic; otherwise the help is looked up from this panel.
		if (_isDeviceScanners) {
			HelpLauncher.showHelp("com.calvator.plugins.crawlers.CrawlersEditPanel_scanners");
		}
		else {
			HelpLauncher.showHelp(this);
		}
	}
	
	/**
	 * Memory dealloc
	 */
	public void dispose()
	{
		super.dispose();

		//deallocate memory (the ui, pod and crawler stay: CrawlersConfigPanel reads the edit after OK)
		_userOptions = null;
		_defaultCrawledObject = null;
		_tablemodel = null;
		_alertProfiles = null;
	}
}
