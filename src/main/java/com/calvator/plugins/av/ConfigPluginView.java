package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequestJob;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.job.JobEvent;
import com.calvator.job.JobManager;
import com.calvator.job.JobUtils;
import com.calvator.job.MethodInvokingJobListener;
import com.calvator.net.url.HttpJob;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.plugins.config.ConfigDialog;
import com.calvator.util.NBVersion;
import com.calvator.util.Preferences;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.ControlPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Provides the plugin view for the config plugin.  For each of the pod 
 * menu items, a separate JDialog is created.
 */
public class ConfigPluginView extends AVPluginView implements ActionListener, EventChannelListener {
	private static final long serialVersionUID = 1L;
	
	/** Preference key for storing the last mode for the menu view panels. */
	private static final String PREF_MODE = "plugin.config.mode";
	
	/** Default timer delay. */
	private static final int TIMER_DELAY = 10000;
	
	/** The current selection event. */
	private AVSelectionEvent _selEvent;
	
	/** The bottom control panel. */
	private ControlPanel _botPanel;
	
	/** The upper, pod control panel. */
	private ControlPanel _podPanel;
	
	/** Timer responsible for triggering a reload. */
	private Timer _timer;
	
	/** Job manager. */
	private JobManager _jobManager;
	
	/**
	 * Creates the plugin view.
	 * @param plugin The corresponding plugin object.
	 */
	public ConfigPluginView(Plugin plugin) {
		super(plugin);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
	}

	/**
	 * Applies the new selection event.
	 * @param event The new selection event.
	 */
	@Override
    public void nbObjectsSelected(SelectionEvent event) {
		_selEvent = (AVSelectionEvent)event;

		// Launch thread to reload the data for this host
		reload(true);
	}
	
	/**
	 * Called when the view is added to the application frame.  Here, we 
	 * instantiate the menu panels.
	 */
	@Override
    public void willBecomeVisible() {
	    super.willBecomeVisible();
	    
	    // Create the timer
	    _timer = new Timer(TIMER_DELAY, this);
	    _timer.setRepeats(false);
	    
	    // Create the job manager
	    _jobManager = JobUtils.createJobManager();
	    
	    // Create menu panels
	    _botPanel = new ControlPanel();
	    _podPanel = new ControlPanel();
	    
	    // Create the split pane and hook up panels
	    JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	    // Minimum heights keep the split pane divider from collapsing either panel to nothing.
	    _podPanel.setMinimumSize(new Dimension(0, 130));
	    _botPanel.setMinimumSize(new Dimension(0, 150));	    
	    pane.setTopComponent(createIconPanel("plugin.config.pod", _podPanel));
	    pane.setBottomComponent(createIconPanel("plugin.config.bot", _botPanel));
	    // A resize weight of 0.25 gives the pod panel a quarter of any extra height and the bottom
	    // panel three quarters.
	    pane.setResizeWeight(0.25);
	    add(pane);
	    
	    // bot-level menu items
	    if (AVApp.isFeatureEnabled("nbConfigModbusSlave_Feature")){
	      addItem(_botPanel, "config.modbus.slave", "modbusslave_connect", "ConfigModbusSlaveDialog", true);
	    }
        if (AVApp.isFeatureEnabled("nbConfigBackup_Feature")){
            addItem(_botPanel, "config.backup", "backup", "ConfigBackupDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigClock_Feature")){
            addItem(_botPanel, "config.clock", "clock", "ClockEditPanel", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigDNS_Feature")){
            addItem(_botPanel, "config.dns", "dns", "DNSEditPanel", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigNetwork_Feature")){
            addItem(_botPanel, "config.ip", "ip", "ConfigIPDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigDetailedLocation_Feature")){
            addItem(_botPanel, "config.location", "location", "ConfigLocationDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigLogging_Feature")){
            addItem(_botPanel, "config.log", "log", "ConfigLogDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigProxy_Feature")){
            addItem(_botPanel, "config.proxy", "proxy", "ConfigProxyDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigRegion_Feature")){
            addItem(_botPanel, "config.region", "region", "ConfigRegionDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigRestore_Feature")){
            addItem(_botPanel, "config.restore", "restore", "ConfigRestoreDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbAlertActionSNMPv1_Feature")){
            addItem(_botPanel, "config.snmp", "snmp", "SNMPEditPanel", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigSSL_Feature")){
            addItem(_botPanel, "config.ssl", "ssl", "ConfigSSLDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigUpgrade_Feature")){
            addItem(_botPanel, "config.upgrade", "upgrade", "ConfigUpgradeDialog", true);
        }
        // The user item is added with no feature check, so the bottom panel always offers it.
        addItem(_botPanel, "config.user", "user", "ConfigUserDialog", true);
        if (AVApp.isFeatureEnabled("nbConfigWebServer_Feature")){
            addItem(_botPanel, "config.web", "web", "ConfigWebDialog", true);
        }
        if (AVApp.isFeatureEnabled("nbConfigWebServer_Feature")){
            addItem(_botPanel, "config.web", "web", "ConfigWebDialog", true);
        }
				
		// Add event listener and open the channel
		EventInitializer.addEventListeners(this);
		// Subscribing here pairs with the unsubscribe in willBecomeInvisible; EnclosureEvents
		// arriving while subscribed trigger reloads through handleEventChannel.
		EventChannel.getInstance().subscribe(this, true);

		// Restore mode
		Preferences prefs = getPreferences();
		// The saved mode is applied to the bottom panel only; its mode property change then copies
		// the mode to the pod panel.
		_botPanel.setMode(prefs.getInt(PREF_MODE, 0));
	}
	
	/**
	 * Called when the view is about to be removed from the application frame.
	 * This method is responsible for saving any configuration settings for
	 * the module.
	 * @return true to allow the view to be removed, otherwise false.
	 */
	@Override
    public boolean willBecomeInvisible() {
		// Stop the timer and cancel the job
		if (_timer != null) {
		  _timer.stop();
		}
		// Pending image downloads are cancelled before the fields are nulled, so their callbacks
		// do not run against a torn-down view.
		_jobManager.cancelAll(true);
		
		// Close the communications net
		EventChannel.getInstance().unsubscribe(this);

		// Save settings and remove components
		getPreferences().putInt(PREF_MODE, _podPanel.getMode());
		removeAll();
		
        // Clear objects
		_botPanel = null;
		_podPanel = null;
		_selEvent = null;
		// A null timer is checked before restarting, so a request finishing after the view was
		// hidden does not schedule another reload.
		_timer = null;
		_jobManager = null;
		return super.willBecomeInvisible();
	}

	/**
	 * Adds a new item to the specified control panel and subsequently the 
	 * menu panel.
	 * @param controlPanel The control panel to add.
	 * @param key The name key for the item to add.
	 * @param iconName The name of the icon (png) to use for the item.
	 * @param userObject The user object to associate with the item.
	 * @param enabled Indicates whether the item is enabled.
	 */
	private void addItem(ControlPanel controlPanel, String key, String iconName, Object userObject, boolean enabled) {
		// Icons for fixed menu items are loaded from the plugin's own class loader, so iconName
		// must match a png bundled under the config images path.
		ImageIcon icon = ImageMgr.getImage("/com/calvator/plugins/config/images/"+iconName+".png", getClass().getClassLoader());
		controlPanel.addItem(NLS.getString(key), NLS.getString(key + ".desc"), icon, userObject, null, null, enabled);
	}
	
	/**
	 * Removes the item with the given name from all the control panels.
	 * @param key The name key of the item to remove.
	 */
	private void removeItem(String key) {
		// Items are removed by their translated label, so the lookup only matches if the label was
		// added through the same NLS key.
		String name = NLS.getString(key);
		_botPanel.removeItem(name);
		_podPanel.removeItem(name);
	}
	
	/**
	 * Creates a titled panel containing the specified control panel.
	 * @param key
	 * @param controlPanel
	 * @return The new panel containing the control panel.
	 */
	private JPanel createIconPanel(String key, ControlPanel controlPanel) {
		JLabel label = new JLabel(NLS.getString(key));
		label.setBorder(BorderUtils.createTitleBorder());
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12));
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(label, BorderLayout.NORTH);
		pane.add(controlPanel, BorderLayout.CENTER);
		return pane;
	}
	
	/**
	 * Displays the dialog for the selected item in the specified control
	 * panel.
	 * @param controlPanel The control panel with the selected item.
	 */
	private void showDialog(ControlPanel controlPanel) {
		// A String user object names a class in the config package to create by reflection; any
		// other user object is treated as a pod folder.
		Object userObject = controlPanel.getSelectedUserObject();
		Throwable cause = null;
		String className = null;
		try {
			Class clazz = null;
			if (userObject instanceof String) {
				// Locate class and check if we should construct
				// a VariableEditDialog.
				className = "com.calvator.plugins.config."+userObject;
				clazz = Class.forName(className, true, this.getClass().getClassLoader());
				this.getNBVersion();
				// Classes extending VariableEditPanel need a public (Host, NBVersion) constructor;
				// every other named class must be a ConfigDialog with a public (Frame)
				// constructor.
				if (VariableEditPanel.class.isAssignableFrom(clazz)) {
					Object[] args = new Object[] { this.getHost(), this.getNBVersion() };
					Constructor cons = clazz.getConstructor(new Class[] {Host.class, NBVersion.class});
					VariableEditPanel panel = (VariableEditPanel) cons.newInstance(args);
					VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentFrame(this), panel);
					dialog.setVisible(true);
				}
				else {
					Constructor cons = clazz.getConstructor(new Class[] { Frame.class });
					ConfigDialog dialog = (ConfigDialog) cons.newInstance(GuiUtils.findParentFrame(this));
					dialog.start(_selEvent.getBotz());
				}
			}
			else {
				this.showFolderDialog((NbEncFolder)userObject);
			}
		}
		catch (ClassNotFoundException e) {
			cause = e;
		}
		catch (IllegalAccessException e) {
			cause = e;
		}
		catch (InstantiationException e) {
			cause = e;
		}
		catch (InvocationTargetException e) {
			// The exception thrown inside the constructor is logged, not the reflection wrapper
			// around it.
			cause = e.getTargetException();
		}
		catch (NoSuchMethodException e) {
			cause = e;
		}
		// Reflection failures are only logged, so a bad class name leaves the menu click with no
		// visible result.
		if (cause != null) {
			Logger log = Logger.getLogger(this.getClass());
			log.error(NLS.getString("plugin.config.error", className), cause);
		}
	}
	
	/**
	 * Loads the appropriate VariableEditPanel subclass and displays the
	 * VariableEditDialog for the specified enclosure folder.
	 * @param folder The sensor pod folder.
	 */
	private void showFolderDialog(NbEncFolder folder) {
		VariableEditPanel panel = null;
		// A null folder opens no dialog.
		if (folder != null) {
			// The order of these checks matters: a folder with a camera gets the camera panel even
			// if it also reports SNMP or IPMI.
			if (folder.hasCamera()) {
				panel = new CameraPodEditPanel(this.getHost(), folder);
			}
			else if (folder.hasSNMP()) {
				panel = new CrawlersPodEditPanel(this.getHost(), folder);
			}
			else if (folder.hasIPMI()) {
			  panel = new IPMIPodEditPanel(this.getHost(), folder);
			}
			else if (folder.hasRackAccess() && AVApp.isFeatureEnabled("nbOptionalERAS_Feature")) {
				panel = new RackAccessPodEditPanel(this.getHost(), folder);				
			}
			else {
			  panel = new SensorPodEditPanel(this.getHost(), folder);
			}			
			VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentFrame(this), panel);
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Called by the reload to download any missing images for the pod
	 * folders.
	 * @param req
	 */
	private void loadFolderItems(ConfigRequester req) {
		NbEncFolder[] folders = req.getEnclosureFolders();
		HttpJob httpJob = null;
		for (int i = 0; i < folders.length; i++) {
			NbEncFolder folder = folders[i];
			String icon = folder.getIconName();
			// Icons under the built-in resource path are bundled; only icons that are not bundled
			// and not already cached are fetched from the appliance.
			if (!icon.startsWith("/com/calvator/") && !ImageMgr.contains(folder.getIconName())) {
				// A single HTTP job is created lazily and collects every missing icon, so nothing
				// is requested when all icons are present.
				if (httpJob == null) {
					httpJob = new HttpJob(getHost());
				}
				httpJob.addPage(folder.getIconName());
			}
		}
		if (httpJob != null) {
			SwingJob job = new SwingJob(httpJob);
			job.addJobListener(new MethodInvokingJobListener(this));
			// The requester rides along on the job so the completion callback can rebuild the pod
			// menu from the same result.
			job.setUserObject(req);
			_jobManager.start(job);
		}
		else {
			// With no downloads needed, the menu is updated at once and the refresh timer
			// restarted here instead of in the job callback.
			updateFolderItems(req);
			if (_timer != null)
				_timer.start();
		}
	}
	
	/**
	 * Callback for pod folder images retrieval.
	 * @param job The finished job.
	 */
	private void handleJob(SwingJob job, JobEvent ev) {
		// On failure the pod menu is not updated and the timer is not restarted, so periodic
		// refresh stops until another selection or enclosure event.
		if (ev.getThrowable() == null) {
			HttpJob httpJob = (HttpJob) job.getWrappedJob();
			ConfigRequester req = (ConfigRequester) job.getUserObject();
			NbEncFolder[] folders = req.getEnclosureFolders();
			for (NbEncFolder folder : folders) {
				if (folder != null) {
					byte[] result = (byte[]) httpJob.getResult(folder.getIconName());
					// An empty or missing response leaves the icon uncached, so it will be
					// requested again on the next reload.
					if (result != null && result.length>0)
						ImageMgr.put(folder.getIconName(), new ImageIcon(result));
				}
			}
			updateFolderItems(req);
			if (_timer != null)
				_timer.start();
		}
		else {
			log.warn("Error running HttpJob", ev.getThrowable());
		}
	}
	
	/**
	 * Returns true if the current appliance contains an enclosure within
	 * the given folder.
	 * @param req The config request.
	 * @return true if the appliance contains an enclosure within the given
	 *         folder.
	 */
	private boolean containsAnEnclosure(ConfigRequester req, NbEnclosure[] encs, NbEncFolder folder) {
		for (int i = 0; i < encs.length; i++) {
			NbEnclosure enc = encs[i];
			// A base enclosure counts only when the appliance reports sensors on it; any other
			// enclosure in the folder counts at once.
			if (folder.contains(enc) && (!enc.isBaseEnclosure() || req.baseEnclosureContainsSensors()))
				return true;
		}
		return false;
	}
	
	/**
	 * Updates the pod menu with folders for which the current appliance
	 * contains sensors.
	 */
	private void updateFolderItems(ConfigRequester req) {
	    // Check if the request succeeded and return if not
	    if (!req.isSuccess()) {
	        return;
	    }
		NbEncFolder[] folders = req.getEnclosureFolders();
		NbEnclosure[] encs = req.getEnclosures();
		if (_podPanel == null)
			return;
		for (int i = 0; i < folders.length; i++) {
			NbEncFolder folder = folders[i];
			
			// If this folder is marked for always showing, don't check
			// whether or not the appliance has an enclosure within it.
			if (folder.showFolder() || this.containsAnEnclosure(req, encs, folder)) {
				ImageIcon icon = ImageMgr.getImage(folder.getIconName(), getClass().getClassLoader());
				// Folders are listed only when the appliance supports alerting or the folder has a
				// camera; otherwise they are neither added nor removed.
				if (req.hasAlerting() || folder.hasCamera()) {
				    if (folder.hasSNMP()) {
	                    if (req.hasDeviceMonitoringFunctionality() ||
	                        AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature")) {
				            // The item is shown whenever either condition holds, but enabled only
				            // when the SNMP scanner feature is on.
				            _podPanel.addItem(folder.getRawLabel(), folder.getDescription(), icon, folder, null, null, AVApp.isFeatureEnabled("nbSNMPDevScanner_Feature"));              
	                    }
				    } else if (folder.hasIPMI()) {
	                    if (req.hasDeviceMonitoringFunctionality() ||
	                        AVApp.isFeatureEnabled("nbSNMPIpmi_Feature")) {
	                        // As with SNMP, the IPMI item can appear disabled when only device
	                        // monitoring is present.
	                        _podPanel.addItem(folder.getRawLabel(), folder.getDescription(), icon, folder, null, null, AVApp.isFeatureEnabled("nbSNMPIpmi_Feature"));              
	                    }
                    } else {
				        _podPanel.addItem(folder.getRawLabel(), folder.getDescription(), icon, folder, null, null);
				    }
				} 
			} else {
			    // Remove folders that contain none of the appliance's enclosures
                _podPanel.removeItem(folder.getRawLabel());
			}
		}
	}
	
	/**
	 * Gets the host object.  Do not hold on to this object!
	 * @return The host object.
	 */
	private Host getHost() {
		// Requires a current selection; before any selection event this throws a
		// NullPointerException.
		return _selEvent.getBotz().getHost();
	}
	
	/**
	 * Gets the version object.  Do not hold on to this object.
	 * @return The version object.
	 */
	private NBVersion getNBVersion() {
		return _selEvent.getBotz().getVersion();
	}
	
	/**
	 * Reloads the menu options.
	 * @param busy Indicates whether a busy cursor is set on this view
	 *             during the request.
	 */
	private void reload(boolean busy) {
		ConfigRequester req = new ConfigRequester(getHost());
		// Passing this as the component gives a busy cursor only on selection reloads, not on
		// timer or event driven ones.
		RequestJob job = new RequestJob(req, busy ? this : null, this);
		// The default handler is turned off so failures reach handleRequestError, which warns and
		// restarts the timer.
		job.setUseDefaultErrorHandler(false);
		job.start();
	}
	
	private void handleRequestError(RequestJob job, ConfigRequester req) {
		RequesterErrorHandler.warn(req, null);
		// Restarting after an error keeps retrying every ten seconds.
		_timer.start();
	}
	
	/**
	 * Called when the menu requester has finished.
	 */
	private void handleRequest(RequestJob job, ConfigRequester req) {

		// A request that completes after the view was hidden is ignored.
		if (_botPanel == null)
			return;
		
		// refresh feature list
		AVApp.refreshFeatureList(req.getHost());
        
		// Load pod folders
		loadFolderItems(req);
		
		// addItem or removeItem for bot-level menu options
		updateItem(req.hasAudioAlertAction() && AVApp.isFeatureEnabled("nbAlertActionCustomAudio_Feature"), 
				_botPanel, "config.audio", "audio", "ConfigAudioDialog", true);
		updateItem(req.hasExtendedStorage() && AVApp.isFeatureEnabled("nbConfigNASSupport_Feature"), 
				_botPanel, "config.drive", "drive", "DriveEditPanel", true);
		updateItem(req.hasLicensableFunctionality() && AVApp.isFeatureEnabled("nbConfigLicenseKey_Feature"), 
				_botPanel, "config.license", "license", "LicenseTablePanel", true);
		updateItem(req.hasSerialPort() && AVApp.isFeatureEnabled("nbOptionalSerialDevice_Feature"), 
				_botPanel, "config.serial", "serial", "SerialPortEditPanel", true);
		updateItem(req.hasPPP(), 
				_botPanel, "config.ppp", "ppp", "PPPEditPanel", true);
		updateItem(req.hasSMS(),
				_botPanel, "config.sms", "sms", "SMSEditPanel", true);
		updateItem(req.hasIPFilter() && AVApp.isFeatureEnabled("nbConfigIPFiltering_Feature"),
				_botPanel, "config.ipfilter", "services", "IPFilterEditPanel", true);
		updateItem(
            AVApp.isFeatureEnabled("nbConfigDetailedLocation_Feature"),
		    _botPanel, "config.location", "location", "ConfigLocationDialog", true);
		updateItem(req.isConnectedToNBC(),
            _botPanel, "config.nbc", "isxc", "NBCEditPanel", true);   
		updateItem(req.hasAlerting() && AVApp.isFeatureEnabled("nbConfigEmailServer_Feature"), _botPanel, "config.email", "email", "ConfigEmailDialog", true);
		
		updateItem(req.hasMultiRAEConfig() && AVApp.isFeatureEnabled("nbConfigRAESystemsIntegration_Feature"), _botPanel, "config.multirae", "multirae", "MultiRAEEditPanel", true);
		updateItem(req.hasRemoteLinkCap() && AVApp.isFeatureEnabled("nbConfigPodSharing_Feature"), _botPanel, "config.rmtlink", "rmtlink", "ConfigRemoteLinkDialog", true);
		updateItem(req.hasWirelessSensor() && AVApp.isFeatureEnabled("nbOptionalWireless_Feature"), _botPanel, "config.wireless", "wireless_sensor", "WirelessSensorConfigEditPanel", true);
		
		// addItem or removeItem for pod-level menu options
		updateItem(req.hasAlerting(), _podPanel, "config.action", "action", "AlertActionTablePanel", true);
		updateItem(req.hasPeriodicReporting(), _podPanel, "config.report", "report", "PeriodicReportTablePanel", true);
		updateItem(req.hasAlerting(), _podPanel, "config.profile", "profile", "AlertProfileTablePanel", true);
	    // The item is listed whenever Modbus is supported but enabled only when the feature is
	    // also on.
	    updateItem(req.supportsModbus(), _podPanel,"config.modbus.slavemap", "modbusslave_map", "ModbusSlaveMapEditPanel", req.supportsModbus() && AVApp.isFeatureEnabled("nbConfigModbusSlave_Feature"));
	    
        // Enable Modbus Slave (base appliance) item as long as the appliance
	    // and the GUI support Modbus
	    updateItem(req.supportsModbus() && AVApp.isFeatureEnabled("nbConfigModbusSlave_Feature"),
	            _botPanel, "config.modbus.slave", "modbusslave_connect", "ConfigModbusSlaveDialog", true);
	    updateItem(req.supportsAPCManagement() && AVApp.isFeatureEnabled("nbConfigISXM_Feature"), 
	    		_botPanel, "config.apc", "isx", "ConfigAPCDialog", true);      
		
		boolean enable_eras = false;
		//
		// Enable the rack access items only if a rack access pod is present
		//
		List<NbEnclosure> enclosure_list = req.getVariableList(NbEnclosure.class);
		for(int i=0;i<enclosure_list.size();i++)
		{
			NbEnclosure enc = enclosure_list.get(i);
			if("nbEncFolder_RackAccessPod".equals(enc.getEncFolderId()))
			{
				enable_eras=true;
				break;
			}
		}
		
		// The rack access items are listed when supported and licensed, but stay disabled until a
		// rack access pod is actually present.
		updateItem(req.supportsRackAccess()
				&& AVApp.isFeatureEnabled("nbOptionalERAS_Feature"),
				_podPanel, "config.rackaccess", "rackaccess", "ConfigRackAccessDialog", 
				enable_eras);
		updateItem(req.supportsRackAccess() && AVApp.isFeatureEnabled("nbOptionalERAS_Feature"), 
				_botPanel, "config.rackaccess.settings", "racksettings", "ConfigRackAccessSettingsDialog", 
				enable_eras);
			
		
        updateItem(req.hasPowerControl()
                        && AVApp.isFeatureEnabled("nbOptionalPowerControl_Feature"),
                        _botPanel, "config.power", "menu_link_pwrsw",
                        "ConfigPowerControlDialog", true);
        
		// Passing false always removes this item.
		updateItem(
            false,
		    _botPanel, "config.ccreport.title", "database32", "ConfigCCReportDialog", true);
	}
	
	/**
	 * Called to add or remove an item from the specified panel.
	 * @param needToAdd Indicates whether the object needs to be added.
	 * @param controlPanel The panel to add or remove an item.
	 * @param key The name key of the item.
	 * @param iconName The name of the icon for the item.
	 * @param userObject The user object to be associated with the item.
	 * @param enabled Indicates whether the item is initially enabled.
	 */
	private void updateItem(boolean needToAdd, ControlPanel controlPanel,
			String key, String iconName, Object userObject, boolean enabled)
	{
		if (needToAdd)
			addItem(controlPanel, key, iconName, userObject, enabled);
		else
			removeItem(key);
	}
	
	/**
	 * Handles events from the event channel.
	 * 
	 * @param ev The enclosure event.
	 */
	private void handleEventChannel(EnclosureEvent ev) {
		int type = ev.getType();
		// Only enclosure event types 0 and 2 trigger a reload; other types are ignored.
		if (type==EnclosureEvent.TYPE_ADD || type==EnclosureEvent.TYPE_DELETE) {
			reload(false);
		}
	}
	
	/**
	 * Handles the timer event.
	 */
	public void actionPerformed(ActionEvent ev) {
		reload(false);
	}
	
	private void _botPanel_actionPerformed(ActionEvent ev) {
		showDialog(_botPanel);
	}

	private void _podPanel_actionPerformed(ActionEvent ev) {
		showDialog(_podPanel);
	}

	private void _botPanel_propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals("mode")) {
			// The two mode handlers mirror each other; this stops once setMode leaves the mode
			// unchanged and fires no further event.
			_podPanel.setMode(_botPanel.getMode());
		}
	}

	private void _podPanel_propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals("mode")) {
			_botPanel.setMode(_podPanel.getMode());
		}
	}
}
