package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbProxySettings;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.ProxyRequester;
import com.calvator.request.ProxyWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Proxy settings dialog with an HTTP tab and a SOCKS tab. It works either as a normal dialog that
 * loads and saves one host, or as a mass config panel that only builds write requesters and is
 * never shown.
 */
public class ConfigProxyDialog extends ConfigDialog
	implements RequesterWorker.Listener, MassConfigPanel
{
	/**
	 * Mass config panel setup info
	 */
		
	private static final String title = NLS.getString("config.proxy.title");
	
	/**
	 * Column headers for the mass config table. Every tab index gets this same array.
	 */
	private static final String[] columnNames = {
	    	NLS.getString("config.proxy.socks.host"), 
	    NLS.getString("config.proxy.http.host")};

	
	/**
	 * Server that this plugin is configuring
	 */
	
	private Host _host;
	
	/**
	 * GUI Objects
	 */
	
	// Contains panels to configure the HTTP and SOCKS configurations
	
	private ServerPanel _http;
	private ServerPanel _socks;
	
	// Contains the panels
	
	private JTabbedPane _tabs;

	/**
	 * Settings read from the device. ok() and getWriteRequester() copy them, so fields that no
	 * panel edits keep their loaded values. They stay null until the load finishes.
	 */
	private NbProxySettings _settings;
	
	// For Mass Config
	private boolean _isMassConfig; 
	
	/**
	 * Constructor
	 */
	
	public ConfigProxyDialog(Frame owner)
	{
		// The dialog is built in full here; start() only fills in the values.
		super(owner, title, 14);
		_isMassConfig = false;
		_http = new ServerPanel(true);
		_socks = new ServerPanel(false);
		
		_tabs = new JTabbedPane();
		_tabs.addTab(NLS.getString("config.proxy.http"), _http);
		_tabs.addTab(NLS.getString("config.proxy.socks"), _socks);
		
		getContentPane().add(createHelpLabel(
			NLS.getString("config.proxy.help"), "proxy"), BorderLayout.NORTH);
		getContentPane().add(_tabs, BorderLayout.CENTER);
		
		pack();
		centerInFrame();

		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Starts the plugin for <code>botz</code>
	 */
	
	public void start(AVBotz botz)
	{
		_host = botz.getHost();
		Requester req = new ProxyRequester(_host);
		// The listener receives both the load and the save. requestFinished tells them apart by
		// requester type.
		new RequesterWorker(this, req, (RequesterWorker.Listener)this).start();
	}
		
	/**
	 * No changes will be written until 'OK' is selected
	 */
	
	public void ok()
	{
	    // Without loaded settings there is nothing to write back over, so the dialog closes
	    // without writing.
	    if (_settings == null)
		{
			super.ok();
			return;
		}
	    // Either failing panel shows its own alert, and nothing is written. The short-circuit
	    // means the SOCKS panel is not checked when HTTP fails.
	    if (_http.verify() && _socks.verify())	    
		{
			// Edits go into a copy, so the loaded settings stay unchanged if the write fails.
			NbProxySettings proxy = new NbProxySettings(_settings);
			_http.fillInValues(proxy);
			_socks.fillInValues(proxy);
			//Check for mass config 
			Requester req = new ProxyWriteRequester(_host, proxy);
			// In mass config mode nothing is sent from here. The mass config dialog writes through
			// getWriteRequester().
			if(!_isMassConfig) {	
			    new RequesterWorker(this, req, (RequesterWorker.Listener)this).start();
			}
		}
	}
	
	/**
	 * Request finished - called if used in non mass config mode
	 */
	
	public void requestFinished(Requester req, Throwable exception)
	{
		// Outside mass config, a finished load always makes the dialog visible.
		requestFinished(req, exception, true);
	}
	
	/**
	 * Load request finished
	 */
	
	private void handleLoad(ProxyRequester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess())
		{
			_settings = req.getProxySettings();
			
			_http.setValues(_settings);
			_socks.setValues(_settings);
		}
		else
		{
			error(NLS.getString("config.proxy.error.load"), exception);
		}
		
		// The dialog is shown even when the load fails, so that the error and the panels are
		// visible.
		setVisible(setVisible);
	}
	
	/**
	 * Save request finished
	 */
	
	private void handleSave(ProxyWriteRequester req, Throwable exception)
	{
		if (req.isSuccess())
		{
		    // The dialog closes only after a successful write. On failure it stays open with the
		    // user's entries.
		    super.ok();
		}
		else
		{
			error(NLS.getString("config.proxy.error.save"), exception);
		}
	}
	
	/**
	 * Panel that configures a server
	 */
	
	private static class ServerPanel extends FormPanel
	{
		private NBTextField _host;
		private PortTextField _port;
		private NBTextField _user;
		private NBPasswordField _password;
		private NBPasswordField _confirm;
		
		private boolean _http;
		
		/**
		 * Constructor
		 */
		
		public ServerPanel(boolean http)
		{
			_http = http;
			
			_host = new NBTextField(20);
			_port = new PortTextField();
			_user = new NBTextField(20);
			_password = new NBPasswordField(20);
			_confirm = new NBPasswordField(20);
			
			addRow(NLS.getString("config.proxy.host"), _host);
			addRow(NLS.getString("config.proxy.port"), _port);
			addRow(NLS.getString("config.proxy.user"), _user);
			addRow(NLS.getString("config.proxy.password"), _password);
			addRow(NLS.getString("config.proxy.confirm"), _confirm);
		}
		
		/**
		 * Sets the values for the proxy server that 
		 * this panel configures
		 */
		
		public void setValues(NbProxySettings proxy)
		{
			// The same panel class serves both protocols, and this flag chooses which set of
			// fields it reads and writes.
			if (_http)
			{
				_host.setText(proxy.getHttpHost());
				_port.setPort(proxy.getHttpPort());
				_user.setText(proxy.getHttpUserId());
			}
			else
			{
				_host.setText(proxy.getSocksHost());
				_port.setPort(proxy.getSocksPort());
				_user.setText(proxy.getSocksUserId());
			}
		
			
			// If the password fields have values, don't change them
			
			if (_user.getText().length() > 0)
			{
				// Passwords are never loaded. A stored user name marks both fields as holding a
				// value so they are not treated as empty.
				_password.setHasValue(true);
				_confirm.setHasValue(true);
			}
		}
			
		/**
		 * Verifies on this panel
		 */
		
		public boolean verify()
		{
			if (!_port.isValidPort())
			{
				AlertDialog.error(this, _http ?
					NLS.getString("config.proxy.error.http.port") :		
					NLS.getString("config.proxy.error.socks.port"));
				
				return false;
			}
			
			// Empty fields count as matching. This check is only about the confirm field matching.
			if (!Arrays.equals(_password.getPassword(), 
				_confirm.getPassword()))
			{
				AlertDialog.error(this, _http ?
					NLS.getString("config.proxy.error.http.password") :		
					NLS.getString("config.proxy.error.socks.password"));
				
				return false;
			}
			
			return true;
		}
		
		/**
		 * Fills in the appropriate values into proxy given the
		 * state of this panel
		 */
		
		public void fillInValues(NbProxySettings proxy)
		{
			int port = _port.getPort();
			// An empty port (-1) falls back to the protocol default: 80 for HTTP, 1080 for SOCKS.
			if (port == -1)
			{
				if (_http)
				{
					port = 80;
				}
				else
				{
					port = 1080;
				}
			}

			
			if (_http)
			{
				proxy.setHttpHost(_host.getText());
				proxy.setHttpPort(port);
				proxy.setHttpUserId(_user.getText());
			
				// Only write password if it has changed
				
				if (_password.hasValueChanged())
				{
					// An unchanged password is left as copied from the loaded settings, so that
					// value is written back.
					proxy.setHttpPassword(_password.getPassword());
				}
			}
			else
			{
				proxy.setSocksHost(_host.getText());
				proxy.setSocksPort(port);
				proxy.setSocksUserId(_user.getText());

				// Only write password if it has changed
				
				if (_password.hasValueChanged())
				{
					proxy.setSocksPassword(_password.getPassword());
				}
			}
		}
	}
	
    /*******************************************************************************
     * 
     *                M A S S  C O N F I G   I N T E R F A C E 
     * 
     * @see com.calvator.plugins.config.MassConfigPanel
     ******************************************************************************/

    public void clearData() 
    {
    }

    public String getDialogTitle() {
	return title;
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

    public MassConfigDataContainer[] addAction(int tab, Host[] servers,
	    int httpPort, int httpsPort) {
	//Not used
	return null;
    }

    public boolean deleteAction(int tab, Object target) {
	//Not used
	return false;
    }

    public void testAction(int tab, Object target){
	//Not used
    }

    public String[] getColumnNamesForTab(int tab) {
	return columnNames;
    }

    public boolean isPanelOk() {
	// Both panels must pass before mass config goes on, and each failure shows an alert.
	return (_http.verify() && _socks.verify());
    }

    public MassConfigSetRequester getGetRequester(Host server, Object target,
	    int tab) {
	return new ProxyRequester(server);
    }

    public Class getSetRequester(int tab) {
	return ProxyWriteRequester.class;
    }

    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
	
	if (_http.verify() && _socks.verify())	    
	{
		// Loaded settings from the sample host form the base for every target. The same form
		// values are then applied and the request is sent to that target's host.
		NbProxySettings proxy = new NbProxySettings(_settings);
		_http.fillInValues(proxy);
		_socks.fillInValues(proxy);
		return new ProxyWriteRequester(data.getHost(), proxy);
	}
	// Null means that a panel failed verification.
	return null;
    }

    public void requestFinished(Requester req, Throwable exception,
	    boolean setVisible) {
	// Dispatches on the concrete requester type. Any other requester is ignored.
	if(req instanceof ProxyRequester)
	    handleLoad((ProxyRequester)req, exception, setVisible);    
	else if (req instanceof ProxyWriteRequester)
	    handleSave((ProxyWriteRequester)req, exception);
	
    }

    public void setIsMassConfig() {
	_isMassConfig = true;
    }

    public void setMassConfigDialog(MassConfigDialog dialog) {
	/* This dialog is not shown */
    }

    public void setNumTargets(int num) {
	/*Targets are not shown*/
    }

    public void setPanelEnabled(boolean enabled) {
	/* This dialog is not used to edit the config */
    }

    public void setSampleHost(Host bot){
	// Later loads and writes go to this host.
	_host = bot;
    }

    public boolean supportsMassConfig() {
	return true;
    }

    public boolean tabSupportsMassConfig(int tab) {
	return supportsMassConfig();
    }
    
    public boolean willBecomeInvisible() {
	/* This dialog is not shown */
	return true;
    }

    public int getNumPanels() {
	// This is one panel, even though the dialog shows two tabs.
	return 1;
    }
    
    public JPanel getPanelForTab(int tab) {
	return (JPanel) getContentPane();
    }

    public void setupPanels(Collection<Device> targets, MassConfigDialog parent) {
	// Setup finishes right away, with no extra panel work.
	parent.panelSetupComplete(parent.getSelectedDevices(this, targets, true, false), true);

    }
    
    public boolean supportsServerBot() {
	return false;
    }

    public boolean canBeSetToServer(int tab) {
	return false;
    }

    public void setToServer(Host[] servers, int serverPort,
	    int serverPortSecure) {
	    /* Not used */
    }
    
    public void setPostOnlyMode(boolean postOnly) {
        // not used
    }

    public ArrayList getTabTitles() {
	return new ArrayList(1);
    }
    
    public String getPanelKey() {
	return "nbc.config.proxy";
    }
}
