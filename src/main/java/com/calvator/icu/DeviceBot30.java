/*
 * Drives a network appliance through its serial console so its ethernet and DNS settings can be
 * read, edited and written back. load asks for a password in a dialog, logs in as root, and
 * readSettings scrapes the printed configuration into _ethernet (eth0, then eth1 if listed) and
 * _dns. getLoadPanel hands those lists to an edit panel, doneEditing copies the edited values
 * back, and save answers the device's configuration questions in the order the device asks them,
 * then reads the settings again. The calls must come in that order, and save writes over the port
 * session that load leaves open.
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

class DeviceBot30 extends Device
{
	// Control-c
	private static final String	CTRL_C				= new String(new byte[] { 0x03 });

	// macro strings
	private static final String LOGIN_USER			= "login:";
	private static final String LOGIN_PASSWORD		= "Password:";
	/**
	 * Section headers that readSettings uses to split the console listing into the eth0, eth1 and
	 * DNS parts.
	 */
	private static final String DNS_CONFIG			= "CURRENT DNS CONFIGURATION:";
	private static final String ETH0_CONFIG			= "CURRENT ETHERNET CONFIGURATION:";
	private static final String ETH1_CONFIG			= "CURRENT ETH1 CONFIGURATION:";
	private static final String WIRELESS_CONFIG		= "CURRENT WIRELESS CONFIGURATION:";
	
	private static final String IF_CONFIG_END		= "UP BROADCAST NOTRAILERS";
	private static final String INTERFACE_DISABLED	= "Interface is disabled";
	private static final String INVALID_ESSID		= "ESSID is non-specified SSID";
	private static final String LEAP_SUPPORTED		= "LEAP is supported";
	private static final String BAND_SUPPORTED		= "Supported Bands";
    private static final String GIGABIT_SUPPORTED	= "Gigabit is supported";
	private static final String MTU_SUPPORTED		= "MTU is supported";
	private	static final String AUTH_MODE_SUPPORTED	= "Authentication mode is supported";
	
	// network and DNS loading strings
	private static final String LOAD_HOSTNAME			= "Hostname is ";
	/**
	 * Prefixes of the listing lines: readNetworkSettings and readDNSSettings match each line with
	 * startsWith and pass that prefix and the line to getSetting.
	 */
	private static final String LOAD_DHCP				= "DHCP is ";
	private static final String LOAD_IP					= "IP address on LAN is ";
	private static final String LOAD_SUBNET 			= "LAN interface's subnet mask is ";
	private static final String LOAD_GATEWAY			= "IP address of default gateway to other networks is ";
	private static final String LOAD_MEDIA				= "Speed is ";
	private static final String LOAD_MTU 				= "MTU is ";
	private static final String LOAD_DOMAIN				= "Domain is ";
	private static final String LOAD_DNS1				= "Primary DNS is ";
	private static final String LOAD_DNS2				= "Secondary DNS is ";
	private static final String LOAD_DNS3				= "Tertiary DNS is ";
	
	// saving strings
	private static final String SAVE_ENABLE_ETH0		= "Enable ethernet interface?";
	/**
	 * Questions asked during modification: readUntil waits for each one before the answer is sent,
	 * so the order of calls in saveIPSettings and saveDNSSettings must follow the device's order.
	 */
	private static final String SAVE_ENABLE_ETH1		= "Enable eth1 interface?";
	private static final String SAVE_HOSTNAME			= "Hostname?";
	private static final String SAVE_DHCP				= "Use DHCP?";
	private static final String SAVE_IP					= "Host IP address?";
	private static final String SAVE_SUBNET 			= "Subnet mask for LAN?";
	private static final String SAVE_GATEWAY			= "Gateway IP address?";
	private static final String SAVE_MEDIA				= "Speed?";
	private static final String SAVE_MTU 				= "MTU?";
	private static final String SAVE_DOMAIN				= "Domain?";
	private static final String SAVE_DNS1				= "Primary DNS?";
	private static final String SAVE_DNS2				= "Secondary DNS?";
	private static final String SAVE_DNS3				= "Tertiary DNS?";
	
	private static final String MODIFY_OR_CONTINUE		= "(M)odify any of this or (C)ontinue?";
	/**
	 * Last line of the configuration listing, and the point where readSettings stops reading DNS
	 * lines.
	 */
	private static final String PRESS_ANY_KEY			= "To change any of this, press enter within 5 seconds";
	/**
	 * A line starting with any of these means the console is inside the configuration dialog
	 * rather than at a login prompt; isConfigQuestion checks against them.
	 */
	private static final String []CONFIG_QUESTIONS = {
			MODIFY_OR_CONTINUE, SAVE_ENABLE_ETH0, SAVE_ENABLE_ETH1,
			SAVE_HOSTNAME, SAVE_DHCP, SAVE_IP, SAVE_SUBNET, SAVE_GATEWAY,
			SAVE_MEDIA, SAVE_MTU, SAVE_DOMAIN, SAVE_DNS1, SAVE_DNS2,
			SAVE_DNS3};
	
	/**
	 * Set only by getLoadPanel; doneEditing dereferences it, so getLoadPanel must run first.
	 */
	private Bot20EditPanel					_networkPanel;
	/**
	 * Index 0 is eth0 and index 1, when present, is eth1; readSettings refills this list and
	 * doneEditing replaces it.
	 */
	private ArrayList<IPSettings>			_ethernet = new ArrayList<IPSettings>();
	private WirelessIPSettings				_wireless;
	private DNSSettings						_dns;
	
	public DeviceBot30(final BufferedSerialPort port)
	{
		super(port);
	}

	/**
	 * Scans in list order and keeps the last non-null hostname, so eth1's wins when both have one;
	 * returns null for an empty list.
	 */
	public String getHostName()
	{
		String hostname = null;
		
		for(int i=0; i<_ethernet.size(); ++i)
		{
			IPSettings ip = _ethernet.get(i);
		
			if(ip.hostname != null)
				hostname = ip.hostname;
		}
		
		return hostname;
	}

	/**
	 * Same rule as getHostName: the last non-null address wins, and the result is null if no
	 * interface has one.
	 */
	public String getIpAddress()
	{
		String ip_address = null;
		
		for(int i=0; i<_ethernet.size(); ++i)
		{
			IPSettings ip = _ethernet.get(i);
		
			if(ip.ip != null)
				ip_address = ip.ip;
		}
		
		return ip_address;
	}

	@Override
	public String getName()
	{
		return NLS.getString("icu.device.type.bot30");
	}
	
	@Override
	public void close()
	{
		debug("DeviceBot30.close", "");
		
		try
		{
			// A port that is not connected is opened and sent ESCAPE so the device prints a line
			// to react to.
			if (!port.isConnected())
			{
				port.open();
				port.sendLine(ESCAPE);
			}
			
			String line = port.readLine();
			debug("close", line);
			
			// At the modify question, "C" leaves the dialog without changes; otherwise Ctrl-C
			// interrupts whatever is running. Failures are only logged, and the port is closed in
			// every case.
			if(line.startsWith(MODIFY_OR_CONTINUE))
				port.sendLine("C");
			else
				port.send(CTRL_C);
		}
		catch (Exception e)
		{
			log.warn(e);
		}
		finally
		{
			port.close();
		}
	}

	@Override
	public boolean load() throws DeviceException
	{
		super.load();
		
		try
		{
			port.open();
			
			// login returns false only when the password dialog is cancelled or fails; the port is
			// closed by hand here because this method has no finally block.
			if (!login())
			{
				port.close();
				throw new DeviceException(NLS.getString("icu.login.error.password"));
			}
			
			readSettings();

			// sending a blank line brings us back to a command prompt
			port.sendLine();
			return true;
		}
		catch (IOException e)
		{
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
		catch (PortInUseException e)
		{
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
		catch (UnsupportedCommOperationException e)
		{
			throw new DeviceException(NLS.getString("icu.error.load"), e);
		}
	}
	
	@Override
	public JComponent getLoadPanel()
	{
		_networkPanel = new Bot20EditPanel(_ethernet, _wireless, _dns);
		return _networkPanel;

	}

	/**
	 * The edited lists are copied back even when invalid; for example, valid ethernet with invalid
	 * DNS returns false but has already replaced both _ethernet and _dns.
	 */
	@Override
	public boolean doneEditing()
	{
		boolean success = false;
		
		_ethernet = _networkPanel.getEthernet();
		_dns = _networkPanel.getDNSSettings();

		success = _networkPanel.isEthernetValid() && _networkPanel.isDnsValid();
		
		return success;
	}

	/**
	 * Does not open the port; it relies on the session load left open, where "M" answers the
	 * modify-or-continue question. The port is closed afterwards whether or not saving succeeds.
	 */
	@Override
	public void save() throws DeviceException
	{
		try
		{
			// choose to modify the current settings
			port.sendLine("M");
			for(int i=0; i<_ethernet.size(); ++i)
			{
				IPSettings eth = _ethernet.get(i);
				
				String saveLine = null;
				// Index 0 answers the eth0 enable question; any later index answers the eth1 one.
				if(i==0)
					saveLine = SAVE_ENABLE_ETH0;
				else
					saveLine = SAVE_ENABLE_ETH1;

				saveIPSettings(saveLine, eth);
			}
			
			saveDNSSettings();
			
			// The device reports progress in the order DNS, ethernet, then eth1; each
			// readUntilDone waits for that step's "done" and fails with the matching message.
			notifyListener(NLS.getString("icu.status.save.dns"));
			readUntilDone(NLS.getString("icu.error.save.dns"));				
			
			notifyListener(NLS.getString("icu.status.save.ethernet"));
			readUntilDone(NLS.getString("icu.error.save.ethernet"));
			
			if(_ethernet.size() > 1)
			{
				notifyListener(NLS.getString("icu.status.save.eth1"));
				readUntilDone(NLS.getString("icu.error.save.eth1"));
			}
			
			// Reading again makes _ethernet and _dns show what the device now reports, which is
			// what getSavePanel displays.
			readSettings();
			port.send(CTRL_C);
		}
		catch (IOException e)
		{
			throw new DeviceException(NLS.getString("icu.error.save"), e);
		}
		finally
		{
			port.close();
		}
	}

	/**
	 * Reads lines until one contains "done" and skips empty lines; a line containing "failed"
	 * throws with the given message. It has no line limit, so it returns only on "done" or when
	 * readLine throws.
	 */
	private void readUntilDone(String error) throws DeviceException, IOException
	{
		String line = port.readLine();
		
		if(log.isDebugEnabled())
			log.debug("readUntilDone");
		
		boolean found = false;
		boolean failed = false;
		
		while(!found)
		{
			if(line.length() > 0)
			{
				// "done" is tested first, so a line holding both words counts as success.
				if(line.indexOf("done") != -1)
					found = true;
				else if(line.indexOf("failed") != -1)
					failed = true;
				
				if(log.isDebugEnabled())
				{
					if(found)
						log.debug("\tfound: " + line);
					else
						log.debug("\t nope: " + line);
				}
				
				if(failed)
					throw new DeviceException(error);
			}
			
			if(!found)
				line = port.readLine();
		}
	}
	
	@Override
	public JComponent getSavePanel()
	{
		// An empty _ethernet means the settings were never read, so only an error label is shown.
		if(_ethernet.isEmpty())
		{
			return new JLabel(NLS.getString("icu.dhcp.error"));
		}
		else
		{
			FormPanel pane = new FormPanel(false);
			pane.addRow(new JLabel(NLS.getString("icu.save.done")), true);

			for(IPSettings eth : _ethernet)
			{
				pane.addSeparator(eth.name);
				
				if(eth.enabled)
				{
					addRow(pane, "icu.dhcp", NLS.getString(eth.dhcp?"generic.yes":"generic.no"));
					
					addRow(pane, "network.ip", eth.ip);
					addRow(pane, "network.subnet", eth.subnet);
					addRow(pane, "network.gateway", eth.gateway);
					
					// Media is shown only when it was set (not -1) and getMedia gives text; MTU is
					// shown only when it is not -1.
					if(eth.media != -1 && eth.getMedia() != null)
						addRow(pane, "network.media", eth.getMedia());
					
					if(eth.mtu != -1)
						addRow(pane, "network.mtu", Integer.toString(eth.mtu));
				}
				else
				{
					pane.addRow(new JLabel(NLS.getString("icu.net.disabled")), true);
				}
			}

			pane.addSeparator(NLS.getString("icu.net.dns"));
			addRow(pane, "icu.dns.domain", _dns.domain);
			addRow(pane, "icu.dns.dns1", _dns.dns1);
			addRow(pane, "icu.dns.dns2", _dns.dns2);
			addRow(pane, "icu.dns.dns3", _dns.dns3);

			return pane;
		}
	}
	
	/**
	 * Rows with a null value are skipped, so a field the device never reported, such as an address
	 * under DHCP, just leaves no row.
	 */
	private void addRow(FormPanel pane, String one, String two)
	{
		if(pane != null && one != null && two != null)
			pane.addRow(GuiUtils.createBoldLabel(NLS.getString(one)), new JLabel(two), false);	
	}
	
	private void readSettings() throws DeviceException, IOException
	{
		// Results of any earlier read are discarded, so the lists always match the latest listing.
		_ethernet.clear();
		_dns = new DNSSettings();

		// read eth0 settings
		try
		{
			readUntil(ETH0_CONFIG);
        }
        catch(IOException e)
        {
        	// Failing to reach the eth0 header is reported with the same message as a rejected
        	// password.
        	throw new DeviceException(NLS.getString("icu.login.error.password"));
        }
		
		String line = port.readLine();
		debug("eth0 line", line);

		IPSettings eth0 = new IPSettings();
		eth0.name = "eth0";	//$NON-NLS-1$
		_ethernet.add(eth0);
		
		// Every line up to the DNS or eth1 header belongs to eth0; lines with no known prefix are
		// ignored.
		while(!line.startsWith(DNS_CONFIG) && !line.startsWith(ETH1_CONFIG))
		{
			debug("eth0 line", line);

			readNetworkSettings(eth0, line);
			line = port.readLine();
		}
		
		if(line.startsWith(ETH1_CONFIG))
		{
			IPSettings eth1 = new IPSettings();
			eth1.name = "eth1"; //$NON-NLS-1$
			_ethernet.add(eth1);
			
			// eth1 lines end at the DNS or wireless header; when the wireless header comes first,
			// its lines fall into the DNS loop below, where only lines with a DNS prefix are kept.
			while(!line.startsWith(DNS_CONFIG) && !line.startsWith(WIRELESS_CONFIG))
			{
				debug("eth1 line", line);

				readNetworkSettings(eth1, line);
				line = port.readLine();
			}
		}

		// get dns
		while(!(line.startsWith(PRESS_ANY_KEY) || line.startsWith(MODIFY_OR_CONTINUE)))
		{
			// Runs until the press-enter or modify prompt, which is left as the last line read.
			debug("dns line", line);
			readDNSSettings(_dns, line);
			line = port.readLine();
		}
		
		if(log.isDebugEnabled())
		{
			for(int i=0; i<_ethernet.size(); ++i)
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
	 * A disabled interface gets only "N". An enabled one gets media and MTU only when supported,
	 * and the three static address answers only when DHCP is off, matching the questions the
	 * device skips.
	 */
	private void saveIPSettings(String enableLine, IPSettings settings) throws IOException
	{
		readUntil(enableLine);
		port.sendLine(settings.enabled?"Y":"N");									//$NON-NLS-1$

		if(settings.enabled)
		{
			if (settings.isMediaSupported())
			{
				readUntil(SAVE_MEDIA);
				port.sendLine(Integer.toString(settings.media));
			}

			readUntil(SAVE_HOSTNAME);
			port.sendLine(settings.hostname);
			
			// write DHCP settings and IP info
			readUntil(SAVE_DHCP);
			port.sendLine(settings.dhcp?"Y":"N");									//$NON-NLS-1$

			if (!settings.dhcp)
			{
				readUntil(SAVE_IP);
				port.sendLine(settings.ip);
				
				readUntil(SAVE_SUBNET);
				port.sendLine(settings.subnet);
				
				readUntil(SAVE_GATEWAY);
				port.sendLine(settings.gateway);	
			}
			
			if(settings.isMTUSupported())
			{
				readUntil(SAVE_MTU);
				port.sendLine(Integer.toString(settings.mtu));
			}
		}
	}
	
	/**
	 * Domain and the three servers are asked in a fixed order; the text sent comes from the
	 * DNSSettings getters.
	 */
	private void saveDNSSettings() throws IOException
	{
		// write DNS settings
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
	 * Returns true once the password is sent without checking that it was accepted; a rejection
	 * shows up later when readSettings cannot find the eth0 header.
	 */
	private boolean login() throws IOException
	{
		LoginRunnable loginRunnable = new LoginRunnable();
		loginRunnable.start();
		
		String passwd = loginRunnable.getPassword();
		if (passwd == null)
			return false;
		
		String line = null;
		port.sendLine(ESCAPE);
		
		line = port.readLine();
		while(!line.endsWith(LOGIN_USER))
		{
			debug("login", line);
			// The device is at its boot prompt and did not know the command, so it is told to
			// reset and boot.
			if(line.endsWith("' - try 'help'")) {
				port.sendLine("reset");
				notifyListener(NLS.getString("icu.status.boot"));
			} else if(this.isConfigQuestion(line)) {
				debug("Found config question", "Sending ctrl-c");
				port.send(CTRL_C); // send ctrl-c
				
				// wait for the network config page
				readUntil(ETH0_CONFIG);
				
				// wait for the DNS settings
				readUntil(DNS_CONFIG);
				
				// wait for the prompt to change the settings
				readUntil(PRESS_ANY_KEY);
				
				// send enter and expect 'modify or Continue'
				port.sendLine();
				readUntil(MODIFY_OR_CONTINUE);
				
				// send 'c' and shell should be launched
				port.sendLine("C");
			}
			
			line = port.readLine();
		}
		
		// The loop ends on a line ending with "login:"; the user is always root.
		port.sendLine("root");
		readUntil(LOGIN_PASSWORD, false);
		port.sendLine(passwd);
		
		return true;
	}
	
	private boolean isConfigQuestion(String line) {
		
		for(int i = 0; i < CONFIG_QUESTIONS.length; i++)
			if(line.startsWith(CONFIG_QUESTIONS[i])) return true;
		
		return false;
	}
	
	/**
	 * Lines without a DNS prefix are ignored, and a repeated prefix overwrites the earlier value.
	 */
	private void readDNSSettings(DNSSettings dns, String line)
	{
		if (line.startsWith(LOAD_DOMAIN))
		{
			dns.domain = getSetting(LOAD_DOMAIN, line);
		}
		else if (line.startsWith(LOAD_DNS1))
		{
			dns.dns1 = getSetting(LOAD_DNS1, line);
		}
		else if (line.startsWith(LOAD_DNS2))
		{
			dns.dns2 = getSetting(LOAD_DNS2, line);
		}
		else if (line.startsWith(LOAD_DNS3))
		{
			dns.dns3 = getSetting(LOAD_DNS3, line);
		}
	}

	/**
	 * Returns whether the line was recognised; the callers here ignore the result.
	 */
	private boolean readNetworkSettings(IPSettings settings, String line)
	{
		if (line.startsWith(INTERFACE_DISABLED))						
		{
			settings.enabled = false;
			// A disabled interface reports no speed, so media is set from a fixed placeholder
			// text.
			settings.setMedia("uninitialized");
			return true;
		}
		else if (line.startsWith(LOAD_HOSTNAME))
		{
			settings.hostname = getSetting(LOAD_HOSTNAME, line);
			debug("FOUND HOSTNAME: ", settings.hostname);

			return true;
		}
		else if (line.startsWith(LOAD_DHCP))						
		{
			settings.setDHCP(getSetting(LOAD_DHCP, line));

			return true;
		}
		else if (line.startsWith(LOAD_IP))							
		{
			settings.ip = getSetting(LOAD_IP, line);

			return true;
		}
		else if (line.startsWith(LOAD_SUBNET))						
		{
			settings.subnet = getSetting(LOAD_SUBNET, line);

			return true;
		}
		else if (line.startsWith(LOAD_GATEWAY))						
		{
			settings.gateway = getSetting(LOAD_GATEWAY, line);

			return true;
		}
		else if (line.startsWith(LOAD_MEDIA))						
		{
			settings.setMedia(getSetting(LOAD_MEDIA,line));
			debug("FOUND MEDIA: ", Integer.toString(settings.media));
			return true;
		}
		else if (line.startsWith(MTU_SUPPORTED))
		{
			settings.isMtuSupported = true;
			return true;
		}
		else if (line.startsWith(LOAD_MTU)) 
		{					
			// Reached only for lines that do not start with MTU_SUPPORTED; since "MTU is " is a
			// prefix of "MTU is supported", swapping the two tests would send "supported" to
			// setMTU.
			String s = getSetting(LOAD_MTU, line);
			settings.setMTU(s);
			debug("FOUND MTU: ", s);
			return true;
		}
		else if (line.startsWith(GIGABIT_SUPPORTED))				
		{
			settings.gigabit = true;
		
			return true;
		}
		
		return false;
	}	
	
	/**
	 * start runs run on the Swing event thread through invokeAndWait and blocks until the dialog
	 * closes; invokeAndWait cannot be called from the event thread itself, so login must run on
	 * another thread.
	 */
	private static class LoginRunnable implements Runnable
	{
		private String _passwd;
		
		public String getPassword()
		{
			return _passwd;
		}
		
		public void start()
		{
			try
			{
				SwingUtilities.invokeAndWait(this);
			}
			catch (Exception e)
			{
				// Any failure leaves _passwd null, which login treats as a cancelled login.
				e.printStackTrace();
			}
		}
		
		@Override
		public void run()
		{
			LoginDialog dialog = new LoginDialog(Main.getWizard());
			dialog.setVisible(true);
			// Cancelling the dialog leaves _passwd null.
			if (dialog.isOk())
			{
				_passwd = new String(dialog.getPassword());
			}
		}
	}
}
