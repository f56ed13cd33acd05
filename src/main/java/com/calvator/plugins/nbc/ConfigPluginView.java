/*
 * Builds a configuration view made of two icon grids in a vertical split: device-level threshold
 * and settings items on top, and bot-level configuration items below. Each grid item stores a
 * panel class. Choosing an item, or a settings entry from an item's menu, creates that class
 * through its public Frame constructor and opens a MassConfigDialog over the current devices.
 * Device selection events supply the selected, group and filtered device collections, and the
 * selected devices are narrowed to those that pass the filter. Device create and delete events
 * from the event channel keep those collections current, and the two grids share one display mode
 * that is saved in the plugin preferences.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.devices.DeviceUtils;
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
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.MassConfigRebootPanel;
import com.calvator.plugins.config.MassConfigRootUsersPanel;
import com.calvator.plugins.config.MassConfigUsersPanel;
import com.calvator.plugins.config.PPPEditPanel;
import com.calvator.plugins.config.SMSEditPanel;
import com.calvator.plugins.config.SNMPEditPanel;
import com.calvator.plugins.config.SerialPortEditPanel;
import com.calvator.plugins.config.WirelessSensorConfigEditPanel;
import com.calvator.plugins.nbc.massconfig.ConfigureBotsOnly;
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
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.plugins.nbc.massconfig.MassConfigDoorSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDoorThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDryContactSettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDryContactThreshPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigExternalPortsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigHumiditySettingsPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigHumidityThreshPanel;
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
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.ControlPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenuItem;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Combines the two grids with the device state they act on, and listens on the event channel once
 * the constructor has finished.
 */
public class ConfigPluginView extends PluginView implements
		EventChannelListener {
	/**
	 * Preference key for the display mode shared by both grids; the constructor reads it, and
	 * either grid's mode change writes it.
	 */
	private static final String PREF_MODE = "plugin.config.mode";

	/**
	 * Bottom grid of bot-level items; each item's user object is the panel class that showDialog
	 * reads back and instantiates.
	 */
	private ControlPanel _botPanel = new ControlPanel();

	/**
	 * Top grid of threshold items; most items carry a one-entry menu that opens the matching
	 * settings panel.
	 */
	private ControlPanel _podPanel = new ControlPanel();

	private Logger logger = Logger.getLogger(this.getClass());

	// NBMenuItem variables
	private NBMenuItem _cameraModes;
	private NBMenuItem _cameraMotion;
	/**
	 * These settings menu items are created in the constructor, and each is attached as the single
	 * menu entry of its threshold item in the top grid.
	 */
	private NBMenuItem _tempSettings;
	private NBMenuItem _humiSettings;
	private NBMenuItem _airflowSettings;
	private NBMenuItem _cmotSettings;
	private NBMenuItem _dewpointSettings;
	private NBMenuItem _audioSettings;
	private NBMenuItem _doorSettings;
	private NBMenuItem _drySettings;
	private NBMenuItem _relayOutSettings;
	private NBMenuItem _ampSettings;
	private NBMenuItem _numericSettings;
	private NBMenuItem _stateSettings;

	/**
	 * Selected devices, narrowed to those that pass the filter; when this is empty at dialog time
	 * it is replaced by _filteredDevices, and the two fields then refer to the same collection
	 * until the next selection event.
	 */
	private Collection<Device> _selectedDevices;
	/**
	 * Devices in the selected device groups; handleEventChannel searches it for a new pod's bot,
	 * and it is passed to every dialog.
	 */
	private Collection<Device> _groupDevices;
	/**
	 * Devices that pass the current device filter; this is the fallback target when nothing is
	 * selected.
	 */
	private Collection<Device> _filteredDevices;
	/**
	 * Device group from the last selection event; it stays null until a DeviceSelectionEvent
	 * arrives, and handleEventChannel does nothing while it is null.
	 */
	private DeviceGroup _deviceGroup;

	/**
	 * Fills the bot grid according to BCApp.isCentral() and the pod grid in every case, restores
	 * the saved mode, and only then registers listeners, so no event reaches a half-built view.
	 */
	public ConfigPluginView(Plugin plugin) {
		super(plugin);

		// Empty border of 3, 5, 3 and 3 pixels for top, left, bottom and right.
		setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 3));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(createIconPanel("plugin.massconfig.pod",
				_podPanel));
		splitPane.setBottomComponent(createIconPanel("plugin.massconfig.bot",
				_botPanel));
		// A weight of 0.5 splits extra height equally between the pod grid on top and the bot grid
		// below.
		splitPane.setResizeWeight(0.5);
		add(splitPane);
		// When BCApp.isCentral() is true the bot grid gets the full list of items; otherwise it
		// gets only the scanner and about items.
		if (BCApp.isCentral()) {
			// Passing null for both the menu items and the sub descriptions makes a plain item
			// with no attached menu.
			addItem(_botPanel, "config.audio", "audio",
					ConfigAudioDialog.class, null, null);
			addItem(_botPanel, "config.backup", "backup",
					ConfigBackupDialog.class, null, null);
			addItem(_botPanel, "config.clock", "clock", ClockEditPanel.class,
					null, null);
			addItem(_botPanel, "config.dns", "dns", DNSEditPanel.class, null,
					null);
			addItem(_botPanel, "config.email", "email",
					ConfigEmailDialog.class, null, null);
			addItem(_botPanel, "config.ip", "ip", ConfigIPDialog.class, null,
					null);
			addItem(_botPanel, "config.ipmi", "ipmi", IPMIConfigPanel.class,
					null, null);
			addItem(_botPanel, "config.location", "location",
					ConfigLocationDialog.class, null, null);
			addItem(_botPanel, "config.log", "log", ConfigLogDialog.class,
					null, null);
			addItem(_botPanel, "config.proxy", "proxy",
					ConfigProxyDialog.class, null, null);
			addItem(_botPanel, "config.region", "region",
					ConfigRegionDialog.class, null, null);
			addItem(_botPanel, "config.rmtlink", "rmtlink",
					ConfigRemoteLinkDialog.class, null, null);
			addItem(_botPanel, "config.restore", "restore",
					ConfigRestoreDialog.class, null, null);
			addItem(_botPanel, "config.sms", "sms", SMSEditPanel.class, null,
					null);
			addItem(_botPanel, "config.snmp", "snmp", SNMPEditPanel.class,
					null, null);
			addItem(_botPanel, "config.ssl", "ssl", ConfigSSLDialog.class,
					null, null);
			addItem(_botPanel, "config.user", "user",
					MassConfigUsersPanel.class, null, null);
			addItem(_botPanel, "config.rootPass", "root_user",
					MassConfigRootUsersPanel.class, null, null);
			addItem(_botPanel, "config.reboot", "reboot",
					MassConfigRebootPanel.class, null, null);
			addItem(_botPanel, "massconfig.upgrade", "upgrade",
					MassConfigUpgradePanel.class, null, null);
			addItem(_botPanel, "config.web", "web", ConfigWebDialog.class,
					null, null);
			addItem(_botPanel, "config.wireless", "wireless_sensor",
					WirelessSensorConfigEditPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.podLabel.title", "hawk",
					MassConfigPodLabelsPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.about", "info",
					MassConfigAboutPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.viewLogs", "viewlog",
					MassConfigViewLogsPanel.class, null, null);
			addItem(_botPanel, "config.license", "license",
					LicenseTablePanel.class, null, null);
			addItem(_botPanel, "config.drive", "drive", DriveEditPanel.class,
					null, null);
			addItem(_botPanel, "config.serial", "serial",
					SerialPortEditPanel.class, null, null);
			addItem(_botPanel, "config.ppp", "ppp", PPPEditPanel.class, null,
					null);
			addItem(_botPanel, "config.ipfilter", "services",
					IPFilterEditPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.portSettings",
					"port_cofiguration", MassConfigExternalPortsPanel.class,
					null, null);
			addItem(_botPanel, "plugin.massconfig.crawlers", "crawlers",
					DeviceCrawlersConfigPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.scanner", "devicescanner",
					DeviceScannerConfigPanel.class, null, null);
			// Camera modes action; _cameraModes becomes the only menu entry of the camera settings
			// item below.
			MenuAction cameraModeAct = new MenuAction(NLS
					.getString("config.panTilt.title"),
					MassConfigCameraModesPanel.class, NLS
							.getString("plugin.massconfig.cameraModes.desc"),
					"owl", this);
			_cameraModes = new NBMenuItem(cameraModeAct, 10);
			MenuAction cameraMotionAct = new MenuAction(NLS
					.getString("config.motion.title"),
					MassConfigMotionMaskPanel.class, NLS
							.getString("plugin.massconfig.cameraMotion.desc"),
					"owl", this);
			_cameraMotion = new NBMenuItem(cameraMotionAct, 10);
			NBMenuItem[] cameraItems = { _cameraModes };
			// The sub description layout used by every item with a menu: index 0 is the item's own
			// panel title, index 1 its description (showDialog uses it as the dialog text), and
			// index 2 the description of the attached settings entry.
			String[] subDescriptions = {
					NLS.getString("plugin.massconfig.cameraCapture"),
					NLS.getString("plugin.massconfig.cameraCapture.desc"),
					NLS.getString("plugin.massconfig.cameraModes.desc") };
			// The camera item's grid click opens the capture settings panel, while its menu opens
			// the camera modes panel.
			addItem(_botPanel, "plugin.massconfig.cameraSettings", "owl",
					MassConfigCameraCaptureSettingsPanel.class, cameraItems,
					subDescriptions);
			addItem(_botPanel, "plugin.massconfig.motionSettings",
					"cameramotionsettings", MassConfigMotionMaskPanel.class,
					null, null);

		} else {
			// With BCApp.isCentral() false, only the device scanner and about items are shown.
			addItem(_botPanel, "plugin.massconfig.scanner", "devicescanner",
					DeviceScannerConfigPanel.class, null, null);
			addItem(_botPanel, "plugin.massconfig.about", "info",
					MassConfigAboutPanel.class, null, null);
		}

		// Every pod item from here on follows one pattern: a MenuAction for the settings panel,
		// wrapped in an NBMenuItem, a three-entry sub description array, and an addItem call whose
		// grid click opens the threshold panel.
		MenuAction tempSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.tempSettings"),
				MassConfigTempSettingsPanel.class, NLS
						.getString("plugin.massconfig.tempSettings.desc"),
				"temp", this);
		_tempSettings = new NBMenuItem(tempSettingsAct, 10);
		NBMenuItem[] tempItems = { _tempSettings };
		String[] subDescriptions = {
				NLS.getString("plugin.massconfig.tempThresh"),
				NLS.getString("plugin.massconfig.tempThresh.desc"),
				NLS.getString("plugin.massconfig.tempSettings.desc") };
		// For example, clicking the temperature item opens MassConfigTempThreshPanel with the text
		// of plugin.massconfig.tempThresh.desc, and its menu entry opens
		// MassConfigTempSettingsPanel with plugin.massconfig.tempSettings.desc.
		addItem(_podPanel, "plugin.massconfig.temp", "temp",
				MassConfigTempThreshPanel.class, tempItems, subDescriptions);

		MenuAction humiSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.humiSettings"),
				MassConfigHumiditySettingsPanel.class, NLS
						.getString("plugin.massconfig.humiSettings.desc"),
				"humidity", this);
		_humiSettings = new NBMenuItem(humiSettingsAct, 10);
		NBMenuItem[] humiItems = { _humiSettings };
		// A new array is made for each item, so the array already handed to the previous addItem
		// is not touched by the assignments that follow.
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.humiThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.humiThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.humiSettings.desc");
		addItem(_podPanel, "plugin.massconfig.humi", "humidity",
				MassConfigHumidityThreshPanel.class, humiItems, subDescriptions);

		MenuAction airflowSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.airflowSettings"),
				MassConfigAirflowSettingsPanel.class, NLS
						.getString("plugin.massconfig.airflowSettings.desc"),
				"airflow", this);
		_airflowSettings = new NBMenuItem(airflowSettingsAct, 10);
		NBMenuItem[] airflowItems = { _airflowSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.airflowThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.airflowThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.airflowSettings.desc");
		addItem(_podPanel, "plugin.massconfig.airflow", "airflow",
				MassConfigAirflowThreshPanel.class, airflowItems,
				subDescriptions);

		MenuAction cmotSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.cmotSettings"),
				MassConfigCameraMotionSettingsPanel.class, NLS
						.getString("plugin.massconfig.cmotSettings.desc"),
				"cameramotion", this);
		_cmotSettings = new NBMenuItem(cmotSettingsAct, 10);
		NBMenuItem[] cmotItems = { _cmotSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.cmotThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.cmotThresh.desc");
		subDescriptions[2] = NLS.getString("plugin.massconfig.cmotSettings.desc");
		addItem(_podPanel, "plugin.massconfig.cmot", "cameramotion",
				MassConfigCameraMotionThreshPanel.class, cmotItems, subDescriptions);

		MenuAction dewpointSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.dewpointSettings"),
				MassConfigDewpointSettingsPanel.class, NLS
						.getString("plugin.massconfig.dewpointSettings.desc"),
				"dewpoint", this);
		_dewpointSettings = new NBMenuItem(dewpointSettingsAct, 10);
		NBMenuItem[] dewpointItems = { _dewpointSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.dewpointThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.dewpointThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.dewpointSettings.desc");
		addItem(_podPanel, "plugin.massconfig.dewpoint", "dewpoint",
				MassConfigDewpointThreshPanel.class, dewpointItems,
				subDescriptions);

		MenuAction audioSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.audioSettings"),
				MassConfigAudioSettingsPanel.class, NLS
						.getString("plugin.massconfig.audioSettings.desc"),
				"audio", this);
		_audioSettings = new NBMenuItem(audioSettingsAct, 10);
		NBMenuItem[] audioItems = { _audioSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.audioThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.audioThresh.desc");
		subDescriptions[2] = NLS.getString("plugin.massconfig.audioSettings.desc");
		addItem(_podPanel, "plugin.massconfig.audio", "audio",
				MassConfigAudioThreshPanel.class, audioItems, subDescriptions);

		MenuAction doorSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.doorSettings"),
				MassConfigDoorSettingsPanel.class, NLS
						.getString("plugin.massconfig.doorSettings.desc"),
				"door", this);
		_doorSettings = new NBMenuItem(doorSettingsAct, 10);
		NBMenuItem[] doorItems = { _doorSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.doorThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.doorThresh.desc");
		subDescriptions[2] = NLS.getString("plugin.massconfig.doorSettings.desc");
		addItem(_podPanel, "plugin.massconfig.door", "door",
				MassConfigDoorThreshPanel.class, doorItems, subDescriptions);

		MenuAction drySettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.dryContactSettings"),
				MassConfigDryContactSettingsPanel.class, NLS
						.getString("plugin.massconfig.dryContactSettings.desc"),
				"drycontact", this);
		_drySettings = new NBMenuItem(drySettingsAct, 10);
		NBMenuItem[] dryItems = { _drySettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.dryContactThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.dryContactThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.dryContactSettings.desc");
		addItem(_podPanel, "plugin.massconfig.dryContact", "drycontact",
				MassConfigDryContactThreshPanel.class, dryItems,
				subDescriptions);

		MenuAction ampSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.ampDetectSettings"),
				MassConfigAmpDetectSettingsPanel.class, NLS
						.getString("plugin.massconfig.ampDetectSettings.desc"),
				"amp", this);
		_ampSettings = new NBMenuItem(ampSettingsAct, 10);
		NBMenuItem[] ampItems = { _ampSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.ampDetectThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.ampDetectThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.ampDetectSettings.desc");
		addItem(_podPanel, "plugin.massconfig.ampDetect", "amp",
				MassConfigAmpDetectThreshPanel.class, ampItems,
				subDescriptions);

		MenuAction voltSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.voltSettings"),
				MassConfigVoltageSettingsPanel.class, NLS
						.getString("plugin.massconfig.voltSettings.desc"),
				"volt", this);
		// The voltage, VA and watt settings items are kept only in locals, because they are used
		// just to build their grid items.
		NBMenuItem voltSettings = new NBMenuItem(voltSettingsAct, 10);
		NBMenuItem[] voltItems = { voltSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.voltThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.voltThresh.desc");
		subDescriptions[2] = NLS.getString("plugin.massconfig.voltSettings.desc");
		addItem(_podPanel, "plugin.massconfig.volt", "volt",
				MassConfigVoltageThreshPanel.class, voltItems, subDescriptions);

		MenuAction powerVASettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.powerVASettings"),
				MassConfigPowerVASettingsPanel.class, NLS
						.getString("plugin.massconfig.powerVASettings.desc"),
				"voltamp", this);
		NBMenuItem powerVASettings = new NBMenuItem(powerVASettingsAct, 10);
		NBMenuItem[] powerVAItems = { powerVASettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.powerVAThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.powerVAThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.powerVASettings.desc");
		addItem(_podPanel, "plugin.massconfig.powerVA", "voltamp",
				MassConfigPowerVAThreshPanel.class, powerVAItems,
				subDescriptions);

		MenuAction powerWattSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.powerWattSettings"),
				MassConfigPowerWattSettingsPanel.class, NLS
						.getString("plugin.massconfig.powerWattSettings.desc"),
				"watt", this);
		NBMenuItem powerWattSettings = new NBMenuItem(powerWattSettingsAct, 10);
		NBMenuItem[] powerWattItems = { powerWattSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.powerWattThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.powerWattThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.powerWattSettings.desc");
		addItem(_podPanel, "plugin.massconfig.powerWatt", "watt",
				MassConfigPowerWattThreshPanel.class, powerWattItems,
				subDescriptions);

		MenuAction numericSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.numericSettings"),
				MassConfigNumericSettingsPanel.class, NLS
						.getString("plugin.massconfig.numericSettings.desc"),
				"numeric", this);
		_numericSettings = new NBMenuItem(numericSettingsAct, 10);
		NBMenuItem[] numericItems = { _numericSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.numericThresh");
		subDescriptions[1] = NLS
				.getString("plugin.massconfig.numericThresh.desc");
		subDescriptions[2] = NLS
				.getString("plugin.massconfig.numericSettings.desc");
		addItem(_podPanel, "plugin.massconfig.numeric", "numeric",
				MassConfigNumericThreshPanel.class, numericItems,
				subDescriptions);

		MenuAction stateSettingsAct = new MenuAction(NLS
				.getString("plugin.massconfig.stateSettings"),
				MassConfigStateSettingsPanel.class, NLS
						.getString("plugin.massconfig.stateSettings.desc"),
				"state", this);
		_stateSettings = new NBMenuItem(stateSettingsAct, 10);
		NBMenuItem[] stateItems = { _stateSettings };
		subDescriptions = new String[3];
		subDescriptions[0] = NLS.getString("plugin.massconfig.stateThresh");
		subDescriptions[1] = NLS.getString("plugin.massconfig.stateThresh.desc");
		subDescriptions[2] = NLS.getString("plugin.massconfig.stateSettings.desc");
		addItem(_podPanel, "plugin.massconfig.state", "state",
				MassConfigStateThreshPanel.class, stateItems, subDescriptions);

		// The last three pod items have no attached menu, so each grid click opens one panel
		// directly.
		addItem(_podPanel, "plugin.massconfig.alertAction", "action",
				MassConfigAlertActionPanel.class, null, null);
		addItem(_podPanel, "config.profile", "profile",
				AlertProfileTablePanel.class, null, null);
		/* No threshold for report */
		addItem(_podPanel, "config.report", "report",
				MassConfigPeriodicReportPanel.class, null, null);

		// Defaults to mode 0 when no preference is stored, and applies the same mode to both grids
		// so they start out matching.
		int mode = getPreferences().getInt(PREF_MODE, 0);
		_podPanel.setMode(mode);
		_botPanel.setMode(mode);
		// Listener registration comes last, after both grids and all menu items exist.
		EventInitializer.addEventListeners(this);
		EventChannel.getInstance().subscribe(this, true);

	}

	/**
	 * Puts a localized title above the grid, in a bold 12-point version of the label's default
	 * font, with the grid filling the rest of the panel.
	 */
	private JPanel createIconPanel(String title, ControlPanel cp) {
		JLabel label = new JLabel(NLS.getString(title));
		label.setBorder(BorderUtils.createTitleBorder());
		Font f = label.getFont();
		f = f.deriveFont(Font.BOLD, 12.0F);
		label.setFont(f);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(cp, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Only a DeviceSelectionEvent changes state; any other selection event leaves the previous
	 * collections as they were.
	 */
	public void nbObjectsSelected(SelectionEvent selEvent) {
		if (selEvent instanceof DeviceSelectionEvent) {
			_groupDevices = ((DeviceSelectionEvent) selEvent)
					.getDevicesInDeviceGroups();
			_selectedDevices = ((DeviceSelectionEvent) selEvent)
					.getSelectedDevices(true);
			_filteredDevices = ((DeviceSelectionEvent) selEvent)
					.getFilteredDevices();
			_deviceGroup = ((DeviceSelectionEvent) selEvent).getDeviceGroup();

			// If we have a filter selected then we want to only select devices
			// within the selected list
			// that have been successfully passed through the filter.  Anything else should be
			// removed from the selectedDevices.
			Collection<Device> newSelectedDevices = new ArrayList<Device>();
			// Keeps only the selected devices that are also filtered; for example, selected {A, B,
			// C} and filtered {A, C, D} give {A, C}. An empty filtered collection empties the
			// selection.
			for (Device device : _selectedDevices) {
				if (_filteredDevices.contains(device))
					newSelectedDevices.add(device);
			}
			// The result is a new ArrayList, so the collection the event returned is never changed
			// here.
			_selectedDevices = newSelectedDevices;

		}
	}

	/**
	 * The title key is used twice: once as the label and once with ".desc" appended for the
	 * description. For example, "config.dns" with icon "dns" reads config.dns.desc and loads
	 * /com/calvator/plugins/config/images/dns.png through this class's loader.
	 */
	private void addItem(ControlPanel panel, String title, String icon,
			Class panelClass, NBMenuItem[] menuItems, String[] subDescriptions) {
		panel.addItem(NLS.getString(title), NLS.getString(title + ".desc"),
				ImageMgr.getImage("/com/calvator/plugins/config/images/" + icon
						+ ".png", getClass().getClassLoader()), panelClass,
				menuItems, subDescriptions);
	}

	/**
	 * Creates the selected grid item's panel and opens a MassConfigDialog with it. Any reflection
	 * failure is logged and no dialog opens, and an empty selection falls back to the filtered
	 * devices.
	 */
	private void showDialog(ControlPanel cp) {
		Throwable cause = null;
		Class c = null;
		MassConfigPanel panel = null;
		try {
			// The user object stored by addItem is the panel class, so it is cast straight back to
			// Class.
			c = (Class) cp.getSelectedUserObject();
			// getConstructor finds only a public constructor taking exactly one Frame; a panel
			// class without one ends in NoSuchMethodException.
			Constructor cs = c.getConstructor(new Class[] { Frame.class });
			panel = (MassConfigPanel) cs
					.newInstance(new Object[] { GuiUtils.findParentFrame(this) });
			if (panel instanceof ConfigureBotsOnly) {
			}
		} catch (IllegalAccessException e) {
			cause = e;
		} catch (InstantiationException e) {
			cause = e;
		} catch (InvocationTargetException e) {
			// The wrapped exception is unwrapped so that the log shows what the panel's own
			// constructor threw.
			cause = e.getTargetException();
		} catch (NoSuchMethodException e) {
			cause = e;
		}

		// Logs a localized message built from the class name and the cause's message, then returns
		// without opening a dialog.
		if (cause != null) {
			Logger log = Logger.getLogger(getClass());
			log.error(NLS.getString("plugin.config.error", c.getName(), cause
					.getMessage()), cause);
			return;
		}
		// This assignment stays in the field, so later dialogs also use the filtered collection
		// until a new selection event replaces it.
		if (_selectedDevices == null || _selectedDevices.size() == 0) {
			// If nothing is selected, use the filteredDevices list
			// (which is all devices passed through the filter selected)
			_selectedDevices = _filteredDevices;
		}
		// The dialog title text is sub description 1 of the selected item, and the enclosing frame
		// must be an NBFrame for the cast to succeed. The dialog instance is not stored.
		new MassConfigDialog(panel, cp.getSelectedSubDescription(1), cp
						.getSelectedIcon(),
				(NBFrame) GuiUtils.findParentFrame(this), _selectedDevices,
				_groupDevices, _deviceGroup);

	}

	/**
	 * This class never calls its grid handlers directly; each one opens the dialog for its own
	 * grid.
	 */
	private void _botPanel_actionPerformed(ActionEvent e) {
		showDialog(_botPanel);
	}

	private void _podPanel_actionPerformed(ActionEvent e) {
		showDialog(_podPanel);
	}

	/**
	 * Copies the bot grid's new mode to the pod grid, then saves the pod grid's mode, which now
	 * holds the same value.
	 */
	private void _botPanel_propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("mode")) {
			_podPanel.setMode(_botPanel.getMode());
			getPreferences().putInt(PREF_MODE, _podPanel.getMode());
		}
	}

	/**
	 * The mirror of the bot handler: the pod grid's mode goes to the bot grid and is saved under
	 * the same key.
	 */
	private void _podPanel_propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("mode")) {
			_botPanel.setMode(_podPanel.getMode());
			getPreferences().putInt(PREF_MODE, _podPanel.getMode());
		}
	}

	// Monitors the event channel for created and deleted devices. Deleted
	// devices are removed from the device lists; a created device that belongs
	// to the device group is added to the group devices, and one that passes
	// the current filter is added to the filtered devices.
	private void handleEventChannel(DeviceEvent ev) {
		// Before any selection event all four device fields are null, so this return keeps the
		// code below away from null collections.
		if (_deviceGroup == null)
			return;

		Device device = ev.getDevice();
		// A delete is removed from all three collections; a device not present in one is just
		// skipped, because Collection.remove returns false.
		if (ev.isDelete()) {
			_selectedDevices.remove(device);
			_filteredDevices.remove(device);
			_groupDevices.remove(device);
		} else if (ev.isCreate()) {
			// A new pod joins the group devices only when its bot, found by id among the group
			// devices, exists and the group contains the pod with that bot. The filter is then
			// checked separately.
			if (device instanceof Pod) {
				Pod pod = (Pod) device;
				Bot bot = DeviceUtils.findBotById(_groupDevices, pod.getBotId());
				if (bot != null && _deviceGroup.contains(pod, bot))
					_groupDevices.add(device);
				// If the device passes through the filter, then add it to the
				// filteredDevices
				if (((BCApp) BCApp.getInstance()).getCurrentDeviceFilter()
						.evaluate(device))
					_filteredDevices.add(device);

			} else if (device instanceof Bot) {
				Bot bot = (Bot) device;
				// A bot is checked against the group with itself as both arguments, since it has
				// no parent bot to look up.
				if (_deviceGroup.contains(bot, bot))
					_groupDevices.add(device);
				if (((BCApp) BCApp.getInstance()).getCurrentDeviceFilter()
						.evaluate(device))
					_filteredDevices.add(device);
			}
		}
	}

	/**
	 * Action behind each settings menu entry. As an inner class it reads the outer view's device
	 * fields directly, and it uses the parent only to find the enclosing frame.
	 */
	private class MenuAction extends AbstractAction {
		private String _title;
		private String _desc;
		private Class _panelClass;
		private ImageIcon _icon;
		private Logger _logger;
		private ConfigPluginView _parent;

		MenuAction(String title, Class panelClass, String description,
				String iconName, ConfigPluginView parent) {
			// Passing the title to AbstractAction sets the action's name, which is the text the
			// menu item shows.
			super(title);
			_title = title;
			_desc = description;
			_panelClass = panelClass;
			// Icons load from the same image directory as the grid items. For example, "temp"
			// resolves to /com/calvator/plugins/config/images/temp.png.
			_icon = ImageMgr.getImage("/com/calvator/plugins/config/images/"
					+ iconName + ".png", this.getClass().getClassLoader());
			_parent = parent;
		}

		/**
		 * Creates the settings panel for this entry and opens a MassConfigDialog with the fixed
		 * description and icon from the constructor. It returns silently when there are neither
		 * selected nor filtered devices.
		 */
		public void actionPerformed(ActionEvent e) {
			MassConfigPanel panel;
			Throwable cause = null;
			// If no devices are selected and none passed through the filter,
			// there is nothing to configure
			if ((_selectedDevices == null || _selectedDevices.size() == 0)
					&& (_filteredDevices == null || _filteredDevices.size() == 0)) {
				return;
			}
			
			try {
				// As in showDialog, the fallback is written into the field and remains until the
				// next selection event.
				if (_selectedDevices == null || _selectedDevices.size() == 0) {
					// If nothing is selected, use the filteredDevices list
					// (which is all devices passed through the filter selected)
					_selectedDevices = _filteredDevices;
				}
				// Needs the same public single-Frame constructor as the grid panels; without one,
				// NoSuchMethodException is logged below.
				Constructor cs = _panelClass
						.getConstructor(new Class[] { Frame.class });
				panel = (MassConfigPanel) cs
						.newInstance(new Object[] { GuiUtils
								.findParentFrame(_parent) });
				// Unlike showDialog, the dialog is built inside the try, so a reflection failure
				// stops before any dialog is created.
				new MassConfigDialog(panel, _desc, _icon, (NBFrame) GuiUtils
						.findParentFrame(_parent), _selectedDevices,
						_groupDevices, _deviceGroup);
			} catch (IllegalAccessException ex) {
				cause = ex;
			} catch (InstantiationException ex) {
				cause = ex;
			} catch (InvocationTargetException ex) {
				// Unwraps the exception thrown inside the panel's constructor so that the log
				// reports it rather than the reflection wrapper.
				cause = ex.getTargetException();
			} catch (NoSuchMethodException ex) {
				cause = ex;
			}

			// On failure the error is logged with the panel class name and the cause's message,
			// and no dialog is opened.
			if (cause != null) {
				Logger log = Logger.getLogger(getClass());
				log.error(NLS.getString("plugin.config.error", _panelClass
						.getName(), cause.getMessage()), cause);
				return;
			}
		}
	}
}
