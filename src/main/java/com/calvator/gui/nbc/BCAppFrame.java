/*
 * Builds the main application window: a split pane with a navigation view on the left and the
 * toolbar plus plugin-view pane on the right, and a status bar holding a logo, heartbeat
 * indicator, status text, progress bar and host label. Device selections from the navigation view
 * pass through update, which picks an initial plugin view on the first non-null event; later
 * selections go to the visible plugin view. The navigation view is opened and loaded when the
 * frame becomes visible, restored in loadPreferences, and stored and closed in dispose, which also
 * detaches the heartbeat, event-channel and image-cache listeners.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.usergroup.User;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.HelpKeyboardFocusManager;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.PluginView;
import com.calvator.gui.PreferencesFrame;
import com.calvator.gui.SelectionEvent;
import com.calvator.image.ImageCache;
import com.calvator.image.ImageCacheEvent;
import com.calvator.image.ImageCacheListener;
import com.calvator.model.lookandfeel.LookAndFeelImage;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringType;
import com.calvator.request.nbc.image.ImageCallable;
import com.calvator.util.Preferences;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBStatusBar;
import com.calvator.widgets.ProgressMonitor;
import com.calvator.widgets.URLLabel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class BCAppFrame
    extends NBAppFrame
    implements EventChannelListener, ProgressMonitor, ImageCacheListener
{
    //
    // Class variables
    //
    private static final String PREF_PREFIX = "bcAppFrame";

    //
    // Instance variables
    //
    private JSplitPane mainPane;
    private JProgressBar progressBar;
    private JLabel heartbeatIndicator;
    private HeartbeatStatusUpdater heartbeatUpdater;
    private NBMenu _adminMenu;

    private NavigationView _navigationView;
    private URLLabel _logoLabel;
    /**
     * Static, so the cache is fetched from the application and this frame registered as its
     * listener only while the field is still null in initStatusBar; dispose removes this frame as
     * listener.
     */
    private static ImageCache _imageCache;
    
    /**
     * Stays true until update receives its first non-null selection event; it gates
     * openInitialPluginView and the extra plugin notification in the device-selection callback.
     */
    private boolean firstUpdate = true;

    //
    // Contructors
    //
    public BCAppFrame()
    {
        super();

        KeyboardFocusManager kbfm = KeyboardFocusManager
                .getCurrentKeyboardFocusManager();
        // The dispatcher is added to the global focus manager, so its key handling applies to
        // every component in the window.
        kbfm.addKeyEventDispatcher(new HelpKeyboardFocusManager());

        _navigationView = new NavigationView();

        JPanel center = new JPanel(new BorderLayout());
        center.add(getToolBar(), BorderLayout.NORTH);
        center.add(getPluginViewPane(), BorderLayout.CENTER);

        mainPane = new JSplitPane();
        mainPane.setBorder(null);
        mainPane.setOneTouchExpandable(true);
        mainPane.setLeftComponent(_navigationView.getControl());
        mainPane.setRightComponent(center);
        // Default divider position in pixels; loadPreferences replaces it only with a saved
        // positive value.
        mainPane.setDividerLocation(175);

        getContentPane().add(mainPane, BorderLayout.CENTER);
        
        // The user is read at construction time, so the admin menu and the server-messages item
        // reflect whoever is logged in when the frame is built.
        if ( ((BCApp)BCApp.getInstance()).getCurrentUser().isAdmin()) {
            initAdminMenu();
            getMenu(3).add(new NBMenuItem(new ViewServerMessagesFrameAction(this),100));
        }

        EventInitializer.addEventListeners(this);
    }

    //
    // Instance methods
    //
    public void dispose()
    {
        HeartbeatMonitor.getInstance().removeListener(heartbeatUpdater);
        heartbeatUpdater = null;

        EventChannel.getInstance().unsubscribe(this);

        // Save user preferences
        Preferences prefs = NBApp.getPreferences();
        // Saved under the same key that loadPreferences reads back.
        prefs.putInt("mainPane.location", mainPane.getDividerLocation());

        DeviceGroup group = _navigationView.getDeviceGroupView()
                .getSelectedDeviceGroup();
        // With no selected group nothing is written, so loadPreferences falls back to whatever was
        // stored earlier or to the root group id.
        if (group != null) {
            prefs.put("last.devicegroup", group.getId());
        }

        _navigationView.store(prefs, PREF_PREFIX);
        _navigationView.close();

        _imageCache.removeImageCacheListener(this);

        super.dispose();
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // If we are becoming visible, then setup the navigationView stuff
        if (visible) {
            BCApp app = (BCApp) BCApp.getInstance();
            _navigationView.open();
            _navigationView.load(app.getCurrentServer());
        }
    }

    public BotView getBotView()
    {
        return _navigationView.getBotView();
    }

    public NavigationView getNavigationView()
    {
        return _navigationView;
    }

    public DeviceSelectionEvent getCurrentSelectionEvent()
    {
        return _navigationView.createDeviceSelectionEvent();
    }

    public void setProgress(int value)
    {
        progressBar.setValue(value);
    }

    public void setProgressIndeterminate(boolean value)
    {
        // Resetting to 0 means a later switch back to determinate mode starts from an empty bar.
        progressBar.setValue(0);
        progressBar.setIndeterminate(value);
    }

    protected void loadPreferences(Preferences prefs)
    {
        super.loadPreferences(prefs);

        // Move the split pane
        int loc = prefs.getInt("mainPane.location", -1);
        // The -1 default and zero are skipped, so a missing key keeps the 175-pixel divider set in
        // the constructor.
        if (loc > 0) {
            mainPane.setDividerLocation(loc);
        }

        // Falls back to the group id "nbRootDeviceGroup" when no group was saved.
        _navigationView.getDeviceGroupView().selectDeviceGroup(
                prefs.get("last.devicegroup", "nbRootDeviceGroup"));
        _navigationView.load(prefs, PREF_PREFIX);
    }

    protected PreferencesFrame createPreferencesFrame()
    {
        return new BCPreferencesFrame();
    }

    protected void pluginViewSelected(SelectionEvent event)
    {
        super.pluginViewSelected(event);

        // A null event is replaced by one built from the current navigation selection, so plugins
        // always receive the device selection in effect.
        if (event == null) {
            event = _navigationView.createDeviceSelectionEvent();
        }

        notifyPlugins(event);
    }

    protected void loginComplete(User user)
    {
        // Update ourself
        update((SelectionEvent) null);

        // And add the admin menu if necessary
        if (user.isAdmin()) {
            // Three reboot entries go into an OS-control submenu; 2, 1 and 3 are passed to
            // RebootAction as given, while 0, 1 and 2 are their menu positions.
            NBMenu rebootMenu = new NBMenu(NLS
                    .getString("nbc.menu.osControl"), 100);

            rebootMenu.add(new NBMenuItem(new RebootAction(this,
                    2), 0));
            rebootMenu.add(new NBMenuItem(new RebootAction(this,
                    1), 1));
            rebootMenu.add(new NBMenuItem(new RebootAction(this,
                    3), 2));

            getMenu(3).add(rebootMenu);
        }
    }

    public void update(SelectionEvent selEvent)
    {
        super.update(selEvent);
        // The null event that loginComplete sends leaves firstUpdate set, so the initial view is
        // picked on the first real selection and only once.
        if (selEvent != null && firstUpdate) {
            openInitialPluginView(selEvent);
            firstUpdate = false;
        }
    }

    private void openInitialPluginView(SelectionEvent selEvent)
    {
        // Worked case: with no saved "pluginView" key it tries "plugin.map"; if no view ends up
        // selected and the event is a device selection, it retries "plugin.map", or
        // "plugin.surveillance" when the group grants surveillance view but neither camera nor
        // sensor view permission.
        String lastOne = BCApp.getPreferences().get("pluginView", "plugin.map");
        setSelectedPluginView(lastOne);
        PluginView view = getSelectedPluginView();
        if (view == null && selEvent instanceof DeviceSelectionEvent) {
            DeviceGroup dg = (((DeviceSelectionEvent) selEvent).getDeviceGroup());
            boolean device_perm = BCApp.hasPermission(Permission.PERM_BOT_VIEW_CAMERAS, dg) || BCApp.hasPermission(Permission.PERM_BOT_VIEW_SENSORS, dg);
            lastOne = "plugin.map";
            if (BCApp.hasPermission(Permission.PERM_SURV_VIEW, dg) && !device_perm)
                lastOne = "plugin.surveillance";
            setSelectedPluginView(lastOne);
        }           
    }

    protected void initStatusBar()
    {
        heartbeatIndicator = new JLabel("", JLabel.RIGHT);
        heartbeatUpdater = new HeartbeatStatusUpdater(heartbeatIndicator);
        // The updater is given the label and registered with the heartbeat monitor; dispose
        // removes it again.
        HeartbeatMonitor.getInstance().addListener(heartbeatUpdater);

        NBStatusBar bar = getStatusBar();

        // Range 0 to 100, so setProgress values are meant to fall in that range.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setMaximumSize(new Dimension(40, 16));
        
        BCApp app = ((BCApp) BCApp.getInstance());
        ImageIcon _image = null;
        if (_imageCache == null) {
            _imageCache = app.getImageCache();
            _imageCache.addImageCacheListener(this);
        }
        
        // Look in local cache first
        _image = _imageCache.get(LookAndFeelImage.getImageCachePath(app.getCurrentServer()), "statusImage");
        
        // Otherwise the bundled logo is shown until imageCacheEvent swaps in a reloaded status
        // image.
        if (_image == null)
            // if not there, use the default, then reload
            _image = ImageMgr.getImage("/com/calvator/gui/images/logo.png");
        
        ImageCallable callable = new ImageCallable(app.getCurrentServer(), "name", new StringType("statusImage"));
        // Both the status and logon images are reloaded from the server into the cache; only the
        // status image is acted on in imageCacheEvent.
        _imageCache.reload(LookAndFeelImage.getImageCachePath(app.getCurrentServer()), "statusImage", callable);
        callable = new ImageCallable(app.getCurrentServer(), "name", new StringType("logonImage"));
        _imageCache.reload(LookAndFeelImage.getImageCachePath(app.getCurrentServer()), "logonImage", callable);

        _logoLabel = new URLLabel(_image, "http://www.vendor.example/");
        bar.add(_logoLabel);
        bar.addSeparator();
        bar.add(heartbeatIndicator);
        bar.addSeparator();
        bar.add(getStatusBarStatusLabel());
        bar.add(Box.createHorizontalGlue());
        bar.add(progressBar);
        bar.add(getStatusBarHostLabel());
    }

    //
    // Private methods
    //

    private void notifyPlugins(SelectionEvent event)
    {
        PluginView view = getSelectedPluginView();
        // A plugin view that exists but is hidden is not notified.
        if (view != null && view.isVisible()) {
            view.nbObjectsSelected(event);
        }
    }

    //
    // Event callbacks
    //
    private void _navigationView_deviceSelectionEvent(DeviceSelectionEvent ev)
    {
        // Captured before update clears the flag, so the first event only drives the initial view
        // choice and every later event is also forwarded to the visible plugin.
        boolean first = firstUpdate;
        update(ev);
        if (!first) {
            notifyPlugins(ev);
        }
    }

    private void initAdminMenu()
    {
        _adminMenu = new NBMenu(NLS.getString("nbc.menu.admin"),
                100);
        reinitAdminMenu();
        getMenu(3).add(_adminMenu);
    }

    public void reinitAdminMenu()
    {
        // Creates the menu lazily; initAdminMenu calls back here, finds _adminMenu set and then
        // fills it.
        if (_adminMenu == null) {
            initAdminMenu();
            return;
        }

        // Rebuilt from scratch so repeated calls do not duplicate items: the general admin item at
        // position 0, then one item per configured admin view at 100.
        _adminMenu.removeAll();
        BCApp app = (BCApp) BCApp.getInstance();

        Collection<AdminViewConfig> configs = app.getAdminViewConfigs();
        _adminMenu.add(new NBMenuItem(new ViewAdminFrameAction(this),
                0));
        for (AdminViewConfig config : configs) {
            Action action = new ViewAdminFrameAction(this, config.getLabel());
            _adminMenu.add(new NBMenuItem(action, 100));
        }

    }
    
    public void imageCacheEvent(final ImageCacheEvent ev)
    { 
        // Only a non-null status image that is a different object from the label's current icon is
        // applied, and the icon change is posted to the Swing event thread.
        if (ev.getName().equals("statusImage") && ev.getIcon() != null && _logoLabel.getIcon() != ev.getIcon()) {
            Runnable r = new Runnable() {                
                public void run() {
                    _logoLabel.setIcon(ev.getIcon());
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }
}
