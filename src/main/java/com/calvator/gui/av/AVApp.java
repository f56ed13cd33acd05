/*
 * Keeps the AV application's list of appliance connections and saves it in the shared preferences.
 * init() loads av.properties and sets the home directory before the base initialization runs.
 * start() then registers help, rebuilds the list from the saved preferences (merging in an
 * appliance given as a URL on the command line), and only then creates and shows the frame. exit()
 * writes the list back in the layout loadPreferences() reads: one key per appliance, each with its
 * own map of address details.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.HostUtils;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.gui.HelpContentsAction;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

public class AVApp extends NBApp implements AVAppConstants
{
	/**
	 * PREF_BOTS names the ordered list of per-appliance keys; the other names are entries inside
	 * each appliance's own preference map.
	 */
	private static final String PREF_BOTS = "bots";
	private static final String PREF_HOSTNAME = "hostname";
	private static final String PREF_IP = "ip";
	private static final String PREF_IS_HOSTNAME = "isHostName";
	private static final String PREF_PORT = "port";

	private NBListModel _model;  // list of AVBotz
	private Properties _props;  // properties from av.properties file
	/**
	 * Null when no URL was given; otherwise it is parsed once, in loadPreferences().
	 */
	private String _botUrlToStart;  // URL of the bot to select at startup
	private AVAppFrame _appFrame;
	private String _productModel;  // The AV model number

	// ------------------------------------------------------------------------------------------
	public AVApp(String pluginInstallDir, String botUrl)
	{
		super(pluginInstallDir, "/META-INF/calvator/AV_VERSION");

		_model = new NBListModel();
		_botUrlToStart = botUrl;
		_productModel = "";
	}

	// ------------------------------------------------------------------------------------------
	public String getName()
	{
		return NLS.tr("av");
	}

	// ------------------------------------------------------------------------------------------
	public ImageIcon getIcon()
	{
		return ImageMgr.getImage("/com/calvator/gui/images/av_icon.gif");
	}

	// ------------------------------------------------------------------------------------------
	public String getType()
	{
		return "av";
	}

	// ------------------------------------------------------------------------------------------
	public String get(String name)
	{
		// Fetches the value for a given property from the 'av.properties' file
		return _props.getProperty(name);
	}

	// ------------------------------------------------------------------------------------------
	public void addHelpMenuItems(NBMenu help)
	{
		// Add the help items to the 'Help' menu in the application
		help.add(new NBMenuItem(new HelpContentsAction(), 99));
		help.add(new NBMenuItem(new AboutAction(),        100));
	}

	// ------------------------------------------------------------------------------------------
	public NBListModel getBotz()
	{
		return _model;
	}

	public String getProductModel()
	{
		return _productModel;
	}
	
	public void setProductModel(String model)
	{
		_productModel = model;
	}

	// ------------------------------------------------------------------------------------------
	public void exit(int rc)
	{
		Preferences prefs = getPreferences();
		// This is the same list loadPreferences() walked at startup; it is cleared and refilled in
		// place, so the saved order follows the current model.
		List bots = prefs.getList(PREF_BOTS);
		AVBotz bot = null;
		Host host = null;
		PreferencesMap botMap = null;
		String key = null;

		bots.clear();

		// For each AV bot currently in the list...
		for (int i = 0; i < _model.size(); i++)
		{
			bot = (AVBotz)_model.get(i);

			host = bot.getHost();
			// The key is the host name or the IP, with "|ssl" appended for SSL hosts, so plain and
			// SSL connections to one address get separate maps.
			key = bot.getPreferenceKey();
			botMap = prefs.getMap(key);
			bots.add(key);

			// Put the meta data for the AV into the list
			botMap.put(PREF_IP, host.getIpAddress().toString());
			botMap.put(PREF_HOSTNAME, host.getHostName());
			botMap.putInt(PREF_PORT, host.getPort());
			botMap.putBoolean(PREF_IS_HOSTNAME, host.isContactAsHostName());
		}

		// The preferences are filled before the base exit runs, so whatever the base class does
		// with them sees the current list.
		super.exit(rc);
	}

	// ------------------------------------------------------------------------------------------
	protected NBAppFrame createNBAppFrame()
	{
		// The reference is kept so getAppFrame() can return it; before start() has run,
		// getAppFrame() returns null.
		_appFrame = new AVAppFrame();
		return _appFrame;
	}

	// ------------------------------------------------------------------------------------------
	protected String getSplashWindowImageName()
	{
		return "/com/calvator/gui/images/av_splash.jpg";
	}

	// ------------------------------------------------------------------------------------------
	protected void init()
	{
		InputStream in = null;

		// If loading fails with an IOException, this stays empty and get() returns null for every
		// name.
		_props = new Properties();

		// Load properties from the 'av.properties' file
		try
		{
			in = getClass().getResourceAsStream("av.properties");
			_props.load(in);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if (in != null) in.close();
			} catch (IOException ex) {
				// ignored
			}
		}

		// Set before super.init(), so anything the base initialization runs already sees the
		// configured home directory.
		NBConstants.setHomeDirectory(_props.getProperty("HOME_DIRECTORY"));

		super.init();
	}

	// ------------------------------------------------------------------------------------------
	protected void start()
	{
		// The model is filled from the preferences before the frame is created, so the frame
		// starts with the full list and the selected index.
		super.start();

		// Initialize the help files
		initHelp();

		// Load the saved preferences for this application
		loadPreferences();

		// Create and show the main application frame
		createNBAppFrame().setVisible(true);
	}

	// ------------------------------------------------------------------------------------------
	private void loadPreferences()
	{
		Preferences prefs = getPreferences();
		List bots = prefs.getList(PREF_BOTS);
		Host host = null;
		IPAddress ip = null;
		String key = null;
		PreferencesMap botMap = null;
		boolean ssl = false;
		URL url;
		String startHost = null;
		boolean startSSL = false;
		boolean foundStartHost = false;
		// Stays -1 only when no usable URL was given; startHost is then null, and no saved entry
		// can match it.
		int startPort = -1;

		// If the AV was specified on the command line, try to parse & use it
		if (_botUrlToStart != null)
		{
			try
			{
				url = new URL(_botUrlToStart);
				startHost = url.getHost();
				startSSL = "https".equals(url.getProtocol());
				if (url.getPort() != -1)
					startPort = url.getPort();
				else if (startSSL)
					startPort = 443;
				else
					startPort = 80;
			}
			catch (MalformedURLException ex)
			{
				ex.printStackTrace();
			}
		}

		// For each AV bot in the preferences list...
		for (int i = 0; i < bots.size(); i++)
		{
			key = (String)bots.get(i);
			botMap = prefs.getMap(key);
			ssl = key.endsWith("|ssl");
			try
			{
				// An IllegalArgumentException while building the address or the host skips only
				// this entry; the rest of the list still loads.
				ip = IPAddressFactory.create(botMap.get(PREF_IP, null));
				host = new HostImpl(ip, botMap.get(PREF_HOSTNAME, null),
					botMap.getInt(PREF_PORT, ssl ? 443 : 80), ssl,
					botMap.getBoolean(PREF_IS_HOSTNAME, false));
				// An entry matches when its IP text or host name equals the URL host and the SSL
				// flag agrees. A match selects its index and rebuilds the host with the URL's
				// port; if several entries match, the last one's index wins.
				if ((host.getIpAddress().toString().equals(startHost) ||
					host.getHostName().equals(startHost)) && (startSSL == ssl))
				{
					foundStartHost = true;
					prefs.putInt(PREF_SELECTED_BOT, i);
					host = new HostImpl(ip, botMap.get(PREF_HOSTNAME, null),
						startPort, ssl, botMap.getBoolean(PREF_IS_HOSTNAME, false));
				}
				_model.add(new AVBotz(host));
			}
			catch (IllegalArgumentException ex)
			{
				// Continue to the next bot in the list
			}
		}

		// If the start AV was not found in the saved list, add it to the list
		if (!foundStartHost && (startHost != null))
		{
			// An unmatched start host is resolved afresh; if that fails, the user gets an error
			// naming the host.
			host = HostUtils.resolve(startHost, startPort, startSSL);
			if (host != null)
				_model.add(new AVBotz(host));
			else
			{
				// Notify the user that the URL could not be resolved to a host name
				AlertDialog.error(GuiUtils.getActiveWindow(),
					NLS.tr("av.error.cannotResolve", startHost));
			}
			// The last index in the model, which is the newly added appliance when resolution
			// succeeded.
			prefs.putInt(PREF_SELECTED_BOT, _model.size() - 1);
		}

		updateDateTimeFormats(prefs);
	}

	// ------------------------------------------------------------------------------------------
	private void initHelp()
	{
		URL helpDirURL = getClass().getResource("/help/");
		HelpLauncher.addHelp(
			"/com/calvator/gui/av/help.properties",
			helpDirURL);
	}

	public AVAppFrame getAppFrame()
	{
		return _appFrame;
	}

// ------------------------------------------------------------------------------------------
}
