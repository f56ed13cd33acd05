package com.calvator.plugins.config;

import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModbusMasterEnclosureSet;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.IPAddressPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
* The ModbusMasterSite Information Panel
*/
public class ModbusMasterSiteEditPanel extends VariableEditPanel  
{
	private NBTextField _siteNameField;


	//TCPIP Low Level Connection Settings
	private TcpInfoPanel _tcpInfoPanel;	

	//Serial Low Level Connection Settings
	private ModbusSerialPanel _serialInfoPanel;

	private JRadioButton _enableIP;
	private JRadioButton _enableSerial;

	private NbModbusMasterEnclosureSet _currentSite;
    private HashMap<String, NbModbusMasterEnclosureSet> _siteHashMap;
	
	/**
 	* Constructor 
 	* @param site - the modbus master site object, or null to create a new one
 	* @param existingSites - the sites already known, keyed by id
 	*/
	public ModbusMasterSiteEditPanel(NbModbusMasterEnclosureSet site, HashMap<String, NbModbusMasterEnclosureSet> existingSites)
	{
		super(null, "", NLS.getString("config.modbus.master.site.help"), "/com/calvator/plugins/config/images/profile.png");
		if (site != null) {
			_currentSite = site;
		}
		else {
			_currentSite = new NbModbusMasterEnclosureSet();
			_currentSite.setNew(true);
		}
		
		_siteHashMap = existingSites;
		_siteNameField = new NBTextField(30);
		_siteNameField.setText(_currentSite.getLabel());
		_enableIP = new JRadioButton(NLS.tr("config.modbus.master.site.tcpip.enable"));
		_enableIP.setSelected(_currentSite.getTcpIpEnabled());
		// A new site always starts with TCP/IP selected, overriding whatever getTcpIpEnabled
		// returned, so the button group never opens with neither choice set.
		if (_currentSite.isNew()) {
		    _enableIP.setSelected(true);	
		}
		_enableSerial = new JRadioButton(NLS.tr("config.modbus.master.site.serial.enable"));
		_enableSerial.setSelected(_currentSite.getSerialEnabled());
		// Enable only one as a button group
		ButtonGroup bg = new ButtonGroup();
		bg.add(_enableIP);
		bg.add(_enableSerial);

		
		FormPanel panel = new FormPanel();		
		panel.addRow(NLS.tr("config.modbus.master.site.name"), _siteNameField);
		FormPanel tcp_panel = new FormPanel();
		tcp_panel.setBorder(BorderFactory.createTitledBorder(NLS.tr("config.modbus.master.site.tcpip.title")));
		_tcpInfoPanel = new TcpInfoPanel();
		_tcpInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tcp_panel.addRow(_enableIP, false);
		tcp_panel.addRow(_tcpInfoPanel, true);
		panel.addRow(tcp_panel, true);
		FormPanel serial_panel = new FormPanel();
		serial_panel.setBorder(BorderFactory.createTitledBorder(NLS.tr("config.modbus.master.site.serial.title")));
		_serialInfoPanel = new ModbusSerialPanel();
		_serialInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		serial_panel.addRow(_enableSerial, false);
		serial_panel.addRow(_serialInfoPanel, true);
		panel.addRow(serial_panel, true);	

		add(panel, BorderLayout.NORTH);
		enablePanels();

		// Wires the _enableIP_actionPerformed and _enableSerial_actionPerformed handlers by their
		// names, so renaming those fields or methods silently drops the panel toggling.
		EventInitializer.addEventListeners(this);
		
	}
	
	/**
 	* dispose resources
 	*/	
	public void dispose() {
		removeAll();
		super.removeAll();
	}
	
	/**
 	* Implementation of the VariableEditPanel contract; stores the edited site in the site map
 	* @return null
 	*/
	public VariableWriteRequester getWriteRequester() {
    	// The label is stored trimmed, matching the trimmed name that verify checked for emptiness
    	// and duplicates.
    	_currentSite.setLabel(_siteNameField.getText().trim());
		_currentSite.setTcpIpEnabled(_enableIP.isSelected());
		// Address and port are copied only when TCP/IP is selected; otherwise the site keeps its
		// previous TCP values.
		if (_enableIP.isSelected()) {
		    _currentSite.setTcpIpAddress(_tcpInfoPanel._ipAddressField.getText());
			_currentSite.setTcpIpPort(_tcpInfoPanel._portField.getPort());
		}
		_currentSite.setSerialEnabled(_enableSerial.isSelected());
		// The id is regenerated before it is used as the map key, so the map entry is keyed by the
		// id produced here.
		_currentSite.generateVarid();
		_siteHashMap.put(_currentSite.getId(), _currentSite);
		// Nothing is sent from this panel; the caller receives null and the edit lives only in the
		// shared site map.
		return null;
	}
	
	/**
 	* Implementation of the VariableEditPanel contract
 	* @return true if the entered values are valid, false otherwise
 	*/
	public boolean verify()
	{
        String site_name = _siteNameField.getText().trim();
		// Do not allow empty name
		if (site_name.isEmpty()) {
		    AlertDialog.error(this, NLS.getString("config.modbus.master.site.name.error.invalid"));
	    	return false;
		}
		// Do not allow duplicate names
		List<NbModbusMasterEnclosureSet> site_list = new ArrayList<NbModbusMasterEnclosureSet>(_siteHashMap.values());
		// A name clash with another site fails, but matching the site's own entry (same id) is
		// allowed so an unchanged name can be saved again.
		for (int i=0; i< site_list.size(); i++) {
		    if (site_name.equals(site_list.get(i).getLabel())
		        && !_currentSite.getId().equals(site_list.get(i).getId())) {
		        AlertDialog.error(this, NLS.getString("config.modbus.site.name.error.inuse"));
		        return false;
		    }		    
		}	
		
		// Do not allow invalid DATA

		if (_enableIP.isSelected()) {	
			// Serial settings are never checked here; only the TCP port is validated, and only
			// when TCP/IP is selected.
			if (!_tcpInfoPanel.verify()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
 	* Implementation of the VariableEditPanel contract
 	* @param setReq - the set request
 	*/	
	protected void handleSetRequest(VariableSetRequester setReq) {
		fireLoadEvent(true);
	}
	
	/**
 	* Returns the dialog title for adding or editing a site
 	* @return the title
 	*/		
	public String getTitle() {
		String title ="";
		if (_currentSite.isNew()) {
			title = NLS.getString("config.modbus.master.site.add.title");
		}
		else title = NLS.getString("config.modbus.master.site.edit.title");
		return title;
	}

	/**
	 * Keeps each settings panel's enabled state in step with its radio button; called at
	 * construction and whenever either button fires.
	 */
	private void enablePanels()
    {
        _tcpInfoPanel.setEnabled(_enableIP.isSelected());
	    _serialInfoPanel.setEnabled(_enableSerial.isSelected());
	}

	
	private class TcpInfoPanel extends FormPanel 
	{
		/**
		 * Port shown for a new site instead of the stored value.
		 */
		private final static int DEFAULT_PORT = 502;		
				
		private IPAddressPanel _ipAddressField = new IPAddressPanel();	
		private PortTextField _portField; 
	
		public TcpInfoPanel() 
		{
			//
			//TCPIP Connect To values
			//
			_ipAddressField.setText(_currentSite.getTcpIpAddress());
			_portField = new PortTextField();
			if (_currentSite.isNew()) {
				_portField.setText(Integer.toString(DEFAULT_PORT));
			}
			else {
				_portField.setText(Integer.toString(_currentSite.getTcpIpPort()));
			}
			addRow(NLS.tr("config.modbus.master.site.tcpip.ip"), _ipAddressField);
			addRow(NLS.tr("config.modbus.master.site.tcpip.port"), _portField);
		}
	
		public void setEnabled(boolean val) 
		{
			// Toggles every child component rather than this container, so the fields themselves
			// become editable or greyed out.
			GuiUtils.setEnabledComponents(getComponents(), val);
		}
	
	
		public boolean verify() 
		{
			// Only the port is checked; the IP address is accepted as typed.
			if (!_portField.isValid()) {
				AlertDialog.error(getParent(), NLS.getString("config.modbus.master.site.error.badtcpinfo"));
				return false;
			}
				
			return true;		
		}
	}
	
	private void _enableIP_actionPerformed(ActionEvent ev)
	{
	    // Enable the panel matching the selected connection type
		enablePanels();
	}

	private void _enableSerial_actionPerformed(ActionEvent ev)
	{
	    // Enable the panel matching the selected connection type
		enablePanels();
	}
}
