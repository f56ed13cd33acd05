/*
 * Shows and edits the whitelist of wireless sensor serial numbers that a coordinator accepts,
 * together with each listed pod's type, label, model and firmware state, and it also serves as a
 * single-panel MassConfigPanel. populateValues asks for the pod list, wireless device settings,
 * about data, time settings and open join status. handleSetRequest then handles each result by
 * requester type and refreshes the pod map, the table, the button states and the status label. A
 * timer calls populateValues again every 144000 ms until dispose. Whitelist edits are collected in
 * the added and removed lists and checked against a baseline copy, and getWriteRequester sends
 * them.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbArgusCommissionList;
import com.calvator.parser.variable.NbArgusCommissionListUpdate;
import com.calvator.parser.variable.NbArgusOpenJoinCls;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.NtpRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.WirelessDeviceSettingsRequester;
import com.calvator.request.WirelessDeviceSettingsSafelyStopCoordinatorWriteRequester;
import com.calvator.request.WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester;
import com.calvator.request.WirelessOpenJoinRequester;
import com.calvator.request.WirelessPodListRequester;
import com.calvator.request.WirelessSensorConfigRequester;
import com.calvator.request.WirelessSensorConfigWriteRequester;
import com.calvator.request.WirelessWhiteListRequester;
import com.calvator.request.WirelessWhiteListWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextArea;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *
 * WirelessSensorConfigEditPanel displays the list of Add-on sensors that are
 * allowed to connect to the coordinator and has a button to open the
 * openJoinSensor panel
 */
public class WirelessSensorConfigEditPanel extends VariableTablePanel implements MassConfigPanel {
	/**
	 * Class path substrings used by WhiteListTable to tell a pod's type. The router names are
	 * checked first because "nbArgusSensorPodRouter" also contains "nbArgusSensorPod", so such a
	 * pod is shown as a router and not as a sensor pod.
	 */
	private static final String COORD_CLASSPATH = "nbArgusCoordinator";
	private static final String SENSOR_POD_CLASSPATH = "nbArgusSensorPod";
	private static final String ROUTER_CLASSPATH = "nbArgusRouter";
	private static final String ROUTER_CLASSPATH_2 = "nbArgusSensorPodRouter";
	/**
	 * Product string keys read from the base enclosure in the AboutRequester branch. They fill
	 * _180FW, _100CFW and _100THFW with the firmware version that pods of each model family should
	 * run.
	 */
	private static final String FW_VERSION_180 = "nbsp0180firmwareversion";
	private static final String FW_VERSION_100C = "nbwc100ufirmwareversion";
	private static final String FW_VERSION_100TH = "nbws100hfirmwareversion";
	/**
	 * Matched against a pod's "model" product string. NBWS100H and NBWS100T share one expected
	 * firmware value, _100THFW.
	 */
	private static final String MODEL_100C = "NBWC100U";
	private static final String MODEL_100H = "NBWS100H";
	private static final String MODEL_100T = "NBWS100T";
	private static final String MODEL_180 = "NBPD0180";
	/**
	 * Key read from the coordinator enclosure in determineDialogLabel. Any value other than null
	 * or "0" selects the "transfer started" text.
	 */
	private static final String FW_TRANSFER = "lastFwPkgXferTime";
  /**
   * Enclosure id that updatePodMap uses to pick the coordinator out of the pod list.
   */
  private static final String COORDINATOR_ID = "nbArgusCoordinatorEnc_0";
  /**
   * Whitelist capacity given to the table and to each WirelessOpenJoinDialog. isWhiteListFull
   * compares the size against _maxEntries, which starts at this value.
   */
  private static final int MAX_ENTRIES = 48;	
  /**
   * Expected firmware for each model family. These stay null until an about response contains a
   * base enclosure, and while null the firmware state columns and label checks skip the pod.
   */
  private String _180FW;
  private String _100CFW;
  private String _100THFW;
  private NBButton _applyWhitelist;
  private NBButton _configCoordinator;
  private NBButton _firmwareUpdate;
  private NBButton _configOpenJoin;
  /**
   * Set by determineDialogLabel when at least one whitelisted pod is neither running nor pending
   * its expected firmware. _firmwareUpdate_actionPerformed uses it to choose which confirmation
   * text to show.
   */
  private boolean _notAllNodesFWReady = false;
  private NBButton _addButton;
	private NBButton _removeButton;
	private NBTextArea _openJoinStatusLabel;
	private NbArgusWirelessDeviceSettings _wirelessSettings;
	private Timer timer;
	private WhiteListTable _whiteListTable;
	private NbArgusCommissionList _commissionList;
	/**
	 * Carries the serial numbers added and removed since the last write, plus a timestamp in
	 * seconds. It is sent together with the full commission list.
	 */
	private NbArgusCommissionListUpdate _commissionListUpdate = new NbArgusCommissionListUpdate();
	
	/**
	 * The working whitelist, taken from the loaded commission list and handed to setModelList as
	 * the table's rows. doRemove edits it directly.
	 */
	private List<StringType> _whiteListModel;
	
	/**
	 * Baseline copy taken on every whitelist load and after a successful apply. didWhiteListChange
	 * and getWriteRequester compare against it.
	 */
	private List<StringType> _originalWhiteListModel;
	/**
	 * Null until an open join response holds the variable. While it is non-null, getWriteRequester
	 * writes without asking for the time confirmation.
	 */
	private NbArgusOpenJoinCls _openJoinStatus;
	private NbLocaleSettings _localeSettings;
	/**
	 * Maps a serial number to the pod whose "xaddress" equals it. updatePodMap fills it, and the
	 * shown code never removes entries, so a serial number dropped from the whitelist keeps its
	 * mapping.
	 */
	private Map<String, NbEnclosure> _serMacToPodMap;
	/**
	 * Whitelist edits made since the last write. getWriteRequester replaces both lists with new
	 * empty ones once it builds a write.
	 */
	private List<StringType> _addedSerNums = new ArrayList<StringType>();
	private List<StringType> _removedSerNums = new ArrayList<StringType>();
	private int _maxEntries = MAX_ENTRIES;
	/**
	 * Stops handleError from opening a second error dialog while one is still being shown.
	 */
	private boolean errorOpen = false;
	
	private List<NbEnclosure> _pods;
	private NbEnclosure _coordinator;
	private Host _host;
	/**
	 * Timestamp of the most recent variable set received, passed to the open join dialog.
	 */
	private long _currentBotTime;
	
	/**
	 * Becomes true the first time open join status and wireless settings are both known, so the
	 * automatic open join popup below happens at most once.
	 */
	private boolean _isAllOpenJoinInfoAvailableForTheFirstTime = false;
	/**
	 * Round-trip flags: when _waitingForOpenJoinRoundTrip is set and both wait flags are clear,
	 * handleSetRequest opens the open join dialog and clears the round-trip flag.
	 */
	private boolean _waitingForOpenJoinRoundTrip = false;
	private boolean _waitingForOpenJoinStatus = false;
	private boolean _waitingForWirelessSettings = false;
	
	/**
	 * Status text rebuilt on each open join response. determineDialogLabel appends firmware notes
	 * to it before setting the label.
	 */
	private String _openJoinStatusText;
	

	/**
	 * The frame is not used.
	 * 
	 * @param frame
	 */
	public WirelessSensorConfigEditPanel(Frame frame) {
		this((Host)null, (NBVersion)null);
	}
	
	public WirelessSensorConfigEditPanel(Host host) {
		this(host, (NBVersion)null);
	}
	
	/**
	 * Builds the buttons, table and status label, requests the first data at once, and schedules
	 * the periodic refresh.
	 */
	public WirelessSensorConfigEditPanel(Host host, NBVersion nbVers) {
		super(host, NLS.getString("config.wireless"), NLS
		        .getString("config.wireless.desc"), "/com/calvator/plugins/config/images/wireless_sensor.png");
		_host = host;
		
		_configOpenJoin = new NBButton(NLS.getString("config.wireless.config.configOpenJoin"));
		_configOpenJoin.setEnabled(false); //start off disabled, enabled once the first open join status arrives
		_addButton = new NBButton(NLS.getString("config.wireless.config.addButton"));
		_removeButton = new NBButton(NLS.getString("config.wireless.config.removeButton"));
		// Remove is turned on only by doSelection. Apply is turned on only by doAdd or doRemove
		// when they record a real change.
		_removeButton.setEnabled(false);
		_applyWhitelist = new NBButton(NLS.getString("config.wireless.config.whitelist"));
		_applyWhitelist.setEnabled(false);
		_configCoordinator = new NBButton(NLS.getString("config.wireless.config.coordinator"));
		_firmwareUpdate = new NBButton(NLS.getString("config.wireless.config.firmwareUpdate"));
		
		_whiteListTable = new WhiteListTable();
		_serMacToPodMap = new HashMap<String, NbEnclosure>();
		
		
		// All six action buttons go to the table panel along with the model that supplies the
		// seven columns.
		buildTablePanel(_whiteListTable, 0, 30,
				new NBButton[] { _configOpenJoin, _addButton, _removeButton,_applyWhitelist,_configCoordinator,_firmwareUpdate });

		
		// One width fraction for each of the seven WhiteListTable columns, in column order.
		getTable()
				.setColumnWidthPercentages(
				        new float[] { 0.200f, 0.125f, 0.350f, 0.125f,0.125f,0.125f,0.200f });
		
		_openJoinStatusLabel = new NBTextArea
			    (NLS.getString("config.wireless.config.configOpenJoinStatus"));
	
		_openJoinStatusLabel.setBackground(UIManager.getColor("Panel.background"));
		_openJoinStatusLabel.setMargin(new Insets(10,10,10,10));

		add(_openJoinStatusLabel, BorderLayout.NORTH);
		// The first data request is sent right away. The timer's first run comes only after the
		// 144000 ms delay below.
		populateValues();
		
		setShowResetButton(false);
		setShowCancelButton(false);
		
		setTableMaxEntries(MAX_ENTRIES);
		
		EventInitializer.addEventListeners(this);
		
		long delay = 144000L;  // 2.4min
		long period = 144000L; // 2.4min
		
		// Periodically refresh the wireless information
		timer = new Timer();
		// java.util.Timer runs populateValues on its own background thread, not on the Swing event
		// thread. The task repeats until dispose cancels the timer.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				populateValues();
			}
		}, delay, period);
	
	}

	/**
	 * Cancels the refresh timer before the superclass teardown, so no further populateValues calls
	 * are scheduled for a disposed panel.
	 */
	public void dispose() {
		if (timer != null) {
			timer.cancel();
		}
		
		super.dispose();
	}
	
	
	/**
	 * Fires five requests. The whitelist itself is not among them: it comes from getLoadRequester.
	 * Each result is handled by handleSetRequest, and the order in which results arrive is not
	 * fixed here.
	 */
	private void populateValues()
	{
		//Get the list of the pods
		WirelessPodListRequester podReq = new WirelessPodListRequester(getHost());
		runRequest(podReq);
		
		WirelessDeviceSettingsRequester settingsReq = new WirelessDeviceSettingsRequester(getHost());
		runRequest(settingsReq);
		
		AboutRequester aboutRequester = new AboutRequester(getHost());
		runRequest(aboutRequester);

	    NtpRequester timeRequester = new NtpRequester(getHost());
		runRequest(timeRequester);
		
		WirelessOpenJoinRequester openJoinReq = new WirelessOpenJoinRequester(getHost());
		runRequest(openJoinReq);
	}

	/**
	 * Failures of the open join request are silent. Any other failure shows an error dialog when
	 * none is flagged as open. The flag is cleared as soon as the call returns.
	 */
	protected void handleError(Requester req, Throwable exception) {
		if((!(req instanceof WirelessOpenJoinRequester)) && !errorOpen){
			errorOpen = true;
			AlertDialog.error(GuiUtils.getActiveWindow(),NLS.getString("config.wireless.requesterErrorMessage"));
		}errorOpen = false;
	}

	/**
	 * The whitelist load. Its result replaces the working list and the baseline in
	 * handleSetRequest.
	 */
	public VariableSetRequester getLoadRequester() {
		return new WirelessWhiteListRequester(getHost());
	}

	/**
	 * Returns null when the list is unchanged or the user declines. Order is ignored: [A,B]
	 * against [B,A] has the same size and each contains the other, so nothing is written. [A,A]
	 * against [A,B] is written, because [A,A] does not contain B.
	 */
	public VariableWriteRequester getWriteRequester() {
		//Only write it if the whitelist has actually changed
		if((_whiteListModel != null) && ((_whiteListModel.size() != _originalWhiteListModel.size()) || 
				!_whiteListModel.containsAll(_originalWhiteListModel) || 
				!_originalWhiteListModel.containsAll(_whiteListModel)))
		{
			if((_openJoinStatus != null) || (AlertDialog.ask(GuiUtils.getActiveWindow(), NLS
		        .getString("config.wireless.whiteListTimeMessage")) == AlertDialog.YES_OPTION))		
			{   
				// The full new list goes in the commission list and only the changes go in the
				// update. The timestamp is in seconds, for example 1700000000123 ms becomes
				// 1700000000.
				_commissionList.setSerialNums(_whiteListModel);
				
				_commissionListUpdate.addNewSerialNums(_addedSerNums);
				_commissionListUpdate.removeSerialNums(_removedSerNums);
				_commissionListUpdate.setValue(new Int64Type(System.currentTimeMillis()/1000));

				//Reset the add and remove serial number arrays
				_addedSerNums = new ArrayList<StringType>();
				_removedSerNums = new ArrayList<StringType>();
				
				WirelessWhiteListWriteRequester writeReq = new WirelessWhiteListWriteRequester
					(getHost(), _commissionList, _commissionListUpdate);
				return writeReq;
			}
		}

		return null;
	}

	/**
	 * Asks for confirmation only when the list changed and the baseline was null or empty. Any
	 * other case passes without a prompt.
	 */
	public boolean verify() {
		//If the white list is being changed from empty we
		//need to confirm it because it will immediately add any newly found
		//wireless sensors
		if ((didWhiteListChange())
				&&
				((_originalWhiteListModel == null) || (_originalWhiteListModel.isEmpty())))
		{
			
					
			return AlertDialog.ask(GuiUtils.getActiveWindow(), NLS
			        .getString("config.wireless.whiteListFirstEntryMessage")) == AlertDialog.YES_OPTION;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Uses the same order-insensitive comparison as getWriteRequester. It returns false until a
	 * whitelist has been loaded.
	 */
	private boolean didWhiteListChange()
	{
		boolean changed = false;
		if((_whiteListModel != null) && ((_whiteListModel.size() != _originalWhiteListModel.size()) || 
				!_whiteListModel.containsAll(_originalWhiteListModel) || 
				!_originalWhiteListModel.containsAll(_whiteListModel)))
		{
			changed = true;
		}
		return changed;
	}

	/**
	 * Stores the data each requester brings, then runs the shared refresh steps below after every
	 * result, whatever its type.
	 */
	protected void handleSetRequest(VariableSetRequester setReq) {
		
		// Any result that carries a variable set updates the panel's idea of the device time.
		if(setReq.getVariableSet() != null)
		  _currentBotTime = setReq.getVariableSet().getTimeStamp();
		if (setReq instanceof WirelessWhiteListRequester)
		{	
			// A missing commission list is replaced by an empty one, so later writes still have an
			// object to fill.
			_commissionList = setReq.getVariable(NbArgusCommissionList.class);
			if(_commissionList == null)
			{
				_commissionList = new NbArgusCommissionList();
			}
			_whiteListModel = _commissionList.getSerialNums();
			// A copy, so edits to the working list do not move the baseline.
			_originalWhiteListModel = new ArrayList<StringType>(_whiteListModel);
			setModelList(_whiteListModel);
		}
		else if (setReq instanceof WirelessPodListRequester)
		{
			_pods = setReq.getVariableList(NbEnclosure.class);
		}
		else if (setReq instanceof WirelessDeviceSettingsRequester)
		{
			_wirelessSettings = ((WirelessDeviceSettingsRequester)setReq).getWirelessSettings();
			boolean upgradeReady = ((WirelessDeviceSettingsRequester)setReq).getFirmwareUpgradeReady();
			// The firmware update button follows the device's upgrade-ready flag on every settings
			// response.
			_firmwareUpdate.setEnabled(upgradeReady);
			if(_waitingForWirelessSettings)
			{
				_waitingForWirelessSettings = false;
			}
		}
		else if (setReq instanceof AboutRequester)
	    { 
			// Takes the first base enclosure among the about variables. If there is none, the
			// stored firmware versions keep their previous values.
			NbEnclosure bot = null;
			// See if this is a base enclosure
			List vars = ((AboutRequester) setReq).getVariableSet().getVariables();
	
			for (int cnt = 0; cnt < vars.size(); cnt++) {
				Variable var = (Variable) vars.get(cnt);
				if (var instanceof NbEnclosure) {
					NbEnclosure enc = (NbEnclosure) var;
					if (enc.isBaseEnclosure()) {
						bot = enc;
						break;
					}
				}
			}
	
			if (bot != null) {
				String modelName = bot.getProductString("model");
				_180FW = bot.getProductString(FW_VERSION_180);
				_100CFW = bot.getProductString(FW_VERSION_100C);
				_100THFW = bot.getProductString(FW_VERSION_100TH);
			}
	    }
		else if (setReq instanceof WirelessOpenJoinRequester)
		{
			// True when no open join status is held yet, which includes a previous response that
			// lacked the variable.
			boolean initialResponse = _openJoinStatus == null;
			boolean origOpenJoinRunningStatus = false;;
			// Records whether open join was running before this response, so the change from
			// running to idle can be seen below.
			if((_openJoinStatus != null) && _openJoinStatus.getEnabled())
			{
				origOpenJoinRunningStatus = true;
			}
			
			_openJoinStatus = ((WirelessOpenJoinRequester)setReq).getVariable(NbArgusOpenJoinCls.class);
			if(_openJoinStatus != null)
			{
				//if open join Status is enabled then disallow "add" and "remove" buttons
				_addButton.setEnabled(!_openJoinStatus.getEnabled());
				// This line can only turn remove off, never on. Turning it on is left to
				// doSelection.
				_removeButton.setEnabled(_removeButton.isEnabled() && !_openJoinStatus.getEnabled());
				_openJoinStatusText = NLS.getString("config.wireless.config.configOpenJoinStatus");
				if( _openJoinStatus.getEnabled())
				{	
					_openJoinStatusText += " " + NLS.getString("config.wireless.config.configOpenJoinUnknownRun");
					// The table is locked while open join runs.
					getTable().setEnabled(false);
				}
				else
				{
					_openJoinStatusText += " " + NLS.getString("config.wireless.config.configOpenJoinIdle");
					if(origOpenJoinRunningStatus)
					{
						//If the openJoin was running before and is not running now
						//then reload the whitelist
						runRequest(getLoadRequester());
					}
					getTable().setEnabled(true);
				}
				
				// The open join button is turned on for the first response, or when no whitelist
				// edits are pending. Otherwise its state is left as it is.
				if(initialResponse || (_addedSerNums.isEmpty() && _removedSerNums.isEmpty()))
				{	_configOpenJoin.setEnabled(true);}
			}
			
			if(_waitingForOpenJoinStatus)
			{
				_waitingForOpenJoinStatus = false;
			}
		}
		
		else if (setReq instanceof NtpRequester)
	    { 
			_localeSettings = ((NtpRequester)setReq).getNbLocaleSettings();
	    }
		
		// Shared refresh after any result: remap pods, repaint rows, signal the load, then
		// recompute button states and the label.
		updatePodMap();
		_whiteListTable.fireTableDataChanged();
		
		fireLoadEvent(true);
		
		// Stays false while no whitelist is loaded. In that case the coordinator button is also
		// left untouched.
		boolean isWhiteListFull = false;
		if(_whiteListModel != null)
		{
			isWhiteListFull = isWhiteListFull();
			// Coordinator configuration needs at least one whitelisted serial and a coordinator
			// that is not an NBWC100U.
			_configCoordinator.setEnabled(!_whiteListModel.isEmpty() && !isCoordinatorAMiniSensor());
		}
		
		// Runs once, on the first result that finds both open join status and settings present.
		// The dialog opens only if open join is already running, and a full refresh follows when
		// setVisible returns.
		if((!_isAllOpenJoinInfoAvailableForTheFirstTime) &&(_openJoinStatus != null) && 
		(_wirelessSettings != null))
		{
			_isAllOpenJoinInfoAvailableForTheFirstTime = true;
			//pop up the dialog only if open join was already enabled
			if(_openJoinStatus.getEnabled())
			{
				WirelessOpenJoinDialog openJoinConfig = new WirelessOpenJoinDialog(GuiUtils
					.findParentDialog(this), _host, _openJoinStatus, _wirelessSettings, _currentBotTime, 
					isWhiteListFull, _maxEntries);
			   openJoinConfig.setVisible(true);
			   populateValues();
			}
		}
		
		//Once the awaited open join status and wireless settings have both arrived,
		//pop up the WirelessOpenJoin dialog.
		if(_waitingForOpenJoinRoundTrip && !_waitingForOpenJoinStatus &&
				!_waitingForWirelessSettings)
		{
			_waitingForOpenJoinRoundTrip = false;
			WirelessOpenJoinDialog openJoinConfig = new WirelessOpenJoinDialog(GuiUtils
					.findParentDialog(this), _host, _openJoinStatus, _wirelessSettings, 
					_currentBotTime, isWhiteListFull, _maxEntries);
			openJoinConfig.setVisible(true);
			populateValues();
		}
		determineDialogLabel();
	}
	
	/**
	* Determines if the firmware on the nodes is ready to run the firmware upgrade
	* and updates the status label accordingly
	*/
	private void determineDialogLabel()
	{
		// Starts from the open join text and counts whitelisted pods whose firmware is behind.
		// Only if some pod is behind is a transfer note with a time estimate appended.
		String newLabel = _openJoinStatusText;
		_notAllNodesFWReady = false;
		int numTransfersLeft = 0;
		if((_coordinator != null) && (_pods != null))
		{	
			for(NbEnclosure pod : _pods)
			{
				if(pod != null)
				{
					// Only pods whose "xaddress" matches a whitelisted serial number are checked.
					boolean podInWhiteList = false;
					if(_whiteListModel != null)
					{
						for(StringType serialNum : _whiteListModel)
						{
							if(serialNum.getStringValue().equals(pod.getProductString("xaddress")))
							{
								podInWhiteList = true;
								break;
							}
						}
					}
						
					if(!podInWhiteList)
					{
						continue;
					}
						
					String currentFW = pod.getProductString("appversion");
					// An unknown model keeps an empty required version. Such a pod counts as
					// behind whenever it has a current version and a non-empty pending version.
					String requiredFW = "";
						
					if(MODEL_100C.equals(pod.getProductString("model")))
					{	requiredFW = _100CFW;}
					else if(MODEL_100H.equals(pod.getProductString("model")))
					{	requiredFW = _100THFW;}
					else if(MODEL_100T.equals(pod.getProductString("model")))
					{	requiredFW = _100THFW;}
					else if(MODEL_180.equals(pod.getProductString("model")))
					{	requiredFW = _180FW;}
						
					if((currentFW == null) || (requiredFW == null))
					{	continue;}
					String pendingVersion = pod.getProductString("pendingappversion");
						
					// A pod counts as behind when its current version differs from the required
					// one and it has a pending version that also differs. With required 2.0 and
					// current 1.0, pending 1.5 counts, while pending 2.0 or no pending version
					// does not.
					if(!currentFW.equals(requiredFW) && (pendingVersion != null) && 
							!pendingVersion.equals(requiredFW))
					{	
						_notAllNodesFWReady = true;
						numTransfersLeft++;
					}
				}
			}
			
			if(_notAllNodesFWReady && (_coordinator != null))
			{
				String newText = "";
				String fwTransfer = _coordinator.getStringValue(FW_TRANSFER);	
				if((fwTransfer != null) && (!fwTransfer.equals("0")))
				{
					newText = NLS.getString("config.wireless.firmwareTransferStarted");
				}
				else
				{
					newText = NLS.getString("config.wireless.firmwareTransferNotStarted");
				}
				
				//Estimated minutes: 15 per remaining transfer
				numTransfersLeft = 15*numTransfersLeft;
				newText = NLS.tr(newText, Integer.toString(numTransfersLeft));
				newLabel += newText;				
			}
		}
		
		_openJoinStatusLabel.setText(newLabel);				
	}
	
	/**
	* Determines if the Coordinator bot is a miniSensor and returns the value. If the coordinator
	* bot does not exist - returns false
	*/
	private boolean isCoordinatorAMiniSensor()
	{
		// False when no coordinator has been found yet.
		if((_coordinator != null) && MODEL_100C.equals(_coordinator.getProductString("model")))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** 
	* Updates the serial number mac to pod map
	*/
	private void updatePodMap()
	{
		// Also finds the coordinator, but only inside the loop over serial numbers. An empty
		// whitelist therefore leaves _coordinator null. For each serial, the scan stops at the
		// first pod that matches.
		if(_whiteListModel != null && _pods != null)
		{
			for(StringType serialNum : _whiteListModel)
			{
				//Existing mappings for the same serial number are replaced
				for(NbEnclosure pod : _pods)
				{
					if (COORDINATOR_ID.equals(pod.getId()))
					{
						_coordinator = pod;
					}
					if(serialNum.getStringValue().equals(pod.getProductString("xaddress")))
					{
						_serMacToPodMap.put(serialNum.getStringValue(), pod);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Creates a help label with the given text and an icon from the config
	 * images
	 */
	protected JLabel createHelpLabel(String text, String icon) {
	    // The icon name is turned into a png path under the config images folder. The text is
	    // wrapped in html so the label can span several lines.
	    icon = "/com/calvator/plugins/config/images/" + icon + ".png";

		JLabel label = new JLabel("<html>"
				+ GuiUtils.breakIntoHtmlLines(text, 45) + "</html>",
				ImageMgr.getImage(icon, this.getClass().getClassLoader()),
				JLabel.LEFT);

		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		return label;
	}

	/**
	 * One row for each StringType serial number in the table's model list. Every column except the
	 * serial number comes from the pod found in _serMacToPodMap, and is empty or "unknown" when no
	 * pod matches.
	 */
	private class WhiteListTable extends NBTableModel
	{
		public WhiteListTable()
		{
			super(new String[] { NLS.getString("config.wireless.sermac"), 
				                 NLS.getString("config.wireless.type"),
				                 NLS.getString("config.sensor.label"),
				                 NLS.getString("config.wireless.model"),
				                 NLS.getString("config.wireless.currentFirmware"),
				                 NLS.getString("config.wireless.pendingFirmware"),
				                 NLS.getString("config.wireless.fwState")});
		}
		
		public Object getValueAt(int row, int col)
		{
			String value = "";
			StringType entry = (StringType)get(row);
			
			NbEnclosure pod = _serMacToPodMap.get(entry.getStringValue());
			
			switch (col)
			{
				case 0:
					value = entry.getStringValue();
					break;
				case 1:
					// When no pod is mapped, the type is "unknown". A mapped pod whose class path
					// matches none of the three names gets an empty string.
					if(pod != null)
					{
						if(pod.getClassPath().contains(ROUTER_CLASSPATH) || 
								pod.getClassPath().contains(ROUTER_CLASSPATH_2))
						{
							value = NLS.getString("config.wireless.router");
						}
						else if(pod.getClassPath().contains(SENSOR_POD_CLASSPATH))
						{
							value = NLS.getString("config.wireless.sensorpod");
						}
						else if(pod.getClassPath().contains(COORD_CLASSPATH))
						{
							value = NLS.getString("config.wireless.coordinator");
						}
					}
					else
					{
						value = NLS.getString("config.wireless.unknown");
					}
					
					break;
				case 2:
					if(pod != null)
					{
						value = pod.getDisplayLabel();
					}
					break;
				case 3:
					if(pod != null)
					{
						value = pod.getProductString("model");
					}
				    break;
				case 4:
					if(pod != null)
					{
						pod.getProductData();
						value = pod.getProductString("appversion");						
					}
					
					break;
				case 5:
					// Shows the firmware version expected for the pod's model, taken from the
					// about data. Unrecognised models show an empty string.
					if(pod != null)
					{
						if(MODEL_100C.equals(pod.getProductString("model")))
						{
							value = _100CFW;
						}
						else if(MODEL_100H.equals(pod.getProductString("model")))
						{
							value = _100THFW;
						}
						else if(MODEL_100T.equals(pod.getProductString("model")))
						{
							value = _100THFW;
						}
						else if(MODEL_180.equals(pod.getProductString("model")))
						{
							value = _180FW;
						}								
					}

					break;
				case 6:
					// Up to date when the current version equals the expected one. Otherwise, a
					// pending version equal to the expected one shows "apply", and any other
					// pending version shows "pending". With no pending version the cell stays
					// empty.
					if (pod != null)
					{
						String currentFW = pod.getProductString("appversion");					
						String requiredFW = "";
	
						if(MODEL_100C.equals(pod.getProductString("model")))
						{	requiredFW = _100CFW;}
						else if(MODEL_100H.equals(pod.getProductString("model")))
						{	requiredFW = _100THFW;}
						else if(MODEL_100T.equals(pod.getProductString("model")))
					    {	requiredFW = _100THFW;}
						else if(MODEL_180.equals(pod.getProductString("model")))
						{	requiredFW = _180FW;}
						
						// A missing current or expected version leaves the cell empty.
						if((currentFW == null) || (requiredFW == null))
						{	break;}
						if(currentFW.equals(requiredFW))
						{	value = NLS.getString("config.wireless.fw.upToDate");}
						else
						{
							String pendingVersion = pod.getProductString("pendingappversion");
							if(pendingVersion != null)
							
							{
								if(pendingVersion.equals(requiredFW))
								{	value = NLS.getString("config.wireless.fw.apply");}
								else
								{	value = NLS.getString("config.wireless.fw.pending");}
							}
						}
					}
					break;
			}
			
			return value;
		}
	}
	
	private void _addButton_actionPerformed(ActionEvent ev) {
		doAdd();
	}
	
	private void _removeButton_actionPerformed(ActionEvent ev) {
		int row = getTable().getSelectedRow();
		// -1 means no row is selected.
		if (row != -1) {
			doRemove(row, getModel().get(row));
		}
	}

	/**
	 * Method run when the Config Open Join button is pressed
	 * 
	 * @param ev
	 */
	private void _configOpenJoin_actionPerformed(
			ActionEvent ev) {

		// The dialog is told whether the whitelist is at capacity, and what that capacity is.
		boolean isWhiteListFull = isWhiteListFull();
		
		//Open up a new Dialog for entering Open Join information. 
		WirelessOpenJoinDialog openJoinConfig = new WirelessOpenJoinDialog(GuiUtils
				.findParentDialog(this), _host, _openJoinStatus, _wirelessSettings, _currentBotTime,
				isWhiteListFull, _maxEntries);
	    openJoinConfig.setVisible(true);
	    
	    //After closing the dialog refresh all our info
	    //the setReq methods and request's run method will make the appropriate changes to reflect the
	    //new Open Join settings
		populateValues();

	}
	
	/**
	 * Full at or above _maxEntries: with 48, a list of 48 is full and 47 is not. It returns false
	 * while no whitelist is loaded.
	 */
	private boolean isWhiteListFull()
	{
        boolean whiteListFull = false;
		
		if(_whiteListModel != null)
		{
			int curSize = _whiteListModel.size();
			if(curSize >= _maxEntries)
			{
				whiteListFull = true;
			}
		}
		return whiteListFull;
	}

	private void _configCoordinator_actionPerformed(
			ActionEvent ev) {

		
		// Opens the coordinator's serial device settings in a separate dialog.
		SerialPortEditPanel serial_panel = new SerialPortEditPanel(_host,
			    NLS.getString("config.wireless.config.coordinator.serialDevicesTitle"), "/com/calvator/plugins/config/images/wireless_sensor.png");
		
		serial_panel.showDialog(getRootPane(), null);

	}

	private void _applyWhitelist_actionPerformed(ActionEvent ev) {
		
		write(false);
		// True when getWriteRequester has emptied the pending lists, or when nothing was pending
		// to begin with.
		boolean written = _addedSerNums.isEmpty() && _removedSerNums.isEmpty();
		
		// The baseline is reset after a write that sent the changes, so later edits are compared
		// against the list that was just applied.
		_configCoordinator.setEnabled(!_whiteListModel.isEmpty() && !isCoordinatorAMiniSensor());
		if(written)
		{
			_originalWhiteListModel = new ArrayList<StringType>(_whiteListModel);
			_configOpenJoin.setEnabled(_openJoinStatus != null);
		}
	}
	
	private void _firmwareUpdate_actionPerformed(ActionEvent ev) {
		
		// Both branches send the same start-upgrade request. Only the confirmation text differs,
		// warning when some nodes are still behind.
		if (_notAllNodesFWReady == true)
		{
			if(AlertDialog.ask(GuiUtils.getActiveWindow(), NLS.getString("config.wireless.firmwareUpgradeTooEarlyMessage")) == AlertDialog.YES_OPTION)
			{
				WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester req = new WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester(_host,
						_wirelessSettings);
				
				//Just fire off the request and let it run
				this.runRequest(req);
			}
		}
		else 
		{
			if (AlertDialog.ask(GuiUtils.getActiveWindow(), NLS.getString("config.wireless.firmwareUpgradeConfirmationMessage")) == AlertDialog.YES_OPTION)
			{
				WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester req = new WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester(_host,
						_wirelessSettings);
				this.runRequest(req);
			}
		}
	}
	
	private void _safelyStopCoordinator_actionPerformed(ActionEvent ev) {
				
		// Asks first, then sends the safe-stop request with the current wireless settings.
		if (AlertDialog.ask(GuiUtils.getActiveWindow(), NLS.getString("config.wireless.safelyStopCoordinatorConfirmMessage")) == AlertDialog.YES_OPTION)
		{
			WirelessDeviceSettingsSafelyStopCoordinatorWriteRequester req = new WirelessDeviceSettingsSafelyStopCoordinatorWriteRequester(_host,
					_wirelessSettings);
			this.runRequest(req);
		}	
	}

	protected void doAdd() {
		WirelessWhiteListEntryDialog dialog = new WirelessWhiteListEntryDialog(GuiUtils
                .findParentDialog(this), _whiteListModel);
        
		dialog.setVisible(true);
		
		if (dialog.isOk())
		{
			// Each serial the dialog reports is recorded as added. If at least one was added,
			// apply is turned on and open join is turned off until the change is written.
			for(StringType curSerNum : dialog.getAddedSerNums())
			{
				_addedSerNums.add(curSerNum);
				_applyWhitelist.setEnabled(true);
				_configOpenJoin.setEnabled(false);
				 
			}
			
			_whiteListTable.fireTableDataChanged();
		}
		
	}
	
	protected void doRemove(int row, Object selected) {
		
		// Removes the entry from the working list. An entry that was only added and never written
		// is dropped from the added list instead of being recorded as removed.
		if (_whiteListModel.contains(selected))
		{
			_whiteListModel.remove(selected);
			
			if(selected instanceof StringType)
			{
				//Remove the serial number from the list of added serial numbers
				
				if(_addedSerNums.contains(selected))
				{
					_addedSerNums.remove(selected);
				}
				
				//We only want to disable the openJoin button and enable the applyWhitelist
				//if the white list truly changed. If we just clicked add and then hit remove,
				//the white list did not really change. So just check using the current
				//model
				if(didWhiteListChange())
				{
					// Recorded as removed only while the list still differs from the baseline.
					_removedSerNums.add((StringType)selected);
					_applyWhitelist.setEnabled(true);
					_configOpenJoin.setEnabled(false);
				}				
				else
				{
					//Open join is only allowed when no whitelist changes are pending
					_configOpenJoin.setEnabled(_addedSerNums.isEmpty() && _removedSerNums.isEmpty());
				}
			}
				
		}
		
		_whiteListTable.fireTableDataChanged();
	}
	
	protected void doSelection(int row, Object selected) {
		
		boolean isOpenJoinEnabled = false;
		
		if(_openJoinStatus != null)
		{
			isOpenJoinEnabled = _openJoinStatus.getEnabled();
		}
		
		//Removing any sensor is not allowed while openJoin on since the serNum will
		//be added to the whitelist
		
		_removeButton.setEnabled(!isOpenJoinEnabled && (selected != null) && isRemovable(selected));
	}

	/**
	 * Mass configuration writes use the wireless sensor config requester class, whatever the tab.
	 */
	public Class getSetRequester(int tab) {
		return WirelessSensorConfigWriteRequester.class;
	}

	public MassConfigSetRequester getGetRequester(Host bot, Object obj, int tab) {
		return new WirelessSensorConfigRequester(bot);
	}

	public void pack() {
	}

	public String getDialogTitle() {
		return NLS.getString("config.wireless.title");
	}

	/**
	 * Every finished request is cast and passed to handleSetRequest. The exception and visibility
	 * arguments are ignored here.
	 */
	public void requestFinished(Requester requester, Throwable exception,
			boolean setVisible) {
		handleSetRequest((VariableSetRequester) requester);
	}

	public void clearData() {
	}

	/**
	 * Adopts the host of the given data, if any, then reuses the whitelist write logic. The result
	 * is null when nothing changed or the user declined.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab,
			MassConfigDataContainer data) {

		if (data != null) {
		    setHost(data.getHost());
	    }

	    return (MassConfigWriteRequester) getWriteRequester();
	}

	public boolean canBeSetToServer(int tab) {
		return false;
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort) {
	}

	public void setPanelEnabled(boolean enabled) {
	}

	/**
	 * Mass config is reported as unsupported. Along with canAdd, canDelete and canTest returning
	 * false, the other MassConfigPanel methods here are empty or return fixed values.
	 */
	public boolean supportsMassConfig() {
		return false;
	}

	public void setPostOnlyMode(boolean postOnly) {

	}

	public void setSampleHost(Host bot) {

	}

	public void setNumTargets(int count) {

	}

	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {

		// Reports setup as complete straight away, using the devices the parent selects for this
		// panel.
		parent.panelSetupComplete(parent.getSelectedDevices(this,
				selectedDevices, false, false),false);
	}

	public int getNumPanels() {
		return 1;
	}

	/**
	 * Returns an empty list.
	 */
	public ArrayList getTabTitles() {
		return new ArrayList(1);
	}

	public JPanel getPanelForTab(int tab) {
		return this;
	}

	public boolean tabSupportsMassConfig(int tab) {
		return false;
	}

	public boolean supportsServerBot() {

		return false;
	}

	public boolean canAdd() {

		return false;
	}

	public boolean canTest() {
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers,
			int httpPort, int httpsPort) {

		return null;
	}

	public boolean canDelete() {
		return false;
	}

	public boolean deleteAction(int tab, Object target) {

		return false;
	}

	public void testAction(int tab, Object target) {

	}

	public boolean isPanelOk() {

		return true;
	}

	public void setMassConfigDialog(MassConfigDialog dialog) {

	}

	/**
	 * Key under which this panel is identified.
	 */
	public String getPanelKey() {
		return "nbc.config.wireless";
	}

	public void setIsMassConfig() {

	}

	public String[] getColumnNamesForTab(int tab) {

		return null;
	}
	

}
