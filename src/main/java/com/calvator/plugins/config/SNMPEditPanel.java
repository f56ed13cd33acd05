package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbSNMPSettings;
import com.calvator.parser.variable.NbUser;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SNMPRequester;
import com.calvator.request.SNMPWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Settings panel for SNMP on one host, also usable as a single-panel mass-config page; the v3 tab
 * is present only while the loaded settings support v3.
 */
public class SNMPEditPanel
    extends VariableEditPanel
    implements MassConfigPanel
{
    private static final long serialVersionUID = 1L;
    private static final String     title = NLS.tr("config.snmp.title");
    private Host                    _myhost;
    private JCheckBox               _enabled;
    private boolean                 _isEnabled;
    private JTabbedPane             _tabPanel;
    private SNMPV1Panel             _v1Panel;
    private V3Panel                 _v3Panel;
    private static final String     columnNames[] = {NLS.tr("massconfig.snmp.enabled"),
                                                                         NLS.tr("config.snmp.port")};
    private boolean _hasChanged = false;
    
/**
 * Creates the panel without a host or version.
 * @param owner java.awt.Frame
 */
public SNMPEditPanel(Frame owner)
{
    // The single-argument form passes a null version, so the two-argument constructor
    // uses the v1/v2c tab title when this form is used.
    this((Host)null, null);    
    }
    
/**
 * Creates the panel for the given host.
 * @param host the host
 */
public SNMPEditPanel(Host host, NBVersion nbVer) {
    super(host, NLS.tr("config.snmp.title"),
        NLS.tr("config.snmp.desc"),
        "/com/calvator/plugins/config/images/snmp.png");
    _myhost = host;

    // Add the enabled check box
    _enabled = new JCheckBox(NLS.tr("config.snmp.enabled"), true);
    FormPanel pane = new FormPanel();
    pane.addRow("", _enabled, false);
    add(pane, BorderLayout.NORTH);

    // Create the tabbed pane
    _tabPanel = new JTabbedPane();
    _v1Panel = new SNMPV1Panel();
    // Hosts at 4.6.3 or later get the tab title for v1 only; older hosts get the v1/v2c title.
    // Both titles show the same panel.
    if (nbVer != null && nbVer.compare(4, 6, 3) >= 0)
        _tabPanel.add(NLS.tr("config.snmp.v1"), _v1Panel);
    else
        _tabPanel.add(NLS.tr("config.snmp.v1v2c"), _v1Panel);
    // The v3 panel is built here but added as a tab only in handleSetRequest, once the loaded
    // settings report v3 support.
    _v3Panel = new V3Panel();
    add(_tabPanel, BorderLayout.CENTER);
    EventInitializer.addEventListeners(this);
    
    }
    
/**
 * Returns the requester used to load the variables.
 *
 * @return com.calvator.request.VariableSetRequester
 */
public VariableSetRequester getLoadRequester() {
    return new SNMPRequester(getHost());
    }
    
/**
 * Get requester
 */
public VariableWriteRequester getWriteRequester() {
    // Get the new values from the components
    NbSNMPSettings snmpSettings = new NbSNMPSettings();
    // A community string is sent only if its field was edited, so an unchanged field leaves the
    // stored value on the host untouched.
    if (_v1Panel.hasReadValueChanged()) {
        snmpSettings.setReadCommunity(_v1Panel.getReadPassword());
        }
    if (_v1Panel.hasWriteValueChanged()) {
        snmpSettings.setReadWriteCommunity(_v1Panel.getWritePassword());
        }                        
    int port = _v1Panel.getPort();
    if (_v1Panel.getDataChanged() == true)
        _hasChanged = true;
    snmpSettings.setEnabled(_enabled.isSelected());
    snmpSettings.setPort(port);
    // A second tab exists only when the v3 panel was added, so v3 users, digest and encryption are
    // written only for hosts that support v3.
    if (_tabPanel.getTabCount() > 1) {
        _v3Panel.updateSNMPSettings(snmpSettings);
        if (_v3Panel.getDataChanged() == true)
            _hasChanged = true;
        }
    // Returns null when nothing changed, so callers must handle a null requester. _hasChanged is
    // never reset here, so after one change every later call builds a requester.
    if (_hasChanged)
        return new SNMPWriteRequester(getHost(), snmpSettings);
    else
        return null;
        
    }

/**
 * Collects every failed check into one newline-separated message and shows a single dialog instead
 * of stopping at the first failure.
 */
public boolean verify() {
    boolean success = true;
    String error_message = "";
    
    if (! _v1Panel.readPasswordsEqual()) {
   	    error_message += NLS.tr("config.snmp.error.readDifferent") + '\n';
   	    success = false;
      	}
    if (! _v1Panel.writePasswordsEqual())
   	{
   	    error_message += NLS.tr("config.snmp.error.writeDifferent") + '\n';
   	    success = false;
      	}
    if (! _v1Panel.isPortValid())
   	{
   	    error_message += NLS.tr("config.snmp.error.portError") + '\n';
   	    success = false;
      	}
    
    if (! success)
        showErrorDialog(NLS.tr("config.snmp.error"), error_message);  
    
    return success;
    }

/***
 * Handle requester setting variables.
 */
protected void handleSetRequest(VariableSetRequester req)
{
	// Load the SNMPSettings
	 NbSNMPSettings snmpSettings = req.getVariable(NbSNMPSettings.class);
   if (snmpSettings != null)
   	{
   	_enabled.setSelected(snmpSettings.isEnabled());
      _v1Panel.setPort(snmpSettings.getPort());
      _isEnabled = snmpSettings.isEnabled();
      // When SNMP is enabled the community fields are marked as holding a value, since the loaded
      // settings carry no community text to show.
      if (_isEnabled == true){
         _v1Panel.setReadHasValue(true);
         _v1Panel.setWriteHasValue(true);
      }
   	if (snmpSettings.supportsV3())
      	{
         // The tab is added and users loaded only when exactly one tab exists, so reloading a v3
         // host neither adds a duplicate tab nor reloads the user list.
         if (_tabPanel.getTabCount() == 1)
         	{
      		 _tabPanel.add(NLS.tr("config.snmp.v3"), _v3Panel);
      		 // Load users for v3
        	 _v3Panel.setSNMPSettings(snmpSettings, req.getVariableList(NbUser.class));
            }
        }
     else
        if (_tabPanel.getTabCount() == 2)  {
        	   // Index 1 is the v3 tab; it is dropped when a host without v3 support is loaded
        	   // after one with it.
        	   _tabPanel.remove(1);
			   }
    }
	// Fired even when no SNMP settings came back, so listeners always learn the load has finished.
	fireLoadEvent(true);
}

/**
 * Enables or disables every child component to match the box, then re-enables the box itself so it
 * can still be ticked back on.
 */
private void _enabled_itemStateChanged(ItemEvent ev) {
	GuiUtils.setEnabled(this, _enabled.isSelected());	
	_hasChanged = true;
	_enabled.setEnabled(true);
	}

/**
 * Sets whether the MassConfigPanel can be set to a series of server bots
 */
public boolean canBeSetToServer(int tab) {
	return false;
	}
/**
 * MassConfigPanel interface method. Clear any data before removing it from the dialog
 */
public void clearData() {
	
	}
/**
 * MassConfigPanel interface method. Title returned will be used as the dialog title in the Mass Config Dialog
 */
public String getDialogTitle() {
	return title;
	}
/**
 * MassConfigPanel interface method. Get the requester do be used to get current values from a sample bot
 */
public MassConfigSetRequester getGetRequester(Host host, Object attribute, int tab) {
	// The cast assumes SNMPRequester is a MassConfigSetRequester; the host is replaced so one
	// panel can read from any sample bot.
	MassConfigSetRequester req = (MassConfigSetRequester)getLoadRequester();
	req.setHost(host);
	return req;
	}

/**
 * MassConfigPanel interface method. Returns the class of the requester used to write the settings.
 */
public Class getSetRequester(int tab) {
	return SNMPWriteRequester.class;
	}

/**
 * MassConfigPanel interface method. Get the VariableWriteRequester that will contain values to be set on the target bots
 */
public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
	// Returns null when nothing has changed, because getWriteRequester then
	// returns null. Without container data, the host set at construction is kept.
	MassConfigWriteRequester req = (MassConfigWriteRequester)getWriteRequester();
	if (data != null && req != null)
		req.setHost(data.getHost());
	return req;
	}

/**
 * MassConfigPanel interface method. Notifies the panel after a VariableWriteRequester or putBinary Requester has executed.
 */
public void requestFinished(Requester req, Throwable t, boolean wasAuthorized) {
	runRequestHandler(req, t);
    boolean success    = (t == null && req.isSuccess() == true);
	}

/**
 * Handles a finished request and monitors the reboot after the SNMP settings were written.
 */
protected void runRequestHandler(Requester req, Throwable t)
{
	super.runRequestHandler(req, t);

	// Show reboot progress if a Bot reboot occurred
	if (hasBotChanged() && req instanceof SNMPWriteRequester)
   	{
   	BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentFrame(this), _myhost);		
      monitor.start();
        }
    }
/**
 * MassConfigPanel interface method. Set whether the panel should allow adding, editing and deleting puds
 */
public void setPanelEnabled(boolean enabled) {
	}
/**
 * MassConfigPanel interface method. Set the list of target servers <br>
 * The ports are set for the purpose of automatic login when deleting/adding users to multiple targets
 */
public void setToServer(Host[] servers, int httpPort, int httpsPort) {
	
	}
/**
 * MassConfigPanel interface method. Return whether this panel supports adding, editing and deleting data on multiple targets
 */
public boolean supportsMassConfig() {
	return true;
	}
/**
 * MassConfigPanel interface method. send a method call to tell you are a Mass Config panel
 */
public void setIsMassConfig() {
	// do nothing
	}
/**
 * MassConfigPanel interface method. Set a host that this panel will use to retrieve data from/save data to when other hosts are not set.
 */
public void setSampleHost(Host bot) {
	// do nothing
	}
/**
 * MassConfigPanel interface method. Set the number of targets which will be used for this panel		
 */
public void setNumTargets(int num) {
	// do nothing
	}
/**
 * MassConfigPanel interface method. Get the number of panels that should be created to configure this pud
 */
public int getNumPanels() {
	return 1;
	}
/*
 * MassConfigPanel interface method. Get the panel for the given tab number			
 */
public JPanel getPanelForTab(int tabNumber) {
	return this;
	}

public void setupPanels(Collection<Device> orig_selDevices, MassConfigDialog dialog) {
	// Device selection is delegated to the dialog, and setup is reported complete straight away
	// since this panel needs no data from the targets.
	List selectedDevices = dialog.getSelectedDevices(this, orig_selDevices, true, false);
	dialog.panelSetupComplete(selectedDevices, true);
	}

/*
 * MassConfigPanel interface method. Returns tab names (or tab titles) for each panel		
 */
public ArrayList getTabTitles() {
	return new ArrayList(1);
	}

/*
 * MassConfigPanel interface method. Returns whether users can add entries on the given panel		
 */
public boolean canAdd() {
	return false;
	}
/*
 * MassConfigPanel interface method. Returns whether the given panel supports a test buttons		
 */
public boolean canTest() {
	return false;
	}

/*
 * MassConfigPanel interface method. Returns whether users can delete entries from the given panel		
 */
public boolean canDelete() {
	return false;
	}

/*
 * MassConfigPanel interface method. This method is called by the Mass Config Dialog when the users adds an entry to the given panel
 */
public MassConfigDataContainer [] addAction(int tabNumber, Host[] orig_servers, int httpPort, int httpsPort) {
	// this should never be needed
	return null;
	}

/*
 * MassConfigPanel interface method. This method is called by the Mass Config Dialog when the users deletes entries from the given panel
 */
public boolean deleteAction(int tabNumber, Object attribute) {
	// this should never be needed
	return false;
	}

/*
 * MassConfigPanel interface method. This method is called by the Mass Config Dialog when the users tests an entry on the given panel
 */
public void testAction(int tabNumber, Object attribute) {
	// this should never be needed
	}

/**
 * MassConfigPanel interface method. Return the column names for the given tab		
 */
public String [] getColumnNamesForTab(int tab) {
	// One shared array: its contents are the enabled label and port label, and callers could
	// change it for every instance.
	return columnNames;
	}
/*
 * MassConfigPanel interface method. Return true if all of the information in this panel is correct, false if not
*/
public boolean isPanelOk() {
	return verify();
	}
/*
 * MassConfigPanel interface method. This is needed to set the Mass Config Dialog to the MassConfigPanel. 
 * This is needed so some panels can call panelSetupComplete() when they are finished getting data		
 */
public void setMassConfigDialog(MassConfigDialog dialog) {
	// do nothing		
	}

/*
 * MassConfigPanel interface method. This method is called by the Mass Config Dialog to see whether a tab/panel can be configured at the same time
 * as the administration panel.
 */
public boolean tabSupportsMassConfig(int tabNumber) {
	return supportsMassConfig();
	}

/**
 * MassConfigPanel interface method. Return whether this panel supports adding , editing, and deleting data from a server bot
 */
public boolean supportsServerBot() {
	return false;
	}

public void pack() {
	// does nothing
	}

public void setPostOnlyMode(boolean supportsPostOnly) {
	// does nothing
	}

@Override
public String getPanelKey() {
	return "nbc.config.snmp";
}

 

static class V3UserPanel extends DualListPanel {
    private static final long serialVersionUID = 1L;

    public V3UserPanel(String availTitle, String selTitle,String title)
    {
      super(availTitle, selTitle, title);
    }

    public Dimension getPreferredSize()
    {
      Dimension d = super.getPreferredSize();
      // Halves the preferred height so the user lists leave room for the protocol and algorithm
      // rows below.
      d.height /= 2;
      return d;
    }
  }




/**
 * Panel for the SNMPv3 users, authentication protocol and encryption algorithm.
 */
static class V3Panel extends JPanel {
    private static final long serialVersionUID = 1L;
    private V3UserPanel _selList;
    private NBComboBox _authProtocol;
    private NBComboBox _encryptionAlg;
    private List _userList;
    private int dataChanged = 0;
    String enc_item = "";
    String prot_item = "";

public V3Panel()
	{
   	super(new BorderLayout());
      setBorder(Borders.DIALOG_BORDER);
      
      _selList = new V3UserPanel(NLS.tr("config.sensor.availusers"),
          NLS.tr("config.sensor.selectedusers"),
          NLS.tr("config.snmp.v3.users"));
      add(_selList, BorderLayout.CENTER);
      
      FormPanel pane = new FormPanel();
      // These strings are compared against values from and sent to the host, so they must match
      // what the host reports.
      String protocols[] = {"MD5", "SHA"};
      String algorithms[] = {"NONE", "DES", "AES128"};
      _authProtocol = new NBComboBox(protocols);
      _encryptionAlg = new NBComboBox(algorithms);
      pane.addRow(10);
      pane.addRow(NLS.tr("config.snmp.v3.authproto"), _authProtocol);
      pane.addRow(NLS.tr("config.snmp.v3.encryptalg"), _encryptionAlg);
      add(pane, BorderLayout.SOUTH);
	   }
	   
	/**
	 * Fills the available and selected lists with user labels; a user selected in v3 settings is
	 * matched by id and shown by label.
	 */
	public void setSNMPSettings(NbSNMPSettings snmpSettings, List userList)
		{
      _userList = userList;
   	ArrayList avail = new ArrayList();		
   	ArrayList selected = new ArrayList();
   	if (_userList != null)
      	{
   		for (int i = 0; i < _userList.size(); i++)
      		avail.add(((NbUser)_userList.get(i)).getLabel());
         }
         
   	String[] users = snmpSettings.getV3Users();
   	if (users != null && users.length > 0)
      	{
   		for (int i = 0; i < users.length; i++)
         	{
   			// If userList is null while v3 users exist, this loop throws NullPointerException.
   			for (int j = 0; j < _userList.size(); j++)
               {
   				if (((NbUser)_userList.get(j)).getId().equals(users[i]) == true)
                  	{
   					selected.add(((NbUser)_userList.get(j)).getLabel());
                     break;
         			}
               }
   		   }
      	}
      // Removes from the available list the labels already selected, so no user appears in both
      // lists. Users with duplicate labels would all be removed.
      avail.removeAll(selected);
      _selList.setAvailable(avail);
      _selList.setSelected(selected);
      // The loaded values are remembered so getDataChanged can compare against them; a null leaves
      // the combo box showing its first entry.
      if (snmpSettings.getV3MessageDigest() != null){
         _authProtocol.setSelectedItem(snmpSettings.getV3MessageDigest());
         prot_item = snmpSettings.getV3MessageDigest();
      }
      if (snmpSettings.getV3Encryption() != null){
         _encryptionAlg.setSelectedItem(snmpSettings.getV3Encryption());
         enc_item = snmpSettings.getV3Encryption();
      }
		}
	
	/**
	 * Maps selected labels back to user ids by first matching label; a label with no match in
	 * _userList is silently dropped.
	 */
	public void updateSNMPSettings(NbSNMPSettings snmpSettings)
		{
      VaridListType users = new VaridListType();
      Collection selectedUsers = _selList.getSelected();
      Iterator iter = selectedUsers.iterator();
      while (iter.hasNext())
      	{
      	String userLabel = (String)iter.next();
         for (int j = 0; j < _userList.size(); j++)
         	{
            if (((NbUser)_userList.get(j)).getLabel().equals(userLabel) == true)
            	{
               users.add(new VaridType(((NbUser)_userList.get(j)).getId()));
               break;
            	}
         	}
      	}
      snmpSettings.setV3Users(users);
      snmpSettings.setV3MessageDigest((String)_authProtocol.getSelectedItem());
      snmpSettings.setV3Encryption((String)_encryptionAlg.getSelectedItem());
	   }
   public boolean enabled()
   {
      // SNMPv3 is enabled if we have a list of usernames
      return !_selList.getSelected().isEmpty();
   }   
   public boolean getDataChanged()
   {
      // Reports a change if either combo box differs from its loaded value or the user lists were
      // edited; before any load the baselines are empty, so this always returns true.
      if (enc_item.equals((String)_encryptionAlg.getSelectedItem())&& 
          prot_item.equals((String)_authProtocol.getSelectedItem()) &&
          !_selList.hasChanged ())
      return false;
      else  
          return true;
      			
   }
   
   public void setDataChanged(int chg)
   {
   		dataChanged = chg;
   }
   
   
   public void addPropertyChangeListener(PropertyChangeListener listen){
   		_authProtocol.addPropertyChangeListener(listen);
   	}
}

}
