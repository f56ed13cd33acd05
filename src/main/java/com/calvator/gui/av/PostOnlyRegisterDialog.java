/*
 * Runs a modal dialog that edits the post-only periodic report setup of one host: server, port,
 * SSL choice, interval in minutes and, when no setup exists yet, a user and password. create picks
 * the Frame or Dialog constructor from the owner's window, and both end in init, which builds the
 * form and then fills it from any existing setup. ok checks the fields and then takes one of three
 * paths: update the existing setup when the server is unchanged, build a new one, or clear it when
 * the server is empty. It sends the result through a PostOnlyConfigWriteRequester job. The write
 * reply starts a TestPeriodicReportRequester job for the stored setup's id, and that job's reply
 * or error closes the dialog.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;
import com.calvator.request.PostOnlyConfigWriteRequester;
import com.calvator.request.TestPeriodicReportRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;

public class PostOnlyRegisterDialog extends NBDialog 
{
    private Host                 _host;
    private NBHostIPField        _bcServer;
    private PortTextField        _bcPort;
    private NBComboBox           _ssl;
    private NBSpinner            _interval;
    /**
     * Existing setup, or null when none exists; null also decides whether the user and password
     * rows are built.
     */
    private NbPeriodicReportPostOnly _postOnlyConfig;
    /**
     * Created only when _postOnlyConfig is null and stay null otherwise, so ok checks them for
     * null before reading them.
     */
    private NBTextField          _userField;
    private NBPasswordField      _passField;
   
    /**
     * Creates PostOnlyRegisterDialog and returns an instance of it.
     */
    public static PostOnlyRegisterDialog create(Component owner, Host host, 
                                                NbPeriodicReportPostOnly poConfig)
    {
        Window parent = GuiUtils.getWindow(owner);
        PostOnlyRegisterDialog dialog = null;

        // Any owner window that is not a Dialog, including a null one, goes to the Frame
        // constructor.
        if (parent instanceof Dialog)
            dialog = new PostOnlyRegisterDialog((Dialog)parent, host, poConfig);
        else
            dialog = new PostOnlyRegisterDialog((Frame)parent, host, poConfig);
            
        return dialog;
    }

    private PostOnlyRegisterDialog(Frame owner, Host host, 
                                   NbPeriodicReportPostOnly poConfig)
    {
        super(owner, NLS.tr("av.postonly.title"), true, 14);
        init(host, poConfig);
    }

    private PostOnlyRegisterDialog(Dialog owner, Host host, 
                                   NbPeriodicReportPostOnly poConfig)
    {
        super(owner, NLS.tr("av.postonly.title"), true, 14);
        init(host, poConfig);
    }

    private void init(Host host, NbPeriodicReportPostOnly poConfig)
    {
        _host = host;
        _postOnlyConfig = poConfig;

        FormPanel configPanel = new FormPanel();
        // Interval in minutes: starts at 30, ranges from 5 to 1440, steps by 5; ok stores it as
        // seconds.
        _interval = new NBSpinner(new NBSpinnerNumberModel(30, 5, 1440, 5));
        FormPanel innerPanel = new FormPanel();
        JLabel secondsLabel = new JLabel(NLS.tr("generic.minutes"));
        innerPanel.addRow(_interval, secondsLabel, false);

        _bcServer = new NBHostIPField();
        configPanel.addRow(NLS.tr("av.postonly.server"), _bcServer, true);

        // Port 80 matches the default SSL choice, index 0, which means plain http.
        _bcPort   = new PortTextField(80);
        configPanel.addRow(NLS.tr("av.postonly.port"), _bcPort, false);

        // Index 0 means no SSL; indices 1 to 3 map to SSL options 0 to 2 through index minus one,
        // here and in ok.
        _ssl = new NBComboBox();
        _ssl.addItem(NLS.tr("av.postonly.ssl.0"));
        _ssl.addItem(NLS.tr("av.postonly.ssl.1"));
        _ssl.addItem(NLS.tr("av.postonly.ssl.2"));
        _ssl.addItem(NLS.tr("av.postonly.ssl.3"));

        configPanel.addRow(NLS.tr("av.postonly.useSSL"), _ssl, true);

        configPanel.addRow(NLS.tr("av.postonly.interval"), innerPanel, false);

        // Credentials are asked for only when a new setup is created.
        if (_postOnlyConfig == null)
        {
            _userField = new NBTextField(new LengthLimitDocument(32), "", 15);
            _passField = new NBPasswordField(new LengthLimitDocument(32), "", 15);
            configPanel.addRow(NLS.tr("av.postonly.nbc.user"), _userField, false);
            configPanel.addRow(NLS.tr("av.postonly.nbc.password"), _passField, false);
        }
        
        configPanel.setBorder(Borders.DIALOG_BORDER);

        setContentPane(configPanel);
        // pack runs after every row is added so the window fits the whole form.
        pack();
        centerInFrame();

        EventInitializer.addEventListeners(this);
        // Fields are filled only after the form is built and listeners are added.
        init(_postOnlyConfig);
    }

    protected void init(NbPeriodicReportPostOnly poConfig)
    {
        // Copy values from the existing configuration
        if (poConfig != null)
        {
            // Only the first URL of the setup is read; an empty or null URL leaves the form at its
            // defaults.
            String firstUrl = poConfig.getURL(0);
            // A malformed stored URL is ignored and the defaults stay in place.
            try {
                if (firstUrl != null && firstUrl.length() > 0)
                {
                    URL url = new URL(firstUrl);
                    if (url != null)
                    {
                        _bcServer.setHostAddress(url.getHost());
                        // URL.getPort() gives -1 when the URL has no explicit port, and that text
                        // goes into the field as is.
                        _bcPort.setText(url.getPort() + "");
                        // With the server locked, ok normally takes the same-host path and updates
                        // the setup in place.
                        _bcServer.setEditable(false); // can't edit server
                        
                        // Example: an https URL with SSL option 1 selects index 2; any other
                        // protocol selects index 0.
                        boolean usesSSL = url.getProtocol().equalsIgnoreCase("https");
                        if (!usesSSL)
                            _ssl.setSelectedIndex(0);
                        else
                            _ssl.setSelectedIndex(poConfig.getSSLOption() + 1);

                        // Stored seconds become minutes by integer division: 1800 shows 30, and 90
                        // shows 1.
                        _interval.setIntValue(poConfig.getInterval() / 60);
                    }
                }
            } catch (MalformedURLException e) {}
        }
    }

    /**
     * Swaps only the standard ports: 443 becomes 80 on switching to no SSL, and 80 becomes 443 on
     * switching to SSL; a custom port such as 8080 is kept.
     */
    private void _ssl_actionPerformed(ActionEvent ev) 
    {
        int index = _ssl.getSelectedIndex();
        int port = _bcPort.getPort();
        
        // Update the port for the given SSL setting
        if (index == 0) {
            // Selected non-ssl
            if (port == 443)
                _bcPort.setPort(80);
        } else {
            // Selected ssl version
            if (port == 80)
                _bcPort.setPort(443);
        }
    }

    public void ok()
    {
        // Checks run in form order, and the first failure shows an error and keeps the dialog
        // open.
        if (!_bcServer.isValidHostAddress()) 
        {
            AlertDialog.error(this, NLS.tr("av.postonly.invalidBCServer"));
            return;
        }
        
        if (!_bcPort.isValidPort()) 
        {
            AlertDialog.error(this, NLS.tr("av.postonly.invalidBCPort"));
            return;
        }
        
        if (_postOnlyConfig == null)
        {
            // The user name must be non-blank after trimming; the password only needs at least one
            // character.
            if (0 >= _userField.getText().trim().length()) 
            {
                AlertDialog.error(this, NLS.tr("av.postonly.empty.nbc.user"));
                return;
            }
            if (0 >= _passField.getPassword().length) 
            {
                AlertDialog.error(this, NLS.tr("av.postonly.empty.nbc.password"));
                return;
            }
        }
        
        String hostAddr = _bcServer.getHostAddress();
        // Any of the three SSL entries gives an https URL.
        boolean useSSL = _ssl.getSelectedIndex() != 0;
        PostOnlyConfigWriteRequester req = new PostOnlyConfigWriteRequester(_host);
        
        // An empty server address means post-only reporting is being turned off.
        if (hostAddr != null && hostAddr.length() > 0)
        {
            // Save the config
            
            if (_postOnlyConfig != null && hostAddr.equalsIgnoreCase(_postOnlyConfig.getHostName(0)))
            {
                // Same server (case-insensitive): the existing object is changed in place and sent
                // with updateConfig.
                try {
                    URL url = new URL(_postOnlyConfig.getURL(0));
                    url = new URL(useSSL ? "https" : "http", hostAddr, 
                                  _bcPort.getPort(), url.getPath());
                    _postOnlyConfig.setURL(0, url.toString());
                    // Minutes to seconds, for example 30 becomes 1800.
                    _postOnlyConfig.setInterval(_interval.getIntValue() * 60);
                    // Index 0 gives -1, which is raised to 0; index 2 gives option 1.
                    int sslOption = _ssl.getSelectedIndex() - 1; 
                    if (sslOption < 0) 
                        sslOption = 0;
                    _postOnlyConfig.setSSLOption(sslOption);
                    _postOnlyConfig.setEnabled(true);
                    
                    // Same server: update the existing configuration
                    req.updateConfig(_postOnlyConfig);
                } catch (MalformedURLException e) {
                    // The error message is shown and nothing is sent, so the dialog stays open.
                    AlertDialog.error(this, e.getMessage());
                    return;
                }
            }
            else
            {
                // A changed server copies the old setup so its other settings carry over; with no
                // old setup, a fresh one is made.
                NbPeriodicReportPostOnly newConfig;
                if (_postOnlyConfig != null)
                    newConfig = new NbPeriodicReportPostOnly(_postOnlyConfig);
                else
                    newConfig = new NbPeriodicReportPostOnly();
                
                try {
                    URL url = new URL(useSSL ? "https" : "http", hostAddr,
                                      _bcPort.getPort(), "/por/Register");
                    newConfig.setURL(0, url.toString());
                    // Credentials start blank; when an existing setup is copied, the user and
                    // password fields are null, so the copied credentials stay blank.
                    newConfig.setUserId(0, "");
                    newConfig.setPassword(0, new char[0]);
                    newConfig.setInterval(_interval.getIntValue() * 60);
                    newConfig.setEnabled(true);
                    newConfig.setIncludeGraphs(false);
                    newConfig.setIncludePictures(false);
                    newConfig.setPersistent(true);
                    newConfig.setSchedule("0 0 0 0 0 0 0");         
                        
                    int sslOption = _ssl.getSelectedIndex() - 1; 
                    if (sslOption < 0) 
                        sslOption = 0;
                
                    // Filled only on the no-previous-setup path, where the fields exist.
                    if (_userField != null)
                        newConfig.setUserId(0, _userField.getText());
                    if (_passField != null)
                        newConfig.setPassword(0, _passField.getPassword());
                    newConfig.setSSLOption(sslOption);
                       
                } catch (MalformedURLException e) {
                    AlertDialog.error(this, e.getMessage());
                    return;
                }
                
                // Set the modified config object
                req.setConfig(newConfig);
            }
        }
        else
        {
            // Disable post-only reporting
            req.setConfig(null);
            // With no earlier server there is nothing to clear, so the dialog closes at once
            // without sending the null setup.
            if (_postOnlyConfig == null || _postOnlyConfig.getHostName(0) == null ||
                _postOnlyConfig.getHostName(0).length() == 0)
            {
                // No previous POST ONLY configuration was present
                dispose();
                super.ok();
                return;
            }
        }

        // Save the request
        new RequestJob(req, this, this).start();
    }
    
    /**
     * Handle PostOnlyConfigWriteRequester requests.
     */
    private void handleRequest(RequestJob job, PostOnlyConfigWriteRequester req)
    {
        // The setup returned by the write; when it is null, no test starts and this method leaves
        // the dialog open.
        NbPeriodicReportPostOnly poConfig = req.getPeriodicReportPostOnly();
        if (poConfig != null) {    
            // The test targets the stored setup by the id the write returned.
            TestPeriodicReportRequester tester = 
                new TestPeriodicReportRequester(_host, poConfig.getId());
            // Test the config just stored
            new RequestJob(tester, this, this).start();
        }
    }
    
    /**
     * Handle TestPeriodicReportRequester requests.
     */
    private void handleRequest(RequestJob job, TestPeriodicReportRequester req)
    {
        // A successful test reply closes the dialog the same way the error handler does.
        super.ok();
    }
    
    /**
     * Handle TestPeriodicReportRequester errors.
     */
    private void handleRequestError(RequestJob job, TestPeriodicReportRequester req)
    {
        // Close the dialog anyway
        super.ok();
    }
    
}
