package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbMultiRAEConfig;
import com.calvator.parser.variable.NbRmtRAEConfig;
import com.calvator.parser.variable.NbRmtRAEStatus;
import com.calvator.parser.variable.RAEConfig;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.MultiRAERequester;
import com.calvator.request.MultiRAEWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.DualListMember;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Edit panel to configure the default MultiRAEConfig and/or
 * RmtRAEConfig of the server.
 */
public class MultiRAEEditPanel extends VariableEditPanel implements MassConfigPanel
{

protected static final String COLUMN_SPEC = "8dlu, r:max(75dlu;p), 4dlu, l:p, f:p:g";

private static final String TITLE = NLS.getString("config.multirae.title");

private static final String[] COLUMN_NAMES = new String[]
{
    NLS.getString("config.multiraeclient"),
    NLS.getString("config.multiraeserver")
};

private NBSpinner _interval;
private NBSpinner _retries;
private DualListPanel _raeLinkDevices;
private byte[] _unitsMask;
private NBTextField _remoteHost;
private PortTextField _remotePort;
private NBSpinner _remotePushInterval;
private JComboBox _severity;
private NbMultiRAEConfig _multiRAEConfig;
private JCheckBox _enabled;
private PortTextField _port;
private NBSpinner _timeout;
private JCheckBox _autoAllowClients;
private JComboBox _rmtSeverity;
private DualListPanel _rmtRAEClients;

private NbRmtRAEConfig _rmtRAEConfig;
private NbRmtRAEStatus _rmtRAEStatus;

private boolean _panelBuilt = false;

private JPanel _raeLinkPanel;
private JPanel _rmtRAEPanel;

/**
 * Constructor
 *
 * @param w The parent frame
 */
public MultiRAEEditPanel(Frame w)
{
    this(null, null);
}
    
/**
 * Constructor
 *
 * @param bot The NbBot host
 */
public MultiRAEEditPanel(Host bot, NBVersion nbVers)
{
    super(bot, TITLE, NLS.getString("config.multirae.desc"), 
          "/com/calvator/plugins/config/images/multirae.png");
    setShowResetButton(true);
}
    
/**
 * Return the set requester
 *
 * @return The multi-rae set requester
 */
public VariableSetRequester getLoadRequester()
{
    return new MultiRAERequester(getHost());
}
    
/**
 * Return the write requester
 *
 * @return The multi-rae write requester
 */
public VariableWriteRequester getWriteRequester()
{
    // Each config is written back only when it was loaded and its panel was built. A null config
    // is still passed to the write requester as is.
    if ((_multiRAEConfig != null) && (_raeLinkPanel != null)) {
        _multiRAEConfig.setInterval(_interval.getIntValue());
        _multiRAEConfig.setRetries(_retries.getIntValue());
        _multiRAEConfig.setRemoteHost(_remoteHost.getText());
        _multiRAEConfig.setRemotePort(_remotePort.getPort());
        _multiRAEConfig.setRemotePushInterval(_remotePushInterval.getIntValue());
        _multiRAEConfig.setUnplugSeverity(getSeverityComboBox(_severity));
        if (_unitsMask != null) {
            // The mask is cleared first so that units moved back to the allowed side lose their
            // bit; without this, a unit once ignored would stay ignored across writes.
            for (int i= 0; i < _unitsMask.length; i++) {
                _unitsMask[i] = 0;
            }
            Collection ignoredList = _raeLinkDevices.getAvailable();
            for (Object obj : ignoredList) {
                RAELinkDevice r = (RAELinkDevice) obj;
                int id = r.getId();
                // Each mask bit marks one unit as ignored; unit id n lives in byte n / 8, bit n %
                // 8. For example, id 10 sets bit 2 of byte 1. Devices in the "available" side of
                // the dual list are the ignored ones, so only they set bits.
                _unitsMask[id / 8] |= (1 << (id % 8));
            }
            _multiRAEConfig.setUnitsMask(_unitsMask);
        }
    }
    // The allowed client list and the description list are kept parallel by index, so both are
    // rebuilt together from the selected side of the dual list.
    if ((_rmtRAEConfig != null) && (_rmtRAEPanel != null)) {
        _rmtRAEConfig.setEnabled(_enabled.isSelected());
        _rmtRAEConfig.setPort(_port.getPort());
        _rmtRAEConfig.setTimeout(_timeout.getIntValue());
        _rmtRAEConfig.setAutoAllowClients(_autoAllowClients.isSelected());
        _rmtRAEConfig.setUnplugSeverity(getSeverityComboBox(_rmtSeverity));

        Collection allowList = _rmtRAEClients.getSelected();

        StringListType clientList = new StringListType();
        StringListType descList = new StringListType();
        for (Object obj : allowList) {
            RAEClient raeClient = (RAEClient) obj;
            clientList.add(new StringType(raeClient.getId()));
            // A missing description is written as an empty StringType so the description list
            // keeps the same length as the client list.
            descList.add(raeClient.getDesc() == null ? (new StringType()) : (new StringType(raeClient.getDesc())));
        }
        _rmtRAEConfig.setAllowedClientList(clientList);
        _rmtRAEConfig.setAllowedDescList(descList);
    }
    return new MultiRAEWriteRequester(getHost(), _multiRAEConfig,
                                     _rmtRAEConfig);
}
    
/**
 * Check if all input fields are valid.  Not used but required to implement.
 *
 * @return True if verification checks passed
 */
public boolean verify()
{
    return true;
}                                                                                

/**
 * Handle the set request - Update the GUI.
 *
 * @param setReq The set request
 */
protected void handleSetRequest(VariableSetRequester setReq)
{
    // Get the configuration and status
    MultiRAERequester req = (MultiRAERequester) setReq;

    _multiRAEConfig = req.getMultiRAEConfig();
    _rmtRAEStatus = req.getRmtRAEStatus();
    _rmtRAEConfig = req.getRmtRAEConfig();

    if (_multiRAEConfig != null) {
        // Create the MultiRAE panel
        if (!_panelBuilt) _raeLinkPanel = buildRAELinkPanel();
        
        if (_raeLinkPanel != null) {
            // Update remote rae link devices
            _unitsMask = _multiRAEConfig.getUnitsMask();
            ArrayList ignoredList = new ArrayList();
            ArrayList allowedList = new ArrayList();
            int i;
            if (_unitsMask != null) {
                // Unit ids start at 1, so bit 0 of byte 0 is never shown or edited. A mask of N
                // bytes yields units 1 to N * 8 - 1.
                for (i = 1; i < (_unitsMask.length * 8); i++) {
                    // A clear bit means the unit is allowed (selected side), a set bit means it is
                    // ignored (available side), matching the encoding used when writing.
                    int val = (_unitsMask[i / 8] >> (i % 8)) & 1;
                    if (val == 0) {
                        allowedList.add(new RAELinkDevice(i));
                    } else {
                        ignoredList.add(new RAELinkDevice(i));
                    }
                }
            }
            _raeLinkDevices.setAvailable(ignoredList);
            _raeLinkDevices.setSelected(allowedList);
            _interval.setIntValue(_multiRAEConfig.getInterval());
            _retries.setIntValue(_multiRAEConfig.getRetries());
            _remoteHost.setText(_multiRAEConfig.getRemoteHost());
            _remotePort.setPort(_multiRAEConfig.getRemotePort());
            _remotePushInterval.setIntValue(_multiRAEConfig.getRemotePushInterval());
            setSeverityComboBox(_severity, _multiRAEConfig);
        }
    }
    
    if (_rmtRAEConfig != null) {
        // Create the RmtRae panel
        if (!_panelBuilt) _rmtRAEPanel = buildRmtRAEPanel();

        if (_rmtRAEPanel != null) {
            // Update the RmtRae Panel
            _enabled.setSelected(_rmtRAEConfig.isEnabled());
            _port.setPort(_rmtRAEConfig.getPort());
            _timeout.setIntValue(_rmtRAEConfig.getTimeout());
            _autoAllowClients.setSelected(_rmtRAEConfig.autoAllowClients());

            StringType clientName;
            StringType clientDesc;
            ArrayList availList = new ArrayList();
            ArrayList allowList = new ArrayList();
            List clients = _rmtRAEConfig.getAllowedClientsList();
            List desc = _rmtRAEConfig.getAllowedDescList();
            for (int i = 0; i < clients.size(); i++) {
                clientName = (StringType) clients.get(i);
                clientDesc = null;
                // The description list may be shorter than the client list; missing entries leave
                // the client without a description.
                if (desc.size() > i) clientDesc = (StringType) desc.get(i);

                allowList.add(new RAEClient(clientName, clientDesc));
            }
            
            if (_rmtRAEStatus != null) {
                // Update detected clients
                clients = _rmtRAEStatus.getCurrentClientsList();
                desc = _rmtRAEStatus.getCurrentDescList();
                for (int i = 0; i < clients.size(); i++) {
                    clientName = (StringType) clients.get(i);
                    clientDesc = null;
                    if (desc.size() > i) clientDesc = (StringType) desc.get(i);
                    RAEClient raeClient = new RAEClient(clientName, clientDesc);

                    // Detected clients already in the allowed list are skipped, so a client
                    // appears on only one side. The match uses RAEClient.equals, which compares
                    // ids only, so a differing description does not make a duplicate.
                    if (!allowList.contains(raeClient)) {
                        availList.add(raeClient);
                    }
                }
            }
            _rmtRAEClients.setAvailable(availList);
            _rmtRAEClients.setSelected(allowList);
            setSeverityComboBox(_rmtSeverity, _rmtRAEConfig);
        } 
    }
    
    // The layout is built once, on the first load. Later loads only refresh the field values, so a
    // config that was absent on the first load gets no panel afterwards.
    if (!_panelBuilt) {
        // Tabs are used only when both configs were present; with only one, that panel is added
        // directly without the tabbed border.
        if ((_raeLinkPanel != null) &&
            (_rmtRAEPanel != null)) {
            // Add tabs if both exist
            JTabbedPane tabs = new JTabbedPane();
            _raeLinkPanel.setBorder(Borders.TABBED_DIALOG_BORDER);
            _rmtRAEPanel.setBorder(Borders.TABBED_DIALOG_BORDER);
            tabs.addTab(NLS.getString("config.multiraeclient.tab"), _raeLinkPanel);
            tabs.addTab(NLS.getString("config.rmtrae.tab"), _rmtRAEPanel);
            add(tabs);
        } else if (_raeLinkPanel != null) {
            // Just add the MultiRAE Link panel if no Rmt Rae Server
            add(_raeLinkPanel);
        } else if (_rmtRAEPanel != null) {
            // Just add the Rmt RAE Server panel if no MultiRAE Link client
            add(_rmtRAEPanel);
        }
        _panelBuilt = true;
    }

    // Fire the complete event
    fireLoadEvent(true);
}

/**
 * From the drop down combo box, get the severity enum
 *
 * @param combo the JComboBox Obj
 * @return The Severity object
 */
private Severity getSeverityComboBox(JComboBox combo) {
    Severity severity = Severity.NONE;
    // Index 0 is the localized "none" string, not a Severity, so it must not be cast; it maps to
    // Severity.NONE.
    if (combo.getSelectedIndex() > 0) {
        severity = (Severity) combo.getSelectedItem();
    }
    return severity;
}

/**
 * Set the severity drop down combo box to the RAEConfig setting
 *
 * @param combo The JComboBox to set
 * @param config The RAEConfig Obj
 */
private void setSeverityComboBox(JComboBox combo, RAEConfig config) {
    Severity severity = config.getUnplugSeverity();
    // NONE is not a combo item, so it is shown by selecting the "none" entry at index 0.
    if (severity.equals(Severity.NONE)) {
        combo.setSelectedIndex(0);
    } else {
        combo.setSelectedItem(severity);
    }
}

/**
 * Build the severity drop down combo box
 *
 * @return The JComboBox Obj
 */
private JComboBox buildSeverityComboBox() {
    JComboBox combo = new JComboBox();
    // The order matters: index 0 must stay the "none" entry, which the get and set severity
    // helpers depend on.
    combo.addItem(NLS.getString("generic.none"));
    combo.addItem(Severity.INFO);
    combo.addItem(Severity.WARN);
    combo.addItem(Severity.ERROR);
    combo.addItem(Severity.CRITICAL);
    combo.addItem(Severity.FAIL);
    return combo;
}

/**
 * Build the rae link settings gui panel to allow a server to link
 * to a client.
 * 
 * @return The RAE Link panel
 */
private JPanel buildRAELinkPanel() {
    // Interval spinner starts at 5, range 1 to 120, step 1.
    _interval = new NBSpinner(5, 1, 120, 1);
    _retries = new NBSpinner(5, 1, 20, 1);
    _remoteHost = new NBTextField(18);
    _remotePort = new PortTextField();
    // Push interval starts at 60, range 1 to 3600, step 1.
    _remotePushInterval = new NBSpinner(60, 1, 3600, 1);
    _severity = buildSeverityComboBox();

    _raeLinkDevices = new DualListPanel(NLS.getString("config.multirae.ignored"),
                                        NLS.getString("config.multirae.allowed"),
                                        NLS.getString("config.multirae.linkinfo"),
                                        true);
    // A throwaway device with id 0 serves only as the comparator, ordering units by ascending id.
    _raeLinkDevices.setComparator(new RAELinkDevice(0));

    FormLayout layout = new FormLayout(COLUMN_SPEC, "");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.setDefaultDialogBorder();
    // Offset 1 skips the leading 8dlu indent column of COLUMN_SPEC for each new row; nextColumn
    // does the same for the first row.
    builder.setLeadingColumnOffset(1);
    builder.nextColumn();
    builder.append(NLS.getString("config.multirae.interval"), _interval);
    builder.append(NLS.getString("config.multirae.retries"), _retries);
    // The dual list spans two columns so it can use the growing last column.
    builder.append(NLS.getString("config.multirae.units"),
                   _raeLinkDevices, 2);

    builder.appendSeparator(NLS.getString("config.multirae.clientsettings"));
    builder.append(NLS.getString("config.multirae.remoteHost"), _remoteHost);
    builder.append(NLS.getString("config.multirae.remotePort"), _remotePort);
    builder.append(NLS.getString("config.multirae.remotePushInterval"), _remotePushInterval);
    builder.appendSeparator(NLS.getString("config.rmtrae.unplugsev"));
    builder.append(NLS.getString("config.rmtrae.severity"), _severity);

    return builder.getPanel();
}

/**
 * Create the RmtRae Server server panel
 *
 * @return The RmtRae panel
 */
private JPanel buildRmtRAEPanel()
{
    _enabled = new JCheckBox(NLS.getString("config.rmtrae.enabled"));
    // 9723 is the default port shown before the loaded config sets its own port.
    _port = new PortTextField(9723);
    _timeout = new NBSpinner(120, 1, 3600, 1);
    _autoAllowClients = new JCheckBox(NLS.getString("config.rmtrae.autoallow"));
    _rmtSeverity = buildSeverityComboBox();

    _rmtRAEClients = new DualListPanel(NLS.getString("config.rmtrae.avail"),
                                       NLS.getString("config.rmtrae.allow"),
                                       NLS.getString("config.rmtrae.info"),
                                       true);

    FormLayout layout = new FormLayout(COLUMN_SPEC, "");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.setDefaultDialogBorder();
    builder.setLeadingColumnOffset(1);
    builder.nextColumn();

    // An empty label keeps the checkbox aligned with the field column.
    builder.append("", _enabled);
    builder.append(NLS.getString("config.rmtrae.port"), _port);
    builder.append(NLS.getString("config.rmtrae.timeout"), _timeout);
    builder.append(NLS.getString("config.rmtrae.clients"), _rmtRAEClients, 2);
    builder.append("", _autoAllowClients);
    builder.appendSeparator(NLS.getString("config.rmtrae.unplugsev"));
    builder.append(NLS.getString("config.rmtrae.severity"), _rmtSeverity);

    return builder.getPanel();
}

/**
 ******************************************************************************
 ******************************************************************************
 **              Mass Config Implementation                                  **
 ******************************************************************************
 *****************************************************************************/

/**
 * Check if this panel can be directly added to the TargetServer.
 *
 * @return false because this panel should never be allowed.
 */
public boolean canBeSetToServer(int tab)
{
    // This panel is never written straight to a target server; it is only used through load and
    // write requesters.
    return false;
}

/**
 * Does nothing.  Needs to be implemented.
 */
public void clearData()
{
}

/**
 * Return the title for the mass config dialog.
 *
 * @return The dialog title
 */
public String getDialogTitle()
{
    return TITLE;
}

/**
 * Call getLoadRequester and set the Host.
 *
 * @param host The host to get the config from
 * @param attr Not used
 * @param tab Not used
 * @return The set requester
 */
public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
{
    // The cast relies on MultiRAERequester also being a MassConfigSetRequester.
    MassConfigSetRequester req = (MassConfigSetRequester)getLoadRequester();
    req.setHost(host);
    return req;
}
    
/**
 * Return the request class to set the bot.
 *
 * @param tab The tab to set.  There is only one.
 * @return The request class to set the bot.
 */
public Class getSetRequester(int tab)
{
    return MultiRAEWriteRequester.class;
}

/**
 * Call getWriteRequester and set the host.
 *
 * @param tab not used
 * @param data The mass config data container
 * @return The write requester
 */
public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
{
    // The cast relies on MultiRAEWriteRequester also being a MassConfigWriteRequester. The host is
    // replaced only when a data container is given; otherwise the panel's own host stays.
    MassConfigWriteRequester req = (MassConfigWriteRequester)getWriteRequester();
    if (data != null) {
        req.setHost(data.getHost());
    }
    return req;
}

/**
 * Pass the finished request to the request handler.
 *
 * @param req The request
 * @param exception The error caught during the request
 * @param setVisible Not used
 */
public void requestFinished(Requester req, Throwable exception,
			    boolean setVisible)
{
    runRequestHandler(req, exception);
}

/**
 * Does nothing.  Must be implemented.
 *
 * @param enabled Set to true to enable the panel
 */
public void setPanelEnabled(boolean enabled)
{
}

/**
 * Does nothing.  Must be implemented.
 */
public void setToServer(Host[] server, int httpPort, int httpsPort)
{
}

/**
 * Return this panel supports mass config load/write.
 *
 * @return True
 */
public boolean supportsMassConfig()
{
    return true;
}

/**
 * Does nothing. Must be implemented.
 */
public void setIsMassConfig()
{
}

/**
 * Does nothing.  Needs to be implemented.
 */
public void setSampleHost(Host bot)
{
}

/**
 * Does nothing.  Needs to be implemented.
 */
public void setNumTargets(int count)
{
}

/**
 * Return the number of panels this class implements.
 *
 * @return 1
 */
public int getNumPanels()
{
    return 1;
}

/**
 * Return this panel.
 *
 * @return this
 */
public JPanel getPanelForTab(int tab)
{
    return this;
}

/**
 * Call panelSetupComplete with the proper args.
 *
 * @param selectedDevices The selected devices
 * @param parent The dialog to disable or enable OK buttons
 */
public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
{
    // Selected devices are filtered by the dialog and the OK buttons are enabled as soon as setup
    // ends, since this panel has no further setup step.
    parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
}

/**
 * Does nothing
 *
 * @return An empty list
 */
public ArrayList getTabTitles()
{
    return new ArrayList(1);
}

/**
 * @return false because support for adding isn't implemented
 */
public boolean canAdd()
{
    return false;
}

/**
 * @return false because there is no such thing for this panel
 */
public boolean canTest()
{
    return false;
}

/**
 * Check if support is implemented.
 *
 * @return false because support isn't implemented.
 */
public boolean canDelete()
{
    return false;
}

/**
 * Does nothing because add is not supported
 *
 * @return null
 */
public MassConfigDataContainer[] addAction(int tab, Host[] selectedServer,
					   int httpPort, int httpsPort) {
    return null;
}

/**
 * Does nothing because delete is not supported.
 *
 * @param obj Not used.
 * @return False because delete is not supported.
 */
public boolean deleteAction(int tab, Object obj)
{
    return false;
}

/**
 * Does nothing because there is nothing to test.
 *
 * @param obj Not used.
 */
public void testAction(int tab, Object obj) {	
}

/**
 * Return an array of column names for the table.  The first element indicates
 * to the client and the second indicates to the server.  Mass config displays
 * the config to the user in the first column and the real values in the second.
 *
 * @param tab not used
 * @return An array with print names for the columns.
 */
public String[] getColumnNamesForTab(int tab) {
    return COLUMN_NAMES;
}

/**
 * Pass through for is panel ok.
 *
 * @return What verify returns
 */
public boolean isPanelOk() {
    return verify();
}

/**
 * Does nothing.  Must be implemented.
 *
 * @param parent Not used.
 */
public void setMassConfigDialog(MassConfigDialog parent) {
}

/**
 * Return true only when this class supports mass config.
 *
 * @param tab not used
 * @return True if the tab supports mass config.
 */
public boolean tabSupportsMassConfig(int tab) {
    return supportsMassConfig();
}

/**
 * Return whether or not a server bot will be written to this panel
 *
 * @return false
 */
public boolean supportsServerBot() {
    return false;
}

/**
 * Do nothing because a dialog is packed and we don't use dialogs
 */
public void pack()
{
} 

/**
 * Do nothing since this panel doesn't support a poster.
 *
 * @param postOnly ignored
 */
public void setPostOnlyMode(boolean postOnly)
{
}

/**
 * Return the panel key
 * 
 * @return the panel key
 */
public String getPanelKey()
{
    return "nbc.config.multirae";
}

/**
 * Class to encapsulate remote rae link devices.
 */
private static class RAELinkDevice implements DualListMember, Comparator
{
    int _id;

    public RAELinkDevice(int id)
    {
        _id = id;
    }

    public String getListValue()
    {
        return (NLS.getString("config.multirae.unit") + " " + _id);
    }

    public int getId()
    {
        return _id;
    }

    public int compareTo(Object o) {
        // Ids are small non-negative unit numbers, so the subtraction cannot overflow.
        return (getId() - ((RAELinkDevice) o).getId());
    }

    public int compare(Object o1, Object o2) {
        // Objects of other types sort before everything rather than throwing.
        boolean ok = ((o1 instanceof RAELinkDevice) && (o2 instanceof RAELinkDevice));
        if (!ok)
            return -1;
        else
            return (((RAELinkDevice) o1).getId() - ((RAELinkDevice) o2).getId());
    }

    /**
     * Equality is by id only. hashCode is not overridden, so hashed collections will not treat
     * equal devices as the same.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof RAELinkDevice))
            return false;

        return (_id == ((RAELinkDevice) o).getId());
    }
}

/**
 * The class that represents a RAE Client.
 */
private static class RAEClient implements DualListMember, Comparator
{
    String _id;
    String _desc;

    /**
     * Constructor
     *
     * @param id The client id
     * @param desc The client description, may be null
     */
    public RAEClient(StringType id, StringType desc)
    {
        _id = id.getStringValue();
        if (desc == null) {
            _desc = null;
        } else {
            _desc = desc.getStringValue();
        }
    }
    
    /**
     * Return the string that should be displayed
     *
     * @return The list value
     */
    public String getListValue()
    {
        String lv;

        if (_desc == null) {
            lv = _id;
        } else {
            lv = _desc + " (" + _id + ")";
        }
        return lv;
    }
    
    public String getId() {
        return _id;
    }

    public String getDesc() {
        return _desc;
    }
    
    public int compareTo(Object o) {
        // This always reports "greater", so it gives no ordering of its own.
        return 1;
    }

    public int compare(Object o1, Object o2) {
        // Clients are ordered by description; this throws if either description is null.
        return (((RAEClient) o1).getDesc().compareTo(((RAEClient) o2).getDesc()));
    }

    /**
     * Two clients are equal when their ids match, whatever their descriptions.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof RAEClient))
            return false;

        return (_id.equals(((RAEClient) o).getId()));
    }
}

}
