/*
 * Shows and edits the SMS modem settings of one host, as a tabbed Swing form that also serves as a
 * mass-configuration panel. A load returns an SMSRequester, and handleSetRequest keeps its
 * settings objects, builds the widgets on the first successful load and copies values into them
 * through fillInGui. getWriteRequester copies the widget state back into the same _sms object and
 * wraps it in an SMSWriteRequester, so both it and verify need a prior successful load. In
 * mass-config mode, setIsMassConfig must be called before the first load, because that flag
 * suppresses the no-modem warning, the status tab and the signal-strength request.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModemSettings;
import com.calvator.parser.variable.NbSMSSettings;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.GsmSignalRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SMSRequester;
import com.calvator.request.SMSWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SMSEditPanel extends VariableEditPanel implements MassConfigPanel, RequesterWorker.Listener2
{
	/**
	 * Single column title, returned by getColumnNamesForTab for every tab.
	 */
	private static final String[] columnNames = {NLS.getString("config.sms.title")};
	
	/**
	 * Shared by all three tab builders: a right-aligned label column at least 80dlu wide, a 4dlu
	 * gap, and a filling field column at least 70dlu wide.
	 */
	private static final String COLUMN_SPEC = "r:max(80dlu;p), 4dlu, f:max(70dlu;p)";

	private NBPasswordField _pin;
	private NBPasswordField _pinConfirm;
	private NBTextField _smsc;
	private NBTextField _email;
	private JCheckBox _interrupt;
	private JCheckBox _useDefault;
	private NBTextField _initString;
	private JLabel _initStringLabel;
	private JCheckBox _pdu;
	private JComboBox _charSet;
	private JLabel _charSetLabel;
	private JCheckBox _debug;
	private JLabel _signalLevel;
	private JLabel _signalQuality;
	
	// The settings will actually hold the factory-default init string,
	// preferred character set, and message size. We'll need to use
	// them when the 'useDefault' checkbox is checked.
	private NbModemSettings _settings;
	/**
	 * Null until a load returns both objects, and handleSetRequest relies on that to detect its
	 * first run; getWriteRequester later edits this object in place.
	 */
	private NbSMSSettings _sms;
	private NBSpinner _charSetLen;
	private JLabel _charSetLenLabel;
    /**
     * Only ever set to true, by setIsMassConfig; it must be set before the first load to keep the
     * status tab out.
     */
    private boolean _isMassConfig;
	
	public SMSEditPanel(Frame owner) 
	{
        this((Host)null, (NBVersion)null);
    }

    /**
     * Construct new SMS panel on the specified host.
     */
    public SMSEditPanel(Host host)
    {
        this(host, (NBVersion)null);
    }

    /**
     * Construct new SMS panel on the specified host.
     */
    public SMSEditPanel(Host host, NBVersion nbVers)
    {
        super(host, NLS.getString("config.sms.title"), NLS.getString("config.sms.desc"), "/com/calvator/plugins/config/images/sms.png");
        setShowResetButton(true);
    }

	public VariableSetRequester getLoadRequester(){
		return new SMSRequester(getHost());
	}

	/**
	 * Every widget value is written into the loaded _sms object in turn, and that same object is
	 * handed to the write requester; the character set is stored as its combo index.
	 */
	public VariableWriteRequester getWriteRequester()
	{
    	_sms.setInterruptPPP(_interrupt.isSelected());
		_sms.setDebug(_debug.isSelected());
		_sms.setEmailAddress(_email.getText());
		_sms.setSMSC(_smsc.getText());		
		_sms.setUseModemDefaults(_useDefault.isSelected());
		_sms.setPDU(_pdu.isSelected());
		_sms.setCharSet(_charSet.getSelectedIndex());
		_sms.setMaxCharSetLen(_charSetLen.getIntValue());
		_sms.setInitString(_initString.getText());
		// The PIN is written only when the field reports a change, so an untouched field leaves
		// the loaded PIN in _sms.
		if (_pin.hasValueChanged())
			_sms.setPin(_pin.getPassword());
		return new SMSWriteRequester(getHost(), _sms);
	}

	public boolean verify()
	{
		// The PIN is accepted only when both fields match; without PIN fields there is nothing
		// to check.
		if (_pin == null || _pin.isPasswordEqual(_pinConfirm)) {
			return true;
		}

		showErrorDialog(NLS.getString("config.ppp.badPin"), null);
		return false;
	}

	protected void handleSetRequest(VariableSetRequester req)
	{
        SMSRequester smsReq = (SMSRequester)req;
        // Taken before _sms is overwritten below, so it reflects whether any earlier load
        // succeeded.
        boolean firstTime = (_sms == null);
		_settings = smsReq.getSettings();
		_sms = smsReq.getSMS();		
		// Returning here leaves _sms null when it is null, so the next successful load still
		// counts as the first and builds the widgets.
		if (_sms == null || _settings == null){
		    if(!_isMassConfig)
		        AlertDialog.warn(this, NLS.getString("No modem attached to appliance"));
			return;
		}
		// Widgets and tabs are built once; later loads reuse them and only refill their values.
		if (firstTime) {
			_pin = new NBPasswordField();
			_pinConfirm = new NBPasswordField();
			_smsc = new NBTextField();
			_email = new NBTextField();
			_interrupt = new JCheckBox(NLS.getString("config.sms.interrupt"));
			_useDefault = new JCheckBox(NLS.getString("config.sms.useDefault"));
			_initString = new NBTextField();
			_initStringLabel = new JLabel(NLS.getString("config.ppp.initString"));
			_pdu = new JCheckBox(NLS.getString("config.sms.pdu"));
			// The combo entries come from the first loaded settings, and indexes into this list
			// are what setCharSet and getCharSet exchange.
			_charSet = new JComboBox(_sms.getCharSetChoices());
			_charSetLabel = new JLabel(NLS.getString("config.sms.charSet"));
			_charSetLen = new NBSpinner(160, 0, 160, 1);
			_charSetLenLabel = new JLabel(NLS.getString("config.sms.charSetLen"));
			_debug = new JCheckBox(NLS.getString("config.ppp.debug.cb"));
			_signalLevel = new JLabel(NLS.getString("generic.unknown"));
			_signalQuality = new JLabel(NLS.getString("generic.unknown"));
		
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(NLS.getString("config.ppp.basic"), buildBasicPanel());
			tabs.addTab(NLS.getString("config.ppp.advanced"), buildAdvancedPanel());
			// The status tab is not shown in mass config mode
            if(!_isMassConfig)
			    tabs.addTab(NLS.getString("config.ppp.status"), buildStatusPanel());
			add(tabs);

			// Runs once, after every widget exists and the tabs are added.
			EventInitializer.addEventListeners(this);
		}

		//
		// Start a requester to get latest signal levels...
		//
	    if(!_isMassConfig)
	        new RequesterWorker(new GsmSignalRequester(getHost()), this).start(); 
		// Runs on every successful load, including reloads, and only after the widgets exist; the
		// load event is fired after the form is filled.
		fillInGui();
		fireLoadEvent(true);
	}

	protected void handleError(Requester req, Throwable exception)
	{
		// An unplugged modem gets a removal prompt instead of the generic error handling; on YES a
		// DeleteRequester removes the loaded SMS entry, and either answer returns here.
		if (req instanceof SMSRequester) {
			SMSRequester sms = (SMSRequester) req;
			if (sms.isUnplugged()) {
				int removeIt = AlertDialog.remove(this, 
						NLS.getString("config.ppp.unplugged.msg"),
						NLS.getString("config.ppp.unplugged.info"));
				if (removeIt == AlertDialog.YES_OPTION) {
					runRequest(new DeleteRequester(getHost(), sms.getSMS()));
				}
				return;
			}
		}
		
		super.handleError(req, exception);
	}


	/**
	 * Requires the widgets to exist and _sms to be non-null, so it is only called from
	 * handleSetRequest after those checks.
	 */
	private void fillInGui()
	{
		_interrupt.setSelected(_sms.isInterruptPPP());
		_debug.setSelected(_sms.isDebug());
		_email.setText(_sms.getEmailAddress());
		_smsc.setText(_sms.getSMSC());
		_pin.setHasValue(true);
		_pinConfirm.setHasValue(true);
		_useDefault.setSelected(_sms.isUseModemDefaults());
		_pdu.setSelected(_sms.isPDU());
		_charSet.setSelectedIndex(_sms.getCharSet());
		// Message length is limited to the range 16..160.
		_charSetLen.setIntMaximum(160);
		_charSetLen.setIntMinimum(16);
		_charSetLen.setIntValue(_sms.getMaxCharSetLen());
		_initString.setText(_sms.getInitString());
	}

	
	private JPanel buildBasicPanel()
	{
		FormLayout layout = new FormLayout(COLUMN_SPEC, "");
		// The bundle supplies the label text for the appendI15d keys below, looked up for the
		// default FORMAT locale with this class's loader.
		ResourceBundle common = ResourceBundle.getBundle("com.calvator.plugins.common.common", 
				Locale.getDefault(Locale.Category.FORMAT), this.getClass().getClassLoader());
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, common);
	
		builder.setDefaultDialogBorder();
		
		builder.appendI15d("config.ppp.pin", _pin);
		builder.appendI15d("config.ppp.pinConfirm", _pinConfirm);
		builder.appendI15d("config.sms.smsc", _smsc);
		builder.appendI15dSeparator("config.sms.email.title");
		builder.appendI15d("config.sms.email", _email);
		builder.appendUnrelatedComponentsGapRow();
		builder.nextRow();
		// The checkbox carries its own text, so no label key is given.
		builder.appendI15d("", _interrupt);
		
		return builder.getPanel();
	}
	

	private JPanel buildAdvancedPanel()
	{
		FormLayout layout = new FormLayout(COLUMN_SPEC, "");
		ResourceBundle common = ResourceBundle.getBundle("com.calvator.plugins.common.common", 
				Locale.getDefault(Locale.Category.FORMAT), this.getClass().getClassLoader());
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, common);
	
		builder.setDefaultDialogBorder();
		
		// The checkboxes here carry their own text, so they get no label key.
		builder.appendI15d("", _debug);
		builder.appendUnrelatedComponentsGapRow();
		builder.nextRow();
		builder.appendI15d("", _useDefault);
		builder.append("", _pdu);
		builder.append(_charSetLabel, _charSet);
		builder.append(_charSetLenLabel, _charSetLen);
		builder.append(_initStringLabel, _initString);
		
		return builder.getPanel();
	}

	
	private JPanel buildStatusPanel()
	{
		FormLayout layout = new FormLayout(COLUMN_SPEC, "");
		ResourceBundle common = ResourceBundle.getBundle("com.calvator.plugins.common.common", 
				Locale.getDefault(Locale.Category.FORMAT), this.getClass().getClassLoader());
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, common);

		builder.setDefaultDialogBorder();
		// Both labels read "unknown" until requestFinished fills in the signal result.
		builder.appendI15d("config.sms.status.level", _signalLevel);
		builder.appendI15d("config.sms.status.quality", _signalQuality);
		
		return builder.getPanel();
	}
	
	
	/**
	 * Notification that the RequesterWorker object we are listening to is
	 * now finished so we can update our GUI.
	 */
	public void requestFinished(RequesterWorker.Event ev)
	{
		// If it was interrupted, or if there was an error, don't do anything....
		if (ev.isInterrupted() || RequesterErrorHandler.warn(ev))
		{
		}
		else {
			// Reached only when the worker was not interrupted and the error check found nothing
			// to warn about; the only worker started with this listener runs a GsmSignalRequester,
			// which makes the cast hold.
			GsmSignalRequester req = (GsmSignalRequester)ev.getRequester();
			
			_signalLevel.setText(req.getLevel());
			_signalQuality.setText(req.getQuality());
		}

	}
	
	
	private void _useDefault_itemStateChanged(ItemEvent ev)
	{
		// Ticking the box disables the init string, PDU, character set and length controls;
		// unticking enables them. Either way the init string, PDU flag and character set are reset
		// to the factory values in _settings, and the length is reset to the value in _sms.
		boolean enable = !_useDefault.isSelected();
		_initString.setEnabled(enable);
		_initString.setText(_settings.getSMSInitString());
		_initStringLabel.setEnabled(enable);

		_pdu.setSelected(_settings.isPDU());
		_pdu.setEnabled(enable);

		_charSet.setSelectedIndex(_settings.getCharacterSet());
		_charSet.setEnabled(enable);
		_charSetLabel.setEnabled(enable);
	
		_charSetLen.setIntValue(_sms.getMaxCharSetLen());
		_charSetLen.setEnabled(enable);
		_charSetLenLabel.setEnabled(enable);
	}

	
	/**
	 * Selecting a set overwrites the user's length and caps it; for example index 2 sets both the
	 * value and the maximum to 140, while index 3 sets both to 160.
	 */
	private void _charSet_itemStateChanged(ItemEvent ev)
	{
		// Character sets 0 and 2 allow at most 140 characters, the rest 160
		switch (_charSet.getSelectedIndex()) {
				case 0:
					_charSetLen.setIntValue(140);
					_charSetLen.setIntMaximum(140);
					break;
				case 2:
					_charSetLen.setIntValue(140);
					_charSetLen.setIntMaximum(140);
					break;
				default:
					_charSetLen.setIntValue(160);
					_charSetLen.setIntMaximum(160);
			}
	}



	public Class getSetRequester(int tab)
	{
		// Mass configuration writes use this requester type for every tab.
		return SMSWriteRequester.class;
	}

	public MassConfigSetRequester getGetRequester(Host bot, Object target, int tab) 
	{
		// The target and tab are ignored; settings are always loaded from the given host.
		return new SMSRequester(bot); 
	}

	public String getDialogTitle() 
	{
		return NLS.getString("config.sms.title");
	}
	
	
	public void pack() 
	{
	}
	
	public void requestFinished(Requester req, Throwable t, boolean nbInUse)
	{
		// Mass-config load results go through the same path as a normal load, which assumes the
		// requester is an SMSRequester.
		handleSetRequest((VariableSetRequester)req);
	}
	
	public void clearData()
	{
	}

	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) 
    {
		// The write is redirected to the container's host before the requester is built; null data
		// keeps the current host.
		if(data != null)
		    setHost(data.getHost());
		// The cast succeeds only if SMSWriteRequester is a MassConfigWriteRequester.
		return (MassConfigWriteRequester)getWriteRequester();
	}

	public boolean canBeSetToServer(int tab) 
	{
		return false;
	}

	public void setToServer(Host[] servers, int httpPort, int httpsPort) 
	{
	}
	
	public void setPanelEnabled(boolean enabled) 
	{
	}
	
	public boolean supportsMassConfig() 
	{
		return false;
	}
	
	public void setIsMassConfig()
	{
	    // Suppresses the no-modem warning, the status tab and the signal request in
	    // handleSetRequest.
	    _isMassConfig = true;
	}
	
	public void setPostOnlyMode(boolean postOnly)
	{
	}
	
	public void setSampleHost(Host host)
	{	
	}
	
	public void setNumTargets(int numTargets)
	{
	}
	
	public String getPanelKey()
	{
	    // Identifies this panel to the mass-config framework.
	    return "nbc.config.sms";
	}
	/**
	 * Method that will prepare the panels for mass configuration
	 * by reporting the selected devices back to the caller
	 * 
	 * @param caller The Mass Config dialog that is this panel caller
	 */
	public void setupPanels(Collection<Device> targets, MassConfigDialog caller){
	    // Setup finishes at once, reporting the devices selected for this panel from the given
	    // targets.
	    caller.panelSetupComplete(caller.getSelectedDevices(this, targets, true, false), true);
	}

    /**
     * Method that will return the number of panels/tabs found in this object
     */
    public int getNumPanels(){
        return 1;
    }
    
    /**
     * Method that will return the tab titles for each tab in this panel
     */
    public ArrayList getTabTitles(){
        // Returns an empty list, with room for one title.
        return new ArrayList(1);
    }

    /**
     * Method that will retrieve this panel for the specified tab
     * @param forTab the tab for which to retrieve the panel
     * @return this object
     */
    public JPanel getPanelForTab(int forTab){
        // The whole panel is returned for any tab index.
        return this;
    }
    
    public boolean tabSupportsMassConfig(int forTab)
    {
        return false;
    }
    
    public boolean supportsServerBot()
    {
        return false;
    }
    
    public boolean canAdd() {
        return false;
    }
    
    public boolean canTest() {
        return false;
    }
    
    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
    {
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
    
    public String[] getColumnNamesForTab(int tab) {
        // The same single-column array is returned for every tab.
        return columnNames;
    }

    public boolean isPanelOk()
    {
        return true;
    }

    public void setMassConfigDialog(MassConfigDialog dialog){ }
}
