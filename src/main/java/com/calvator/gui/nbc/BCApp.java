package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.SecurityUtils;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.HelpContentsAction;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginModule;
import com.calvator.gui.PluginView;
import com.calvator.gui.RequestJob;
import com.calvator.gui.TutorialWizard;
import com.calvator.gui.ViewTutorialAction;
import com.calvator.image.ImageCache;
import com.calvator.model.server.ServerCapabilities;
import com.calvator.model.serveradmin.PrivateNetworkSettings;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.model.usergroup.RemoteUser;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.restore.VerifyRestoreRequester;
import com.calvator.request.nbc.serveradmin.GetNetworkSettingsRequester;
import com.calvator.util.IpNetwork;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.xfer.events.ForceLogoutEvent;
import com.calvator.xfer.events.ServerShutdownEvent;
import com.calvator.xfer.events.UpdateRoleLicensingEvent;
import com.calvator.xfer.events.UserGroupEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;
import javax.swing.ImageIcon;

public class BCApp extends NBApp implements BCAppConstants, EventChannelListener { 

    // server interface used for the private network
    private static final String SECONDARY_INTERFACE =  "eth1";

    private Host currentServer;
    private ServerCapabilities serverCapabilities;
    private HeartbeatMonitor heartbeatHandle;
    private IpNetwork privateLAN;
    private String product;
    private User currentUser;
    private BCAppFrame appFrame;
    private String serverSessionId;
    /**
     * The set is static but replaced on every construction, so it is shared by all callers yet
     * reset whenever a new BCApp is created.
     */
    private static HashSet<String> consoleCantConnect;
    private File _pluginDir;
    private boolean _goingDown;
	private boolean _buildVersion;
	private ImageCache _imageCache;

    public BCApp(String pluginInstallDir, String server, boolean buildVersion){

	    // this is the location of the version property file
	    super(pluginInstallDir, "/META-INF/calvator/NBC_VERSION");
	    _buildVersion = buildVersion;
	    
		// logout mode flag. This will indicate
		// if certain actions like confirming exit should be performed
		_goingDown = false;
		
		// When the install path is not a directory, its parent directory is used instead.
		_pluginDir = new File(pluginInstallDir);
        if(!_pluginDir.isDirectory())
            _pluginDir = _pluginDir.getParentFile();

        serverSessionId = "";
		
		consoleCantConnect = new HashSet<String>();
				
		_imageCache = new ImageCache();
	}
	
	public ImageCache getImageCache() {
	    return _imageCache;
	}
	
	/**
	 * Direct connection is tried only when the bot has not been recorded as unreachable and the
	 * "cameraDirect" preference, which defaults to true, allows it.
	 */
	public static boolean tryDirect(String botId) {
	    Preferences prefs = NBApp.getPreferences();
	    return !consoleCantConnect.contains(botId) && prefs.getBoolean("cameraDirect", true);
	}
	
	public static void setConsoleCantConnect(String botId) {
	    consoleCantConnect.add(botId);
	}
	
	public static String getProduct() {
        BCApp app = (BCApp)NBApp.getInstance();
        return app.product;    
	}
	
	/**
	 * Call only after login. Before that, or when the login reply carried no product String,
	 * product is null and equals throws.
	 */
	public static boolean isCentral()
    {
        if(getProduct().equals("Central")) return true;
        else
            return false;
    }
    
    public static boolean isSiteManager()
    {
        if(getProduct().equals("SiteManager")) return true;
        else
            return false;
    }
	
    /**
     * A global permission grants access on its own. Otherwise only the permissions calculated for
     * the currently selected device group count. This needs the frame to exist, because the device
     * groups come from its navigation view.
     */
    public static boolean hasPermission(Permission p)
    {
        BCApp app = (BCApp)NBApp.getInstance();
    
        User user = app.getCurrentUser();
        Collection<DeviceGroup> deviceGroups = app.getDeviceGroups();
        DeviceGroup currentDG = app.getCurrentDeviceGroup();
        
        // check user's global permissions - if it has p, return true
        if(user.hasPermission(p))
            return true;
        
        // check user's current DG permissions - if it has p, return true
        if(SecurityUtils.calculateUserPermissions(user, currentDG, deviceGroups).contains(p))
            return true;
        
        // doesn't have permission - return false
        return false;
    }
	
	/**
	 * Here the user's permissions are normalized across all the given devices instead of a single
	 * group.
	 */
	public static boolean hasPermission(Permission p, Collection<Device> devices)
    {
        BCApp app = (BCApp)NBApp.getInstance();
        
        User user = app.getCurrentUser();
        Collection<DeviceGroup> deviceGroups = app.getDeviceGroups();
        
        // check user's global permissions - if it has p, return true
        if(user.hasPermission(p))
            return true;
            
        // need to compute user's permissions on each of the devices
        if(SecurityUtils.normalizeUserPermissions(user, devices, deviceGroups).contains(p))
            return true;
            
        // doesn't have permission - return false
        return false;
    }
    
    public static boolean hasPermission(Permission p, DeviceGroup dg)
    {
        BCApp app = (BCApp)NBApp.getInstance();
    
        User user = app.getCurrentUser();
        Collection<DeviceGroup> deviceGroups = app.getDeviceGroups();
        
        // check user's global permissions - if it has p, return true
        if(user.hasPermission(p))
            return true;
        
        // check user's permissions on the given DG - if it has p, return true
        if(SecurityUtils.calculateUserPermissions(user, dg, deviceGroups).contains(p))
            return true;
        
        // doesn't have permission - return false
        return false;
    }

    /**
     * Returns false when plugin is null. The perms array must not be null.
     */
    public boolean hasCurrentDGPluginPermission(Plugin plugin, Permission[] perms) {
        
        boolean hasPerms = false;
        
        if(plugin != null) {
            
            DeviceGroup currentDG = getCurrentDeviceGroup();
            
            Collection<Permission> permsControl = new ArrayList<Permission>();
            permsControl.addAll(Arrays.asList(perms));
            
            hasPerms = plugin.checkPluginPermissions(currentDG, permsControl, false);
        }
    
        return hasPerms;
    }
    
    public Plugin getCurrentPlugin() {
        
        BCAppFrame frame = this.getAppFrame();
        
        PluginView view = null;
        Plugin plugin = null;
        
        if(frame != null) {
            view = frame.getSelectedPluginView();
        }
        
        if(view != null) {
            plugin = view.getPlugin();
        }
        
        return plugin;
    }
    
    /**
     * The admin panels are listed in this order, and the disk array panel appears only when the
     * server reports RAID. serverCapabilities is set at login, so this must not be called before
     * it.
     */
    public Collection<AdminViewConfig> getAdminViewConfigs()
    {
        Collection<AdminViewConfig> rc = new ArrayList<AdminViewConfig>();
        add(rc, NLS.tr("nbc.botjob.settings"), "com.calvator.gui.nbc.botservice.BotServiceAdminPanel");
        add(rc, NLS.tr("nbc.timeoutadmin"), "com.calvator.gui.nbc.connectivity.TimeoutAdminPanel");
        add(rc, NLS.tr("nbc.discoveryadmin"), "com.calvator.gui.nbc.discovery.DiscoveryAdminPanel");
        add(rc, NLS.tr("nbc.botauth.admin"), "com.calvator.gui.nbc.inventory.BotAuthenticationAdminView");
        add(rc, NLS.tr("nbc.datacollectionmonitoring.title"), "com.calvator.gui.nbc.DataCollectionMonitoringAdminPanel");
        add(rc, NLS.tr("nbc.inventory.devicegroup.admin.title"), "com.calvator.gui.nbc.inventory.DeviceGroupAdminPanel");   
        add(rc, NLS.tr("nbc.export.title"), "com.calvator.gui.nbc.export.ExportAdminView");
        add(rc, NLS.tr("nbc.repository.title"), "com.calvator.gui.nbc.repository.RepositoryAdminPanel");
        add(rc, NLS.tr("nbc.useradmin.title"), "com.calvator.gui.nbc.useradmin.UserGroupAdminPanel");
        add(rc, NLS.tr("surveillance.admin.title"), "com.calvator.surveillance.gui.SurveillanceAdminPanel");
        add(rc, NLS.tr("nbc.lookandfeel.title"), "com.calvator.gui.nbc.lookandfeel.LookAndFeelAdminPanel");
        add(rc, NLS.tr("nbc.serveradmin.title"), "com.calvator.gui.nbc.serveradmin.ServerAdminPanel");
        add(rc, NLS.tr("nbc.install.title"), "com.calvator.upgrade.gui.nbc.UpgradePanel");
        add(rc, NLS.tr("nbc.license.title"), "com.calvator.gui.nbc.license.LicenseAdminPanel");
        add(rc, NLS.tr("nbc.backup.backuprestorelabel"), "com.calvator.gui.nbc.backup.BackupRestoreAdminPanel");
        if(serverCapabilities.hasRaid())
            add(rc, NLS.tr("nbc.diskarray.title"), "com.calvator.gui.nbc.diskarray.DiskArrayAdminPanel");
        return rc;
    }
    
    private void add(Collection<AdminViewConfig> configs, String label, String className)
    {
        configs.add(new AdminViewConfig(label, className));
    }
    
    /**
     * These three lookups need appFrame, which is null until start() creates the frame.
     */
    public Collection<DeviceGroup> getDeviceGroups()
    {
        return appFrame.getNavigationView().getDeviceGroupView().getDeviceGroups();
    }
    
    public DeviceGroup getCurrentDeviceGroup()
    {
        return appFrame.getNavigationView().getDeviceGroupView().getSelectedDeviceGroup();
    }
    
    public DeviceFilter getCurrentDeviceFilter()
    {
        return appFrame.getNavigationView().getBotView().getCurrentDeviceFilter();
    }
    
    public void setLoggingOut()
    {
        _goingDown = true;
    }
    
    public boolean loggingOut()
    {
        return _goingDown;
    }
	
	public boolean isPluginAvailable(Plugin plugin){

		//because we cannot hide advanced icons and some of the plugins
		//are options, we will always return true regardless of the plugin
		return true;
	}
	
	/**
	 * The match is on exact class, so a subclass of clazz is not found. The first match wins, and
	 * null is returned for a null clazz or when nothing matches.
	 */
	public Plugin getPluginByClass( Class clazz )
	{
	    if( clazz != null )
	    {
		    // get the plugin modules for the application and iterate through them
		    // to find the right module
		    PluginModule[] pms = getPluginModules();
		    
		    ArrayList plugins = new ArrayList();
		    
		    for (int i = 0; i < pms.length; i++){
			
			    // for each module get its list of plugins
			    Plugin[] pArray = pms[i].getPlugins();
								
			    // return the first plugin that has the right class
			    for (int j = 0; j < pArray.length; j++){
				    if (pArray[j].getClass().equals(clazz))
					    return pArray[j];
			    }
		    }
		}
        return null;  
    }
	
	public String getFrameTitle(String pluginName)
    {
        return getName() + " - " + pluginName + " [" + getCurrentServer() + "]";
    }
	
	public String getName(){
		return NLS.tr("nbc");
	}
	
	public ImageIcon getIcon(){
		return ImageMgr.getImage("/com/calvator/gui/images/nbc_icon.gif");
	}
		
	public String getType()
	{
		return "nbc";
	}	
	
	public void addHelpMenuItems(NBMenu help)
    {
        help.add(new NBMenuItem(new HelpContentsAction(), 98));        
        help.add(new NBMenuItem(new ViewTutorialAction(), 99));
        help.add(new NBMenuItem(new AboutAction(), 100));
    }
		
	/**
	 * The first frame becomes appFrame and is initialized by start() after it is shown. Any later
	 * frame is initialized immediately with the same user.
	 */
	protected NBAppFrame createNBAppFrame(){
	    
	    if (appFrame == null) {
	        appFrame = new BCAppFrame();
	        return appFrame;
	    }
	    else {
		    // the main frame already exists, so create an additional one
		    BCAppFrame f = new BCAppFrame();
		    initMyFrame(f);
		    return f;
		}
	}

	public BCAppFrame getAppFrame() {
	    return appFrame;
	}
	
	public String getPluginJarDir() {
	    return _pluginDir.getPath();
	}

	protected String getSplashWindowImageName(){
		return "/com/calvator/gui/images/nbc_splash.jpg";
	}
	
	/**
	 * The order matters: a server must be chosen before login, and login must succeed before roles
	 * and permissions can be loaded. Cancelling the server dialog exits with status 0.
	 */
	protected void init(){

		super.init();

		//add the base resource bundle that contains things like 'yes', 'no', etc.
		NLS.addBundle("com.calvator.xfer.xfer");

		// ask the user for a server if none is known yet
		if (currentServer == null){
			ChooseServerDialog dialog = new ChooseServerDialog(getSplashWindow());
			// this step blocks
			dialog.setVisible(true);
			// dialog has now exited
			if (dialog.isOk())
				currentServer = dialog.getHost();
			else {
				exit(0);
			}
		}
		
		// try to log into the server 
		loginToServer();

        // load system roles and permissions for the server
        loadRolesAndPermsFromServer(currentServer);
		
		// load prefs last so other requests (authenication) don't exit
		splashMessage(NLS.tr("nbc.loadPrefs"));
	}

	/**
	 * UserPreferences and the device renderers are set up before any plugin initializer runs,
	 * because plugin views depend on the renderers.
	 */
	protected void start(){
	
		super.start();
		
		// load the preferences
		splashMessage(NLS.tr("nbc.loadPrefs"));

        // force construction of UserPreferences singleton
		UserPreferences.getInstance();

		// initialize the device renderers
		// this must be done before we process the views that come from the plugin modules
		DeviceRendererUtils.initialize();
		
		// let other plugins get initialized
		splashMessage(NLS.tr("nbc.initPlugins"));
		PluginModule[] modules = getPluginModules();
        if (modules != null)
        {
            for (int i = 0; i < modules.length; i++)
            {
                Plugin[] plugins = modules[i].getPlugins();
                if (plugins != null)
                {
                    for (int j = 0; j < plugins.length; j++)
                    {
                        if (plugins[j] instanceof PluginInitializer)
                        {
                            ((PluginInitializer)plugins[j]).initPlugin();
                        }
                    }
                }
            }
        }
       
        heartbeatHandle = HeartbeatMonitor.getInstance();
        
        // Start the threads.
        if(!heartbeatHandle.isRunning())
        {
            Thread t = new Thread(heartbeatHandle, "HeartbeatMonitor - Thread");
            t.setDaemon(true);
            t.start();
        }
        
		createNBAppFrame();
		appFrame.setVisible(true);		
		initMyFrame(appFrame);
		// show tutorial if necessary
		if(TutorialWizard.showTutorial())
			new TutorialWizard(appFrame).setVisible(true);
			
		// this is logic to recover from restore
        //
        // this call is very important because it redownloads any plugins lost by restoring
        // to a different firmware revision
		if(getCurrentUser().isAdmin()) {
            VerifyRestoreRequester req = new VerifyRestoreRequester(currentServer);  
            (new RequestJob(req)).start();
		}
	}

	/**
	 * The status text reads "Local User: ops@" followed by the server's string form, or uses the
	 * auth host for a remote user.
	 */
	private void initMyFrame(BCAppFrame f){
		f.loginComplete(currentUser);
		String text = "";
		if (currentUser instanceof RemoteUser)
			text = text + "Remote User: " + currentUser.getUsername() + "@" + 
				((RemoteUser)currentUser).getAuthHost();
		else
			text = text + "Local User: " + currentUser.getUsername() + "@" + currentServer;
		f.setStatusHostText(text);
	}
	
	private void checkServerVersionCompat(){
	
		splashMessage(NLS.tr("nbc.checkingServerVersion", currentServer));

		URL remoteURL;
		
		try {
			remoteURL = currentServer.createURL("/bcinfo.txt");
		}catch (MalformedURLException e){
				LOG.warn(NLS.tr("nbc.cantCreateBCInfoURL", e.getMessage()));
				return;
		}
		
		HttpHints hints = new HttpHints(remoteURL);
				
		LOG.debug("checking bcinfo.txt");
		
		HttpResult results = Http.execute(hints);

		// version strings
		String serverVersion = null;
		String serverBuild = null;
		String minGuiVersion = null;

		// read result - error or not

		if (results.isSuccess()){

			InputStream in = results.getInputStream(); 
			
			// parse output to find out about the version of the server software
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			try {
				// Only lines that split into exactly two colon-separated tokens are used. A value
				// that itself contains a colon gives three tokens and the line is skipped. Keys
				// are matched by suffix, and reading stops once all three values are known.
				for(String inLine; (inLine = reader.readLine()) != null; ){
					StringTokenizer st = new StringTokenizer(inLine, ":");
					if (st.countTokens() == 2 ){
						// split the line into key and value
						String key = st.nextToken();
						String value = st.nextToken();						

						if (key.endsWith(NBConstants.getServerVersionLabel()))
							serverVersion = value.trim();
						else
						if (key.endsWith(NBConstants.getServerBuildLabel()))
							serverBuild = value.trim();
						else
						if (key.endsWith(NBConstants.getServerMinGuiVersionLabel()))
							minGuiVersion = value.trim();
					}

					if (serverVersion != null &&
							minGuiVersion != null &&
							serverBuild != null)
						break;
				}
			} catch (IOException e){
				LOG.error(NLS.tr("nbc.cantParseBCInfo.txt", e.getMessage()));
			}
		}

		// If the request failed or any of the three values is missing, the compatibility check is
		// skipped entirely.
		if (serverVersion == null ||
				minGuiVersion == null ||
				serverBuild == null){	
			// version information is incomplete, skip the compatibility check
			results.close();
			return;
		}		
		// create the version numbers and compare
		NBVersion serverVer = new NBVersion(serverVersion);

		// the server returns the client version # that is required so we can do the compare
		NBVersion minGuiVer = new NBVersion(minGuiVersion);

		// The server's build number is attached to the minimum GUI version so that the comparison
		// can take builds into account.
		minGuiVer.setBuildNumber(serverBuild);

		int compare = uiVersion.compareTo(minGuiVer, !_buildVersion);

		String msg = "", info = "";

		String yes = NLS.tr("generic.yes");
		String no = NLS.tr("generic.no");

		boolean needClientInstall = false;

		// compare client and server versions so we can display dialogs asking the user if they
		// want to install the client code
		if (compare < 0) {
			// client is old
			needClientInstall = true;
			msg = NLS.tr("nbc.newclientinstallneeded.msg");
			info = NLS.tr("nbc.newclientinstallneeded.info");
		} else if (compare > 0) {
			// client is newer so we need to go backwards
			needClientInstall = true;
			msg = NLS.tr("nbc.oldclientinstallneeded.msg");
			info = NLS.tr("nbc.oldclientinstallneeded.info");
		}

		if (needClientInstall) {

			// use the common dialog to ask if the user wants to do this upgrade
			int rc = AlertDialog.ask(null, msg, info);

			// bail if they dont want anything to do with this .
			if (rc != AlertDialog.YES_OPTION) {
				exit(0);
			}

			// Each failed install step exits with status 1, and a successful launch exits with 0.
			// An exception is only logged, and startup continues with the current client.
			try {
				// no return type becasue we just exit this code as we install
				BCClientUpgradeInstaller clientInstaller = new BCClientUpgradeInstaller(currentServer);
                     
				// now we install
				getSplashWindow().setStatus(NLS.tr("nbc.clientinstall.starting"));
			
				if (clientInstaller.startDownload()) {

					getSplashWindow().setStatus(NLS.tr("nbc.clientinstall.downloading"));

					// wait for it
					if (clientInstaller.waitForDownload()) {
						getSplashWindow().setStatus(NLS.tr("nbc.clientinstall.launching"));
						if (clientInstaller.launchGuiInstaller()) {
							exit(0);
						}
						else {
                            LOG.error("installer launch failed");
							exit(1);
						}
					} else {
                        LOG.error("Download failed.");
						exit(1);
					}
				}
				else {
                    LOG.error("Start download failed.");
					exit(1);
				}
			}catch(Exception e){
			    LOG.warn(""+e.getMessage(), e);
			}
		}
		
		// This log line is reached only when no install happened or the install threw.
		if (compare < 0)
			LOG.error(NLS.tr("nbc.guiVersionMismatch", currentServer, minGuiVer.toString(), uiVersion.toString()));
		else
        if(!serverVer.equals(uiVersion))
            LOG.info(NLS.tr("nbc.guiVersionDiff", currentServer, serverVer.toString(), uiVersion.toString()));
        else
        if(!serverBuild.equals(uiVersion.getBuildNumber()))
            LOG.info(NLS.tr("nbc.guiBuildDiff", currentServer, serverBuild, uiVersion.getBuildNumber()));

		results.close();
	}
	
	protected void loginToServer()
	{	

		// wait until the server is ready
		isServerReady();
		
		// check version compatibility
		checkServerVersionCompat();

		splashMessage(NLS.tr("nbc.loginToServer", currentServer));
		LOG.debug("logging into server");		
	
		LoginRequester loginRequester = new LoginRequester();
		loginRequester.run();

		if (loginRequester.isSuccess()){
			LOG.debug("login complete");
			// we've successfully logged in at this point
			splashMessage(NLS.tr("nbc.initToServer"));

			// Requesters get the server only after login has succeeded, and before event handling
			// and the units cache start.
			NBCRequester.setNbcServer(currentServer);
			
			// start listening to server events
			ServerEventHandler.start(currentServer);
			
			UnitsCache.getInstance();
            // initialize the UnitsCache
            UnitsCache.initialize();
			
            // listen for some events too
            EventChannel.getInstance().subscribe(this, true);

			// at this point we can try and load the help so it can be started (as needed)
			// we wont "INIT" the help
			try{
				if(!HelpLauncher.isInitialized()) {
					HelpLauncher.addHelp("/com/calvator/gui/nbc/help.properties", currentServer.createURL("/help/"));
				}
			}catch (MalformedURLException e){
				LOG.warn("cannot load help files", e);
			}	
		}
		else if (loginRequester.getHttpResult().isUnauthorized()) {
			// no permission to login
			exit(0);
		}
		// some other problem we didn't know about
		else {
			AlertDialog.error(getSplashWindow(),
				NLS.tr("nbc.loginToServerFailed"));
			exit(1);
		}

		// finally pull back the user and other information that we can use
		
		currentUser = loginRequester.getUser();
		serverCapabilities = loginRequester.getServerCapabilities();
		product = loginRequester.getProduct();
		
		splashMessage(NLS.tr("nbc.processingACLs"));
		
		// save the server information to preferences
		saveServerToPrefs();


        // verify the private network settings
		GetNetworkSettingsRequester networkRequester = new GetNetworkSettingsRequester();
		networkRequester.run();


        PrivateNetworkSettings settings = networkRequester.getPrivateNetworkSettings();
      	// A private LAN is recorded only when the server has one enabled and this client is not
      	// already on it. The interface map must hold an entry for eth1.
      	if(null != settings && settings.isPrivateNetworkEnabled() &&
      	        !networkRequester.isOnPrivateNetwork() ) {
      	     
      	    // build the network object
              String eth1Address = (networkRequester.getIfConfigs().get(SECONDARY_INTERFACE))
                                                          .getIpAddress();
              String netmask = settings.getPrivateNetworkSubnet();

              if(!eth1Address.equals("") && !netmask.equals("")) {
                  privateLAN = new IpNetwork(eth1Address + "/" + netmask);
              }
		}
	}

	/**
	 * Any exit from here happens before login is attempted.
	 */
	private void isServerReady() {

		splashMessage(NLS.tr("nbc.loginToServer", currentServer));

		try {
			URL remoteURL = currentServer.createURL("/startup.html");

			HttpHints hints = new HttpHints(remoteURL);

			// execute the hints
			HttpResult results;
		
			LOG.debug("checking for server readyness...");
			
			// try this NN times then bail
			int count = 0;
			// The server is polled at most 50 times with a 500 ms sleep between tries, so about 25
			// seconds of waiting. After that the method returns quietly and login goes ahead
			// anyway.
			while(count < 50 ) {

				results = Http.execute(hints);
				if (results.isSuccess()){
					String str = results.getResultString();
					// A null, empty or literal "null" body means startup has finished and polling
					// stops.
					if (str == null || str.length() == 0 || str.equals("null"))
						return;
					
					// because we are going for non-ssl we could be using a ssl port 
					final String sslMessage = "plain HTTP to an SSL-enabled server";
					if (str.indexOf(sslMessage) != -1){
						AlertDialog.error(getSplashWindow(),
							NLS.tr("nbc.loginPlainToSSLPort", new Integer(currentServer.getPort())));
						exit(1);
					}
					
					// parse str for status lines
					StringTokenizer st = new StringTokenizer(str, "\n\r");
					String last = null;
					while(st.hasMoreTokens()) {
						String line = st.nextToken();
						// check for backwards compat
						if (line.startsWith("<!-- NBC msg:")) {
							Object[] args = null;
							int start = line.indexOf(":");
							if (start < line.length()-1) {
								line = line.substring(start+1, line.length()-3);
								if ((start = line.indexOf("{")) != -1) {
									args = line.substring(start+1, line.length()-1).split(",");
									line = line.substring(0, start);
								}
	
								if (line.equals("nbc.notRunning")) {
									AlertDialog.error(getSplashWindow(),
										NLS.tr("nbc.serverIsNotRunning"));
									exit(1);
								}
								line = NLS.tr(line, args);
								last = NLS.tr("nbc.serverInit", line);
							}
						}
						// server version too old to be supported
						else if (line.endsWith("Done loading/starting services")) {							
							AlertDialog.error(getSplashWindow(),
								NLS.tr("nbc.serverOldVersion", currentServer.getHostName()));
							exit(1);
						}
					}
					if(last != null)
						splashMessage(last);
				}
				// no certificate
				else if (results.isBadCertificate() || results.isUnauthorized()) {
					// elegantly die since user can't do anything about this
					exit(0);
				}
				else {
					// Only a refused connection, no route, or an SSL plaintext error ends the
					// client. Any other throwable, or a failure with no throwable, is retried on
					// the next pass.
					if (results.getThrowable() != null) {
						Throwable problem = results.getThrowable();
						if(problem instanceof ConnectException) {
							String msgKey = currentServer.isSSL() ?
								NLS.tr("nbc.cannotContactServer.ssl", currentServer) :
								NLS.tr("nbc.cannotContactServer", currentServer);
							AlertDialog.error(getSplashWindow(),
								NLS.tr(msgKey));
							exit(1);
						}
						// network is disabled on the server
						else if (problem instanceof NoRouteToHostException) {
							AlertDialog.error(getSplashWindow(),
								NLS.tr("nbc.cannotContactServer", currentServer));
							exit(1);
						}
						// the javax.ssl library can throw this
						else if ( problem instanceof SSLException && problem.toString().indexOf("plaintext connection") != -1) {
							AlertDialog.error(getSplashWindow(),
								NLS.tr("nbc.loginSSLToPlainPort", new Integer(currentServer.getPort())));
							exit(1);
						}
					}
				}
	
				results.close();
				++count;
				// An interrupt during the wait ends the client with status 1.
				try { Thread.sleep(500);	} catch (InterruptedException e) 
				{ 
				    exit(1); 
				}
			}
		} catch (Exception e){
			LOG.warn(e.toString(), e);
		}
	}	

	private void saveServerToPrefs(){
		Preferences prefs = getPreferences();
		List servers = prefs.getList("servers");
		String mapKey = currentServer.getHostString();
		if (currentServer.isSSL())
			mapKey = mapKey + "|ssl";
		// Removing before inserting at index 0 keeps the list most-recent-first without
		// duplicates. An SSL server is keyed as its host string plus "|ssl", so the same host over
		// SSL and over plain HTTP gets two entries.
		servers.remove(mapKey); // ensure no dups
		servers.add(0, mapKey); // add to top
		PreferencesMap map = prefs.getMap(mapKey);
		map.put("ip", currentServer.getIpAddress().toString());
		map.put("hostname", currentServer.getHostName());
		map.putInt("port", currentServer.getPort());
		map.putBoolean("isHostName", currentServer.isContactAsHostName()); 
	}	

	// handle when the server is shutting down
	private void handleEventChannel(ServerShutdownEvent ev)
	{
		String messageString = NLS.tr(ev.getNlsMsgKey(), ev.getMsgArgs());
		AlertDialog.warn(GuiUtils.getActiveWindow(), messageString, NLS.tr("nbc.clientExiting"));
		exit(0);

    }

	// handle when the server wants to logout a user or if there is no username
	private void handleEventChannel(ForceLogoutEvent ev) 
	{
	    boolean userMatch = false;
	    
	    // An event with no username logs out every client, while a named event affects only the
	    // matching user.
	    if(ev.getUsername() != null && currentUser != null && 
	            ev.getUsername().equals(currentUser.getUsername()))
	    {
	        userMatch = true;
	    }

		// check to see if the username exists and matches
		if(ev.getUsername() == null || userMatch) {
			AlertDialog.warn(GuiUtils.getActiveWindow(), ev.getMessage(), ev.getInformation());
			exit(0);
		}
	}
	
    /**
     * A deleted or disabled current user ends the client with status 1. A changed but still
     * enabled user only reloads the navigation view. Group events update the local user's groups,
     * even for groups that belong to other users.
     */
    private void handleEventChannel(UserGroupEvent ev) {

        short eventType = ev.getEventType();
        User user = ev.getUser();
        Group group = ev.getGroup();
        
        switch(eventType) {
        
            case UserGroupEvent.DELETED_USER:
                if(user.getUsername().equals(currentUser.getUsername())) {
                    AlertDialog.warn(appFrame, NLS.tr("nbc.userAccessRevoked"), null);
                    exit(1);
                }
                break;

            case UserGroupEvent.CHANGED_USER:
                if(user.getUsername().equals(currentUser.getUsername())) {
                    if(!user.isEnabled()) {
                        AlertDialog.warn(appFrame, NLS.tr("nbc.userAccessDisabled"), null);
                        exit(1);
                    }
                    else {
                        
                        // Reload nav view only
                        appFrame.getNavigationView().load(currentServer);
                    }
                }
                break;

            case UserGroupEvent.ADDED_GROUP:
            case UserGroupEvent.CHANGED_GROUP:
                currentUser.addGroup(group);
                break;

            case UserGroupEvent.DELETED_GROUP:
                currentUser.removeGroup(group);
                break;

        }
    }
	
	private void handleEventChannel(UpdateRoleLicensingEvent ev) {
	    loadRolesAndPermsFromServer(currentServer);
	}

	protected void splashMessage(String msg){
		getSplashWindow().setStatus(msg);
	}

	public User getCurrentUser(){
		return currentUser;
	}

	public Host getCurrentServer(){
		return currentServer;
	}
	
	public String getServerSessionId() {
        return serverSessionId;
    }
    
    public void setServerSessionId(String serverSessionId) {
        this.serverSessionId = serverSessionId;
    }
    
    /**
     * Returns false when there is no private LAN or when ip is not a literal IP address.
     */
    public boolean isPrivateDevice(String ip) {
    
        boolean result = false;
        
        if(null != privateLAN && IPAddress.isIpAddress(ip)) {
     
            if( privateLAN.contains(ip) ) {
                result = true;
            }
        }           
    
        return result;   
    }
    
    public boolean isPrivateLANEnabled() {
        return null != privateLAN;
    }

	private static class LoginRequester extends AbstractXmlServerRequester {	
	
		private String product = null;
		private User user = null;
		private ServerCapabilities serverCapabilities = null;

		public LoginRequester(){
			super("/nbc/compress/usergroup/login");
		}

		// add our more apropriate timeout value
		protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
		{
			hints =  super.decorateHttpHints(hints);
			// Login uses a 20000 timeout in place of the default one.
			hints.setTimeout(20000);
			return hints;
		}
		
		protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException
		{
			// The login reply is three serialized objects read in a fixed order: User,
			// ServerCapabilities, then the product String. A wrong type in either of the first two
			// records a problem but reading continues. A non-String third object leaves product
			// null.
			Object o = input.readObject();
			
			if (o instanceof User){
				user = (User) o;
			} else {
				setProblem(new Exception(NLS.tr("nbc.unexpectedLoginReturnObj")));
			}
			
			o = input.readObject();
			
			if (o instanceof ServerCapabilities){
				serverCapabilities = (ServerCapabilities) o;
			} else {
				setProblem(new Exception(NLS.tr("nbc.unexpectedLoginReturnObj")));
			}
			
			o = input.readObject();
			
			if (o instanceof String){
				product = (String) o;
			}
		}
	
		public User getUser(){
			return user;
		}
		
		public ServerCapabilities getServerCapabilities(){
			return serverCapabilities;
		}

		public String getProduct(){
			return product;
		}
	}
}
