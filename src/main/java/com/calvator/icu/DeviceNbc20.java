/*
 * Drives a network controller through its serial console by reading its text lines and answering
 * its prompts, for the configuration wizard. load opens the port, asks the user for a password on
 * the Swing thread, logs in as root, and parses the printed Ethernet and DNS report into
 * _ipSettings, _dns and _hostname. The port stays open afterwards, so save and close continue that
 * same console session. getLoadPanel and doneEditing move the values into an edit panel and back.
 * save then chooses modify, answers each address prompt in order, asks the user for a hostname and
 * whether to shut down, and closes the port; close instead answers C.
 */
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

/*---------------------------------------------------------------------------*\
  CLASS ATTRIBUTES
\*---------------------------------------------------------------------------*/
class DeviceNbc20 extends Device {
	/**
	 * Matched with endsWith rather than startsWith, so text before the prompt on the same line is
	 * allowed.
	 */
	private static final String	LOGIN_USER				= "login:";
	private static final String	LOGIN_PASSWORD			= "Password:";

	// Ethernet strings.
	private static final String DNS_CONFIG 			= "CURRENT DNS CONFIGURATION:";
																			
	/**
	 * Report headers: lines after ETHERNET_CONFIG up to DNS_CONFIG are parsed as Ethernet
	 * settings, and lines from DNS_CONFIG on are parsed as DNS settings.
	 */
	private static final String ETHERNET_CONFIG			= "CURRENT ETHERNET CONFIGURATION:";

	/**
	 * LOAD_ prefixes start the lines of the printed report; getSetting takes the value from the
	 * rest of the line.
	 */
	private static final String LOAD_HOSTNAME 			= "Hostname is ";
	private static final String LOAD_IP  				= "IP address on LAN is ";
	private static final String LOAD_SUBNET 			= "LAN interface's subnet mask is ";
	private static final String LOAD_GATEWAY			= "IP address of default gateway to other networks is ";

	private static final String LOAD_DOMAIN				= "Domain is ";
	private static final String LOAD_DNS1 				= "Primary DNS is ";
	private static final String LOAD_DNS2 				= "Secondary DNS is ";
	private static final String LOAD_DNS3 				= "Tertiary DNS is ";
	
	/**
	 * SAVE_ prefixes start the device's questions while modifying; saveSettings waits for each one
	 * before it sends the matching value.
	 */
	private static final String SAVE_HOSTNAME			= "Hostname?";
	private static final String SAVE_DHCP 				= "Use DHCP?";
	private static final String SAVE_IP  				= "Host IP address?";
	private static final String SAVE_SUBNET 			= "Subnet mask for LAN?";
	private static final String SAVE_GATEWAY			= "Gateway IP address?";

	private static final String SAVE_DNS1 				= "Primary DNS?";
	private static final String SAVE_DNS2 				= "Secondary DNS?";
	private static final String SAVE_DNS3 				= "Tertiary DNS?";

	/**
	 * Either of these two prompts ends the report in readSettings.
	 */
	private static final String MODIFY_OR_CONTINUE 		= "(M)odify any of this or (C)ontinue?";
	private static final String PRESS_ANY_KEY 			= "To change any of this, press enter within 5 seconds";

	/*-----------------------------------------------------------------------*\
	    INSTANCE ATTRIBUTES
	\*-----------------------------------------------------------------------*/
	private NbcEditPanel		_networkPanel;
	/**
	 * Filled by readSettings, replaced from the panel by doneEditing, and sent by saveSettings.
	 */
	private IPSettings			_ipSettings;
	private DNSSettings			_dns;
	/**
	 * Taken from the report during load, then replaced by the user's entry during save, and shown
	 * on the save panel.
	 */
	private String				_hostname;

	public DeviceNbc20(BufferedSerialPort port) {
   		super(port);
   	}

	/*-----------------------------------------------------------------------*\
	    CLASS PUBLIC METHODS
	\*-----------------------------------------------------------------------*/
   	public String getName() {
		return NLS.getString("icu.device.type.nbc20");
	}

	public void close() {
		String	line;

		try {						
			// Reopens the console only if the port was closed. One line is then read, and C is
			// sent only when that line is the modify-or-continue prompt. Any failure is just
			// logged, and the port is closed in every case.
			if (!port.isConnected()) {
				port.open();
				port.sendLine(ESCAPE);
			}
			
			line = port.readLine();
			debug("close", line);

			if (line.startsWith(MODIFY_OR_CONTINUE))
				port.sendLine("C");
		} catch (Exception ioe) {
			log.warn(ioe);
		} finally {
			port.close();
		}
	}

	public boolean load() throws DeviceException {
		super.load();

		try {
			port.open();
			// A cancelled password dialog returns false before any settings are read.
			if (!login())
				return false;

			readSettings();
			// Replies to the prompt readSettings stopped on, before save sends its choice.
			port.sendLine();
		} catch (IOException ioe) {
			// All three port failures are wrapped with the same load message.
			throw new DeviceException(NLS.getString("icu.error.load"), ioe);
		} catch (PortInUseException piue) {
			throw new DeviceException(NLS.getString("icu.error.load"), piue);
		} catch (UnsupportedCommOperationException ucoe) {
			throw new DeviceException(NLS.getString("icu.error.load"), ucoe);
		}
		return true;
	}

	public JComponent getLoadPanel() {
		_networkPanel = new NbcEditPanel(_ipSettings, _dns, true);
		return _networkPanel;
	}

	/**
	 * Always returns true, so the wizard always moves on to the save page.
	 */
	public boolean doneEditing() {
		_ipSettings = _networkPanel.getIPSettings();
		_dns = _networkPanel.getDNSSettings();
		
		return true;
	}

	public void save() throws DeviceException {
		String	line;

		try {
			// Chooses modify at the prompt load left pending, so save needs a prior load on the
			// same open port.
			port.sendLine("M");
			saveSettings();
			notifyListener(NLS.getString("icu.status.save.network"));
			
			// The only ways out are the shutdown question, the model line, or an IOException.
			// Status lines go to the listener; any other line is only logged.
			for (line = port.readLine(); ; line = port.readLine()) {
				debug("ethernet line", line);
				
				if (line.startsWith("Shutting down interface")) {
					notifyListener(NLS.getString("icu.status.nbc.interface"));

				} else if (line.startsWith("Starting CalvaTor Central")) {
					notifyListener(" ");
					notifyListener(NLS.getString("icu.status.nbc.start"));

				} else if (line.startsWith(SAVE_HOSTNAME)) {
					HostNameRunnable runner;
					
					// Blocks this thread until the user enters a valid hostname. The same value is
					// kept for the save panel.
					runner = new HostNameRunnable();
					runner.start();
					_hostname = runner.getHostName();
					port.sendLine(runner.getHostName());
					
				} else if (line.startsWith("Would you like to shut CalvaTor Central down")) {
					ShutdownRunnable runner;

					runner = new ShutdownRunnable();
					runner.start();

					port.sendLine(runner.isShutdown() ? "Y" : "N");
					
					// Reads one more line after the answer before leaving the loop.
					port.readLine();
					break;

				} else if (line.startsWith("Model is NBC ")) {
					break;
				}					
			}
		} catch (IOException ioe) {
			throw new DeviceException(NLS.getString("icu.error.save"), ioe);
		} finally {
			port.close();
		}
	}
	
	/**
	 * Each readUntil waits for its prompt before the value is sent, so this order must match the
	 * order of the device's questions. The hostname prompt is answered later, in the loop in save.
	 */
	private void saveSettings() throws IOException {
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

	private void readUntilDone(String error) throws DeviceException, IOException {
		String	line;
		boolean	found;

		line = port.readLine();
		if (log.isDebugEnabled())
			log.debug("readUntilDone");
		for (found = false; !found; ) {
			if (line.length() > 0) {
				if (line.indexOf("done") != -1) {
					found = true;
				} else if (line.indexOf("failed") != -1) {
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
	 * Summarises the values just saved, including the hostname entered during save.
	 */
	public JComponent getSavePanel() {
		FormPanel   pane;
		
		pane = new FormPanel(false);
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

	/**
	 * The first argument is a message key for the bold label; the second is shown as plain text.
	 */
	private void addRow(FormPanel pane, String one, String two) {
		pane.addRow(GuiUtils.createBoldLabel(NLS.getString(one)), new JLabel(two), false);
	}
	
	private void readSettings() throws DeviceException, IOException {
		String	line;

		// Fresh objects on each load, so values from an earlier load are not carried over.
		_ipSettings = new IPSettings();
		_dns = new DNSSettings();

		try {
			readUntil(ETHERNET_CONFIG);
		} catch (IOException ioe) {
			// Failing to reach the Ethernet header is reported with the password error text.
			throw new DeviceException(NLS.getString("icu.login.error.password"));
		}

		line = port.readLine();
		debug("ethernet line", line);
		// Every line before the DNS header goes to readNetworkSettings. The header line itself is
		// left in line for the next loop.
		for (; !line.startsWith(DNS_CONFIG); line = port.readLine()) {
			debug("ethernet line", line);
			readNetworkSettings(_ipSettings, line);
		}
			
		// The DNS header line is passed first and matches no prefix. Lines that match none are
		// ignored.
		for (; !line.startsWith(PRESS_ANY_KEY) && !line.startsWith(MODIFY_OR_CONTINUE); line = port.readLine()) {
			debug("dns line", line);
			readDNSSettings(_dns, line);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Ethernet:\n" + _ipSettings);
			log.debug("DNS:\n" + _dns);
		}
	}

	private boolean login() throws IOException {
		LoginRunnable	loginRunnable;
		String			passwd;
		String			line = null;

		loginRunnable = new LoginRunnable();
		loginRunnable.start();
		// Blocks until the dialog closes; the password is null unless it was confirmed.
		passwd = loginRunnable.getPassword();
		if (passwd == null) {
			AlertDialog.error(Main.getWizard(), NLS.getString("icu.login.error.password"));
			return false;
		}
		
		port.sendLine(ESCAPE);
		// Skips console output until a line ends with the login prompt.
		for (line = port.readLine(); !line.endsWith(LOGIN_USER); line = port.readLine())
			debug("login", line);

		port.sendLine("root");
		// The password is not checked here; a wrong one shows up when readSettings fails to reach
		// the Ethernet header.
		readUntil(LOGIN_PASSWORD, false);
		port.sendLine(passwd);

		return true;
	}
	
	/*-----------------------------------------------------------------------*\
	    CLASS PRIVATE METHODS
	\*-----------------------------------------------------------------------*/
	private void readDNSSettings(DNSSettings dns, String line) {
		// Domain.
		if (line.startsWith(LOAD_DOMAIN)) {
			dns.domain = getSetting(LOAD_DOMAIN, line);
		} else if (line.startsWith(LOAD_DNS1)) {
			dns.dns1 = getSetting(LOAD_DNS1, line);
		} else if (line.startsWith(LOAD_DNS2)) {
			dns.dns2 = getSetting(LOAD_DNS2, line);
		} else if (line.startsWith(LOAD_DNS3)) {
			dns.dns3 = getSetting(LOAD_DNS3, line);
		}
	}
	
	/**
	 * The first matching prefix wins, and the result tells whether any matched. The hostname goes
	 * into the _hostname field, not into settings.hostname.
	 */
	private boolean readNetworkSettings(IPSettings settings, String line) {
		// hostname
		if (line.startsWith(LOAD_HOSTNAME)) {
			_hostname = getSetting(LOAD_HOSTNAME, line);
		} else if (line.startsWith(LOAD_IP)) {
			settings.ip = getSetting(LOAD_IP, line);
		} else if (line.startsWith(LOAD_SUBNET)) {
			settings.subnet = getSetting(LOAD_SUBNET, line);
		} else if (line.startsWith(LOAD_GATEWAY)) {
			settings.gateway = getSetting(LOAD_GATEWAY, line);
		} else {
			// not handled.
			return false;
		}

		// handled.
		return true;
	}

	/*-----------------------------------------------------------------------*\
	    INNER-CLASS
	\*-----------------------------------------------------------------------*/
	private static class HostNameRunnable implements Runnable {
		private String	_hostname;

		public String getHostName() {
			return _hostname;
		}
		
		/**
		 * invokeAndWait runs run on the Swing event thread and blocks the caller until it returns.
		 * A failure is printed, and _hostname keeps its last value.
		 */
		public void start() { 
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void run() {
			// Asks again until the name passes; cancelling gives null, so the dialog is shown
			// again.
			while(invalidHostName()) {
				_hostname = JOptionPane.showInputDialog(
					Main.getWizard(), 
					NLS.getString("icu.nbc.hostname"));
			}
		}
		
		/**
		 * A valid name has at least 3 characters and a first dot that is neither first nor last.
		 * "a.b" passes because the dot is at 1 and the limit is 3 - 2 = 1. "ab." fails because 2 >
		 * 1, and ".ab" fails because 0 < 1.
		 */
		private boolean invalidHostName() {
			if (_hostname == null)
				return true;

			if (_hostname.length() < 3)
				return true;
				
			if (_hostname.indexOf('.') < 1)
				return true;

			if (_hostname.indexOf('.') > _hostname.length() - 2) {
				return true;
			}

			return false;
		}
	}

	/*-----------------------------------------------------------------------*\
	    INNER-CLASS
	\*-----------------------------------------------------------------------*/
	private static class LoginRunnable implements Runnable {
		private String	_passwd;

		public String getPassword() {
			return _passwd;
		}
		
		public void start() { 
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			LoginDialog dialog;

			dialog = new LoginDialog(Main.getWizard());
			dialog.setVisible(true);
			// The password stays null unless OK was pressed, which makes login abort.
			if (dialog.isOk())
				_passwd = new String(dialog.getPassword());
		}
	}
	
	/*-----------------------------------------------------------------------*\
	    INNER-CLASS
	\*-----------------------------------------------------------------------*/
	private static class ShutdownRunnable implements Runnable {
		private boolean	_shutdown;

		public boolean isShutdown() {
			return _shutdown;
		}
		
		public void start() { 
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
		
		public void run() {
			int		rc;
			
			rc = AlertDialog.ask(
				Main.getWizard(), 
				NLS.getString("icu.nbc.shutdown"));
				
			// 1 is the "yes" answer of the dialog.
			_shutdown = (rc == AlertDialog.YES_OPTION);
		}
	}
}
