/*
 * Drives a device over a serial console by reading its text listing and answering its
 * configuration prompts. load logs in through a password dialog and parses the eth0, optional
 * eth1, wireless and DNS sections into IPSettings, WirelessIPSettings and DNSSettings fields.
 * getLoadPanel hands those objects to an edit panel, and doneEditing copies the edited values
 * back. save answers the question sequence in the order the device asks, waits for completion
 * messages, then re-parses the listing so getSavePanel shows what the device now reports. The port
 * stays open from load through save, and save or close releases it.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class DeviceBot20 extends Device {
	/**
	 * Single-character string built from byte 3, the ASCII control code Ctrl-C produces, sent to
	 * break out of a question the device is waiting on.
	 */
	private static final String CTRL_C = new String(new byte[] { 3 });

	/**
	 * login matches LOGIN_USER with endsWith, so text earlier on the same line does not stop the
	 * match.
	 */
	private static final String LOGIN_USER = "login:";
	private static final String LOGIN_PASSWORD = "Password:";

	/**
	 * Section headers of the listing; readSettings uses them as the boundaries between eth0, eth1,
	 * wireless and DNS parsing.
	 */
	private static final String DNS_CONFIG = "CURRENT DNS CONFIGURATION:";
	private static final String ETH0_CONFIG = "CURRENT ETHERNET CONFIGURATION:";
	private static final String ETH1_CONFIG = "CURRENT ETH1 CONFIGURATION:";
	private static final String WIRELESS_CONFIG = "CURRENT WIRELESS CONFIGURATION:";

	/**
	 * Marker lines that set flags rather than values; several share a prefix with a LOAD_ constant
	 * ("MTU is supported" also starts with "MTU is "), so the parsers must test the marker before
	 * that prefix.
	 */
	private static final String INTERFACE_DISABLED = "Interface is disabled";
	private static final String INVALID_ESSID = "ESSID is non-specified SSID";
	private static final String LEAP_SUPPORTED = "LEAP is supported";
	private static final String BAND_SUPPORTED = "Supported Bands";
	private static final String GIGABIT_SUPPORTED = "Gigabit is supported";
	private static final String MTU_SUPPORTED = "MTU is supported";
	private static final String AUTH_MODE_SUPPORTED = "Authentication mode is supported";

	/**
	 * Prefixes of value lines in the listing; getSetting is always given the same prefix the line
	 * was matched with.
	 */
	private static final String LOAD_HOSTNAME = "Hostname is ";
	private static final String LOAD_DHCP = "DHCP is ";
	private static final String LOAD_IP = "IP address on LAN is ";
	private static final String LOAD_SUBNET = "LAN interface's subnet mask is ";
	private static final String LOAD_GATEWAY = "IP address of default gateway to other networks is ";
	private static final String LOAD_MEDIA = "Speed is ";
	private static final String LOAD_MTU = "MTU is ";
	private static final String LOAD_ESSID = "ESSID is ";
	private static final String LOAD_MODE = "Mode is ";
	private static final String LOAD_CHANNEL = "Channel is ";
	private static final String LOAD_WEP = "WEP is ";
	private static final String LOAD_AUTH_MODE = "Authentication mode is ";
	private static final String LOAD_LEAP = "LEAP is ";
	private static final String LOAD_DOMAIN = "Domain is ";
	private static final String LOAD_DNS1 = "Primary DNS is ";
	private static final String LOAD_DNS2 = "Secondary DNS is ";
	private static final String LOAD_DNS3 = "Tertiary DNS is ";

	/**
	 * Prompts of the modify dialogue; each answer is sent only after readUntil has been called
	 * with its prompt, so the send order in the save helpers has to follow the device's question
	 * order.
	 */
	private static final String SAVE_ENABLE_ETH0 = "Enable ethernet interface?";
	private static final String SAVE_ENABLE_ETH1 = "Enable eth1 interface?";
	private static final String SAVE_HOSTNAME = "Hostname?";
	private static final String SAVE_DHCP = "Use DHCP?";
	private static final String SAVE_IP = "Host IP address?";
	private static final String SAVE_SUBNET = "Subnet mask for LAN?";
	private static final String SAVE_GATEWAY = "Gateway IP address?";
	private static final String SAVE_MEDIA = "Speed?";
	private static final String SAVE_MTU = "MTU?";
	private static final String SAVE_ENABLE_WIRELESS = "Enable wireless interface?";
	private static final String SAVE_ESSID_ASK = "Specify an ESSID?";
	private static final String SAVE_ESSID = "Enter ESSID";
	private static final String SAVE_MODE = "Mode?";
	private static final String SAVE_CHANNEL = "Channel?";
	private static final String SAVE_ENABLE_WEP = "Enable WEP?";
	private static final String SAVE_WEP_KEY = "Enter WEP key";
        private static final String SAVE_WEP_KEY_FORMAT = "WEP key format?";
        private static final String SAVE_AUTH_MODE = "Authentication mode?";
	private static final String SAVE_ENABLE_LEAP = "Enable LEAP?";
	private static final String SAVE_LEAP_USER = "Enter LEAP username";
	private static final String SAVE_LEAP_PASSWORD = "Enter LEAP password";
	private static final String SAVE_BAND = "Band?";
	private static final String SAVE_DOMAIN = "Domain?";
	private static final String SAVE_DNS1 = "Primary DNS?";
	private static final String SAVE_DNS2 = "Secondary DNS?";
	private static final String SAVE_DNS3 = "Tertiary DNS?";

	/**
	 * MODIFY_OR_CONTINUE is answered "M" to start editing or "C" to leave; PRESS_ANY_KEY is one of
	 * the two lines that end the listing in readSettings.
	 */
	private static final String MODIFY_OR_CONTINUE = "(M)odify any of this or (C)ontinue?";
	private static final String PRESS_ANY_KEY = "To change any of this, press enter within 5 seconds";

	// All the config questions
	private static final String[] CONFIG_QUESTIONS = new String[] {
		MODIFY_OR_CONTINUE,
		SAVE_ENABLE_ETH0,
		SAVE_ENABLE_ETH1,
		SAVE_HOSTNAME,
		SAVE_DHCP,
		SAVE_IP,
		SAVE_SUBNET,
		SAVE_GATEWAY,
		SAVE_MEDIA,
		SAVE_MTU,
		SAVE_ENABLE_WIRELESS,
		SAVE_ESSID_ASK,
		SAVE_ESSID,
		SAVE_MODE,
		SAVE_CHANNEL,
		SAVE_ENABLE_WEP,
		SAVE_WEP_KEY,
		SAVE_WEP_KEY_FORMAT,
		SAVE_DOMAIN,
		SAVE_DNS1,
		SAVE_DNS2,
		SAVE_DNS3,
		SAVE_ENABLE_LEAP,
		SAVE_LEAP_PASSWORD,
		SAVE_LEAP_USER };

	/**
	 * Set only by getLoadPanel; doneEditing reads it, so it must not run before a panel has been
	 * made.
	 */
	private Bot20EditPanel _networkPanel;

	/**
	 * Index 0 holds eth0 and index 1, when present, eth1; save picks the enable prompt by this
	 * index.
	 */
	private ArrayList<IPSettings> _ethernet = new ArrayList<IPSettings>();
	/**
	 * Stays null when the listing had no wireless header; save, getSavePanel and the completion
	 * waits all skip wireless in that case.
	 */
	private WirelessIPSettings _wireless;
	private DNSSettings _dns;

	public DeviceBot20(BufferedSerialPort port) {
		super(port);
	}

	/**
	 * Scans all interfaces and keeps the last non-null hostname, so if eth0 reports "a" and eth1
	 * reports "b" the result is "b"; null when no interface has one.
	 */
	public String getHostName() {
		String hostname = null;
		for(int i = 0; i < _ethernet.size(); i++) {
			IPSettings ip = _ethernet.get(i);
			if(ip.hostname != null) {
				hostname = ip.hostname;
			}
		}
		return hostname;
	}

	/**
	 * Same scan as getHostName over the ip field: the last interface with a non-null address wins,
	 * and null means none was parsed.
	 */
	public String getIpAddress() {
		String ip_address = null;
		for(int i = 0; i < _ethernet.size(); i++) {
			IPSettings ip = _ethernet.get(i);
			if(ip.ip != null) {
				ip_address = ip.ip;
			}
		}
		return ip_address;
	}

	public String getName() {
		return NLS.getString("icu.device.type.bot20");
	}

	/**
	 * Reopens and sends ESCAPE only when the port was already closed; then a single line decides
	 * the exit: at the modify prompt "C" leaves without changes, anything else gets Ctrl-C. Errors
	 * are only logged, and the port is closed on every path.
	 */
	public void close() {
		try {
			if(! port.isConnected()) {
				port.open();
				port.sendLine(ESCAPE);
			}

			String line = port.readLine();
			debug("close", line);

			if(line.startsWith(MODIFY_OR_CONTINUE)) {
				port.sendLine("C");
			} else {
				port.send(CTRL_C); // Not sure what state it's in if it got here..
			}
		} catch(Exception e) {
			log.warn(e);
		} finally {
			port.close();
		}
	}

	/**
	 * Must be called off the Swing event thread, since login shows its dialog through
	 * SwingUtilities.invokeAndWait. On success the port is left open so save can continue the same
	 * console session.
	 */
	public boolean load() throws DeviceException {
		super.load();
		try {
			port.open();

			// A cancelled dialog yields false here; the port is closed before the error is raised.
			if(! login()) {
				port.close();
				throw new DeviceException(NLS.getString("icu.login.error.password"));
			}

			// Read the settings
			readSettings();

			port.sendLine(); // Return to command line
			return true;
		} catch(IOException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		} catch(PortInUseException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		} catch(UnsupportedCommOperationException e) {
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
	}

	public JComponent getLoadPanel() {
		_networkPanel = new Bot20EditPanel(_ethernet, _wireless, _dns);
		return _networkPanel;
	}

	/**
	 * Replaces all three settings fields with the panel's objects before validating, so the fields
	 * change even when the result is false; true needs both the ethernet and DNS checks to pass.
	 */
	public boolean doneEditing() {
		boolean success = false;

		_ethernet = _networkPanel.getEthernet();
		_wireless = _networkPanel.getWirelessIPSettings();
		_dns = _networkPanel.getDNSSettings();
		success = _networkPanel.isEthernetValid() && _networkPanel.isDnsValid();

		return success;
	}

	/**
	 * Expects the console to be at the modify-or-continue prompt left by load; "M" enters the
	 * question sequence, answered for each ethernet interface, then wireless, then DNS.
	 */
	public void save() throws DeviceException {
		try {
			port.sendLine("M");

			for(int i = 0; i < _ethernet.size(); i++) {
				IPSettings eth = _ethernet.get(i);

				String saveLine = null;
				if(i == 0) {
					saveLine = SAVE_ENABLE_ETH0;
				} else {
					saveLine = SAVE_ENABLE_ETH1;
				}
				saveIPSettings(saveLine, eth);
			}

			saveWirelessSettings();
			saveDNSSettings();

			// Read until the save is completed
			notifyListener(NLS.getString("icu.status.save.dns"));
			// Completion messages are awaited in a fixed order: DNS, eth0, eth1 only when two
			// interfaces exist, and wireless only when present; a "failed" line in any of them
			// aborts with that section's error.
			readUntilDone(NLS.getString("icu.error.save.dns"));

			notifyListener(NLS.getString("icu.status.save.ethernet"));
			readUntilDone(NLS.getString("icu.error.save.ethernet"));

			if(_ethernet.size() > 1) {
				notifyListener(NLS.getString("icu.status.save.eth1"));
				readUntilDone(NLS.getString("icu.error.save.eth1"));
			}

			if(_wireless != null) {
				notifyListener(NLS.getString("icu.status.save.wireless"));
				readUntilDone(NLS.getString("icu.error.save.wireless"));
			}

			// Read the settings back
			readSettings();

			// readSettings stops at the modify prompt or PRESS_ANY_KEY, and "C" leaves the
			// dialogue without further edits.
			port.sendLine("C");
		} catch(Exception e) {
			// "C" is still attempted after any failure so the device leaves the dialogue; an
			// IOException from that attempt is dropped so the original cause is the one wrapped.
			try {
				port.sendLine("C");
			} catch(IOException e1) {
			}
			throw new DeviceException(NLS.getString("icu.error.save"), e);
		} finally {
			// The port is closed on both paths; close reopens it if it is later needed.
			port.close();
		}
	}

	/**
	 * Reads lines until one contains "done"; a line containing "failed" throws the given error,
	 * and empty lines are skipped without inspection. Example: "", "writing", "eth0 done" returns
	 * after the third line; without such a line it keeps reading as long as readLine returns.
	 */
	private void readUntilDone(String error) throws DeviceException, IOException{
		String line = port.readLine();
		if(log.isDebugEnabled())
			log.debug("readUntilDone");

		boolean found = false;
		boolean failed = false;
		while(!found) {
			if(line.length() > 0) {
				if(line.indexOf("done") != -1) {
					found = true;
				} else if(line.indexOf("failed") != -1) {
					failed = true;
				}

				if(log.isDebugEnabled()) {
					if(found)
						log.debug("\tfound: " + line);
					else
						log.debug("\t nope: " + line);
				}

				// If failed, notify the user so they can retry the save
				if(failed)
					throw new DeviceException(error);
			}
			if(!found)
				line = port.readLine();
		}
	}

	/**
	 * Builds a read-only summary after save; an empty interface list means loading produced
	 * nothing, so only an error label is shown.
	 */
	public JComponent getSavePanel() {
		if(_ethernet.isEmpty()) {
			// Failed to load the panel for some reason
			return new JLabel(NLS.getString("icu.dhcp.error"));
		} else {
			FormPanel pane = new FormPanel(false);
			pane.addRow(new JLabel(NLS.getString("icu.save.done")), true);

			for(IPSettings eth: _ethernet) {
				pane.addSeparator(eth.name);
				if(eth.enabled) {
					addRow(pane, "icu.dhcp", NLS.getString(eth.dhcp ? "generic.yes" : "generic.no"));
					addRow(pane, "network.ip", eth.ip);
					addRow(pane, "network.subnet", eth.subnet);
					addRow(pane, "network.gateway", eth.gateway);
					// media = -1 means unsupported
					if(eth.media != -1 && eth.getMedia() != null)
						addRow(pane, "network.media", eth.getMedia());
					// An mtu of -1 marks no MTU value, so the row is left out.
					if(eth.mtu != -1)
						addRow(pane, "network.mtu", Integer.toString(eth.mtu));
				} else {
					pane.addRow(new JLabel(NLS.getString("icu.net.disabled")), true);
				}
			}



			// The wireless block mirrors the ethernet one but has no speed row.
			if(_wireless != null) {
				pane.addSeparator(NLS.getString("icu.net.wireless"));
				if(_wireless.enabled) {
					addRow(pane, "icu.dhcp", NLS.getString(_wireless.dhcp ? "generic.yes" : "generic.no"));
					addRow(pane, "network.ip", _wireless.ip);
					addRow(pane, "network.subnet", _wireless.subnet);
					addRow(pane, "network.gateway", _wireless.gateway);
					if(_wireless.mtu != -1)
						addRow(pane, "network.mtu", Integer.toString(_wireless.mtu));
				} else {
					pane.addRow(new JLabel(NLS.getString("icu.net.disabled")), true);
				}
			}

			// readSettings creates _dns before parsing, so after a load it exists even if no DNS
			// lines were found.
			pane.addSeparator(NLS.getString("icu.net.dns"));
			addRow(pane, "icu.dns.domain", _dns.domain);
			addRow(pane, "icu.dns.dns1", _dns.dns1);
			addRow(pane, "icu.dns.dns2", _dns.dns2);
			addRow(pane, "icu.dns.dns3", _dns.dns3);
			return pane;
		}
	}
	/**
	 * Drops the row when either text is null, so an unparsed field such as a missing gateway
	 * produces no row rather than an empty label.
	 */
	private void addRow(FormPanel pane, String one, String two) {
		if(pane == null || one == null || two == null)
			return;

		pane.addRow(GuiUtils.createBoldLabel(NLS.getString(one)),
			    new JLabel(two), false);
	}

	/**
	 * Walks the listing section by section: skip to the eth0 header, parse eth0 until another
	 * header, parse eth1 if its header came next, parse wireless until the DNS header, then DNS
	 * until PRESS_ANY_KEY or MODIFY_OR_CONTINUE. Each line is read once, so the header that ends
	 * one loop is the first line the next loop sees.
	 */
	private void readSettings() throws DeviceException, IOException {
		// Clearing first keeps the second call from save from appending more interfaces to the
		// list.
		_ethernet.clear();
		_dns = new DNSSettings();

		// First read everything up until the interface configuration
		// It should end with DNS near the end.
		try {
			// login returns after sending the password without checking the reply, so an
			// IOException while seeking the eth0 header is reported as the password error.
			readUntil(ETH0_CONFIG);
		} catch(IOException ioe) {
			throw new DeviceException(NLS.getString("icu.login.error.password"));
		}

		// Parse eth0 settings
		String line = port.readLine();
		debug("eth0 line", line);
		IPSettings eth0 = new IPSettings();
		eth0.name = "eth0";
		_ethernet.add(eth0);
		while(! line.startsWith(WIRELESS_CONFIG) && ! line.startsWith(DNS_CONFIG) && ! line.startsWith(ETH1_CONFIG)) {
			debug("eth0 line", line);
			readNetworkSettings(eth0, line);
			line = port.readLine();
		}

		//Parse eth1 settings (if it gets to this point)
		if(line.startsWith(ETH1_CONFIG)) {
			IPSettings eth1 = new IPSettings();
			eth1.name = "eth1";
			_ethernet.add(eth1);
			// The ETH1 header line itself enters this loop and matches no field, so real parsing
			// starts with the next line.
			while(! line.startsWith(DNS_CONFIG) && ! line.startsWith(WIRELESS_CONFIG)) {
				debug("eth1 line", line);
				readNetworkSettings(eth1, line);
				line = port.readLine();
			}
		}

		//Parse wireless settings
		while(! line.startsWith(DNS_CONFIG)) {
			debug("wireless line", line);
			// _wireless is created when its header is seen; the header line then also reaches the
			// parsers below and matches nothing.
			if(line.startsWith(WIRELESS_CONFIG)) {
				_wireless = new WirelessIPSettings();
				_wireless.name = NLS.getString("icu.net.wireless");
			}
			// Generic interface fields are tried first; only lines they do not consume go to the
			// wireless parser.
			if(! readNetworkSettings(_wireless, line)) {
				readWirelessSettings(_wireless, line);
			}
			line = port.readLine();
		}

		// Parse DNS settings
		while(! line.startsWith(PRESS_ANY_KEY) && ! line.startsWith(MODIFY_OR_CONTINUE)) {
			debug("dns line", line);
			// Lines matching none of the DNS prefixes are ignored.
			readDNSSettings(_dns, line);
			line = port.readLine();
		}
		if(log.isDebugEnabled())
		{
			for(int i = 0; i < _ethernet.size(); i++)
			{
				IPSettings ip = _ethernet.get(i);
				log.debug("Ethernet:\n" + ip);
			}
			if(_wireless != null)
				log.debug("Wireless:\n" + _wireless);
			log.debug("DNS:\n" + _dns);
		}
	}

	/**
	 * Answers one interface's prompts: the enable question always, the rest only for an enabled
	 * interface. Media and MTU answers are sent only when the settings report support, and
	 * choosing DHCP skips the IP, subnet and gateway prompts; media is answered before hostname.
	 */
	private void saveIPSettings(String enableLine, IPSettings settings) throws IOException {
		readUntil(enableLine);
		port.sendLine(settings.enabled ? "Y" : "N");

		if(settings.enabled) {
			if(settings.isMediaSupported()) {
				readUntil(SAVE_MEDIA);
				port.sendLine(Integer.toString(settings.media));
			}
			readUntil(SAVE_HOSTNAME);
			port.sendLine(settings.hostname);

			readUntil(SAVE_DHCP);
			port.sendLine(settings.dhcp ? "Y" : "N");
			if(!settings.dhcp) {
				readUntil(SAVE_IP);
				port.sendLine(settings.ip);

				readUntil(SAVE_SUBNET);
				port.sendLine(settings.subnet);

				readUntil(SAVE_GATEWAY);
				port.sendLine(settings.gateway);
			}

			if(settings.isMTUSupported()) {
				readUntil(SAVE_MTU);
				port.sendLine(Integer.toString(settings.mtu));
			}
		}
	}

	private void saveWirelessSettings() throws IOException {
		// If there is no wireless, there is nothing to save
		if(_wireless == null)
			return;

		// The wireless interface shares the generic enable, media, hostname, DHCP and MTU
		// questions, answered before the wireless-only ones.
		saveIPSettings(SAVE_ENABLE_WIRELESS, _wireless);

		if(_wireless.enabled) {
			readUntil(SAVE_ESSID_ASK);

			// essid is dereferenced here, so it must be non-null for an enabled wireless
			// interface.
			if(_wireless.essid.length() > 0) {
				// ESSID supplied
				port.sendLine("Y");
				readUntil(SAVE_ESSID);
				port.sendLine(_wireless.essid);
			} else {
				// No ESSID, just wildcard
				port.sendLine("N");
			}

			readUntil(SAVE_MODE);
			port.sendLine(_wireless.mode);

			// The band question is answered only when multi-band support was detected.
			if(_wireless.isMultiBandSupported()) {
				readUntil(SAVE_BAND);
				port.sendLine(Integer.toString(_wireless.getBand()));
			}

			readUntil(SAVE_CHANNEL);
			port.sendLine(_wireless.channel);

			// The LEAP question is answered only when "LEAP is supported" was seen; a null
			// password is sent as an empty line.
			if(_wireless.isLeapSupported) {
				readUntil(SAVE_ENABLE_LEAP);
				if(_wireless.isLeapEnabled) {
					port.sendLine("Y");
					readUntil(SAVE_LEAP_USER);
					port.sendLine(_wireless.leapUser);
					readUntil(SAVE_LEAP_PASSWORD);
					if(_wireless.leapPassword == null) {
						port.sendLine();
					} else {
						port.sendLine(_wireless.leapPassword);
					}
				} else {
					// LEAP Disabled
					port.sendLine("N");
				}
			}

			if(!_wireless.isLeapSupported || !_wireless.isLeapEnabled) {
				// Only ask if wep if LEAP isn't supported/enabled
				readUntil(SAVE_ENABLE_WEP);
				if(_wireless.isWepEnabled) {
					port.sendLine("Y");
					readUntil(SAVE_WEP_KEY);
					// A null key is answered with an empty line and no format question follows;
					// otherwise "H" is sent for a hex key and "A" for any other.
					if(_wireless.wepKey == null) {
						port.sendLine();
					} else {
						port.sendLine(_wireless.wepKey);
						readUntil(SAVE_WEP_KEY_FORMAT);
						port.sendLine(_wireless.isWepHex ? "H" : "A");
					}

				        // _authType is non-null only after the listing showed an
				        // authentication-mode line; "0" is set for the supported-but-unset case.
				        if(_wireless._authType != null) {
						readUntil(SAVE_AUTH_MODE);
					        port.sendLine(_wireless.getAuthTypeString());
  					}
				} else {
					// WEP Disabled
					port.sendLine("N");
				}
			}
		}
	}

	/**
	 * Answers the four DNS prompts in order: domain, then primary, secondary and tertiary servers.
	 */
	private void saveDNSSettings() throws IOException {
		readUntil(SAVE_DOMAIN);
		port.sendLine(_dns.getDomain());

		readUntil(SAVE_DNS1);
		port.sendLine(_dns.getDNS1());

		readUntil(SAVE_DNS2);
		port.sendLine(_dns.getDNS2());

		readUntil(SAVE_DNS3);
		port.sendLine(_dns.getDNS3());
	}

	/**
	 * Shows the password dialog first and returns false on cancel, before any port traffic. It
	 * then sends ESCAPE, reads until a line ends with "login:", logs in as root and sends the
	 * password, returning true without reading the reply.
	 */
	private boolean login() throws IOException {
		LoginRunnable loginRunnable = new LoginRunnable();
		loginRunnable.start();
		String passwd = loginRunnable.getPassword();
		if(passwd == null) {
			return false;
		}

		String line = null;
		port.sendLine(ESCAPE);
		line = port.readLine();
		while(! line.endsWith(LOGIN_USER)) {
			debug("login", line);

			// A line ending with this text gets a "reset" command and a boot status for the
			// listener.
			if(line.endsWith("' - try 'help'")) {
				port.sendLine("reset");
				notifyListener(NLS.getString("icu.status.boot"));
			} else if(isConfigQuestion(line)) {
				// If we find a line to save new config, press ctrl-c to pass through it.
				debug("Found config question", "Sending ctrl-c");
				// Ctrl-C breaks out of the pending question; the listing is then read through to
				// PRESS_ANY_KEY, Enter reaches the modify prompt, and "C" leaves it unchanged,
				// after which the loop keeps looking for the login prompt.
				port.send(CTRL_C);

				// The next line should be CURRENT ETHERNET CONFIGURATION
				// and soon to be followed by other configurations.
				readUntil(ETH0_CONFIG);
				readUntil(DNS_CONFIG);
				readUntil(PRESS_ANY_KEY);

				// Press enter to continue to (M)odify/(C)ontinue
				port.sendLine();
				readUntil(MODIFY_OR_CONTINUE);

				// Choose continue
				port.sendLine("C");
			}

			line = port.readLine();
		}
		port.sendLine("root");
		readUntil(LOGIN_PASSWORD, false);
		port.sendLine(passwd);
		return true;
	}

	/**
	 * Prefix match against every known question, so a line starting with any of them,
	 * MODIFY_OR_CONTINUE included, counts.
	 */
	private boolean isConfigQuestion(String line) {
		for(int i = 0; i < CONFIG_QUESTIONS.length; i++) {
			if(line.startsWith(CONFIG_QUESTIONS[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only lines starting with one of the four DNS prefixes change dns; others leave it as is.
	 */
	private void readDNSSettings(DNSSettings dns, String line) {
		if(line.startsWith(LOAD_DOMAIN)) {
			dns.domain = getSetting(LOAD_DOMAIN, line);
		} else if(line.startsWith(LOAD_DNS1)) {
			dns.dns1 = getSetting(LOAD_DNS1, line);
		} else if(line.startsWith(LOAD_DNS2)) {
			dns.dns2 = getSetting(LOAD_DNS2, line);
		} else if(line.startsWith(LOAD_DNS3)) {
			dns.dns3 = getSetting(LOAD_DNS3, line);
		}
	}

	/**
	 * Returns true when a generic field consumed the line, so readSettings can pass the rest to
	 * readWirelessSettings. MTU_SUPPORTED is tested before LOAD_MTU because "MTU is supported"
	 * also starts with "MTU is "; swapping them would parse that marker as an MTU value.
	 */
	private boolean readNetworkSettings(IPSettings settings, String line) {
		if(line.startsWith(INTERFACE_DISABLED)) {
			// A disabled interface also gets its media reset through the "uninitialized" value.
			settings.enabled = false;
			settings.setMedia("uninitialized");
			return true;
		} else if(line.startsWith(LOAD_HOSTNAME)) {
			settings.hostname = getSetting(LOAD_HOSTNAME, line);
			debug("FOUND HOSTNAME: ", settings.hostname);
			return true;
		} else if(line.startsWith(LOAD_DHCP)) {
			settings.setDHCP(getSetting(LOAD_DHCP, line));
			return true;
		} else if(line.startsWith(LOAD_IP)) {
			settings.ip = getSetting(LOAD_IP, line);
			return true;
		} else if(line.startsWith(LOAD_SUBNET)) {
			settings.subnet = getSetting(LOAD_SUBNET, line);
			return true;
		} else if(line.startsWith(LOAD_GATEWAY)) {
			settings.gateway = getSetting(LOAD_GATEWAY, line);
			return true;
		} else if(line.startsWith(LOAD_MEDIA)) {
			settings.setMedia(getSetting(LOAD_MEDIA, line));
			debug("FOUND MEDIA: ", Integer.toString(settings.media));
			return true;
		} else if(line.startsWith(MTU_SUPPORTED)) {
			settings.isMtuSupported = true;
			return true;
		} else if(line.startsWith(LOAD_MTU)) {
			String s = getSetting(LOAD_MTU, line);
			settings.setMTU(s);
			debug("FOUND MTU: ", s);
			return true;
		} else if(line.startsWith(GIGABIT_SUPPORTED)) {
			settings.gigabit = true;
			return true;
		}
		return false;
	}

	/**
	 * Parses wireless-only lines; as in readNetworkSettings, the "supported" markers for
	 * authentication mode and LEAP are tested before the value prefixes they share text with, and
	 * "ESSID is non-specified SSID" is excluded so essid keeps its previous value.
	 */
	private void readWirelessSettings(WirelessIPSettings settings, String line) {
		if(line.startsWith(LOAD_ESSID) && !line.startsWith(INVALID_ESSID)) {
			// If line starts with ESSID
			// AND wireless ESSID is not specified
			// THEN do not set settings.essid
			settings.essid = getSetting(LOAD_ESSID, line);
		} else if(line.startsWith(LOAD_MODE)) {
			settings.mode = getSetting(LOAD_MODE, line);
		} else if(line.startsWith(LOAD_CHANNEL)) {
			settings.channel = getSetting(LOAD_CHANNEL, line);
		} else if(line.startsWith(LOAD_WEP)) {
			settings.setWebEnabled(getSetting(LOAD_WEP, line));
		} else if(line.startsWith(AUTH_MODE_SUPPORTED)) {
			// Authentication is supported but has not been set yet
			settings._authType = "0";
		} else if(line.startsWith(LOAD_AUTH_MODE)) {
			settings._authType = getSetting(LOAD_AUTH_MODE, line);
		} else if(line.startsWith(MTU_SUPPORTED)) {
			settings.isMtuSupported = true;
		} else if(line.startsWith(LOAD_MTU)) {
			String s = getSetting(LOAD_MTU, line);
			settings.setMTU(s);
			debug("FOUND MTU: ", s);
		} else if(line.startsWith(LEAP_SUPPORTED)) {
			settings.isLeapSupported = true;
		} else if(line.startsWith(LOAD_LEAP)) {
			settings.setLeapEnabled(getSetting(LOAD_LEAP, line));
		} else if(line.indexOf(BAND_SUPPORTED) != -1) {
			settings.setBand(line);
		}
	}

	/**
	 * Runs the login dialog on the Swing event thread and keeps the password for the calling
	 * thread; _passwd stays null when the dialog is not confirmed or invokeAndWait fails.
	 */
	private static class LoginRunnable implements Runnable {
		private String _passwd;

		public String getPassword() {
			return _passwd;
		}

		public void start() {
			try {
				// invokeAndWait blocks until run returns, so getPassword afterwards sees the
				// dialog's result; it cannot be called from the event thread itself.
				SwingUtilities.invokeAndWait(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			LoginDialog dialog = new LoginDialog(Main.getWizard());
			dialog.setVisible(true);
			if(dialog.isOk()) {
				_passwd = new String(dialog.getPassword());
			}
		}
	}
}
