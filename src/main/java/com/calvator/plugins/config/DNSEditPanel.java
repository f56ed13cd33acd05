package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDNSSettings;
import com.calvator.parser.variable.NbDNSSettingsStatus;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.plugins.av.wizard.AVWizardSubPanel;
import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DNSRequester;
import com.calvator.request.DNSWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBValidate;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.IPAddressPanel;
import com.calvator.widgets.IPv6AddressPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This panel allows the user to change the DNS settings of the
 * selected bot or devices.  It will be used both for one-offs and
 * by the MassConfigDialog.
 */
public class DNSEditPanel extends VariableEditPanel
        implements MassConfigPanel, AVWizardSubPanel {

    /**
     * column spec for IPv4 only
     */
    protected static final String 	COLUMN_SPEC 	= "r:max(80dlu;p), 4dlu, l:p, 80dlu";

    /**
     * column spec when IPv6 is enabled
     */
    protected static final String 	IPV6_COLUMN_SPEC 	= "r:max(170dlu;p), 4dlu, l:p, 170dlu";

    /**
     * Column headers for mass-config list views; every tab index gets this same two-entry array.
     */
    private static final String [] COLUMN_NAMES = {
            NLS.getString("config.dns.domain"),
            NLS.getString("config.dns.dns1")};

    private static final String TITLE = NLS.getString("config.dns.title");

    /**
     * The frame argument is ignored; the panel starts with no host and no version.
     */
    public DNSEditPanel(Frame parent) {
        this((Host)null);
    }

    public DNSEditPanel(Host host) {
        this(host, null);
    }
    
    /**
     * The version argument is accepted but not used, so every version gets the same panel.
     */
    public DNSEditPanel(Host host, NBVersion nbVer) {
        super(host, NLS.getString("config.dns.title"),
                NLS.getString("config.dns.desc"),
                "/com/calvator/plugins/config/images/dns.png");
        }
    
    public VariableSetRequester getLoadRequester() {
        return new DNSRequester(getHost());
    }
    
    /**
     * Both the IPv4 and the IPv6 fields are always written, even when IPv6 is disabled and those
     * fields were never shown.
     */
    public VariableWriteRequester getWriteRequester() {
        NbDNSSettings settings = new NbDNSSettings();
        settings.setDomain(_domain.getText());
        settings.setDns1(_dns1.getText());
        settings.setDns2(_dns2.getText());
        settings.setDns3(_dns3.getText());
        
        settings.setIpv6Domain(_ipv6domain.getText());
        settings.setIpv6Dns1(_ipv6dns1.getText());
        settings.setIpv6Dns2(_ipv6dns2.getText());
        settings.setIpv6Dns3(_ipv6dns3.getText());
        
        DNSWriteRequester req = new DNSWriteRequester(getHost(), settings);
        
        // we may have additional dyndns settings
        if (_dyndnsPanel != null) {
            req.setDynamicDNSSettings(_dyndnsPanel.createSettings());
        } 

        // if this is mass config,  the value of status should not be written 
        if (_isMassConfig) {
            // The status variable is dropped so that mass config never copies one device's
            // reported status onto the others.
            req.getVariableWrite().deleteById("nbDNS_status");
        }
        
        return req;
        }
    
    /**
     * Empty fields count as valid, and only the first failing field is reported. Only a bad domain
     * gets focus back. When dynamic DNS is present, its own check decides the result, but only
     * after the static fields pass. The IPv6 fields are never checked here.
     */
    public boolean verify() {

        if (!_domain.getText().isEmpty() &&
            NBValidate.checkHostname(_domain.getText()) != 0) {
            AlertDialog.error(this, NLS.getString("config.dns.error.baddomain"));
            _domain.requestFocus();
            return false;
        } else if (!_dns1.getText().isEmpty() && !IPAddress.isValidIP(_dns1.getText())) {
            AlertDialog.error(this, NLS.getString("config.dns.error.baddns1"));
            return false;
        } else if (!_dns2.getText().isEmpty() && !IPAddress.isValidIP(_dns2.getText())) {
            AlertDialog.error(this, NLS.getString("config.dns.error.baddns2"));
            return false;
        } else if (!_dns3.getText().isEmpty() && !IPAddress.isValidIP(_dns3.getText())) {
            AlertDialog.error(this, NLS.getString("config.dns.error.baddns3"));
            return false;
        } else if (_dyndnsPanel != null) {
            return _dyndnsPanel.verify();
        }
        return true;
    }
    
    /**
     * Replaces all child components on every load, so it may be called more than once.
     */
    protected void handleSetRequest(VariableSetRequester setReq) {
        DNSRequester req = (DNSRequester)setReq;
    
        NbDNSSettings settings = req.getSettings();
        NbDNSSettingsStatus status = req.getStatus();
        NbIPInterfaceStatus ipInt = req.getIpInterfaceStatus();

        // We may be loading data after our panel has already been built
        removeAll();
        
        if (settings != null) {
            // Live status values are preferred over stored settings when the device reports them;
            // if there are no settings at all, the fields keep their current text.
            if (status == null) {
                _domain.setText(settings.getDomain());
                _dns1.setText(settings.getDns1());
                _dns2.setText(settings.getDns2());
                _dns3.setText(settings.getDns3());
                
                _ipv6domain.setText(settings.getIpv6Domain());
                _ipv6dns1.setText(settings.getIpv6Dns1());
                _ipv6dns2.setText(settings.getIpv6Dns2());
                _ipv6dns3.setText(settings.getIpv6Dns3());
            } else {

                _domain.setText(status.getDomain());
                _dns1.setText(status.getDns1());
                _dns2.setText(status.getDns2());
                _dns3.setText(status.getDns3());
                
                _ipv6domain.setText(status.getIpv6Domain());
                _ipv6dns1.setText(status.getIpv6Dns1());
                _ipv6dns2.setText(status.getIpv6Dns2());
                _ipv6dns3.setText(status.getIpv6Dns3());
            }
        }
        
        // Without interface status, the DHCP and IPv6 flags keep their previous values, which are
        // false on first load.
        if (ipInt != null) {
            _isDhcpEnabled = ipInt.isDhcp();
            _isIpv6DhcpEnabled = ipInt.isIpv6Dhcp();
            _isIpv6Enabled = ipInt.isIpv6Enabled();

        }
        
        // outside the wizard, dynamic DNS gets its own tab
        if (req.supportsDynamicDNS() && !_wizardMode ) {
            _dyndnsPanel = new DynamicDNSPanel();
            _dyndnsPanel.set(req.getDynamicDNSCapabilities(),req.getDynamicDNSSettings());
            
            // mirror the dyndns status labels for the DNS tab
            _ip.setText(_dyndnsPanel.get_ip().getText());
            _time.setText(_dyndnsPanel.get_time().getText());
            _msg.setText(_dyndnsPanel.get_msg().getText());
                        

            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(NLS.getString("config.dns.tab"), 
                    buildDNSPanel(true, req.getDynamicDNSSettings().isEnabled()));
            tabs.addTab(NLS.getString("config.dyndns.tab"), _dyndnsPanel);
            add(tabs);
        }
        else {
            add(buildDNSPanel(false, req.getDynamicDNSSettings().isEnabled()));
        }

        revalidate();
        fireLoadEvent(true);  
    }
   
    /**
     * Shows the configured value if there is one, otherwise the status value; an empty string
     * counts as unset, and a null dns argument would throw.
     */
    private void setValue(IPAddressPanel field, String dns, String status) {
        if (dns.length() == 0) {
            field.setText(status);
        } else {
            field.setText(dns);
        }
    }
   
   
    private javax.swing.JPanel buildDNSPanel(boolean addBorder, 
                                            boolean isDynDNS) {
        String 		colSpec = null;

        // Wider columns are used with IPv6 so that the full IPv6 addresses fit.
        if (_isIpv6Enabled) {
            colSpec = IPV6_COLUMN_SPEC;
        }
        else {
            colSpec = COLUMN_SPEC;
            
        }
        
        FormLayout  layout = new FormLayout(colSpec);
        java.util.ResourceBundle bundle =
                java.util.ResourceBundle.getBundle("com.calvator.plugins.common.common", 
                java.util.Locale.getDefault(java.util.Locale.Category.FORMAT),
                this.getClass().getClassLoader());
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, bundle);
        if (addBorder) builder.setDefaultDialogBorder();
        
        // With IPv6 the fields go into separate per-family panels that are placed in tabs below;
        // without it they go straight into the form.
        if (_isIpv6Enabled) {
            _ipv4Panel = new FormPanel();

            _ipv4Panel.addRow(NLS.getString("config.dns.domainLC"), _domain);
            _ipv4Panel.addRow(NLS.getString("config.dns.dns1LC"), _dns1);
            _ipv4Panel.addRow(NLS.getString("config.dns.dns2"), _dns2);
            _ipv4Panel.addRow(NLS.getString("config.dns.dns3"), _dns3);
            
            _ipv6Panel = new FormPanel();
                
            _ipv6Panel.addRow(NLS.getString("config.dns.domainLC"), _ipv6domain);
            _ipv6Panel.addRow(NLS.getString("config.dns.dns1LC"), _ipv6dns1);
            _ipv6Panel.addRow(NLS.getString("config.dns.dns2"), _ipv6dns2);
            _ipv6Panel.addRow(NLS.getString("config.dns.dns3"), _ipv6dns3);
            
        }
        else {
        
            builder.appendI15d("config.dns.domainLC", _domain);
            builder.appendI15d("config.dns.dns1LC", _dns1);
            builder.appendI15d("config.dns.dns2", _dns2);
            builder.appendI15d("config.dns.dns3", _dns3);
            
        }
        
        // The dynamic DNS status rows only appear when DHCP is on for either address family and
        // dynamic DNS is enabled.
        if (_isDhcpEnabled || _isIpv6DhcpEnabled) {
            JLabel dhcpLabel = new JLabel(NLS.getString("config.dns.dhcpmsg"));
            // Spans the full width of the form so that the message is not squeezed into the label
            // column.
            builder.append(dhcpLabel, builder.getColumnCount());

           if (isDynDNS) {
                builder.appendI15dSeparator("config.dyndns.status");
                builder.appendI15d("config.dyndns.ip", _ip);
                builder.appendI15d("config.dyndns.time", _time);
                builder.append(_msgLabel, _msg);
            }
        }
        
        if (_isIpv6Enabled) {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(NLS.getString("network.tab.IPv4"), _ipv4Panel);
            tabs.addTab(NLS.getString("network.tab.IPv6"), _ipv6Panel);

            builder.append(tabs, builder.getColumnCount());
            
        }
        
        return builder.getPanel();
    }

    /**
     * If the implementor of MassConfigPanel supports a MassConfig
     * dialog with a list view of Hosts, this is the convenience
     * method to find if the MassConfigFrame will save the SetRequest
     * for later use (thereby saving on MassConfigGetRequests).
     * @param 	int		the tab you're testing 
     * @return 	boolean if the panel should save the SetRequest
     */
    public boolean canBeSetToServer(int tab) {
        return false;
    }
    /**
     * If the implementor of MassConfigPanel supports a MassConfig
     * dialog with a list view of Hosts and allows the user to
     * choose different values for those hosts, then this will be called
     * when the panel is used for new data
     */
    public void clearData() {
        // empty
    }
    /**
     * Returns the name of the dialog in which this panel should be running
     * This will modify the dialog's title, and the name of the tab on
     * the dialog in which this panel is used
     */
    public String getDialogTitle() {
        return TITLE;
    }

    /**
     * Returns the GetRequester to be used for mass config data
     * @param 	Host				the host of the data to roll up
     * @param 	Object			the object to roll up data to
     * @param 	int				the tab of the data to roll up
     * @return 	Requester		the request to execute
     */
    public MassConfigSetRequester getGetRequester(Host host,
                                                  Object targetBot,
                                                  int tab) {
        // The cast relies on the load requester also being a MassConfigSetRequester.
        MassConfigSetRequester req = (MassConfigSetRequester)getLoadRequester();
        req.setHost(host);
        return req;
    }

    /**
     * The class of the MassConfigSetRequester
     * @param 	int		the tab of the data
     * @return 	Class	the class of the Requester to execute
     */
    public Class getSetRequester(int tab) {
        return DNSWriteRequester.class;
    }

    public MassConfigWriteRequester getWriteRequester(int tab,
                                                      MassConfigDataContainer data) {
        
        // The same settings from the form are built for every target; only the host is swapped. A
        // null container leaves the panel's own host.
        MassConfigWriteRequester req = (MassConfigWriteRequester)getWriteRequester();
        if (data != null) req.setHost(data.getHost());
        return req;
    }

    public void requestFinished(Requester r, Throwable exception, boolean setVisible) {
        runRequestHandler(r, exception);
    }

    public void setPanelEnabled(boolean enabled) {
    }

    public void setToServer(Host[] server, int httpPort, int httpsPort) {
    }

    public boolean supportsMassConfig() {
        return true;
    }
    
    public void setIsMassConfig() {
        _isMassConfig = true;
    }

    public void setSampleHost(Host host) {
        // do nothing for this category yet
    }

    public void setNumTargets(int numTargets) {
        // not supported yet
    }
    public int getNumPanels() {
        return 1;
    }

    public JPanel getPanelForTab(int tab) {
        return this;
    }
    public void setupPanels(Collection<Device> targets, MassConfigDialog dlg) {
        // Device selection is delegated to the dialog, and setup is reported as complete at once.
        dlg.panelSetupComplete(dlg.getSelectedDevices(
                this, targets, true, false), true);
    }

    public ArrayList getTabTitles() {
        // Returns an empty list, since this panel has a single unnamed tab.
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
    /**
     * Adding is not supported, so callers receive null rather than an empty array.
     */
    public MassConfigDataContainer [] addAction(
            int tab, Host [] servers, int httpPort, int httpsPort) {
        return null;
    }


    public boolean deleteAction(int tab, Object targets) {
        return false;
    }
    public void testAction(int tab, Object data) {
        // empty
    }

    public String[] getColumnNamesForTab(int tab) {
        return COLUMN_NAMES;
    }
    public boolean isPanelOk() {
        return verify();
    }
    /**
     * Sets the MassConfigDialog object, if necessary.
     * @param 	MassConfigDialog 		the dialog
     */
    public void setMassConfigDialog(MassConfigDialog mcdlg) {
        // don't care
    }
    /**
     * Returns if the given config panel supports mass configuration
     * for the given tab. Default behavior is that the functionality
     * is always supported
     * @return 		boolean			if the tab supports mass config
     */
    public boolean tabSupportsMassConfig(int tab) {
        return supportsMassConfig();
    }

    // we don't want this to be used for server bots at all
    public boolean supportsServerBot() {return false;}

    public void pack() {
        // Not a dialog so this needs to be overridden so nothing happens
    }
    public void setPostOnlyMode(boolean value) {
        // nothing to do for this panel
    }

    public String getPanelKey() {
        return "nbc.config.dns";
    }

    // This will go through the fields and determine if it's empty (1) or populated (2)
    public int getDataState() {
        boolean oneDNS = false;
        boolean domain = false;

        String dns1 = _dns1.getText();
        String dns2 = _dns2.getText();
        String dns3 = _dns3.getText();

        oneDNS = dns1.length() > 0 || dns2.length() > 0 || dns3.length() > 0;
        domain = _domain.getText().length() > 0;

        if (domain && oneDNS) {
            return 2;
        }
        else {
            return 1;
        }
    }

    public void setDataState(int newState) {
        // No-op, because we don't want anybody changing our state!
    }

    public void writeData() {
        write();
    }


    // AVWizardSubPanel stuff
    public void setAVWizard(AVSetupWizardFrame wiz) {
        // Setting the wizard also switches to wizard mode, which stops dynamic DNS from getting
        // its own tab on the next load.
        _wizard = wiz;
        _wizardMode = true;
    }
    public AVSetupWizardFrame getAVWizard() {
        return _wizard;
    }
    /**
     * Null and false until a wizard is set.
     */
    private AVSetupWizardFrame    _wizard;
    private boolean               _wizardMode;

    private boolean _isMassConfig;
    
    private NBTextField      _domain =     new NBTextField(15);
    private IPAddressPanel   _dns1 =       new IPAddressPanel();
    private IPAddressPanel   _dns2 =       new IPAddressPanel();
    private IPAddressPanel   _dns3 =       new IPAddressPanel();
    
    private boolean _isDhcpEnabled = false;
    
    private NBTextField         _ipv6domain =     new NBTextField(15);
    private IPv6AddressPanel _ipv6dns1 =     new IPv6AddressPanel();
    private IPv6AddressPanel _ipv6dns2 =     new IPv6AddressPanel();
    private IPv6AddressPanel _ipv6dns3 =     new IPv6AddressPanel();

    private boolean _isIpv6DhcpEnabled = false;
    private boolean _isIpv6Enabled = false;

    private FormPanel       _ipv4Panel;
    private FormPanel       _ipv6Panel;
   
    // Dynamic DNS UI
    private JLabel _ip = new JLabel();
    private JLabel _time = new JLabel();
    private JLabel _msg = new JLabel();
    private JLabel _msgLabel = new JLabel(NLS.getString("config.dyndns.msg"));
    /**
     * Stays null unless a load finds dynamic DNS supported outside the wizard; write and verify
     * check for that.
     */
    private DynamicDNSPanel _dyndnsPanel;
}
