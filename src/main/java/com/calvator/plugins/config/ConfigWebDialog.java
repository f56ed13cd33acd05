/*
 * Loads a host's HTTP/HTTPS port settings and remote-connection status, shows them on a Basic and
 * an Advanced tab, checks the user's edits and writes them back. start runs a WebRequester on a
 * RequesterWorker. requestFinished sends the result to handleLoad or handleSave depending on the
 * requester's type. handleLoad fills _settings and _remoteConnectionsStatus. getWriteRequester
 * later edits those same objects in place, so a load must finish before ok or a mass-config write
 * can send anything. The class also acts as a one-panel MassConfigPanel, where the data
 * container's host replaces _host.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.ReloadBotzEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbRemoteConnections;
import com.calvator.parser.variable.NbWebServerSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.WebRequester;
import com.calvator.request.WebWriteRequester;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentChangeService;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Http, Https Dialog
 */
public class ConfigWebDialog extends ConfigDialog
										 implements RequesterWorker.Listener, MassConfigPanel, ActionListener {

	private static final String title = NLS.getString("config.web.title");
	/**
	 * Header labels returned for every tab by getColumnNamesForTab. They name the two port
	 * columns, not the columns of the connections table below.
	 */
	private static final String[] columnNames = {
		NLS.getString("massconfig.web.httpport"),
		NLS.getString("massconfig.web.httpsport")
	};
	
	/**
	 * Set only in start, so it stays null in mass-config use unless start ran. verifyPanel skips
	 * its SSL-port check while this is null.
	 */
	private Host _host;
	/**
	 * Filled by handleLoad. getWriteRequester returns null while it is null, and otherwise writes
	 * the new ports into this same object.
	 */
	private NbWebServerSettings _settings;
	private PortTextField _http;
	private JCheckBox _httpEnable;
	private JLabel _httpsLabel;
	private PortTextField _https;
	private JCheckBox _httpsEnable;
	
	private JScrollPane _scrollPane;
	
	private NBTextField _maxConnections;
	private NBTextField _timePeriod;
	private JCheckBox _connnectionsEnable;
	private NBButton _clearButton;

	/**
	 * When a load yields no such variable, this stays null: the Advanced tab is disabled and
	 * verifyPanel skips the range checks.
	 */
	private NbRemoteConnections _remoteConnectionsStatus;
	
	private NBSortedTable _table;
	private NBSortedTableModel _model;
	
	// mass config stuff
	private boolean _isMassConfig;
    /**
     * Watches the content pane and reports edits through actionPerformed, which sets hasChanged.
     * requestFinished clears the flag again.
     */
    private ComponentChangeService compChgSrv;
    private boolean hasChanged;

	public ConfigWebDialog(Frame owner){
		
		super(owner, title, 14);
		
		setPreferredSize(new Dimension(500, 360));

		this._http = new PortTextField();
		this._httpEnable = new JCheckBox(NLS.getString("config.web.enable"), true);
		this._https = new PortTextField();
		this._httpsEnable = new JCheckBox(NLS.getString("config.web.enable"), true);
		this._httpsLabel = new JLabel(NLS.getString("config.web.https"));
		this._connnectionsEnable = new JCheckBox(NLS.getString("config.web.enable"));
		this._maxConnections = NBTextField.createMaxLengthTextField
			(4," abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=;:`',./<>?[]{}|\\\"", 
									  6);
		this._timePeriod = NBTextField.createMaxLengthTextField
			(5," abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=;:`',./<>?[]{}|\\\"", 
									  6);
		this._clearButton = new NBButton(NLS.getString("config.web.advanced.clear"));
		// The sorted model wraps ConnectionsTableModel, and sorting column 1 is its timestamp
		// column.
		_model = new NBSortedTableModel(new ConnectionsTableModel());
		_model.setSortingColumn(1);
		_table = new NBSortedTable(_model);
		// Each column's preferred width is measured from a 19-character sample string, then split
		// evenly by the 50/50 percentages.
		String[] str = new String[]{"0123456789012345678","0123456789012345678"};
		_table.setColumnPreferredWidthsByString(str);
		_table.setVisibleRowCount(5);
		_table.setColumnWidthPercentages(new float[] {
			0.5f,0.5f
		});
		_scrollPane = new JScrollPane(_table);
		
		// Create and lay out the components.

		FormLayout layout = new FormLayout(
			"r:p, 4dlu, l:p, 4dlu, l:p",	// columns
			"d, d, d"											// rows
		);
		PanelBuilder builder = new PanelBuilder(layout);
		// The cursor starts in column 1. Each nextColumn(2) skips a 4dlu gap column, so label,
		// port field and checkbox land in columns 1, 3 and 5.
		builder.setColumnSpan(1);
		builder.setHAlignment(CellConstraints.DEFAULT);
		
		builder.add(new JLabel(NLS.getString("config.web.http")));
		builder.nextColumn(2);
		builder.add(_http);
		builder.nextColumn(2);
		builder.add(_httpEnable);
		builder.nextLine();
		
		builder.add(_httpsLabel);
		builder.nextColumn(2);
		builder.add(_https);
		builder.nextColumn(2);
		builder.add(_httpsEnable);
		builder.nextLine();
		
		FormLayout layout1 = new FormLayout(
			"r:p, 4dlu, l:p",	// columns
			"d, d, d"											// rows
		);
		PanelBuilder builder1 = new PanelBuilder(layout1);
		// Each appendRow comes before its nextLine so the cursor always has a row to move into.
		// Any runtime failure while adding is printed and the dialog is still built.
		try {
			builder1.appendRow("d");
			builder1.nextLine();
			builder1.add(new JLabel(NLS.getString("config.web.advanced.title")));
			builder1.nextColumn(2);
			builder1.add(_connnectionsEnable);
			builder1.appendRow("d");
			builder1.nextLine();
			builder1.add(new JLabel(NLS.getString("config.web.advanced.maximum")));
			builder1.nextColumn(2);
			builder1.add(_maxConnections);
			builder1.appendRow("d");
			builder1.nextLine();
			builder1.add(new JLabel(NLS.getString("config.web.advanced.timeperiod")));
			builder1.nextColumn(2);
			builder1.add(_timePeriod);
			builder1.appendRow("d");
			builder1.nextLine();
			builder1.add(new JLabel(""));
			builder1.nextColumn(2);
			builder1.add(_scrollPane);
			builder1.appendRow("d");
			builder1.nextLine();
			builder1.add(new JLabel(""));
			builder1.nextColumn(2);
			builder1.add(_clearButton);
			builder1.appendRow("d");
			builder1.nextLine();
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		
        //mass config stuff
        hasChanged = false;
        compChgSrv = new ComponentChangeService();
        compChgSrv.add(getContentPane());
        compChgSrv.addActionListener(this);

		// Structure dialog creation code

		JPanel pane = (JPanel)getContentPane();
		pane.setLayout(new BorderLayout(0, 5));

		// The help text sits above the tabs, with "web" passed as its help key.
		pane.add(createHelpLabel(NLS.getString("config.web.help"), "web"), BorderLayout.NORTH);
		
        JTabbedPane tabs =  new JTabbedPane();
        tabs.addTab(NLS.getString("config.action.basic"), builder.getPanel());
        tabs.addTab(NLS.getString("config.action.advanced"), builder1.getPanel());
		pane.add(tabs, BorderLayout.CENTER);
		
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
	}

	//START ConfigDialog's ABSTRACT METHOD
	public void start(AVBotz botz){
		
		// Loading runs on a worker thread. The dialog is shown only when requestFinished handles
		// the result.
		this._host = botz.getHost();
		Requester req = new WebRequester(_host);
		RequesterWorker worker = new RequesterWorker(this, req, this);
		worker.start();
	}

	public void ok(){
		
		// Tab 0 and null data make getWriteRequester target _host. A null result means validation
		// failed or nothing was loaded, so nothing is sent and the dialog stays open.
		MassConfigWriteRequester req = getWriteRequester(0, null);
		if(req != null){
		
			RequesterWorker worker = new RequesterWorker(this, req, this);
			worker.start();
		}
	} //END public void ok()
	
	public void requestFinished(Requester req, Throwable exception){
		
		// The standalone dialog always becomes visible after a load, whether it succeeded or not.
		requestFinished(req, exception, true);
	}
	
	private void handleLoad(WebRequester req, Throwable exception, boolean setVisible){
		
		if(req.isSuccess()){
			
			VariableSet set = req.getVariableSet();
			// If the set holds more than one variable of a type, the last one wins.
			for(int i = 0; i < set.getVariableSize(); i++){
			
				Variable var = set.getVariable(i);
				if(var instanceof NbWebServerSettings)
					_settings = (NbWebServerSettings)var;
				if(var instanceof NbRemoteConnections)
					_remoteConnectionsStatus = (NbRemoteConnections)var;
			}
			
			if(_settings != null){
				
				int http = _settings.getHttpPort();
				int https = _settings.getHttpsPort();
				
				// Port 0 means the protocol is off. The field then shows the default port and the
				// box is unchecked. For example, http=0 and https=8443 give an HTTP field of 80,
				// unchecked, and an HTTPS field of 8443, checked.
				_http.setPort(http != 0 ? http : 80);
				_https.setPort(https != 0 ? https : 443);
				_httpEnable.setSelected(http != 0);
				_httpsEnable.setSelected(https != 0);
			}
			
			if(_remoteConnectionsStatus != null){
				
				_connnectionsEnable.setSelected(_remoteConnectionsStatus.isEnabled());
				// Auto-sort is off during the bulk add and the table is sorted once afterwards.
				_model.setAutoSort(false);
				_model.clear();
				List<StringType> connections = 
					_remoteConnectionsStatus.getConnections(); 
				List<StringType> timestamps = 
					_remoteConnectionsStatus.getTimestamps();
				if(connections != null && timestamps != null){
					StringType value = null;
					// Connection i is paired with timestamp i. If one list is longer, its extra
					// entries are dropped.
					for(int i=0;i<connections.size() && i<timestamps.size();i++){
						
						value = connections.get(i);
						_model.add(new TableRow(connections.get(i), timestamps.get(i)));
					}
				}
				_model.setAutoSort(true);
				_model.sort();//update the table
				_maxConnections.setText(_remoteConnectionsStatus.getMaxConnections()+"");
				_timePeriod.setText(_remoteConnectionsStatus.getTimePeriod()+"");
			}else{
				// Without status data, every advanced control is made read-only or disabled.
				_maxConnections.setEditable(false);
				_timePeriod.setEditable(false);
				_connnectionsEnable.setEnabled(false);
				_clearButton.setEnabled(false);
				_table.setEnabled(false);
				_scrollPane.setEnabled(false);
			}
		}else
			error(NLS.getString("config.web.error.load"), exception);

		// Runs after the error path too, so the standalone dialog still opens after a failed load.
		setVisible(setVisible);
	} //END private void handleLoad(WebRequester req, Throwable exception)

	private void handleSave(WebWriteRequester req, Throwable exception){
		
		if(req.isSuccess()){
			
			super.ok();
			if(!_isMassConfig){
				
				// Send the reload event so the current host is reached
				// with the new port and protocol.
				int port = 0;
				boolean isSSL = false;
				if (_host.isSSL()){
					isSSL = _httpsEnable.isSelected();
				}else{
					isSSL = !_httpEnable.isSelected();
				}
				port = isSSL ? _https.getPort() : _http.getPort();
				// SSL hosts always get a reload. Plain hosts get one only when the port changes.
				if (_host.getPort() != port || _host.isSSL()){
					ReloadBotzEvent ev = new ReloadBotzEvent(_host, port, isSSL);
					EventChannel.getInstance().send(ev);
				}
			}
		}else
			error(NLS.getString("config.web.error.save"), exception);
	} //END private void handleSave(WebWriteRequester req, Throwable exception)
	//END ConfigDialog's ABSTRACT METHOD
	
	//START MassConfigPanel's methods
	
	public boolean canBeSetToServer(int tab){
		
		// Always false: these settings are never pushed to a server.
		return false;
	}
	
	public void clearData(){
		
		// Empty
    }
	
	public String getDialogTitle(){
				
		return title;
	}
	
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab){

		return new WebRequester(host);
	}
	
	/**
	 * Returns a class rather than an instance, so each write requester is created by the caller.
	 */
	public Class getSetRequester(int tab){

		return WebWriteRequester.class;
	}
	
	private boolean verifyPanel(){
		
		// Checks run in order, and the first failure shows one alert and stops. Ports are checked
		// even when their protocol is unchecked, so a disabled port must still be valid.
		if (!_http.isValidPort() || hasPortConflict(_http.getPort())){

			AlertDialog.error(this, NLS.getString("config.web.error.http"));
			return false;
		}else if(!_https.isValidPort() || hasPortConflict(_https.getPort())){

			AlertDialog.error(this, NLS.getString("config.web.error.https"));
			return false;
		} else if ( _host != null && _https.getPort() != _host.getPort() && _host.isSSL()){
		    
            AlertDialog.error(this, NLS.getString("config.web.error.https.port"));
		    return false;
		} else if(!_httpEnable.isSelected() && !_httpsEnable.isSelected()){

			AlertDialog.error(this, NLS.getString("config.web.error.noPorts"));
			return false;
		}else if(_http.getPort() == _https.getPort()){

			AlertDialog.error(this, NLS.getString("config.web.error.same"));
			return false;
		}
		//test max range
		if(_remoteConnectionsStatus != null){
			
			String str = _maxConnections.getText();
			// -1 marks empty text. The accepted range is 10 to 100.
			int value = -1;
			if(str != null && str.length() > 0)
				value = Integer.parseInt(str);
			if(value == -1 || value < 10 || value > 100){
				
				AlertDialog.error(this, NLS.getString
												("config.web.advanced.error.max"));
				return false;
			}
			// Empty time text leaves value holding the accepted maximum, at most 100, which then
			// fails the 900 minimum. The accepted range is 900 to 86400 seconds.
			str = _timePeriod.getText();
			if(str != null && str.length() > 0)
				value = Integer.parseInt(str);
			if(value == -1 || value < 900 || value > 24*60*60){
				
				AlertDialog.error(this, NLS.getString
												("config.web.advanced.error.time"));
				return false;
			}
		}
		return true;
	} //END private boolean verifyPanel()
	
	private boolean hasPortConflict(int port){
		
		// Well-known service ports that cannot be used for the web server.
		switch(port){
			
			case 20: //FTP data
			case 21: //FTP control
			case 22: //ssh
			case 23: //telnet
			case 25: //e-mail
			case 123: //NTP
			case 161: //SNMP
			case 389: //LDAP
				return true;
		}
		return false;
	} //END private boolean hasPortConflict(int port)
	
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data){
		
		// Validation comes first, so an invalid panel never changes _settings.
		if(!verifyPanel()) 
			return null;
		
		int http = _http.getPort();
		int https = _https.getPort();
		
		if(_settings == null) return null;
		
		// A disabled protocol is written as port 0, the same marker handleLoad reads.
		_settings.setHttpPort(_httpEnable.isSelected() ? http : 0);
		_settings.setHttpsPort(_httpsEnable.isSelected() ? https : 0);
		
		// In mass config the container's host replaces _host, while the same settings object is
		// reused for every target.
		Host host = _host;
		if(data != null)
			host = data.getHost();
		WebWriteRequester req = new WebWriteRequester(host);
		req.setNbWebServerSettings(_settings);
		if(_remoteConnectionsStatus != null){
			
			// Parse failures are ignored and leave the previous value in place. verifyPanel has
			// already checked both fields.
			try{
				
				_remoteConnectionsStatus.setTimePeriod(Integer.parseInt(_timePeriod.getText()));
			}catch(Exception e){}
			try{
				
				_remoteConnectionsStatus.setMaxConnections(Integer.parseInt(_maxConnections.getText()));
			}catch(Exception e){}
			_remoteConnectionsStatus.setEnabled(_connnectionsEnable.isSelected());
			req.setRemoteConnections(_remoteConnectionsStatus);
		}
		return req;
	} //END public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	
	/**
	 * Any other requester type is ignored, but hasChanged is still cleared.
	 */
	public void requestFinished(Requester req, Throwable exception, 
																boolean setVisible){
		//req = (WebRequester or WebWriteRequester)
		
		if(req instanceof WebRequester)
			handleLoad((WebRequester)req, exception, setVisible);
		else if(req instanceof WebWriteRequester){
			handleSave((WebWriteRequester)req, exception);
		}
        
        hasChanged = false;
	}
	
	public void setPanelEnabled(boolean enabled){
		
		// Turns every component under the content pane on or off together.
		GuiUtils.setEnabled(getContentPane(), enabled);
	}
	
	public void setToServer(Host[] server, int httpPort, int httpsPort){
		//No data, Not Used
		// Empty
    }
	
	public boolean supportsMassConfig(){
		
		return true;
	}
	
	public boolean willBecomeInvisible(){
        
        // With unsaved edits, only a YES answer lets the panel close.
        if (hasChanged){
            
            int rc = AlertDialog.ask(GuiUtils.findParentFrame(getContentPane()), 
                                     NLS.getString("config.web.unsavedChanges"));
            return (rc == AlertDialog.YES_OPTION);
        }
        return true;
    }
	//END MassConfigPanel's methods

    //START ActionListener's methods
    public void actionPerformed(ActionEvent e){
        
        Object src = e.getSource();
        // Only events from the change service mark the panel as edited.
        if(src == compChgSrv){
            
            hasChanged = true;
        }
    } //END actionPerformed(ActionEvent e)
    //END ActionListener's methods
	
	//START for mass config setup only
	public void setIsMassConfig(){
		
		this._isMassConfig = true;
	}
	
	public void setSampleHost(Host bot){
		
		// No data, Not Used
		// Empty
	}
	
	public void setNumTargets(int count){
		
		// No data, Not Used
		// Empty
	}
	//END for mass config setup only
	
	private void _httpEnable_itemStateChanged(ItemEvent ev){
		
		// Each port field is enabled only while its checkbox is checked.
		_http.setEnabled(_httpEnable.isSelected());
	}
	
	private void _httpsEnable_itemStateChanged(ItemEvent ev){
		
		_https.setEnabled(_httpsEnable.isSelected());
	}
	
	private void _connnectionsEnable_itemStateChanged(ItemEvent ev){
		
		// Writes the checkbox state straight into the loaded status object rather than waiting for
		// a save.
		_remoteConnectionsStatus.setEnabled(_connnectionsEnable.isSelected());
	}
	public void _clearButton_mousePressed(MouseEvent e) {
		try{
			
			// Empties the table, then the connection and timestamp lists returned by the status
			// object. Exceptions, including a null status, are caught and ignored.
			_model.clear();
			List<StringType> empty = 
				_remoteConnectionsStatus.getConnections();
			empty.clear();
			empty = _remoteConnectionsStatus.getTimestamps();
			empty.clear();
		}catch(Exception e1){
			//empty.clear() fail
		}
	}
	
	//START used for SetPanelsDialog
	public int getNumPanels()
	{
	    // A single panel, and getPanelForTab returns the whole content pane for any tab.
	    return 1;
	}
	
	public JPanel getPanelForTab(int tab)
	{
	    return (JPanel) getContentPane();
	}
	
	public void setupPanels(Collection<Device> selectedDevices, 
													MassConfigDialog parent)
	{
	    // Reports setup as complete at once, with no per-device preparation.
	    parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, 
	            true, false), true);
	}
	
	public ArrayList getTabTitles(){
		
		// Empty list: this panel has no tab titles.
		return new ArrayList(1);
	}
	//END used for SetPanelsDialog
	
	//START used for MassConfigDialog
	public boolean canAdd(){
		
		return false;
	}
	
	public boolean canTest(){
		
		return false;
	}
	
	public boolean canDelete(){
		
		return false;
	}
	
	public MassConfigDataContainer[] addAction(int tab, Host[] servers, 
														int httpPort, int httpsPort){
		
		// Empty, Not used
		return null;
	}
	
	//target = MassConfigDataContainer for bots or Host[] for servers 
	public boolean deleteAction(int tab, Object target){
		
		// Empty, Not used
		return false;
	}

	//target = MassConfigDataContainer for bots or Host[] for servers 
	public void testAction(int tab, Object target){
		
		// Empty, Not used
	}
	
	public String[] getColumnNamesForTab(int tab){
		
		return columnNames;
	}
	
	public boolean isPanelOk(){
		
		return verifyPanel();
	}
	
	public void setMassConfigDialog(MassConfigDialog dialog){
		//We don't care
		// Empty, Not used
	}
	
	public boolean tabSupportsMassConfig(int tab){
		
		return supportsMassConfig();
	}
	//END used for MassConfigDialog
	
	//START used for MassConfigDialog (only if canAdd is true)
	public boolean supportsServerBot(){
		
		return false;
	}
	//END used for MassConfigDialog
	
	//START for ExportSettingsDialog only
	public void setPostOnlyMode(boolean postOnly){
		
		// Empty
	}

	public String getPanelKey(){
		
		return "nbc.config.web";
	}
	//END for ExportSettingsDialog only

	public static class TableRow{
		
		/**
		 * Each row holds the connection text and its formatted timestamp.
		 */
		private String _connection;
		public String _timestamp;//this is the one we care
		
		public TableRow(StringType connection, StringType timestamp){
			
			_connection = connection.getStringValue();
			// The timestamp string is read as epoch milliseconds. Non-numeric text throws
			// NumberFormatException out of the load.
			long time = Long.parseLong(timestamp.getStringValue());
			_timestamp = NBConstants.DATE_TIME_FORMAT.format(new Date(time));
		}
	}
	
	private static class ConnectionsTableModel extends NBTableModel
	{
		public ConnectionsTableModel(){
			
			super(new String[]{"Connection","Time Stamp"});
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			// Column 0 shows the connection and column 1 the formatted time. Any other column
			// yields null.
			TableRow value = (TableRow)get(rowIndex);
		    switch(columnIndex)
		    {
		        case 0: return value._connection;
		        case 1: return value._timestamp;
		        
		        default: return null;
		    }
		}
	}
}
