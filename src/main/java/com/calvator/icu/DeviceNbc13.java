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
 * Same console flow as the ISXC device, but the settings block ends at the hardware header, and
 * only two DNS servers and no domain are handled.
 */
class DeviceNbc13 extends Device {

	private static final String ETHERNET_CONFIG = "NETWORK INTERFACE PARAMETERS";
	private static final String HARDWARE_CONFIG = "HARDWARE PARAMETERS";
	private static final String LOGIN_USER      = "login:";
	private static final String LOGIN_PASSWORD  = "Password:";

	// load settings
	private static final String LOAD_HOSTNAME     = "Hostname is ";
	private static final String LOAD_IP           = "IP address on LAN is ";
	private static final String LOAD_SUBNET       = "LAN interface's subnet mask is ";
	private static final String LOAD_GATEWAY      = "IP address of default gateway to other networks is ";
	private static final String LOAD_DNS1         = "Primary DNS is ";
	private static final String LOAD_DNS2         = "Secondary DNS is ";

	// save settings
	private static final String SAVE_HOSTNAME     = "Hostname? ";
	private static final String SAVE_IP           = "Host IP address?";
	private static final String SAVE_SUBNET       = "Subnet mask for LAN?";
	private static final String SAVE_GATEWAY      = "Gateway IP address?";
	private static final String SAVE_DNS1         = "Primary DNS?";
	private static final String SAVE_DNS2         = "Secondary DNS?";

	/**
	 * Matches with startsWith only, so the timeout wording that follows can vary.
	 */
	private static final String PRESS_ANY_KEY		 = "To change any of this, press enter within";

	private NbcEditPanel _networkPanel;   // panel to edit the read settings
	private IPSettings _ipSettings; 
	private DNSSettings _dns;
	private String _hostname;

	public DeviceNbc13(BufferedSerialPort port) {
		super(port);
	}


	/**
	 * Returns what model of device we think this is, given runtime data.
	 */
	@Override
	public String getName() {
		return NLS.getString("icu.device.type.nbc13");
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
			// read one line of output
			String line = port.readLine();
			debug("close", line);
		}
		catch (Exception e) {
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
			// An empty line answers the press-enter prompt after the report, so the device moves
			// on to its modify questions.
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
		_networkPanel = new NbcEditPanel(_ipSettings, _dns, false);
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
			// Unlike the ISXC device, no "M" is sent first; the empty line from load already leads
			// into the prompts.
			saveSettings();
			notifyListener(NLS.getString("icu.status.save.network"));

			String line = port.readLine();
			while (true) {
				debug("ethernet line", line);
				if (line.startsWith("Shutting down interface")) {
					notifyListener(NLS.getString("icu.status.nbc.interface"));
				}
				else if (line.startsWith("Starting CalvaTor Central")) {
					notifyListener(" ");
					notifyListener(NLS.getString("icu.status.nbc.start"));
				}
				else if (line.startsWith(SAVE_HOSTNAME)) {
					// The hostname is known only from the load step or from this prompt's answer.
					HostNameRunnable runner = new HostNameRunnable();
					runner.start();
					// now send the response they want
					_hostname = runner.getHostName();
					port.sendLine(runner.getHostName());
				}
				else if (line.startsWith("Would you like to shut CalvaTor Central down")) {
					ShutdownRunnable runner = new ShutdownRunnable();
					runner.start();
					// now send the response they want
					port.sendLine(runner.isShutdown() ? "Y" : "N");
					// Swallows the reply to the Y/N answer before the port is closed.
					port.readLine();  // to get the extra line response
					return;   // everything got sent and got no errors
				}
				else if (line.startsWith("CalvaTor Central Console")) {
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
	 * Returns a component to use in the save device step; this
	 * component shows a summary of the fields we saved.
	 */
	@Override
	public JComponent getSavePanel() {
		// _hostname may still be null if neither the report nor the prompt gave one.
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
		// _hostname is not reset here, unlike the ISXC device, so a value from an earlier load
		// stays until a Hostname line is read.
		_ipSettings = new IPSettings();
		_dns = new DNSSettings();
		try {
			readUntil(ETHERNET_CONFIG);		// read until we find this string
		}
		catch (IOException e) {
			throw new DeviceException(NLS.getString("icu.login.error.password"));
		}

		String line = port.readLine();		// ethernet list
		debug("ethernet line", line);
		// DNS lines appear within the network block, so a single loop reads everything up to the
		// hardware header.
		while (!line.startsWith(HARDWARE_CONFIG)) {
			debug("ethernet line", line);
			// hostname, ip, subnet mask, gateway and dns
			readNetworkSettings(_ipSettings, _dns, line);
			line = port.readLine();
		}

		if (log.isDebugEnabled()) {
			log.debug("Ethernet:\n" + _ipSettings);
			log.debug("DNS:\n" + _dns);
		}
	}

	/**
	 * Sends each setting back to the network card in the same
	 * order in which it reads them.
	 */
	private void saveSettings() throws IOException {
		// Each readUntil blocks until its prompt arrives, so the answers go out in the device's
		// order.
		readUntil(SAVE_IP);
		port.sendLine(_ipSettings.ip);

		readUntil(SAVE_SUBNET);
		port.sendLine(_ipSettings.subnet);

		readUntil(SAVE_GATEWAY);
		port.sendLine(_ipSettings.gateway);

		readUntil(SAVE_DNS1);
		port.sendLine(_dns.dns1);

		readUntil(SAVE_DNS2);
		port.sendLine(_dns.dns2);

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
		if (passwd == null) {
			AlertDialog.error(Main.getWizard(), NLS.getString("icu.login.error.password"));
			return false;  // login cancelled
		}

		port.sendLine(ESCAPE);    // should send us login
		String line = port.readLine();
		// Lines are skipped until one ends with the login prompt, so any leftover banner output is
		// ignored.
		while (!line.endsWith(LOGIN_USER)) {
			// print out what we got so far
			debug("login", line);
			line = port.readLine();
		}
		port.sendLine("root");    // send the username now
		readUntil(LOGIN_PASSWORD, false);  // now read the prompt for the password

		port.sendLine(passwd);             // and finally send the password
		return true;
	}

	/**
	 * Reads the network and DNS settings off the wire.
	 */
	private void readNetworkSettings(IPSettings ip, DNSSettings dns, String line) {
		if (line.startsWith(LOAD_HOSTNAME)) {
			_hostname = getSetting(LOAD_HOSTNAME, line);

		}	
		else if (line.startsWith(LOAD_IP)) {
			ip.ip = getSetting(LOAD_IP, line);

		}
		else if (line.startsWith(LOAD_SUBNET)) {
			ip.subnet = getSetting(LOAD_SUBNET, line);

		}
		else if (line.startsWith(LOAD_GATEWAY)) {
			ip.gateway = getSetting(LOAD_GATEWAY, line);

		}
		else if (line.startsWith(LOAD_DNS1)) {
			dns.dns1 = getSetting(LOAD_DNS1, line);

		}
		else if (line.startsWith(LOAD_DNS2)) {
			dns.dns2 = getSetting(LOAD_DNS2, line);

		}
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
			// Only empty or cancelled input is rejected, which is looser than the ISXC check;
			// cancelling just shows the dialog again.
			while ((_hostname == null) || (_hostname.length() == 0)) {
				_hostname = JOptionPane.showInputDialog(Main.getWizard(), NLS.getString("icu.nbc.hostname"));
			}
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
			int rc = AlertDialog.ask(Main.getWizard(), NLS.getString("icu.nbc.shutdown"));
			// Only a return code of 1 counts as yes; any other result answers N to the device.
			_shutdown = (rc == AlertDialog.YES_OPTION);
		}
	}

}
