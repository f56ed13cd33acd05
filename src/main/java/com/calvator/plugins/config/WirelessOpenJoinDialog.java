package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbArgusOpenJoinCls;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;
import com.calvator.request.WirelessOpenJoinWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;

import java.awt.Dialog;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

/**
 * An user - confirmation dialog to Open up the join
 *
 */
public class WirelessOpenJoinDialog extends NBDialog {
	private NbArgusOpenJoinCls _openJoinStatus;
	private NbArgusWirelessDeviceSettings _wirelessSettings;
	private Host _host;
	private long _currentBotTime;
	private JLabel _openJoinStatusLabel;
	private boolean _timerCanRun;
	private boolean _whiteListFull;
	private int _maxWhiteListSize;
	
	/**
	 * Pop up dialog that tells the user the current status of the open join.
	 * 
	 * @param owner Dialog owner
	 * @param host Host to use
	 * @param openJoinStatus Status of current open join.  If the open join is enabled then timer will start
	 * @param deviceSettings Settings of the current wireless device.
	 * @param currentBotTime Current fieldbot time.
	 * @param whiteListFull Whether or not the white list is full.
	 * @param maxWhiteListSize Maximum whiteListSize
	 */
	public WirelessOpenJoinDialog(Dialog owner, Host host, NbArgusOpenJoinCls openJoinStatus,
			NbArgusWirelessDeviceSettings deviceSettings, long currentBotTime, boolean whiteListFull,
			int maxWhiteListSize) {
		super(owner, NLS.getString("config.wireless.config.configOpenJoinTitle"), true,
				13
		);
		
		// These defaults are overwritten a few lines below by the constructor arguments.
		this._timerCanRun = true;
		this._whiteListFull = false;
		this._maxWhiteListSize = 48;
		this._openJoinStatus = openJoinStatus;
		this._wirelessSettings = deviceSettings;
		this._host = host;
		this._currentBotTime = currentBotTime;
		this._whiteListFull = whiteListFull;
		this._maxWhiteListSize = maxWhiteListSize;
                
		//modify the default button text
        setButtonText(8, NLS.getString("config.wireless.enableOpenJoin"));
        setButtonText(1, NLS.getString("config.wireless.endOpenJoin"));
        setButtonText(4, NLS.getString("config.wireless.doneOpenJoin"));
		
		StringBuilder openJoinStatusString = new StringBuilder(NLS.getString("config.wireless.config.configOpenJoinStatus"));
		openJoinStatusString.append(" ");
		
		long runtime = 0;
		
		// Only an idle open join can be started; the End button stays off until ok() sends a
		// start.
		if (!this._openJoinStatus.getEnabled()) {
			//Enable the OK button and disable the apply (end) button.
			setOkEnabled(true);
			setApplyEnabled(false);
			openJoinStatusString.append(NLS.getString("config.wireless.config.configOpenJoinIdle"));
		}
		else {
			// While open join is running, OK is disabled whether or not the white list is full.
			if (_whiteListFull /*white list is full*/) {
				//disable the OK button as the white list is too full to add any more devices.	
				setOkEnabled(false);
			}
			else {
				//open join is running.  cannot enable from this point.  Only enabled from a non-running state.
				//user has to click End to end open join early.
				setOkEnabled(false);
			}
		}
		
		this._openJoinStatusLabel = new JLabel(openJoinStatusString.toString());
		
		if (this._openJoinStatus.getEnabled()) {
			// Runs as a background thread counting down once a second, and sets the label from
			// that thread rather than the event thread.
			Thread timer = new Thread() {
				@Override
				public void run() {
					// Expiry is stored in seconds and bot time in milliseconds. Example: expire
					// 1000 s, bot time 940000 ms gives a runtime of 60000 ms, about 61 ticks.
					final long endTime = WirelessOpenJoinDialog.this._openJoinStatus.getExpireTime() * 1000 /*converted to MS*/;	
					long runtime = endTime - WirelessOpenJoinDialog.this._currentBotTime;
					//need to push a new event every second and update the label.
					for (long i = 0; i <= runtime; i += 1000) {
						// Once apply() clears this flag, the loop keeps going without sleeping and
						// ends at once, so the label stays idle.
						if (WirelessOpenJoinDialog.this._timerCanRun) {
							long curTime = runtime - i;
							// Splits the remaining time into hours, minutes and seconds. Example:
							// 3725000 ms gives 01:02:05.
							long hours = TimeUnit.MILLISECONDS.toHours(curTime);
							curTime = curTime - TimeUnit.HOURS.toMillis(hours);
							long minutes = TimeUnit.MILLISECONDS.toMinutes(curTime);
							curTime = curTime - TimeUnit.MINUTES.toMillis(minutes);
							long seconds = TimeUnit.MILLISECONDS.toSeconds(curTime);

							String hourString = Long.toString(hours);
							if (hours < 10) {
								hourString = "0" + hours;
							}

							String minString = Long.toString(minutes);
							if (minutes < 10) {
								minString = "0" + minutes;
							}

							String secondString = Long.toString(seconds);
							if (seconds < 10) {
								secondString = "0" + seconds;
							}

							//push into the status label
							if ((hours <= 0) && (minutes <= 0) &&
									(seconds <= 0)) {
								StringBuilder openJoinStatusString = new StringBuilder(NLS.getString("config.wireless.config.configOpenJoinStatus"));
								openJoinStatusString.append(" ");
								openJoinStatusString.append(NLS.getString("config.wireless.config.configOpenJoinIdle"));
								WirelessOpenJoinDialog.this._openJoinStatusLabel.setText(openJoinStatusString.toString());
							}
							else {
								String time = hourString + ":" + minString + ":" + secondString;                                                                
								WirelessOpenJoinDialog.this._openJoinStatusLabel.setText(NLS.getString("config.wireless.config.configOpenJoinStatus") + " " +
										NLS.tr(NLS.getString("config.wireless.config.configOpenJoinRunning"), time));
							}
							try {
								sleep(1000);
							}
							catch (Exception e) {
								//Nothing
							}
						}
					}
				}
			};
			timer.start();
		}

		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.addRow("", this._openJoinStatusLabel);
		pane.addRow("", new JLabel("<html><body style='width: 300 px;height:50px'>")); //padding

		setContentPane(pane);
		pack();
		centerInFrame();
	}
	
	@Override
    public void ok() {
		// With a full white list, no start request is sent.
		if (this._whiteListFull) { /*white list is full*/
			AlertDialog.error(this, NLS.tr("config.wireless.whitelistfull", this._maxWhiteListSize));
		}
		else { /*white list is not full*/
			//first clear out any existing settings.
			this._wirelessSettings.clear();
			//enable open join and clear out the expiration time.
			this._wirelessSettings.setOpenJoinEnable(NbArgusWirelessDeviceSettings.OPEN_JOIN_DURATION.INDEFINITE);
			
			//now send it away.  Ignore any response we get.
        	WirelessOpenJoinWriteRequester openJoinReq = new WirelessOpenJoinWriteRequester(this._host, this._wirelessSettings);
        	// Runs the request synchronously on the calling thread, and its result is not checked.
        	openJoinReq.run();
			
			//the open join has started.  Update the status label and the buttons.
			this._openJoinStatusLabel.setText(NLS.getString("config.wireless.config.configOpenJoinStatus") + " " +
				NLS.getString("config.wireless.config.configOpenJoinUnknownRun"));
			
			setOkEnabled(false);
			setApplyEnabled(true);
        }
    }

    @Override
    public void apply() {
    	// Stops the countdown thread before the label is set to idle, so the thread cannot write
    	// over it.
    	this._timerCanRun = false;
    	
    	//end the current open join event and set that we are in idle mode.
    	this._wirelessSettings.clear();
    	//enable open join and set it to expire immediately.
    	this._wirelessSettings.setOpenJoinExpire();
		
		//now send it away.
    	WirelessOpenJoinWriteRequester openJoinReq = new WirelessOpenJoinWriteRequester(this._host, this._wirelessSettings);
    	openJoinReq.run();
        
    	//The open joined ended early so say we are now in idle state.
    	StringBuilder openJoinStatusString = new StringBuilder(NLS.getString("config.wireless.config.configOpenJoinStatus"));
		openJoinStatusString.append(" ");
		openJoinStatusString.append(NLS.getString("config.wireless.config.configOpenJoinIdle"));
		this._openJoinStatusLabel.setText(openJoinStatusString.toString());
    	
		//disable the end button
		setApplyEnabled(false);
    	setOkEnabled(true);    	
    }
    
    public void help() {
    	// The help button acts as Done and closes the dialog by cancelling.
    	super.cancel();
    }
    
}
