package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbFeature;
import com.calvator.request.FeatureListRequester;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.util.FileUtils;
import com.calvator.util.GetOpt;
import com.calvator.util.Log4jPrintStream;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.PopupComponent;
import com.calvator.widgets.SplashWindow;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * Base of the desktop applications. main picks the subclass from -t and keeps it as the single
 * static instance. Startup runs init, then findModules, then start on the event thread.
 */
public abstract class NBApp
{
	protected static final Logger LOG = Logger.getLogger(NBApp.class);

	/**
	 * Set by -o. When true, System.out and System.err are not redirected to the log.
	 */
	private static boolean useStdout = false;
	private static boolean buildVersion = false;

	/**
	 * Set once in main. The static accessors read through it, so they assume main has already
	 * created the instance.
	 */
	private static NBApp _instance;
	private static SplashWindow _splash;
	private Preferences _prefs;
	private PluginModule[] _modules;
	private String _pluginJarDir;
	protected NBVersion uiVersion;
	private static boolean _closing = false;
	private static Hashtable<String, NbFeature> _features = new Hashtable<String, NbFeature>();

    public static NBApp getInstance()
    {
        return _instance;
    }

    public static Preferences getPreferences()
    {
        return _instance._prefs;
    }

    /**
     * Notifies the application that it is closing.
     */
    public static void setIsClosing()
    {
        _closing = true;
    }

    /**
     * Determines if the application is in the process of closing.
     */
    public static boolean isClosing()
    {
        return _closing;
    }

    public static Logger createLogger(File file) throws IOException
    {
        // Create a rolling file appender for the log file.
        PatternLayout layout = new PatternLayout("%d [%t] %-5p %c - %m%n");
        RollingFileAppender app = new RollingFileAppender(layout, file.getPath());
        // Each run starts a fresh file. The previous run's log is kept by archiveLog, which must
        // run before this appender is created.
        app.setAppend(false);
        app.setMaxBackupIndex(5);
        // Rolls over at 5 * 1024 * 1024 = 5,242,880 bytes and keeps up to five backups, so at most
        // six files of about 5 MB each.
        app.setMaximumFileSize(5 * 1024 * 1024);

        // Attach the appender to our packages.
        String[] logClasses = { "com.calvator", "com.apc" };
        Logger log = null;
        // Both package loggers share the one appender. Any appenders a custom log4j.properties put
        // on these loggers are removed, and the level is forced to INFO.
        for (String clazz : logClasses)
        {
            Logger l = Logger.getLogger(clazz);
            l.setLevel(Level.INFO);
            l.removeAllAppenders();
            l.addAppender(app);
            if (log == null)
            {
                log = l;
            }
        }

        // The "com.calvator" logger, the first in the list.
        return log;
    }

    /**
     * Shows the plug-in popup menu in a newly created popup.
     */
    public static void showPluginPopupMenu(String type, Object[] parms,
            Component invoker, int x, int y)
    {
        showPluginPopupMenu(null, type, parms, invoker, x, y);
    }

    /**
     * Creates the popup menu item from the list of plug-in modules
     */
    public static void showPluginPopupMenu(JPopupMenu popup, String type,
            Object[] parms, Component invoker, int x, int y)
    {
        PluginModule[] modules = _instance.getPluginModules();
        PluginMenuList list = null;

        if (popup == null)
        {
            popup = new NBPopupMenu();
        }
        popup.setInvoker(invoker);

        // Each module adds its items for this type in module order. A module with no items for the
        // type returns null and is skipped.
        for (int i = 0; i < modules.length; i++)
        {
            list = modules[i].getMenuItems(type);
            if (list != null)
            {
                list.addToPopupMenu(popup, modules[i].getClassLoader(), parms);
            }
        }

        // If there are items in the menu, add the popup listener and display
        // the menu.
        if (popup.getComponentCount() > 0)
        {
            // A new listener is added for every show. It removes itself after the first display,
            // so the actions are initialized once per popup.
            popup.addPopupMenuListener(new PluginPopupListener());

            if (invoker instanceof PopupComponent)
            {
                ((PopupComponent) invoker).showPopupMenu(popup, x, y);
            }
            else
            {
                popup.show(invoker, x, y);
            }
        }
    }

    /**
     * Listener that initializes the plug-in actions when the popup menu is
     * about to be displayed.
     */
    private static class PluginPopupListener implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
        {
            // Popups shown through showPluginPopupMenu are expected to be NBPopupMenu instances,
            // as this cast requires.
            NBPopupMenu popup = (NBPopupMenu) ev.getSource();
            initialize(popup, popup);
            popup.removePopupMenuListener(this);
        }

        /**
         * Go through the direct menu items looking for plug-in menu items
         * to initialize.
         */
        private void initialize(NBPopupMenu popup, MenuElement element)
        {
            // Only direct children are visited, so items inside submenus are not initialized here.
            MenuElement[] children = element.getSubElements();
            for (MenuElement child : children)
            {
                if (child instanceof JMenuItem)
                {
                    JMenuItem mi = (JMenuItem) child;

                    if (mi.getAction() instanceof PluginAction)
                    {
                        PluginAction action = (PluginAction) mi.getAction();
                        action.initialize(popup.getInvoker(), mi);
                    }
                }
            }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
        public void popupMenuCanceled(PopupMenuEvent e) { }
    }

    protected NBApp(String pluginJarDir, String versionFile)
    {
        _pluginJarDir = pluginJarDir;
        uiVersion = NBVersion.createVersionFromPropertyFile(versionFile);
    }

    public abstract String getName();
    public abstract ImageIcon getIcon();
    public abstract String getType();
    public abstract void addHelpMenuItems(NBMenu menu);

    /**
     * Generates a string concatenating the NBApp name and a plug-in name,
     * typically suitable as a frame title.
     */
    public String getFrameTitle(String pluginName)
    {
        return getName() + " - " + pluginName;
    }

    /**
     * This method is called by the plug-in system to return a Boolean value
     * indicating if the plug-in passed to it is currently supported by this app.
     *
     * Default action is to allow the plug-in to be available.
     */
    public boolean isPluginAvailable(Plugin plugin)
    {
        return true;
    }

    /**
     * Disposes the frames, saves the preferences and exits with the given code.
     */
    public void exit(int rc)
    {
        // Any failure while disposing or saving is swallowed so that System.exit still runs. If
        // dispose throws, the preferences are not saved.
        try
        {
            FrameManager.dispose();
            _prefs.save(getPrefsFile());
        }
        catch (Throwable e) {}
        System.exit(rc);
    }

    /**
     * Returns an array containing the loaded plug-in modules.
     */
	public PluginModule[] getPluginModules()
    {
        return _modules;
    }

    /**
     * Returns a loaded class by name
     */
    @SuppressWarnings("unchecked")
	public Class findClass(String className)
    {
        try
        {
            // Classes visible to NBApp's own loader take precedence over plug-in classes with the
            // same name.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {

        }

        // Loop through all loaded plug-in modules finding the class.
        if (_modules != null)
        {
            // Modules are searched in array order, and the first loader that has the class wins.
            // The method returns null when none does.
            for (int i = 0; i < _modules.length; i++)
            {
                ClassLoader cl = _modules[i].getClassLoader();
                if (cl != null)
                {
                    try
                    {
                        return cl.loadClass(className);
                    }
                    catch (ClassNotFoundException e) {}
                }
            }
        }

        return null;
    }

    protected abstract NBAppFrame createNBAppFrame();

    protected abstract String getSplashWindowImageName();

    protected SplashWindow getSplashWindow()
    {
        return _splash;
    }

    protected void init()
    {
        // Add UI widgets resources to NLS and create splash.
        NLS.addBundle("com.calvator.widgets.widgets");
        // The widgets bundle is added before the splash is created. The other bundles follow once
        // the splash is visible.
        _splash = new SplashWindow(getSplashWindowImageName());
        _splash.setVersion(getUiVersion().toString());
        _splash.setVisible(true);

        // Add the remaining resource bundles to NLS
        NLS.addBundle("com.calvator.gui.gui");
        NLS.addBundle("com.calvator.parser.parser");
        NLS.addBundle("com.calvator.request.request");
        NLS.addBundle("com.calvator.util.util");
        NLS.addBundle("com.calvator.upgrades.upgrades");

        // Set exception handling and initialize object data.
        AWTExceptionHandler.initialize();

        // Initialize the objects we need.
        _modules = new PluginModule[0];

        // Load preferences.
        _prefs = Preferences.getInstance();

        // Set the custom fonts for the UI.
        UIManager.put("Button.font", GuiUtils.FONT_PLAIN);
        UIManager.put("CheckBox.font", GuiUtils.FONT_PLAIN);
        UIManager.put("CheckBoxMenuItem.font", GuiUtils.FONT_PLAIN);
        UIManager.put("ComboBox.font", GuiUtils.FONT_PLAIN);
        UIManager.put("Label.font", GuiUtils.FONT_PLAIN);
        UIManager.put("List.font", GuiUtils.FONT_PLAIN);
        UIManager.put("Menu.font", GuiUtils.FONT_PLAIN);
        UIManager.put("MenuItem.font", GuiUtils.FONT_PLAIN);
        UIManager.put("RadioButton.font", GuiUtils.FONT_PLAIN);
        UIManager.put("RadioButtonMenuItem.font", GuiUtils.FONT_PLAIN);
        UIManager.put("Table.font", GuiUtils.FONT_PLAIN);
        UIManager.put("ToggleButton.font", GuiUtils.FONT_PLAIN);
        UIManager.put("TitledBorder.font", GuiUtils.FONT_BOLD);

        // Configure logging using log4j.properties file loaded from the user's
        // home. If the log4j property file isn't there do nothing.
        File customLogProps = new File(NBConstants.getHomeDirectory(), "log4j.properties");
        // Applied before createLogger, which then replaces the appenders and level on the
        // "com.calvator" and "com.apc" loggers.
        if (customLogProps.exists() && customLogProps.canRead())
        {
            PropertyConfigurator.configure(customLogProps.getAbsolutePath());
        }
        // Create the standard output and standard error loggers.
        archiveLog();
        // archiveLog has already run at this point. The appender truncates the current log file
        // when it opens, so archiving afterwards would copy the new, empty log.
        try
        {
            Logger log = createLogger(getCurrentLogFile());
            // With -o the streams stay on the console, but the file log is still created.
            if (!useStdout)
            {
                Log4jPrintStream.setStandardOutputAndStandardError(log);
            }
        }
        catch (IOException e)
        {
            LOG.error(NLS.tr("error.cannotCreateLog"), e);
        }

        // Create a message appender for obtaining Log4j messages.
        MessageAppender.initialize();

        // Set up the basic HTTP configuration.
        try
        {
            // A failure in SSL setup is only logged, and startup continues.
            Http.initialize(true, NBConstants.getHomeDirectory());
            Http.setCredentialsProvider(LoginDialog.getHttpCredentialsProvider());
        }
        catch (SSLException e)
        {
            LOG.warn(NLS.tr("error.certInit"), e);
        }

        // Load the preferences.
        _prefs.load(getPrefsFile());

        // Read in the alternate row settings and set up the new setting if necessary.
        boolean defValue = true;
        // This is read after the preferences file is loaded. When the key is absent it is written
        // back, so the next save stores the default of true.
        boolean value = _prefs.getBoolean(NBAppConstants.PREF_TABLE_ALT_ROW_COLORS, defValue);
        if (!_prefs.containsKey(NBAppConstants.PREF_TABLE_ALT_ROW_COLORS))
        {
            _prefs.putBoolean(NBAppConstants.PREF_TABLE_ALT_ROW_COLORS, defValue);
        }
        NBTable.setAlternatingRowColors(value);

        // Set the connection timeout.
        Http.setDefaultTimeout(_prefs.getInt(NBAppConstants.PREF_CONN_TIMEOUT, 30) * 1000);

        // Apply the saved look and feel, or the default one if none is saved.
        GuiUtils.setLookAndFeel(_prefs.get(NBAppConstants.PREF_LOOK_AND_FEEL, GuiUtils.getDefaultLookAndFeelClassName()));
    }

    /**
     * Load the roles and permissions from the server.
     */
    protected void loadRolesAndPermsFromServer(Host host)
    {
        LOG.debug("loading Permissions and Roles from server");
        // run() is called directly and its result is checked right after. On failure the error is
        // shown over the splash and the process exits with code 1.
        LoadRolesRequester loadRolesRequester = new LoadRolesRequester(host);
        loadRolesRequester.run();
        if (loadRolesRequester.isSuccess())
        {
            LOG.debug("retrieved roles and permissions");
        }
        else
        {
            // show an error message and exit the program
            AlertDialog.error(getSplashWindow(), NLS.tr("nbc.loadPermsFailed"));
            exit(1);
        }
    }

    protected void findModules()
    {
        JarFilter filter = new JarFilter();
        MetaInfFilter devClassesFilter = new MetaInfFilter();
        // The plug-in location may be a directory holding jars or a single jar file.
        File dir = new File(_pluginJarDir);
        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File[] files = dir.listFiles(filter);
                if ((files != null) && (files.length > 0))
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        addModule(files[i].getPath());
                    }
                }

                // A directory with exactly one entry matching the META-INF filter is also added as
                // a module itself, alongside any jars it holds.
                files = dir.listFiles(devClassesFilter);
                if ((files != null) && (files.length == 1))
                {
                    addModule(dir.getPath());
                }
            }
            else if (filter.accept(dir))
            {
                // A path that names a single jar is added directly.
                addModule(dir.getPath());
            }
        }
    }

    protected void start()
    {
        // Load the plug-in modules.
        ArrayList<PluginModule> list = new ArrayList<PluginModule>();
        for (int i = 0; i < _modules.length; i++)
        {
            try
            {
                _modules[i].load();
                list.add(_modules[i]);
            }
            catch (PluginException e)
            {
                // Failed to initialize the module. Write to log.
                LOG.error(NLS.tr("plugin.module.error.load", _modules[i].getName()), e);
            }
        }
        // Modules whose load threw PluginException are dropped, so _modules afterwards holds only
        // the modules that loaded.
        _modules = list.toArray(new PluginModule[list.size()]);
    }

    /**
     * Adds the specified module if is not already loaded.
     */
    protected void addModule(String location)
    {
        if (location == null)
        {
            return;
        }
        File file = new File(location);
        if (!file.exists())
        {
            return;
        }

        try
        {
            // Modules are matched by name. A later one replaces the existing entry only if its
            // version is strictly newer, so with equal versions the first one found stays.
            PluginModule newModule = new PluginModule(file, this);
            for (int i = 0; i < _modules.length; i++)
            {
                PluginModule module = _modules[i];
                if (newModule.getName().equals(module.getName()))
                {
                    // Replace any older jar with the newer one
                    NBVersion newVersion = newModule.getVersion();
                    NBVersion version = module.getVersion();
                    if (newVersion.compareTo(version) > 0)
                    {
                        _modules[i] = newModule;
                    }
                    return;
                }
            }

            // If we reach this point, it is a new module, so add it to this list.
            PluginModule[] modules = new PluginModule[_modules.length + 1];
            System.arraycopy(_modules, 0, modules, 0, _modules.length);
            modules[_modules.length] = newModule;
            _modules = modules;
        }
        catch (PluginException e)
        {
            // A jar that cannot be read as a module is only logged and skipped.
            LOG.warn(NLS.tr("plugin.module.error.load"), e);
        }
    }

    /**
     * Returns the location of the xml preferences file.
     */
    private File getPrefsFile()
    {
        // For a type of "nbc" this is ".nbc.xml" in the home directory.
        return new File(NBConstants.getHomeDirectory(), '.' + getType() + ".xml");
    }

    /**
     * Returns the name of the configured current log file
     */
    protected File getCurrentLogFile()
    {
        // For a type of "nbc" this is logs/nbc.txt under the home directory.
        return new File(getLogDirectory(), getType() + ".txt");
    }

    /**
     * Returns the directory containing all log files.
     */
    private File getLogDirectory()
    {
        File file = new File(NBConstants.getHomeDirectory(), "logs");
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Copies any current log to the previous log file name and then deletes the
     * current log file name.
     */
    private void archiveLog()
    {
        // For a type of "nbc" this is logs/nbc.previous.txt.
        File prev = new File(getLogDirectory(), getType() + ".previous.txt");
        File current = getCurrentLogFile();

        if (current.exists())
        {
            try
            {
                FileUtils.copy(current, prev);
            }
            catch (IOException e)
            {
                LOG.error(NLS.tr("error.cannotArchive"), e);
            }
        }
        // Runs whether or not the copy succeeded.
        current.delete();
    }

    public static void main(String[] args)
    {
        // Set up some base stuff.
        ArrayList opts = GetOpt.getopts(args, "p:t:s:obc:k:v:u:w:e:");
        // In the option string, a letter followed by ':' takes an argument, while o and b are
        // plain flags. -p gives the plug-in location, -t the type, -s the server, and -c, -k, -v,
        // -u, -w and -e the SOCKS settings.
        String plugins = null;
        String type = null;
        String server = null;

        // Parse commands.
        for (int i = 0; i < opts.size(); i++)
        {
            GetOpt opt = (GetOpt) opts.get(i);

            switch (opt.getOption())
            {
            case 'p':
                plugins = opt.getArgument();
                // The -p option specifies the location of the plug-ins.
                break;

            case 't':
                type = opt.getArgument();
                // -t specifies the application type.
                break;

            case 's':
                server = opt.getArgument();
                break;

            case 'o':
                useStdout = true;
                // -o means we'll log messages to stdout/stderr instead of
                // redirecting to a file (handy for debugging).
                break;

            case 'b':
                buildVersion = true;
                // -b means we show the hidden build number in the Help/About dialog
                break;

                // setup socks
            case 'c':
                // The SOCKS settings become system properties before the application instance is
                // created and initialized.
                System.setProperty("socks.server", opt.getArgument());
                break;
            case 'k':
                System.setProperty("socks.port", opt.getArgument());
                break;
            case 'v':
                System.setProperty("socks.version", opt.getArgument());
                break;

                // socks login info
            case 'u':   // username
                System.setProperty("socks.username", opt.getArgument());
                break;
            case 'w': // clear text password
                System.setProperty("socks.password", opt.getArgument());
                break;
            case 'e':   // encrypted password
                System.setProperty("socks.encryptedpassword", opt.getArgument());
                break;

            default:
                break;
            }
        }

        // Do install/upgrade related clean up
        UpgradeSystem.getInstance().cleanupInstall();

        // Force an English locale when the system language is not English.
        if (!System.getProperty("user.language").equalsIgnoreCase("en"))
        {
            // Only non-English systems are switched to en_UK. An English locale keeps its own
            // country. This happens before the instance is created, so later default-locale
            // lookups use en_UK.
            System.setProperty("user.language", "en");
            System.setProperty("user.country", "UK");
            System.setProperty("LANG", "en_UK.UTF-8");
            Locale.setDefault(new Locale("en", "UK"));
        }

        // Only "av" and "nbc" are recognised as types.
        if (type.equals("av"))
        {
            _instance = new AVApp(plugins, server);
        }
        else if (type.equals("nbc"))
        {
            // The -b flag reaches only BCApp.
            _instance = new BCApp(plugins, server, buildVersion);
        }

        // Initialize first since plug-in messages may be logged.
        _instance.init();

        // Locate the plug-in modules before starting them.
        _instance.findModules();

        //
        // Since we now have the UI look in place, we want to return to the AWT
        // event queue as soon as possible in order to display windows faster.
        // So put the rest of the method in a new event to be run inside the
        // the AWT thread.
        //
        SwingUtilities.invokeLater(new Runnable()
        {
            // The splash stays up until every module has loaded, and it is disposed on the event
            // thread.
            public void run()
            {
                // Load all plugins.  Remember this is done inside the invokeLater
                // so it is done inside the EventThread. Some loads can potentially
                // create swing components.
                _instance.start();
                _splash.dispose();
                _splash = null;
            }
        });
    }

    /**
     * Returns the version of the application as read from the version file.
     */
    public NBVersion getUiVersion()
    {
        return uiVersion;
    }

    /**
     * Returns the value of the directory containing the plug-in jars as
     * specified in the constructor.
     */
    public String getPluginJarDir()
    {
        return _pluginJarDir;
    }

    /**
     * Returns the installed plug-in module with the given jar file name, or null.
     */
    public PluginModule findModule(String jarFileName)
    {
        // Matches the exact jar file name and returns null when none matches.
        PluginModule[] installedPlugins = getPluginModules();
        for (int i = 0; i < installedPlugins.length; i++)
        {
            if (installedPlugins[i].getJarFileName().equals(jarFileName))
            {
                return installedPlugins[i];
            }
        }
        return null;
    }

    /**
     * Returns the first installed plug-in module with the same name
     * as the specified pluginName, or null.
     */
    public PluginModule findModuleByName(String pluginName)
    {
        PluginModule[] installedPlugins = getPluginModules();
        for (int i = 0; i < installedPlugins.length; i++)
        {
            if (installedPlugins[i].getName().equals(pluginName))
            {
                return installedPlugins[i];
            }
        }
        return null;
    }

    /**
     * Applies the hourDisplayOverride preference (12 or 24 hour) to the shared
     * time and date/time formats.
     *
     * @param prefs the preferences to read the override from.
     */
    public void updateDateTimeFormats(Preferences prefs)
    {
        // The shared NBConstants formats are changed in place, so every user of them sees the new
        // pattern. Both must be SimpleDateFormat instances for these casts.
        SimpleDateFormat myDateTimeFormat = (SimpleDateFormat) NBConstants.DATE_TIME_FORMAT;
        SimpleDateFormat myTimeFormat = (SimpleDateFormat) NBConstants.TIME_FORMAT;

        // The default of 0 leaves both formats as they are. Only 12 and 24 change them.
        int hourdisplay = prefs.getInt(NBAppConstants.PREF_HOUR_OVERRIDE, 0);
        if (hourdisplay != 0)  // if it sets to 0, then it is auto, meaning don't change.
        {
            String oldPattern1 = myTimeFormat.toPattern();
            String modifiedPattern1 = "";

            String oldPattern2 = myDateTimeFormat.toPattern();
            String modifiedPattern2 = "";

            // "\\bH\\b" matches only a lone H. For 12 hours, "H:mm" becomes "h:mm" and then
            // "h:mma". "HH" has no word boundary between its letters, so it is not matched. For 24
            // hours, "h:mm a" becomes "H:mm a" and then "H:mm " once the first 'a' is removed.
            if (hourdisplay == 12)
            {
                // change the upper case H to the lower case h.
                modifiedPattern1 = oldPattern1.replaceFirst("\\bH\\b", "h");

                // add in the "a" for the AM/PM -- this is not always in the oldPattern
                // depending on the language.
                if (modifiedPattern1.indexOf("a") == -1)
                {
                    // indexOf finds any 'a' in the pattern text, not only a lone AM/PM marker.
                    modifiedPattern1 = modifiedPattern1 + "a";
                }

                // do the same for oldPattern2
                modifiedPattern2 = oldPattern2.replaceFirst("\\bH\\b", "h");

                // add in the "a" for the AM/PM -- this is not always in the oldPattern
                // depending on the language.
                if (modifiedPattern2.indexOf("a") == -1)
                {
                    modifiedPattern2 = modifiedPattern2 + "a";
                }

            }
            else if (hourdisplay == 24)
            {
                // We want the 24-hour time, so we need to remove the lower case h and add upper case.
                modifiedPattern1 = oldPattern1.replaceFirst("\\bh\\b", "H");

                // remove the AM/PM marker
                modifiedPattern1 = modifiedPattern1.replaceFirst("a", "");

                // do the same for oldPattern2
                modifiedPattern2 = oldPattern2.replaceFirst("\\bh\\b", "H");

                // remove the AM/PM marker
                modifiedPattern2 = modifiedPattern2.replaceFirst("a", "");

            }

            // if the oldPattern is not equal to the modifiedPattern, apply the change.
            if (!oldPattern1.equals(modifiedPattern1))
            {
                // A pattern is applied only when its text changed.
                myTimeFormat.applyPattern(modifiedPattern1);
            }

            if (!oldPattern2.equals(modifiedPattern2))
            {
                myDateTimeFormat.applyPattern(modifiedPattern2);
            }

        }

    }

    /**
     * Requester used for loading all roles and permissions from the server.
     */
    protected class LoadRolesRequester extends AbstractXmlServerRequester
    {
        /** The URL to the servlet for this requester.  */
        private static final String SERVLET_PATH = "/nbc/compress/security/loadRoles";

        /** The set of all permissions returned by the server.  */
        private Set<Permission> allPerms;

        /** The set of all roles returned by the server.  */
        private Set<Role> allRoles;

        /**
         * Constructs a new requester for this type of resource.
         */
        public LoadRolesRequester()
        {
            super(SERVLET_PATH);
        }

        public LoadRolesRequester(Host host)
        {
            super(host, SERVLET_PATH);
        }

        /**
         * Reads the permission set and then the role set from the stream, in that order.
         */
        protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
        {
            // read the permissions and roles from the server
            allPerms = (Set<Permission>) input.readObject();
            allRoles = (Set<Role>) input.readObject();

            // create all matching permissions
            for (Permission p : allPerms)
            {
                // Only the name of each returned permission is used.
                Permission.createPermission(p.getName());
            }

            // replicate all matching roles
            for (Role r : allRoles)
            {
                Role.replicateRole(r);
            }

            // any licensed role that was not returned by the server
            // gets its licensed attribute set to "false"
            Set<Role> allLicensed = Role.allLicensedRoles();
            // Licensed roles that the server did not return are marked unlicensed.
            allLicensed.removeAll(allRoles);
            for (Role r : allLicensed)
            {
                r.setLicensed(false);
            }

            // let's print all the roles to see what is marked licensed at this point
            if (LOG.isDebugEnabled())
            {
                for (Role r : Role.allLicensedRoles())
                {
                    LOG.debug("updated: " + r.getName() + "   " + r.isLicensed());
                }
            }
        }
    }

    public static Hashtable<String, NbFeature> getFeatures()
    {
        return _features;
    }

    /**
     * A null argument is ignored and the previous table is kept.
     */
    public static void setFeatures(Hashtable<String, NbFeature> features)
    {
        if (features != null)
        {
            _features = features;
        }
    }

    /**
     * Returns the feature with the given key
     * @param key
     * @return the feature if found, else null
     */
    public static NbFeature getFeature(String key)
    {
        // Returns null for an unknown key.
        return _features.get(key);
    }


    /**
     * Checks the list to see if this feature is enabled
     * @param key
     * @return enabled if found, else false
     */
    public static boolean isFeatureEnabled(String key)
    {
        boolean enabled = false;
        // An unknown key counts as not enabled.
        NbFeature feature = _features.get(key);
        if (feature != null)
        {
            enabled = feature.isEnabled();
        }

        return enabled;
    }

    /**
     * Checks the list to see if this feature requires license
     * @param key
     * @return license required if found, else false
     */
    public static boolean isFeatureLicenseRequired(String key)
    {
        boolean required = false;
        // An unknown key counts as not requiring a license.
        NbFeature feature = _features.get(key);
        if (feature != null)
        {
            required = feature.isLicenseRequired();
        }

        return required;
    }

    /**
     * A convenience method for updating the features with the list returned by the server
     * @param host
     */
    public static void refreshFeatureList(Host host)
    {
        FeatureListRequester feature_req = new FeatureListRequester(host);
        feature_req.run();
        if (feature_req.isSuccess())
        {
            // If the request fails, the previous table is kept.
            _features = feature_req.getFeatureTable();
        }
    }

}
