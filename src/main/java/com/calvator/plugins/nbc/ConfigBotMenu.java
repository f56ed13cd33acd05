/*
 * Builds the mass-configuration context menu for a device selection, with one submenu of unit-wide
 * settings and one of per-sensor threshold settings. Each menu item is built once per instance and
 * wraps a MassConfigMenuAction that receives this object. Each call to createMenuItem(ClassLoader,
 * Object[]) stores the selection from the event in fields, clears the reusable submenus and
 * refills them. The getters hand that stored selection back to callers. Because the getters read
 * whatever the latest call stored, they return null until a call with a parameter has run.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.calvator.gui.PluginMenuElement;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.AlertProfileTablePanel;
import com.calvator.plugins.config.ClockEditPanel;
import com.calvator.plugins.config.ConfigAudioDialog;
import com.calvator.plugins.config.ConfigBackupDialog;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.plugins.config.ConfigIPDialog;
import com.calvator.plugins.config.ConfigLocationDialog;
import com.calvator.plugins.config.ConfigLogDialog;
import com.calvator.plugins.config.ConfigProxyDialog;
import com.calvator.plugins.config.ConfigRegionDialog;
import com.calvator.plugins.config.ConfigRemoteLinkDialog;
import com.calvator.plugins.config.ConfigRestoreDialog;
import com.calvator.plugins.config.ConfigSSLDialog;
import com.calvator.plugins.config.ConfigWebDialog;
import com.calvator.plugins.config.DNSEditPanel;
import com.calvator.plugins.config.DeviceCrawlersConfigPanel;
import com.calvator.plugins.config.DeviceScannerConfigPanel;
import com.calvator.plugins.config.DriveEditPanel;
import com.calvator.plugins.config.IPFilterEditPanel;
import com.calvator.plugins.config.IPMIConfigPanel;
import com.calvator.plugins.config.LicenseTablePanel;
import com.calvator.plugins.config.MassConfigRebootPanel;
import com.calvator.plugins.config.MassConfigRootUsersPanel;
import com.calvator.plugins.config.MassConfigUsersPanel;
import com.calvator.plugins.config.PPPEditPanel;
import com.calvator.plugins.config.SMSEditPanel;
import com.calvator.plugins.config.SNMPEditPanel;
import com.calvator.plugins.config.SerialPortEditPanel;
import com.calvator.plugins.config.WirelessSensorConfigEditPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAboutPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAirflowSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAirflowThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAlertActionPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAmpDetectSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAmpDetectThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAudioSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigAudioThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigCameraCaptureSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigCameraModesPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigCameraMotionSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigCameraMotionThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDewpointSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDewpointThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDoorSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDoorThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDryContactSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDryContactThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigExternalPortsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigHumiditySettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigHumidityThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigMenuAction;
import com.calvator.plugins.nbc.massconfig.MassConfigMotionMaskPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigNumericSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigNumericThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPeriodicReportPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPodLabelsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPowerVASettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPowerVAThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPowerWattSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigPowerWattThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigStateSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigStateThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigTempSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigTempThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigUpgradePanel;
import com.calvator.plugins.nbc.massconfig.MassConfigViewLogsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigVoltageSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigVoltageThreshPanel;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;

import java.util.Collection;

import javax.swing.JMenuItem;

/**
 * Builds the same menu objects again and again across popups: only the item lists change, while
 * the NBMenu and NBMenuItem instances live as long as this element.
 */
public class ConfigBotMenu extends PluginMenuElement
{
	/**
	 * Selected devices from the latest event, overwritten on every call that has a parameter, even
	 * when the menu ends up disabled; null before the first call.
	 */
	Collection<Device> _selectedDevices;
	/**
	 * Devices belonging to the event's device groups; returned by getPoolDevices and checked for
	 * emptiness before the menu is enabled.
	 */
	Collection<Device> _groupDevices;
	/**
	 * Device group of the latest event, stored but not otherwise read here.
	 */
	DeviceGroup _deviceGroup;
	
	/**
	 * Top-level settings submenu, reused for every popup; createBaseBotMenu and the non-Central
	 * branch both clear it before refilling.
	 */
	private NBMenu _baseBotMenu = new NBMenu(NLS.tr("plugin.massconfig.bot"), 100);
	
	/**
	 * Field initializers run before the constructor body, so these items receive this while the
	 * device fields are still null; items can only read a selection once
	 * createMenuItem(ClassLoader, Object[]) has stored one.
	 */
	private NBMenuItem _audio = createMenuItem("config.audio", ConfigAudioDialog.class, "audio");
	private NBMenuItem _backup = createMenuItem("config.backup", ConfigBackupDialog.class, "backup");
	private NBMenuItem _clock = createMenuItem("config.clock", ClockEditPanel.class, "clock");
	private NBMenuItem _deviceCrawlers = createMenuItem("plugin.massconfig.crawlers", DeviceCrawlersConfigPanel.class, "crawlers");
	private NBMenuItem _deviceScanner = createMenuItem("plugin.massconfig.scanner", DeviceScannerConfigPanel.class, "devicescanner");
	private NBMenuItem _dns = createMenuItem("config.dns", DNSEditPanel.class, "dns");
	private NBMenuItem _email = createMenuItem("config.email", ConfigEmailDialog.class, "email");
	private NBMenuItem _ip = createMenuItem("config.ip", ConfigIPDialog.class, "ip");
	private NBMenuItem _ipfilter = createMenuItem("config.ipfilter", IPFilterEditPanel.class, "services");
	private NBMenuItem _ipmi = createMenuItem("config.ipmi", IPMIConfigPanel.class, "ipmi");
	private NBMenuItem _location = createMenuItem("config.location", ConfigLocationDialog.class, "location");
	private NBMenuItem _log = createMenuItem("config.log", ConfigLogDialog.class, "log");
	/**
	 * The items and submenus below are declared here but created in the constructor.
	 */
	private NBMenuItem _ppp;
	private NBMenuItem _proxy;
	private NBMenuItem _region;
	private NBMenuItem _restore;
	private NBMenuItem _serial;
	private NBMenuItem _sms;
	private NBMenuItem _snmp;
	private NBMenuItem _user;
	private NBMenuItem _reboot;
	private NBMenuItem _upgrade;
	private NBMenuItem _addOnApps;
	private NBMenuItem _web;
	private NBMenuItem _wireless;
	private NBMenuItem _alertActions;
	private NBMenuItem _periodicPosts;
	private NBMenu _cameraMenu;
	private NBMenuItem _cameraCapture;
	private NBMenuItem _cameraModes;
	private NBMenuItem _cameraMotion;
	private NBMenuItem _podLabel;
	/**
	 * Created at declaration like the first group, yet added only in the Central branch through
	 * addBotMenuItems.
	 */
	private NBMenuItem _podSharing = createMenuItem("config.rmtlink", ConfigRemoteLinkDialog.class, "rmtlink");
	private NBMenuItem _aboutInfo;
	private NBMenuItem _alertProfile;
	private NBMenuItem _viewLogs;
	private NBMenuItem _licenseKey;
	private NBMenuItem _externalDrive;
	private NBMenuItem _ssl;
	private NBMenuItem _rootUser;

	private NBMenu _basePodMenu;
	private NBMenu _tempMenu;
	private NBMenuItem _tempThresh;
	private NBMenuItem _tempSettings;
	private NBMenu _humiMenu;
	private NBMenuItem _humiThresh;
	private NBMenuItem _humiSettings;
	private NBMenu _airflowMenu;
	private NBMenuItem _airflowThresh;
	private NBMenuItem _airflowSettings;
	private NBMenu _dewpointMenu;
	private NBMenuItem _dewpointThresh;
	private NBMenuItem _dewpointSettings;
	private NBMenu _audioMenu;
	private NBMenuItem _audioThresh;
	private NBMenuItem _audioSettings;
	private NBMenu _doorMenu;
	private NBMenuItem _doorThresh;
	private NBMenuItem _doorSettings;
	private NBMenu _dryMenu;
	private NBMenuItem _dryThresh;
	private NBMenuItem _drySettings;
	private NBMenu _cmotMenu;
	private NBMenuItem _cmotThresh;
	private NBMenuItem _cmotSettings;
	private NBMenu _ampMenu;
	private NBMenuItem _ampThresh;
	private NBMenuItem _ampSettings;
	private NBMenu _voltMenu;
	private NBMenuItem _voltThresh;
	private NBMenuItem _voltSettings;
	private NBMenu _powerVAMenu;
	private NBMenuItem _powerVAThresh;
	private NBMenuItem _powerVASettings;
	private NBMenu _powerWattMenu;
	private NBMenuItem _powerWattThresh;
	private NBMenuItem _powerWattSettings;
	private NBMenu _numericMenu;
	private NBMenuItem _numericThresh;
	private NBMenuItem _numericSettings;
	private NBMenu _stateMenu;
	private NBMenuItem _stateThresh;
	private NBMenuItem _stateSettings;
	private NBMenuItem _externPorts;
	
	/**
	 * Creates the remaining items and every sensor submenu exactly once; later calls only
	 * rearrange them, so a new entry needs a field, a line here and a line in one of the fill
	 * methods.
	 */
	public ConfigBotMenu()
	{
		_ppp = createMenuItem("config.ppp", PPPEditPanel.class, "ppp");
		_proxy = createMenuItem("config.proxy", ConfigProxyDialog.class, "proxy");
		_region = createMenuItem("config.region", ConfigRegionDialog.class, "region");
		_restore = createMenuItem("config.restore", ConfigRestoreDialog.class, "restore");
		_sms = createMenuItem("config.sms", SMSEditPanel.class, "sms");
		_snmp = createMenuItem("config.snmp", SNMPEditPanel.class, "snmp");
		_serial = createMenuItem("config.serial", SerialPortEditPanel.class, "serial");
		_ssl = createMenuItem("config.ssl", ConfigSSLDialog.class, "ssl");
		_user = createMenuItem("config.user", MassConfigUsersPanel.class, "user");
		_rootUser = createMenuItem("config.rootPass", MassConfigRootUsersPanel.class, "root_user");
		_reboot = createMenuItem("config.reboot", MassConfigRebootPanel.class, "reboot");
		_upgrade = createMenuItem("massconfig.upgrade", MassConfigUpgradePanel.class, "upgrade");
		_web = createMenuItem("config.web", ConfigWebDialog.class, "web");
		_wireless = createMenuItem("config.wireless", WirelessSensorConfigEditPanel.class, "wireless_sensor");
		_alertProfile = createMenuItem("config.profile", AlertProfileTablePanel.class, "profile");
		_alertActions = createMenuItem("plugin.massconfig.alertAction", MassConfigAlertActionPanel.class, "action");
		_periodicPosts = createMenuItem("config.report", MassConfigPeriodicReportPanel.class, "report");
		// Camera submenu shell; its children are attached in addCameraBotMenuItems, not here.
		_cameraMenu =  new NBMenu(NLS.tr("plugin.massconfig.cameraSettings"), 100);
		_cameraCapture = createMenuItem("plugin.massconfig.cameraCapture", MassConfigCameraCaptureSettingsPanel.class, "owl");
		_cameraModes = createMenuItem("plugin.massconfig.cameraModes", MassConfigCameraModesPanel.class, "owl");
		// This entry opens MassConfigMotionMaskPanel, unlike _cmotSettings, which opens
		// MassConfigCameraMotionSettingsPanel.
		_cameraMotion = createMenuItem("plugin.massconfig.motionSettings", MassConfigMotionMaskPanel.class, "owl");
		_podLabel = createMenuItem("plugin.massconfig.podLabel.title", MassConfigPodLabelsPanel.class, "hawk");
		_aboutInfo = createMenuItem("plugin.massconfig.about", MassConfigAboutPanel.class, "info");
		_viewLogs = createMenuItem("plugin.massconfig.viewLogs", MassConfigViewLogsPanel.class, "viewlog");
		_licenseKey = createMenuItem("config.license", LicenseTablePanel.class, "license");
		_externalDrive = createMenuItem("config.drive", DriveEditPanel.class, "drive");

		// Pod submenu shell, filled by createBasePodMenu on each call.
		_basePodMenu = new NBMenu(NLS.tr("plugin.massconfig.pod"), 100);
		_tempMenu = new NBMenu(NLS.tr("plugin.massconfig.temp"), 100);
		// Each sensor type gets a threshold item and a settings item sharing one icon name; both
		// are placed under the type's submenu in the nested layout.
		_tempThresh = createMenuItem("plugin.massconfig.tempThresh", MassConfigTempThreshPanel.class, "temp");
		_tempSettings = createMenuItem("plugin.massconfig.tempSettings", MassConfigTempSettingsPanel.class, "temp");
		_humiMenu = new NBMenu(NLS.tr("plugin.massconfig.humi"), 100);
		_humiThresh = createMenuItem("plugin.massconfig.humiThresh", MassConfigHumidityThreshPanel.class, "humidity");
		_humiSettings = createMenuItem("plugin.massconfig.humiSettings", MassConfigHumiditySettingsPanel.class, "humidity");
		_airflowMenu = new NBMenu(NLS.tr("plugin.massconfig.airflow"), 100);
		_airflowThresh = createMenuItem("plugin.massconfig.airflowThresh", MassConfigAirflowThreshPanel.class, "airflow");
		_airflowSettings = createMenuItem("plugin.massconfig.airflowSettings", MassConfigAirflowSettingsPanel.class, "airflow");
		_cmotMenu = new NBMenu(NLS.tr("plugin.massconfig.cmot"), 100);
		_cmotThresh = createMenuItem("plugin.massconfig.cmotThresh", MassConfigCameraMotionThreshPanel.class, "owl");
		_cmotSettings = createMenuItem("plugin.massconfig.cmotSettings", MassConfigCameraMotionSettingsPanel.class, "owl");
		_dewpointMenu =  new NBMenu(NLS.tr("plugin.massconfig.dewpoint"), 100);
		_dewpointThresh = createMenuItem("plugin.massconfig.dewpointThresh", MassConfigDewpointThreshPanel.class, "dewpoint");
		_dewpointSettings = createMenuItem("plugin.massconfig.dewpointSettings", MassConfigDewpointSettingsPanel.class, "dewpoint");
		_audioMenu =  new NBMenu(NLS.tr("plugin.massconfig.audio"), 100);
		_audioThresh = createMenuItem("plugin.massconfig.audioThresh", MassConfigAudioThreshPanel.class, "audio");
		_audioSettings = createMenuItem("plugin.massconfig.audioSettings", MassConfigAudioSettingsPanel.class, "audio");
		_doorMenu = new NBMenu(NLS.tr("plugin.massconfig.door"), 100);
		_doorThresh = createMenuItem("plugin.massconfig.doorThresh", MassConfigDoorThreshPanel.class, "door");
		_doorSettings = createMenuItem("plugin.massconfig.doorSettings", MassConfigDoorSettingsPanel.class, "door");
		_dryMenu = new NBMenu(NLS.tr("plugin.massconfig.dryContact"), 100);
		_dryThresh = createMenuItem("plugin.massconfig.dryContactThresh", MassConfigDryContactThreshPanel.class, "drycontact");
		_drySettings = createMenuItem("plugin.massconfig.dryContactSettings", MassConfigDryContactSettingsPanel.class, "drycontact");
		_ampMenu =  new NBMenu(NLS.tr("plugin.massconfig.ampDetect"), 100);
		_ampThresh = createMenuItem("plugin.massconfig.ampDetectThresh", MassConfigAmpDetectThreshPanel.class, "amp");
		_ampSettings = createMenuItem("plugin.massconfig.ampDetectSettings", MassConfigAmpDetectSettingsPanel.class, "amp");
		_voltMenu =  new NBMenu(NLS.tr("plugin.massconfig.volt"), 100);
		_voltThresh = createMenuItem("plugin.massconfig.voltThresh", MassConfigVoltageThreshPanel.class, "volt");
		_voltSettings = createMenuItem("plugin.massconfig.voltSettings", MassConfigVoltageSettingsPanel.class, "volt");
		_powerVAMenu =  new NBMenu(NLS.tr("plugin.massconfig.powerVA"), 100);
		_powerVAThresh = createMenuItem("plugin.massconfig.powerVAThresh", MassConfigPowerVAThreshPanel.class, "voltamp");
		_powerVASettings = createMenuItem("plugin.massconfig.powerVASettings", MassConfigPowerVASettingsPanel.class, "voltamp");
		_powerWattMenu =  new NBMenu(NLS.tr("plugin.massconfig.powerWatt"), 100);
		_powerWattThresh = createMenuItem("plugin.massconfig.powerWattThresh", MassConfigPowerWattThreshPanel.class, "watt");
		_powerWattSettings = createMenuItem("plugin.massconfig.powerWattSettings", MassConfigPowerWattSettingsPanel.class, "watt");
		_numericMenu =  new NBMenu(NLS.tr("plugin.massconfig.numeric"), 100);
		_numericThresh = createMenuItem("plugin.massconfig.numericThresh", MassConfigNumericThreshPanel.class, "numeric");
		_numericSettings = createMenuItem("plugin.massconfig.numericSettings", MassConfigNumericSettingsPanel.class, "numeric");
		_stateMenu =  new NBMenu(NLS.tr("plugin.massconfig.state"), 100);
		_stateThresh = createMenuItem("plugin.massconfig.stateThresh", MassConfigStateThreshPanel.class, "state");
		_stateSettings = createMenuItem("plugin.massconfig.stateSettings", MassConfigStateSettingsPanel.class, "state");
		// The icon name is passed through as written, and it must match whatever icon lookup
		// MassConfigMenuAction performs.
		_externPorts = createMenuItem("plugin.massconfig.portSettings", MassConfigExternalPortsPanel.class, "port_cofiguration");
}
	
	/**
	 * A method for creating specific menu items defined as MassConfigMenuAction.
	 */
	private NBMenuItem createMenuItem(String title, Class configClass, String iconName)
	{
		// The title argument is an NLS key, not display text: the label is its translation and the
		// description key is the same key plus ".desc", so "config.dns" gives label
		// NLS.tr("config.dns") and description NLS.tr("config.dns.desc"). The icon name is passed
		// untranslated, and this is passed so the action can reach the menu that created it.
		return new NBMenuItem( new MassConfigMenuAction(NLS.tr(title), configClass, iconName, NLS.tr(title + ".desc"),
				this), 100);	
	}
	
	/**
	 * A method for adding base menu items
	 */
	private void createBaseBotMenu()
	{
		// Cleared first because the same submenu object is refilled on every popup; without this
		// each right-click would append another copy of every entry.
		_baseBotMenu.removeAll();
		_baseBotMenu.add(_backup);
		_baseBotMenu.add(_clock);
		_baseBotMenu.add(_deviceCrawlers);
		_baseBotMenu.add(_deviceScanner);
		_baseBotMenu.add(_dns);
		_baseBotMenu.add(_email);
		// The external ports item sits in the common list between email and IP, not with the
		// sensor entries.
		_baseBotMenu.add(_externPorts);
		_baseBotMenu.add(_ip);
		_baseBotMenu.add(_location);
		_baseBotMenu.add(_log);
		_baseBotMenu.add(_proxy);
		_baseBotMenu.add(_region);
		_baseBotMenu.add(_restore);
		_baseBotMenu.add(_snmp);
		_baseBotMenu.add(_user);
		_baseBotMenu.add(_reboot);
		_baseBotMenu.add(_upgrade);
		_baseBotMenu.add(_web);
		_baseBotMenu.add(_aboutInfo);
		_baseBotMenu.add(_viewLogs);
		_baseBotMenu.add(_licenseKey);
		// The last base entry; anything from addBotMenuItems or addCameraBotMenuItems comes after
		// it.
		_baseBotMenu.add(_wireless);
	}
	
	/**
	 * A method for adding additional menu items for Central
	 */
	private void addBotMenuItems()
	{
		// Appends without clearing, so it must run right after createBaseBotMenu; called alone it
		// would duplicate these eleven entries on each popup.
		_baseBotMenu.add(_audio);
		_baseBotMenu.add(_ipfilter);
		_baseBotMenu.add(_ipmi);
		_baseBotMenu.add(_ppp);
		_baseBotMenu.add(_serial);
		_baseBotMenu.add(_ssl);
		_baseBotMenu.add(_rootUser);
		_baseBotMenu.add(_podLabel);
		_baseBotMenu.add(_podSharing);
		_baseBotMenu.add(_externalDrive);
		_baseBotMenu.add(_sms);
	}

	/**
	 * Clears and refills the camera submenu, then appends it as the last entry of the settings
	 * submenu. The camera modes item is added only when havePods is true, giving capture, motion,
	 * modes in that order; the only caller passes true.
	 */
	private void addCameraBotMenuItems(boolean havePods)
	{
		_cameraMenu.removeAll();
		_cameraMenu.add(_cameraCapture);
		_cameraMenu.add(_cameraMotion);
		if (havePods)
		{
			_cameraMenu.add(_cameraModes);
		}
		// Not cleared here: a settings submenu without cameras loses this entry because
		// createBaseBotMenu cleared everything beforehand.
		_baseBotMenu.add(_cameraMenu);
	}

	/**
	 * Rebuilds the pod submenu with alert actions, alert profile and periodic reports first. With
	 * hasRaptors true each of the thirteen sensor types gets its own submenu holding threshold and
	 * settings items; with false the pod menu lists nine threshold items directly and offers no
	 * settings items.
	 */
	private void createBasePodMenu(boolean hasRaptors)
	{
		_basePodMenu.removeAll();
		_basePodMenu.add(_alertActions);
		_basePodMenu.add(_alertProfile);
		_basePodMenu.add(_periodicPosts);
		
		// add threshold and threshold settings menu items
		if (hasRaptors)
		{
			// temp
			_basePodMenu.add(_tempMenu);
			// Each sensor submenu is attached before it is refilled; both happen within this call,
			// before the menu is shown, so the order does not change what the user sees.
			_tempMenu.removeAll();
			_tempMenu.add(_tempThresh);
			_tempMenu.add(_tempSettings);
			// humi
			_basePodMenu.add(_humiMenu);
			_humiMenu.removeAll();
			_humiMenu.add(_humiThresh);
			_humiMenu.add(_humiSettings);
			// airflow
			_basePodMenu.add(_airflowMenu);
			_airflowMenu.removeAll();
			_airflowMenu.add(_airflowThresh);
			_airflowMenu.add(_airflowSettings);
			// camera motion
			_basePodMenu.add(_cmotMenu);
			_cmotMenu.removeAll();
			_cmotMenu.add(_cmotThresh);
			_cmotMenu.add(_cmotSettings);
			// dewpoint
			_basePodMenu.add(_dewpointMenu);
			_dewpointMenu.removeAll();
			_dewpointMenu.add(_dewpointThresh);
			_dewpointMenu.add(_dewpointSettings);
			// audio
			_basePodMenu.add(_audioMenu);
			_audioMenu.removeAll();
			_audioMenu.add(_audioThresh);
			_audioMenu.add(_audioSettings);
			// door
			_basePodMenu.add(_doorMenu);
			_doorMenu.removeAll();
			_doorMenu.add(_doorThresh);
			_doorMenu.add(_doorSettings);
			// dry contact
			_basePodMenu.add(_dryMenu);
			_dryMenu.removeAll();
			_dryMenu.add(_dryThresh);
			_dryMenu.add(_drySettings);
			// amp detect
			_basePodMenu.add(_ampMenu);
			_ampMenu.removeAll();
			_ampMenu.add(_ampThresh);
			_ampMenu.add(_ampSettings);
			// voltage
			_basePodMenu.add(_voltMenu);
			_voltMenu.removeAll();
			_voltMenu.add(_voltThresh);
			_voltMenu.add(_voltSettings);
			// power VA
			_basePodMenu.add(_powerVAMenu);
			_powerVAMenu.removeAll();
			_powerVAMenu.add(_powerVAThresh);
			_powerVAMenu.add(_powerVASettings);
			// power Watt
			_basePodMenu.add(_powerWattMenu);
			_powerWattMenu.removeAll();
			_powerWattMenu.add(_powerWattThresh);
			_powerWattMenu.add(_powerWattSettings);
			// numeric
			_basePodMenu.add(_numericMenu);
			_numericMenu.removeAll();
			_numericMenu.add(_numericThresh);
			_numericMenu.add(_numericSettings);
			// state
			_basePodMenu.add(_stateMenu);
			_stateMenu.removeAll();
			_stateMenu.add(_stateThresh);
			_stateMenu.add(_stateSettings);
		}
		else
		{
			// Flat layout: only temperature through amp-detect thresholds appear, so voltage,
			// power VA, power watt, numeric and state have no entry at all in this branch.
			_basePodMenu.add(_tempThresh);
			_basePodMenu.add(_humiThresh);
			_basePodMenu.add(_airflowThresh);
			_basePodMenu.add(_cmotThresh);
			_basePodMenu.add(_dewpointThresh);
			_basePodMenu.add(_audioThresh);
			_basePodMenu.add(_doorThresh);
			_basePodMenu.add(_dryThresh);
			_basePodMenu.add(_ampThresh);
		}
	}
	
	/**
	 * Returns true at the first Pod whose hasCamera() is true; devices that are not Pods are
	 * skipped, and an empty collection gives false. The caller has already checked the collection
	 * is non-null and non-empty.
	 */
	private boolean hasCameras(Collection<Device> devices)
	{
		for (Device device : devices)
		{
			if (device instanceof Pod)
			{
				Pod pod = (Pod) device;
				if (pod.hasCamera())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the current user lacks PERM_BOT_CONFIG or when no parameters are given.
	 * Otherwise it expects parms[0] to be a DeviceSelectionEvent and returns a menu titled from
	 * "plugin.massconfig", enabled with both submenus or disabled with none.
	 */
	@Override
	public JMenuItem createMenuItem(ClassLoader loader, Object [] parms)
	{
		// The permission check comes before anything else, so users without bot configuration
		// rights never get a menu and the stored selection is not updated for them.
		BCApp app = (BCApp)BCApp.getInstance();
		if( !app.getCurrentUser().hasPermission( Permission.PERM_BOT_CONFIG ) )
			return null;
		
		// The weight comes from PluginMenuElement, which sets where this menu is placed among the
		// other plugin menus.
		NBMenu menu = new NBMenu(NLS.tr("plugin.massconfig"), getWeight());
		if ( parms.length > 0)
		{
			// A non-DeviceSelectionEvent first parameter makes this cast throw ClassCastException.
			DeviceSelectionEvent event = ( DeviceSelectionEvent )parms[0];
			// Stored before any menu is built so that actions created with this can read the
			// current selection through the getters once chosen.
			_selectedDevices = event.getSelectedDevices(true);
			_groupDevices = event.getDevicesInDeviceGroups();
			_deviceGroup = event.getDeviceGroup();

			// Both collections must be non-null and hold at least one device; for example three
			// selected devices with an empty group list still yield a disabled menu.
			if ((_selectedDevices != null && _selectedDevices.size() > 0) && (_groupDevices != null && _groupDevices.size() > 0))
			{
				// Central builds the full settings list, base items then extra items then, if any
				// selected Pod has a camera, the camera submenu; other builds offer only scanner
				// and about.
				if (BCApp.isCentral())
				{
					createBaseBotMenu();
					addBotMenuItems();
					if (hasCameras(_selectedDevices))
					{
						addCameraBotMenuItems(true);
					}
				}
				else
				{
					// Cleared because the same submenu may still hold a Central-sized list from an
					// earlier call within this instance.
					_baseBotMenu.removeAll();
					_baseBotMenu.add(_deviceScanner);
					_baseBotMenu.add(_aboutInfo);
				}
				menu.add(_baseBotMenu);
				// Fixed to true, so the pod submenu always takes the nested per-sensor layout and
				// the flat branch of createBasePodMenu is not reached from here.
				boolean rootNodeIsRaptor = true;
				createBasePodMenu(rootNodeIsRaptor);
				menu.add(_basePodMenu);
			}
			else
			{
				// A disabled menu is still returned, so the entry shows greyed out rather than
				// vanishing; it has no children in this case.
				menu.setEnabled(false);
			}
			return menu;
		}
		// Null here means no entry at all, which differs from the disabled menu returned when the
		// selection is empty.
		return null;
	}
	
	/**
	 * Returns the selection stored by the latest createMenuItem(ClassLoader, Object[]) call, which
	 * may be null or empty.
	 */
	public Collection<Device> getSelectedDevices()
	{
		return _selectedDevices;
	}
	
	/**
	 * Returns the device-group devices from the latest event under the name pool devices; null
	 * before any call with a parameter.
	 */
	public Collection<Device> getPoolDevices()
	{
		return _groupDevices;
	}
	
	/**
	 * Returns the group from the latest event; null before any call with a parameter, or if the
	 * event gave none.
	 */
	public DeviceGroup getDeviceGroup()
	{
		return _deviceGroup;
	}
}
