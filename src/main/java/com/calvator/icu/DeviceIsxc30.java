package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;

import java.io.IOException;

import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Talks to the device over its serial console: logs in as root, scrapes the ethernet and DNS
 * report, then answers the device's own modify prompts in order.
 */
class DeviceIsxc30 extends Device {
	
	/**
	 * These literals are matched with startsWith/endsWith against console output, so they must
	 * match the device text exactly, including case and trailing spaces.
	 */
	private static final String LOGIN_USER		= "login:";
	private static final String LOGIN_PASSWORD	= "Password:";
	
	private static final String DNS_CONFIG      = "CURRENT DNS CONFIGURATION:";
	private static final String ETHERNET_CONFIG = "CURRENT ETHERNET CONFIGURATION:";
	
	// load settings
	private static final String LOAD_HOSTNAME     = "Hostname is ";			// hostname
	private static final String LOAD_IP           = "IP address on LAN is ";	// ip address
	private static final String LOAD_SUBNET       = "LAN interface's subnet mask is ";	// subnet mask
	private static final String LOAD_GATEWAY      = "IP address of default gateway to other networks is ";	// gateway
	private static final String LOAD_DOMAIN       = "Domain is ";				// domain
	private static final String LOAD_DNS1         = "Primary DNS is ";			// dns 1
	private static final String LOAD_DNS2         = "Secondary DNS is ";		// dns 2
	private static final String LOAD_DNS3         = "Tertiary DNS is ";			// dns 3
	
	// save settings
	private static final String SAVE_HOSTNAME    = "Hostname?";				// hostname
	private static final String SAVE_DHCP		 = "Use DHCP?";				// use dhcp
	private static final String SAVE_IP          = "Host IP address?";		// ip address
	private static final String SAVE_SUBNET      = "Subnet mask for LAN?";	// subnet mask
	private static final String SAVE_GATEWAY     = "Gateway IP address?";	// gateway
	private static final String SAVE_DNS1        = "Primary DNS?";			// dns1
	private static final String SAVE_DNS2        = "Secondary DNS?";		// dns2
	private static final String SAVE_DNS3        = "Tertiary DNS?";			// dns3

	private static final String SET_HOSTNAME	 = "Setting hostname to ";
	private static final String MODIFY_OR_CONTINUE = "(M)odify any of this or (C)ontinue?";
	/**
	 * Ends the DNS block when reading; the device waits a few seconds for enter before moving on.
	 */
	private static final String PRESS_ANY_KEY	 = "To change any of this, press enter within 5 seconds";
	
	private NbcEditPanel _networkPanel;   // panel to edit the read settings
	private IPSettings _ipSettings; 
	private DNSSettings _dns;
	private String _hostname;
	
	
	public DeviceIsxc30(BufferedSerialPort port) {
		super(port);
	}
	

	/**
	 * Returns what model of device we think this is, given runtime data.
	 */
	@Override
	public String getName() {
		return NLS.getString("icu.device.type.isxc");
	}
	
	/**
	 * Close the connection.
	 */
	@Override
	public void close() {
		try {
			// When the port is not open, reopen it and send ESCAPE so there is fresh output to
			// read before closing.
			if (!port.isConnected()) {
				port.open();
				port.sendLine(ESCAPE);
			}
			String line = port.readLine();
			debug("close", line);
			// Answering "C" leaves the device at its modify-or-continue prompt without changing
			// anything.
			if (line.startsWith(MODIFY_OR_CONTINUE)) {
				port.sendLine("C");
			}
		}
		catch (Exception e) {
			// Close is best effort; any failure is only logged, and the port is still closed in
			// finally.
			log.warn(e);
		}
		finally {
			port.close();
		}
	}
	
	/**
	 * Load up and prepare the settings on the device 
	 * so we can edit them.
	 */
	@Override
	public boolean load() throws DeviceException {
		super.load();
		
		try {
			port.open();
			// A cancelled login returns false rather than throwing, so the caller can keep the
			// wizard open.
			if (!login()) {    // login can be cancelled, return false if it was
                return false;   // so the wizard is not destroyed
            }
			readSettings();
			// An empty line answers the press-enter prompt that readSettings stops on, so the
			// device goes on to the modify-or-continue prompt that save answers.
			port.sendLine();
			return true;
		}
		catch (IOException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
		catch (PortInUseException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
		catch (UnsupportedCommOperationException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		} 		
	}

	/**
	 * Returns a component to use in the loading device step.
	 */
	@Override
	public JComponent getLoadPanel() {
		// Built from the values readSettings left, so load must have succeeded before this is
		// called.
		_networkPanel = new NbcEditPanel(_ipSettings, _dns, true);
		return _networkPanel;
	}

	/**
	 * Returns true if everything is ok and we should move
	 * forward to save.
	 */
	@Override
	public boolean doneEditing() {
		boolean success = true;
		// update our ip settings
		_ipSettings = _networkPanel.getIPSettings();
		_dns = _networkPanel.getDNSSettings();
		return success;

	}
	
	/**
	 * Actually save the settings.
	 */
	@Override
	public void save() throws DeviceException {
		try {
			// Selects Modify at the modify-or-continue prompt; saveSettings then expects the IP
			// prompt to follow.
			port.sendLine("M");
			saveSettings();
			notifyListener(NLS.getString("icu.status.save.network"));
			
			String line = port.readLine();
			// Loops until the shutdown question or the model banner; a read failure surfaces as
			// IOException and ends the loop through the catch.
			while (true) {
				debug("ethernet line", line);
				if (line.startsWith("Shutting down interface")) {
					notifyListener(NLS.getString("icu.status.nbc.interface"));
				}
				else if (line.startsWith(NLS.tr("icu.isxc.starting"))) {
					notifyListener(" ");
					notifyListener(NLS.getString("icu.status.isxc.start"));
				}
				else if (line.startsWith(SET_HOSTNAME)) {
					// The device may report the hostname itself; a later Hostname? prompt
					// overrides it with the user's answer.
					_hostname = getSetting(SET_HOSTNAME, line);
				}
				else if (line.startsWith(SAVE_HOSTNAME)) {
					HostNameRunnable runner = new HostNameRunnable();
					runner.start();
					// now send the response they want
					_hostname = runner.getHostName();
					// Blocks until the user enters a hostname that passes HostNameRunnable's
					// check.
					port.sendLine(runner.getHostName());
				}
				else if (line.startsWith(NLS.tr("icu.isxc.shutdown"))) {
					ShutdownRunnable runner = new ShutdownRunnable();
					runner.start();
					// now send the response they want
					port.sendLine(runner.isShutdown() ? "Y" : "N");
					// Swallows the reply to the Y/N answer before the port is closed.
					port.readLine();  // to get the extra line response
					return;   // everything got sent and got no errors
				}
				else if (line.startsWith(NLS.tr("icu.isxc.model"))) {
					// this ends the session
					return;
				}
				// read the next line
				line = port.readLine();
			}
		}
		catch (IOException e) {
			throw new DeviceException(NLS.getString("icu.error.save"), e);
		}
		finally {
			port.close();
		}
	}	
	
	/**
	 * Sends each setting back to the network card in the same
	 * order in which it reads them.
	 */
	private void saveSettings() throws IOException {
		// Each readUntil blocks until its prompt arrives, so an answer is never sent before the
		// device asks for it.
		readUntil(SAVE_IP);
		port.sendLine(_ipSettings.ip);
		
		readUntil(SAVE_SUBNET);
		port.sendLine(_ipSettings.subnet);
		
		readUntil(SAVE_GATEWAY);
		port.sendLine(_ipSettings.gateway);

		readUntil(SAVE_DNS1);
		port.sendLine(_dns.getDNS1());
		
		readUntil(SAVE_DNS2);
		port.sendLine(_dns.getDNS2());
		
		readUntil(SAVE_DNS3);
		port.sendLine(_dns.getDNS3());
	}
	
	/**
	 * Reads the input until we get a line containing "done",
	 * and throws an error if we find "failed" first.
	 */
	private void readUntilDone(String error) throws DeviceException, IOException {
		// read data off wire until we find what the caller wants
		String line = port.readLine();
		if (log.isDebugEnabled())
			log.debug("readUntilDone");
		boolean found = false;
		while (!found) {
			if (line.length() > 0) {
				if (line.indexOf("done") != -1) {
					found = true;
				}
				else if (line.indexOf("failed") != -1) {
					throw new DeviceException(error);
				}
				if (log.isDebugEnabled()) {
					if (found)
						log.debug("\tfound: " + line);
					else
						log.debug("\t nope: " + line);
				}
			}
			if (!found)
				line = port.readLine();
		}
	}	
	
	/**
	 * Returns a component to use in the save device step; this
	 * component shows a summary of the fields we saved.
	 */
	@Override
	public JComponent getSavePanel() {
		FormPanel pane = new FormPanel(false);
		pane.addRow(new JLabel(NLS.getString("icu.save.done")), true);

		pane.addSeparator(NLS.getString("icu.net.ethernet"));
		addRow(pane, "network.hostname", _hostname);
		addRow(pane, "network.ip", _ipSettings.ip);
		addRow(pane, "network.subnet", _ipSettings.subnet);
		addRow(pane, "network.gateway", _ipSettings.gateway);
		
		pane.addSeparator(NLS.getString("icu.net.dns"));
		addRow(pane, "icu.dns.dns1", _dns.dns1);
		addRow(pane, "icu.dns.dns2", _dns.dns2);
		addRow(pane, "icu.dns.dns3", _dns.dns3);
		
		return pane;
	}

	private void addRow(FormPanel pane, String one, String two) {
		pane.addRow(GuiUtils.createBoldLabel(NLS.getString(one)), 
					new JLabel(two), false);
	}
	
	/**
	 * Read the ethernet and DNS settings from the network card.
	 */
	private void readSettings() throws DeviceException, IOException {
		_ipSettings = new IPSettings();
		_hostname = "";
		_dns = new DNSSettings();
		try {
			readUntil(ETHERNET_CONFIG);		// read until the ethernet configuration header
		}
		catch (IOException e) {
			throw new DeviceException(NLS.getString("icu.login.error.password"));
		}

		String line = port.readLine();		// ethernet list
		debug("ethernet line", line);
		// The DNS header line that ends this loop is also the first line the DNS loop sees; it
		// matches no DNS prefix and is ignored.
		while (!line.startsWith(DNS_CONFIG)) {
			debug("ethernet line", line);
			// hostname, ip, subnet mask and gateway
			readNetworkSettings(_ipSettings, line);
			line = port.readLine();
		}
		
		// dns list, starting at the dns header line
		while (!(line.startsWith(PRESS_ANY_KEY) || 
				 line.startsWith(MODIFY_OR_CONTINUE))) {
			debug("dns line", line);
			readDNSSettings(_dns, line);
			line = port.readLine();
		}
		// at this point we are either at the "press enter" line or
		// at the "modify or continue" prompt

		if (log.isDebugEnabled()) {
			log.debug("Ethernet:\n" + _ipSettings);
			log.debug("DNS:\n" + _dns);
		}
	}
	
	/**
	 * Logs in to the device as "root", prompting the user for
	 * a password, which we then send back.
	 */
	private boolean login() throws IOException {

		// pop up the login dialog
		LoginRunnable loginRunnable = new LoginRunnable();
		loginRunnable.start();
		String passwd = loginRunnable.getPassword();
		// A null password means the dialog was dismissed without OK.
		if (passwd == null) {
            AlertDialog.error(Main.getWizard(), NLS.getString("icu.login.error.password"));
            return false;  // login cancelled
		}
		
        String line = null;
		// Lines are skipped until one ends with the login prompt, so any leftover banner output is
		// ignored.
		port.sendLine(ESCAPE);    // should send us login
		line = port.readLine();
		while (!line.endsWith(LOGIN_USER)) {
			debug("login", line);
			line = port.readLine();
		}
		port.sendLine("root");    // send the username now
		// The false argument is passed through to readUntil; its meaning is defined there.
		readUntil(LOGIN_PASSWORD, false);  // now read the prompt for the password

		port.sendLine(passwd);             // and finally send the password
        return true;
	}
	
	/** 
	 * Reads a single DNS setting from the given line.
	 */
	private void readDNSSettings(DNSSettings dns, String line) {
		if (line.startsWith(LOAD_DOMAIN)) {
			dns.domain = getSetting(LOAD_DOMAIN, line);
		}
		else if (line.startsWith(LOAD_DNS1)) {
			dns.dns1 = getSetting(LOAD_DNS1, line);
		}
		else if (line.startsWith(LOAD_DNS2)) {
			dns.dns2 = getSetting(LOAD_DNS2, line);
		}
		else if (line.startsWith(LOAD_DNS3)) {
			dns.dns3 = getSetting(LOAD_DNS3, line);
		}
	}
	
	/**
	 * Reads the network settings off the wire; returns true if
	 * the line held a known setting.
	 */
	private boolean readNetworkSettings(IPSettings settings, String line) {
		if (line.startsWith(LOAD_HOSTNAME)) {
			_hostname = getSetting(LOAD_HOSTNAME, line);
			return true;
		}	
		else if (line.startsWith(LOAD_IP)) {
			settings.ip = getSetting(LOAD_IP, line);
			return true;
		}
		else if (line.startsWith(LOAD_SUBNET)) {
			settings.subnet = getSetting(LOAD_SUBNET, line);
			return true;
		}
		else if (line.startsWith(LOAD_GATEWAY)) {
			settings.gateway = getSetting(LOAD_GATEWAY, line);
			return true;
		}
		// Unrecognised lines, such as the header, are ignored by the caller.
		return false;
	}


	//=================== o t h e r   c l a s s e s =======================
	
	/**
	 * Pops up the host name dialog on the event thread.
	 */
	private static class HostNameRunnable implements Runnable {

		private String _hostname;

		public String getHostName() {
			return _hostname;
		}

		public void start() {
			try {
				SwingUtilities.invokeAndWait(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// The dialog is shown again on cancel or on invalid input, so this only returns with a
			// valid name.
			while (invalidHostName()) {
				_hostname = JOptionPane.showInputDialog(Main.getWizard(), NLS.getString("icu.nbc.hostname"));
			}
		}

		/**
		 * Rejects null, names shorter than 3 characters, a first dot at index 0 or missing, and a
		 * first dot in the last position. For example, "a.b" passes, while ".ab", "ab." and "ab"
		 * fail.
		 */
		private boolean invalidHostName() {
			if (_hostname == null)
				return true;
			if (_hostname.length() < 3)
				return true;
			if (_hostname.indexOf('.') < 1)
				return true;
			if (_hostname.indexOf('.') > (_hostname.length() - 2))
				return true;
			return false;
		}
	}
	
	/**
	 * Shows the login dialog on the event thread and
	 * keeps the entered password.
	 */
	private static class LoginRunnable implements Runnable {
		
		private String _passwd;
		
		public String getPassword() {
			return _passwd;
		}
		
		/**
		 * invokeAndWait blocks the calling serial thread until the dialog closes. If it throws,
		 * _passwd stays null and login treats that as a cancel.
		 */
		public void start() {
			try {
				SwingUtilities.invokeAndWait(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			LoginDialog dialog = new LoginDialog(Main.getWizard());
			dialog.setVisible(true);
			if (dialog.isOk()) {
				_passwd = new String(dialog.getPassword());
			}
		}
	}
	
	/**
	 * Asks on the event thread whether the device should be shut down.
	 */
	private static class ShutdownRunnable implements Runnable {
		
		private boolean _shutdown;
		
		public boolean isShutdown() {
			return _shutdown;
		}
		
		public void start() {
			try {
				SwingUtilities.invokeAndWait(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			int rc = AlertDialog.ask(Main.getWizard(), NLS.getString("icu.isxc.shutdown"));
			// Only a return code of 1 counts as yes; any other result answers N to the device.
			_shutdown = (rc == AlertDialog.YES_OPTION);
		}
	}

}
