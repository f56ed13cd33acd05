/*
 * Loads, edits, checks and writes a device's SMTP mail-server settings, and can send a test email
 * through them. start() hands an SMTPRequester to a RequesterWorker. The result returns through
 * requestFinished, which picks the load, save or test handler by the requester's class. ok() and
 * the test button build an SMTPWriteRequester through getWriteRequester, which validates the
 * panels first. Setting _isTestSave before a write makes the save handler start a test email
 * instead of closing the dialog. The same class also serves as a mass-config panel, where writes
 * go to many devices and each successful write starts a test on that device, and as an AV setup
 * wizard subpanel that shows only the primary server.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardSubPanel;
import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.plugins.av.wizard.setup.EmailSettingsPage;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SMTPRequester;
import com.calvator.request.SMTPWriteRequester;
import com.calvator.request.TestEmailServerRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.NBValidate;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentChangeService;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Several roles meet here: RequesterWorker results arrive in requestFinished, form edits from the
 * ComponentChangeService arrive in actionPerformed, and per-device mass-config results arrive in
 * feedbackReceived.
 */
public class ConfigEmailDialog extends ConfigDialog
    implements RequesterWorker.Listener, MassConfigPanel, ActionListener, FeedbackListener, AVWizardSubPanel {

    /**
     * Column headers that getColumnNamesForTab returns for every tab; they are looked up once,
     * when the class is initialised, not per dialog.
     */
    private static final String [] columnNames =
        {
            NLS.getString("massconfig.smtp.primary"),
            NLS.getString("massconfig.smtp.backup")
        };

    /**
     * Set by start(AVBotz). When non-null, its host comes before data and _host in
     * getWriteRequester, and doTestEmail uses it outside wizard mode.
     */
    private AVBotz _botz;
    /**
     * Set by start(Host); the last host getWriteRequester falls back to when the wizard, _botz and
     * the mass-config container give none.
     */
    private Host _host;
    /**
     * Settings last loaded or saved. getWriteRequester copies them as the base of each write, and
     * after a normal save they are replaced by the variable that was written.
     */
    private NbSMTPSettings _settings;
    private ServerPanel _primary;
    /**
     * Second server panel, created only outside the wizard, so each use of it is guarded by
     * _wizardMode being false.
     */
    private ServerPanel _backup;
    private NBTextField _from;
    private JLabel _fromLabel;
    private NBButton _testButton;
    /**
     * True from a test request until the write that precedes the test finishes; it tells
     * handleSave to start a test email rather than close the dialog.
     */
    private boolean _isTestSave;
    /**
     * Set by any edit that compChngSrv reports and cleared after every finished request; while it
     * is true, willBecomeInvisible asks before closing.
     */
    private boolean hasChanged;
    /**
     * Set by setIsMassConfig; it turns the test button from a single write into one mass-config
     * job over all active devices.
     */
    private boolean _isMassConfig = false;
    /**
     * Recipient entered once for a mass-config test and reused for the test on every device in
     * feedbackReceived.
     */
    private String _massConfigTestTarget;
    private MassConfigDialog _massConfigDialog = null;
    private ComponentChangeService compChngSrv;
    private AVSetupWizardFrame _wizard;
    /**
     * True when the dialog is embedded in the AV setup wizard. In that mode only the primary panel
     * exists, the from address is neither checked nor written, the host comes from _wizard, and
     * dispose does nothing.
     */
    private boolean _wizardMode;
    /**
     * Wizard page that startTestEmail registers; it is told whether the test email was sent or
     * skipped.
     */
    private EmailSettingsPage _waitingPage;
    
    /**
     * Standalone dialog with a tab for the primary server and a tab for the backup server.
     */
    public ConfigEmailDialog(Frame owner)
    {
        this(owner,false);
    }

    /**
     * When isInAVWizard is true, owner must be an AVSetupWizardFrame because it is cast to one;
     * any other frame throws a ClassCastException.
     */
    public ConfigEmailDialog(Frame owner,boolean isInAVWizard)
    {
        super(owner, NLS.tr("config.email.title"),14);

        _massConfigTestTarget = null;
        
        //default our current mode
        if (isInAVWizard)
        {
            _wizard = (AVSetupWizardFrame)owner;
            _wizardMode = true;
        }
        else
        {
            _wizardMode = false;
        }
        _from = new NBTextField(20);
        _fromLabel = new JLabel(NLS.getString("config.email.from"));
        _primary = new ServerPanel(0);
        //if we are in the wizard, we don't want the backup
        if (!isInAVWizard)
            _backup = new ServerPanel(1);
        _testButton = new NBButton(NLS.getString("config.email.test"));
        hasChanged=false;
        
        JTabbedPane tabs = null;
    
        Container contpane = null;
        
        // Standalone layout holds the help text, the from address, one tab per server and the test
        // button. The wizard layout holds the primary panel alone.
        if (isInAVWizard == false)
        {
        
            tabs = new JTabbedPane();
            FormPanel pane = new FormPanel();
            
            //----------//
            // Layout  //
            //----------//
    
            tabs.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
            tabs.addTab(NLS.getString("config.email.primary"), _primary);
            tabs.addTab(NLS.getString("config.email.backup"), _backup);
            pane.addRow(createHelpLabel(NLS.getString("config.email.help"), "email"),true);
            pane.addRow(Box.createVerticalStrut(5),true);
            pane.addRow(_fromLabel, true);
            pane.addRow(Box.createHorizontalStrut(10), _from, false);
            pane.addRow(tabs,true);
            pane.addRow(_testButton,false);
            contpane = pane;
        }
        else
        {
            JPanel pane = new JPanel();
            pane.setLayout( new BoxLayout(pane,BoxLayout.Y_AXIS) );
            pane.add(_primary);
            contpane = pane;
            registerKeyDispatcher(false);
        }
	   // The service watches whichever pane the branch above chose, so it must be created after
	   // that branch.
	   compChngSrv = new ComponentChangeService(contpane);
	   compChngSrv.addActionListener(this);
        setContentPane(contpane);
        pack();
        centerInFrame();
        EventInitializer.addEventListeners(this);         
    }
    


    
    /**
     * Hands the settings load to a RequesterWorker. The result comes back through
     * requestFinished(req, exception), which passes setVisible as true, so handleLoad shows the
     * dialog outside wizard mode.
     */
    public void start(AVBotz botz)
    {
        _botz = botz;
        Requester req = new SMTPRequester(_botz.getHost());

        new RequesterWorker(this, req, this).start();
    }

    
      /**
       * Same load as start(AVBotz), but for a bare host. The host is kept in _host as the write
       * fallback, and _botz stays unset.
       */
      public void start(Host host) {
        _host = host;
        Requester req = new SMTPRequester(host);
        new RequesterWorker(this, req, this).start();
    }
    
    /**
     * When validation fails, getWriteRequester has already shown the error and returns null, so
     * nothing is sent and the dialog stays open. The dialog closes only in handleSave after a
     * successful write.
     */
    public void ok()
    {
        MassConfigWriteRequester req = getWriteRequester(0, null);
        if (req != null)
            new RequesterWorker(this, req, this).start();
    }


    /**
     * Single-argument callback from RequesterWorker; it always asks for the dialog to be shown
     * after a load.
     */
    public void requestFinished(Requester req, Throwable exception)
    {
        requestFinished(req,exception,true);
    }
    
    
    /**
     * Applies each NbSMTPSettings variable in the returned set in order, so when several are
     * present the last one wins. On failure the error is shown and the fields keep their old
     * values, yet the dialog is still made visible outside wizard mode.
     */
    private void handleLoad(SMTPRequester req,
                            Throwable exception, boolean setVisible)
    {
        if (req.isSuccess())
        {
            VariableSet set = req.getVariableSet();
            for (int i=0; i<set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);
                if (var instanceof NbSMTPSettings)
                    setValues((NbSMTPSettings)var);
            }
        }
        else
        {
            error(NLS.getString("config.email.error.load"), exception);
        }
        if(_wizardMode == false)
            setVisible(setVisible);
    }
    
    /**
     * A test save clears the flag and starts the test; in the wizard, a cancelled recipient prompt
     * is reported to the waiting page as a skipped test. A normal save keeps the settings actually
     * sent as _settings and then closes through super.ok().
     */
    private void handleSave(SMTPWriteRequester req, Throwable exception)
    {
        if (req.isSuccess())
        {
            if (_isTestSave)
            {
                _isTestSave = false;
                if (!doTestEmail() && _wizardMode)
                    _waitingPage.emailTestSkipped();
            }
            else
            {
                Iterator iter = req.getVariableWrite().getUpdateVariables();
                while (iter.hasNext())
                {
                    Object var = iter.next();
                    if (var instanceof NbSMTPSettings)
                        _settings = (NbSMTPSettings)var;
                }
                super.ok();
            }
        }
        else
        {
            error(NLS.getString("config.email.error.save"), exception);
        }
    }
    
    /**
     * Asks for a recipient. A cancelled prompt gives null and no test is sent. Returns whether a
     * test request was started.
     */
    private boolean doTestEmail()
    {
        String target = null;
        String text = _wizardMode ?  NLS.getString("avwizard.emailsettings.testemailtext") :
            NLS.getString("config.email.test.target");
        target = JOptionPane.showInputDialog(this, text);
        if (target != null)
        {
            Host host = null;
            if (_wizardMode)
                host=_wizard.getHost();
            else
                host=_botz.getHost();
            Requester test = new TestEmailServerRequester(host, target);
            new RequesterWorker(this, test, this).start();
        }
        return target != null;
    }
    
    /**
     * isSuccess covers the request itself and isEmailSuccess covers the sending. A completed
     * request whose send failed shows the bad-test error with no exception. In the wizard, a sent
     * mail is reported to the waiting page instead of a message box.
     */
    private void handleTest(TestEmailServerRequester req, Throwable exception)
    {
        if (req.isSuccess())
        {
            if (req.isEmailSuccess())
            {
               if (_wizardMode)
                   _waitingPage.emailTestDone();
               else
                   AlertDialog.info(this,NLS.getString("config.email.test.sent"));
            }
            else
                error(NLS.getString("config.email.error.badTest"), null);
        }
        else
        {
            error(NLS.getString("config.email.error.test"), exception);
        }
    }
    
    /**
     * Fills the form from the loaded settings. The backup panel is skipped in wizard mode because
     * it was never created there.
     */
    private void setValues(NbSMTPSettings settings)
    {
        _settings = settings;
        _from.setText(settings.getFromAddress());
        _primary.setNbSMTPSettings(settings);
        if (_wizardMode == false)
        {
            _backup.setNbSMTPSettings(settings);
        }
    }
    
    /**
     * Returns false until settings have been loaded or saved.
     */
    public boolean isEmailServerConfigured()
    {
        boolean result = false;
        
        if(_settings != null)
            result = _settings.isConfigured();
            
        return result;
    }

    /**
     * Needs a hostname on the primary panel. In single mode the test reuses the normal write path
     * with _isTestSave set, and the flag is cleared again when validation fails, so the next save
     * closes the dialog as usual. In mass-config mode every active device gets its own write
     * requester inside one job, and the per-device tests start later in feedbackReceived.
     */
    private void _testButton_actionPerformed(ActionEvent ev)
    {
        if (_primary.isConfigured())
        {
            int rc = AlertDialog.ask(this, NLS.getString("config.email.test.confirm"));
            if (rc == AlertDialog.YES_OPTION)
            {
                _isTestSave = true; 
                if (!_isMassConfig)
                {
                    MassConfigWriteRequester req = getWriteRequester(0, null);
                    if (req != null)
                        new RequesterWorker(this, req, this).start();
                    else
                        _isTestSave = false;
                }
                else
                {
                    if (!verifyPanel())
                        return;
                    ArrayList allRequests = new ArrayList();
                    // Cancelling this prompt stops the whole mass test before any write is sent.
                    _massConfigTestTarget = JOptionPane.showInputDialog(this, NLS.getString("config.email.test.target"));
                    if(_massConfigTestTarget == null)
                        return;
                    ArrayList sourceData = _massConfigDialog.getActiveRaptors();
                    for (int cnt = 0; cnt < sourceData.size(); cnt++)
                    {
                        MassConfigDataContainer data = (MassConfigDataContainer) sourceData.get(cnt);
                        // Validation has already passed above, so a writer is stored on each
                        // container.
                        MassConfigWriteRequester req = getWriteRequester(0, data);
                        data.setWriteRequester(req);
                        allRequests.add(data);                        
                    }
                    MassConfigPayload payload = new MassConfigPayload(allRequests);
                    // The job carries every container together with its writer; passing this
                    // dialog as the listener routes each device's result to feedbackReceived.
                    MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig",this);
                    RequesterWorker helper = new RequesterWorker(this,job,this);
                    helper.start();
                }
            }
        }
        else
        {
            AlertDialog.error(this, NLS.getString("config.email.error.noPrimary"));
        }
    }
        
    /**
     * One form per SMTP server. _serverNum (0 for the primary, 1 for the backup) is the index used
     * to read and write NbSMTPSettings and to pick the error message keys.
     */
    private static class ServerPanel extends FormPanel
    {
        private int _serverNum;
        private NBTextField _hostname;
        private PortTextField _port;
        private JCheckBox _requiresLogon;
        private NBTextField _user;
        private NBPasswordField _password;
        private NBPasswordField _confirm;
        private JLabel _userLabel;
        private JLabel _passwordLabel;
        private JLabel _confirmLabel;
        /**
         * The selected index is stored directly as the settings' SSL value, so the order of the
         * five items must match the values 0 to 4.
         */
        private NBComboBox _ssl;
        

        public ServerPanel(int serverNum)
        {
            _serverNum = serverNum;
            setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

            _hostname = new NBTextField(20);
            _port = new PortTextField();
            _requiresLogon = new JCheckBox(NLS.getString("config.email.requiresLogon"));
            _user = new NBTextField(16);
            _password = new NBPasswordField(16);
            _confirm = new NBPasswordField(16);
            _userLabel = new JLabel(NLS.getString("config.email.userId"));
            _passwordLabel = new JLabel(NLS.getString("config.email.password"));
            _confirmLabel = new JLabel(NLS.getString("config.email.passwordConfirm"));
            _ssl = new NBComboBox();
            _ssl.addItem(NLS.getString("config.email.ssl.0"));
            _ssl.addItem(NLS.getString("config.email.ssl.1"));
            _ssl.addItem(NLS.getString("config.email.ssl.2"));
            _ssl.addItem(NLS.getString("config.email.ssl.3"));
            _ssl.addItem(NLS.getString("config.email.ssl.4"));           

            //----------//
            // Layout  //
            //----------//

            addRow(NLS.getString("config.email.server"), _hostname);
            addRow(NLS.getString("config.email.port"), _port);
            addRow(NLS.getString("config.email.ssl"), _ssl);
            addRow("", _requiresLogon, false);
            addRow(_userLabel, _user, false);
            addRow(_passwordLabel, _password, false);
            addRow(_confirmLabel, _confirm, false);

            //----------//
            // Events   //
            //----------//

            _requiresLogon.setSelected(false);
            // Called once with null so the logon fields start disabled, matching the unchecked
            // box.
            _requiresLogon_itemStateChanged(null);

            EventInitializer.addEventListeners(this);
            
    }            

        /**
         * A server counts as configured as soon as its hostname is non-empty; port and logon play
         * no part.
         */
        public boolean isConfigured()
        {
            return _hostname.getText().length() > 0;
        }

        /**
         * The port is checked only for a configured server, so an empty backup passes. The
         * password match is checked whenever logon is ticked, even with no hostname. Error keys
         * end in the server number; for example, the backup's port error uses
         * config.email.error.port.1.
         */
        public boolean verify()
        {
            if(isConfigured() && !NBValidate.isValidPort(_port.getPort()))
            {
                AlertDialog.error(this, NLS.getString("config.email.error.port." + _serverNum));
                return false;
            }

            if (_requiresLogon.isSelected() &&  //..if we are using the password and
                                                //..the confirmation does not match
                !_password.isPasswordEqual(_confirm))
            {
                AlertDialog.error(this, NLS.getString("config.email.error.password." + _serverNum));
                return false;
            }

            return true;
        }     
        
        /**
         * With logon off the user is cleared to an empty string, which setNbSMTPSettings later
         * reads back as logon off. The password is written only when the field reports a change,
         * so an untouched field keeps the password already in the copied settings.
         */
        public void fillInValues(NbSMTPSettings settings)
        {
            settings.setHostName(_serverNum,_hostname.getText());
            settings.setPort(_serverNum, _port.getPort());
            if(_requiresLogon.isSelected())
            {
                settings.setUser(_serverNum, _user.getText());
                if(_password.hasValueChanged())
                    settings.setPassword(_serverNum, _password.getPassword());
            }
            else
            {
                settings.setUser(_serverNum, "");
            }
            settings.setUseSSL(_serverNum, _ssl.getSelectedIndex());
        }

        /**
         * A stored port of 0 shows as an empty field rather than as 0. The logon box is derived
         * from the user name, so user "" gives an unchecked box.
         */
        public void setNbSMTPSettings(NbSMTPSettings settings)
        {
            int port = settings.getPort(_serverNum);
            if (port != 0)
                _port.setPort(settings.getPort(_serverNum));
            else 
                _port.setText("");

            _hostname.setText(settings.getHostName(_serverNum));
            _user.setText(settings.getUser(_serverNum));
            _requiresLogon.setSelected(_user.getText().length() > 0);
            _password.setHasValue(_requiresLogon.isSelected());
            _confirm.setHasValue(_requiresLogon.isSelected());
            _ssl.setSelectedIndex(settings.getUseSSL(_serverNum));
            
        }

        /**
         * Enables the logon fields and their labels only while the box is ticked; the field
         * contents are left unchanged.
         */
        private void _requiresLogon_itemStateChanged(ItemEvent ev)
        {
            boolean enable = _requiresLogon.isSelected();
        
            _user.setEnabled(enable);
            _userLabel.setEnabled(enable);
            _password.setEnabled(enable);
            _passwordLabel.setEnabled(enable);
            _confirm.setEnabled(enable);
            _confirmLabel.setEnabled(enable);        
        }

    }

// mass config methods
    public boolean canBeSetToServer(int tab) {
        return false;
    }

    public void clearData() {     
    }

    public String getDialogTitle() {
        return  NLS.tr("config.email.title");
    }

    public MassConfigSetRequester getGetRequester(Host host, Object server, int tab) {
        return new SMTPRequester(host);
    }

    public Class getSetRequester(int tab) {
        return SMTPWriteRequester.class;
    }

    /**
     * Checks, in this order: a backup without a primary, each panel's own checks, then the from
     * address. The first failure shows its error and returns false. The backup and from-address
     * checks are skipped in wizard mode.
     */
    private boolean verifyPanel()
    {
        //if we have the backup, but no primary
        if (_wizardMode == false && _backup.isConfigured() && _primary.isConfigured() == false)
        {
            AlertDialog.error(this, NLS.getString("config.email.error.noPrimary"));
            return false;
        }
        if(_primary.verify() == false)
            return false;
        if(_wizardMode == false)
            if(_backup.verify() == false)
                return false;

        if(_wizardMode == false)
        {
                if(!NBValidate.isValidEmail(_from.getText().trim()))
                {
                    AlertDialog.error(this, NLS.getString("config.email.error.badFrom"));
                    return false;
                }
        }
        return true;
    }
    
    /**
     * Returns null when validation fails. Otherwise it copies _settings, applies the from address
     * and the backup outside the wizard, then the primary, and aims the write at the host chosen
     * below. tab is not used.
     */
    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
        if(!verifyPanel())
            return null;

        NbSMTPSettings settings = new NbSMTPSettings(_settings);
        
        if(_wizardMode == false)
        {
            settings.setFromAddress(_from.getText().trim());
        
            _backup.fillInValues(settings);
        }
        _primary.fillInValues(settings);
            Host host = null;
            
            // Host priority: the wizard, then _botz, then the mass-config device, then the host
            // given to start(Host). If none of these applies, host stays null.
            if (_wizardMode)
                host = _wizard.getHost();
            else if (_botz != null)
                host = _botz.getHost();
            else if (data != null)
                host = data.getHost();
            else
                host = _host;
            SMTPWriteRequester req = new SMTPWriteRequester(host);
            req.setNbSMTPSettings(settings);
            return req;
    }

    /**
     * Dispatches on the requester's class; other requester types are ignored. hasChanged is
     * cleared after every request, failed ones included.
     */
    public void requestFinished(Requester req, Throwable exception, boolean setVisible) {
        if (req instanceof SMTPRequester)
        {
            handleLoad((SMTPRequester)req,exception, setVisible);
        }
        else if (req instanceof SMTPWriteRequester)
        {
            handleSave((SMTPWriteRequester)req, exception);
        }
        else if (req instanceof TestEmailServerRequester)
        {
            handleTest((TestEmailServerRequester)req, exception);
        }
        
        hasChanged = false;

    }

    public void setPanelEnabled(boolean enabled) {
        GuiUtils.setEnabled(getContentPane(), enabled);
    }

    public void setToServer(Host[] server, int httpPort, int httpsPort) {
    }

    /**
     * Returning false keeps the dialog open; with no unsaved edits it always closes.
     */
    public boolean willBecomeInvisible()
    {
	if(hasChanged)
	{
	        int rc = AlertDialog.ask(this, NLS.getString("config.email.unsavedChanges"));
            
        	if (rc != AlertDialog.YES_OPTION)
        		return false;
	}
	return true;		
    }

    /**
     * Only events from the change service mark the form as edited.
     */
    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();
    
	if(src == compChngSrv)
	{
	    hasChanged=true;
	}
    }

    public boolean supportsMassConfig() {
        return true;
    }
    
    public void setIsMassConfig() {
        _isMassConfig = true;
    }

    public void setSampleHost(Host bot) {
    }

    public void setNumTargets(int count) {
    }

    public int getNumPanels() {
        return 1;
    }

    public JPanel getPanelForTab(int tab) {
        return (JPanel)getContentPane();
    }

    /**
     * Devices whose model is "220" are dropped before the parent selects the targets.
     */
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {
        ArrayList<Device> filteredDevices = new ArrayList<Device>();
        for(Device device :  selectedDevices)
        {
            if(!device.getModel().equals("220")) 
            {
                filteredDevices.add(device);
            } 
        }
        parent.panelSetupComplete(parent.getSelectedDevices(this, filteredDevices, true, false), true);
    }

    public ArrayList getTabTitles() {
        return new ArrayList(1);
    }

    public boolean canAdd() {
        return false;
    }

    public boolean canTest() {
        return false;
    }

    public boolean canDelete() {
        return false;
    }

    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
        return null;
    }

    public boolean deleteAction(int tab, Object target) {
        return false;
    }

    public void testAction(int tab, Object target) {
    }
    
    public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }

    public boolean isPanelOk() {
        return verifyPanel();
    }

    public void setMassConfigDialog(MassConfigDialog dialog) {
        _massConfigDialog = dialog;
    }

//------------------------------feedback listener methods

    public void feedbackReceived(NBCRequester source, Object event) {
        // Once a device's write succeeds, a separate job with one container sends the test email
        // on that device. A container whose writer failed, or whose writer is of another type,
        // starts nothing.
        if(event instanceof MassConfigDataContainer)
        {
            MassConfigDataContainer data = (MassConfigDataContainer) event;
            MassConfigWriteRequester writer = data.getWriteRequester();
            MassConfigSetRequester reader = data.getReadRequester();
            if (writer instanceof SMTPWriteRequester) {
                // a successful result means we should do a test
                SMTPWriteRequester mailWriter = (SMTPWriteRequester) writer;
                if (mailWriter.isSuccess()) {
                    // The same recipient is used for the test on every device.
                    MassConfigSetRequester test = new TestEmailServerRequester(data.getHost(), _massConfigTestTarget);
                    // The test requester goes in the container's read slot and the writer slot
                    // stays null.
                    MassConfigDataContainer newData = new MassConfigDataContainer(data.getHost(), test, null, getPanelKey(), 0, -1);
                    ArrayList allData = new ArrayList();
                    allData.add(newData);
                    MassConfigPayload payload = new MassConfigPayload(allData);
                    MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings",this);
                    RequesterWorker helper = new RequesterWorker(this,job,this);
                    helper.start();
                }
            } else if (reader instanceof TestEmailServerRequester){
            }
        }
     }

     public boolean tabSupportsMassConfig(int tab) {
         return supportsMassConfig();
     }

     public boolean supportsServerBot() {
         return false;
     }

     public void setPostOnlyMode(boolean postOnly) {
     }

     /**
      * The same key is stamped on the test containers that feedbackReceived builds.
      */
     public String getPanelKey() {
         return "nbc.config.email";
     }

     public int getDataState() {
         return 0;
     }

     public void setDataState(int newState) {
 
     }

     public void writeData() {
     }

     /**
      * Switches to wizard mode after construction, so host lookup, validation and dispose follow
      * the wizard rules from then on.
      */
     public void setAVWizard(AVSetupWizardFrame wiz) {
        _wizard = wiz;
        _wizardMode = true;
     }
     
     public AVSetupWizardFrame getAVWizard() { return _wizard;}

     /**
      * Wizard entry point for a test. It saves the form first with _isTestSave set, so handleSave
      * then asks for the recipient and reports back to page. When validation fails, nothing is
      * sent and page gets no callback.
      */
     public void startTestEmail(EmailSettingsPage page)
     {
         _isTestSave = true;
         _waitingPage = page;
         MassConfigWriteRequester req = getWriteRequester(0, null);
         if (req != null)
             new RequesterWorker(this, req, this).start();
         
     }
     
    public void dispose()
     {
        //we don't want to get disposed when in wiz mode
        if (_wizardMode == false)
            super.dispose();
     }

}
