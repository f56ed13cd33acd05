package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.util.Preferences;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBStatusBar;
import com.calvator.widgets.NBToolBar;
import com.calvator.widgets.TextComponentHelper;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

/**
 * NBAppFrame renders the traditional <i>CalvaTor Application</i> layout.
 * The frame has three components: a toolbar, the main application view,
 * and a status bar. It also provides access to the primary menus
 * (<b>File</b>, <b>Edit</b>, <b>Tools</b>, and <b>Help</b>).
 */
public abstract class NBAppFrame extends NBFrame
    implements NBAppConstants
{
    //
    // Menu ID constants
    //

    protected static final int FILE_MENU   = 0;
    protected static final int EDIT_MENU   = 1;
    protected static final int TOOLS_MENU  = 3;
    protected static final int HELP_MENU   = 4;

    //
    // Private data members
    //

    private static final ActionMap ACTION_MAP = new ActionMap();

    private JPanel              _centerPane;
    private NBToolBar           _toolBar;
    private JLabel              _hostLabel;
    private JLabel              _statusLabel;
    private PreferenceHandler   _prefHandler;
    private SelectionEvent      _selectionEvent;

    //
    // Static initializer
    //

    static {
        ACTION_MAP.put("exit", ExitAction.getInstance());
        ACTION_MAP.put("newWindow", NewWindowAction.getInstance());
    }

    //
    // Constructor
    //

    /**
     * Constructs a new <code>NBAppFrame</code> with its menus,
     * plugin toolbar, status bar and welcome view.
     */
    public NBAppFrame()
    {
        // The true argument is passed to NBFrame; its meaning is defined there.
        super(true);

        NBApp app = NBApp.getInstance();

        // initialize data members
        _centerPane = new JPanel(new BorderLayout());
        _hostLabel = new JLabel();
        _statusLabel = new JLabel("", SwingConstants.CENTER);
        _toolBar = new NBToolBar();
        _prefHandler = new PreferenceHandler();

        _toolBar.setBorder(BorderFactory.createEtchedBorder());

        // setup actions
        getRootPane().setActionMap(ACTION_MAP);

        // initialize frame
        setTitle(app.getName());
        ImageIcon icon = app.getIcon();
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        // initialize GUI
        initMenuBar();
        initPlugins();
        initStatusBar();

        // make welcome view
        ImageIcon splash = ImageMgr.getImage("/com/calvator/gui/images/" +
                                             app.getType() + "_splash.jpg");
        JLabel welcome = new JLabel(splash, SwingConstants.CENTER);
        welcome.setOpaque(true);
        welcome.setBackground(Color.WHITE);
        // The welcome label becomes child 0 of the center pane, so until a plugin view is chosen,
        // getSelectedPluginView returns null and dispose skips the hide call.
        _centerPane.add(welcome);

        // This frame is registered below for event wiring, and a method like
        // _toolBar_propertyChange has no direct caller in this class.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        EventInitializer.addEventListeners(this);
    }

    //
    // Overridden public methods
    //

    public void dispose()
    {
        // remove Plugin view from the center pane,
        // in case any resources need to be cleaned up
        Component view = _centerPane.getComponent(0);
        // The shown view is asked to hide so it can release resources. Its return value is ignored
        // here, so a refusal cannot stop the close.
        if (view instanceof PluginView) {
            ((PluginView) view).setPluginViewVisible(false);
        }

        // remove the preference property change listener
        NBApp.getPreferences().
            removePropertyChangeListener(_prefHandler);

        // if we are the last frame disposing, invoke Exit action
        int num = 0;
        // This frame is counted while it is still listed, before super.dispose, so a count of 1
        // means it is the last NBAppFrame open.
        for (Object obj : FrameManager.getFrames()) {
            if (obj instanceof NBAppFrame) {
                num++;
            }
        }

        super.dispose();

        // Exit runs only after this frame's own disposal is done, with a null event.
        if (num == 1)
            ExitAction.getInstance().actionPerformed(null);
    }

    //
    // Methods
    //

    /**
     * Returns the {@link PluginView} with the given name, if found.
     *
     * @param name The Plugin view name.
     *
     * @return The Plugin's view or <code>null</code>.
     */
    public PluginView getPluginView(String name)
    {
        JToggleButton btn = getPluginViewButton(name);
        if (btn != null) {
            return getPluginView(btn.getAction());
        }
        return null;
    }

    /**
     * Returns the currently selected Plugin view.
     *
     * @return The Plugin view or <code>null</code>.
     */
    public PluginView getSelectedPluginView()
    {
        Component view = _centerPane.getComponent(0);
        if (view instanceof PluginView) {
            return ((PluginView) view);
        }
        return null;
    }

    /**
     * Sets the Plugin's view to the one with the given name, if found.
     *
     * @param name The Plugin view name.
     */
    public void setSelectedPluginView(String name)
    {
        setSelectedPluginView(name, null);
    }

    /**
     * Sets the Plugin's view to the one with the given name, if found,
     * and allows clients to specify the selection event to pass on.
     *
     * @param name The Plugin view name.
     * @param ev   The view selection event.
     */
    public void setSelectedPluginView(String name, SelectionEvent ev)
    {
        JToggleButton btn = getPluginViewButton(name);
        if (btn != null) {
            // if we set the selection event and the button is already
            // selected, invoke the notification method ourselves
            if (ev != null && btn.isSelected()) {
                // A doClick on an already selected toggle still fires the action, but
                // actionPerformed returns early when the view is unchanged. The event would then
                // never reach pluginViewSelected, so it is delivered directly.
                pluginViewSelected(ev);
            } else {
                // set selection event and click the button
                _selectionEvent = ev;
                btn.doClick();
            }
        }
    }

    /**
     * Sets the Plugin's view to the specified Plugin view.
     *
     * @param view The Plugin's view.
     */
    public void setSelectedPluginView(PluginView view)
    {
        JToggleButton btn = getPluginViewButton(view);
        if (btn != null) {
            btn.doClick();
        }
    }

    /**
     * Loads the toolbar preferences once the frame becomes
     * displayable.
     */
    public void addNotify()
    {
        super.addNotify();
        // Preferences are read only once the frame is displayable. This is also where the
        // preference listener is registered; dispose removes it.
        loadPreferences(NBApp.getPreferences());
    }

    /**
     * Sets the status bar host label.
     *
     * @param text The status bar text.
     */
    public void setStatusHostText(String text)
    {
        _hostLabel.setText(text);
    }

    /**
     * Sets the status bar text.
     *
     * @param text The status bar text.
     */
    public void setStatusText(String text)
    {
        _statusLabel.setText(text);
    }

    /**
     * Returns the preferred size of the frame.
     * <p/>
     * Before the preferences are loaded, a screen larger than
     * 1024x768 gets a 1024x768 frame; otherwise the frame starts
     * maximized.
     *
     * @return The preferred size or the default preferred
     *         size for the platform.
     */
    public Dimension getPreferredSize()
    {
        // Before preferences load, a 1920x1080 screen gets a 1024x768 frame. A 1024x768 screen
        // fails the strict comparison and is maximized instead.
        if (!isPreferencesLoaded()) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension size = tk.getScreenSize();
            if (size.width > 1024 && size.height > 768) {
                return (new Dimension(1024, 768));
            }
            int effs = MAXIMIZED_HORIZ | MAXIMIZED_VERT;
            setInitialExtendedState(effs);
        }
        return (super.getPreferredSize());
    }

    /**
     * Updates each plugin's button visibility and state.
     *
     * @param selEvent The view selection event.
     */
    public void update(SelectionEvent selEvent)
    {
        Component[] buttons = _toolBar.getComponents();
        for (int i = 0; i < buttons.length; ++i) {
            // all of our buttons are Plugin button views
            if (buttons[i] instanceof JToggleButton) {
                JToggleButton button = (JToggleButton) buttons[i];
                // and the actions are tied to the Plugin
                Action action = button.getAction();
                // Every toggle button on the toolbar comes from initPlugins, so each action
                // carries a "plugin" value.
                Plugin plugin = (Plugin) action.
                    getValue("plugin");

                // A plugin that returned false for a null event in initPlugins has no button, so
                // this loop can never show it.
                button.setVisible(plugin.isAvailable(selEvent));
                plugin.updateButton(button, selEvent);
            }
        }
    }

    //
    // Protected methods
    //

    protected abstract PreferencesFrame createPreferencesFrame();

    /**
     * Stores the name of the selected plugin view in the preferences.
     */
    protected void pluginViewSelected(SelectionEvent ev)
    {
        Preferences prefs = NBApp.getPreferences();
        // This assumes a plugin view is showing; with the welcome label still in place, view would
        // be null.
        PluginView view = getSelectedPluginView();
        prefs.put("pluginView",
                  view.getPlugin().getName());
    }

    protected JComponent getPluginViewPane()
    {
        return (_centerPane);
    }

    protected NBToolBar getToolBar()
    {
        return (_toolBar);
    }

    /**
     * Returns the menu with specified weight, or null if not found.
     */
    protected NBMenu getMenu(int menuId)
    {
        // Each menu bar entry is cast to NBMenu, and the menu ID is matched against the menu's
        // weight.
        MenuElement[] menus = getJMenuBar().getSubElements();

        for (int i = 0; i < menus.length; ++i) {
            NBMenu menu = (NBMenu) menus[i];
            if (menu.getWeight() == menuId)
                return (menu);
        }

        return (null);
    }

    /**
     * Returns the label used to display host information on
     * the status bar.
     */
    protected JLabel getStatusBarHostLabel()
    {
        return (_hostLabel);
    }

    /**
     * Returns the label used to display status messages on
     * the status bar.
     */
    protected JLabel getStatusBarStatusLabel()
    {
        return (_statusLabel);
    }

    //
    // Protected methods (event handlers)
    //

    protected void loadPreferences(Preferences prefs)
    {
        _toolBar.setShowIcons(prefs.getBoolean("toolBar.icons", true));
        _toolBar.setShowSmallIcons(prefs.getBoolean("toolBar.small-icons",
                                                    false));
        _toolBar.setShowText(prefs.getBoolean("toolBar.text", true));
        prefs.addPropertyChangeListener(_prefHandler);
    }

    //
    // Private methods
    //

    private PluginView getPluginView(Action action)
    {
        // Views are created on first use and cached on the action under "view". A null result is
        // not cached, so createView is tried again on the next request.
        PluginView view = (PluginView) action.
            getValue("view");

        if (view == null) {
            Plugin plugin = (Plugin) action.
                getValue("plugin");
            view = plugin.createView();
            if (view != null) {
                action.putValue("view", view);
            }
        }

        return (view);
    }

    private JToggleButton getPluginViewButton(String name)
    {
        // find Plugin view button with named view
        Component[] buttons = _toolBar.getComponents();
        // Button actions store the localized name, so the lookup key is localized the same way
        // before comparing.
        name = NLS.getString(name);
        for (int i = 0; i < buttons.length; ++i) {
            if (buttons[i] instanceof JToggleButton) {
                JToggleButton btn = (JToggleButton) buttons[i];
                if (btn.getAction().
                    getValue(Action.NAME).equals(name))
                {
                    return (btn);
                }
            }
        }

        return (null);
    }

    /**
     * Returns the {@link JToggleButton} used to select the specified
     * Plugin's view.
     *
     * @param view The Plugin's view.
     *
     * @return The Plugin's button or <code>null</code>.
     */
    public JToggleButton getPluginViewButton(PluginView view)
    {
        return (getPluginViewButton(view.getPlugin().getName()));
    }

    private void initMenuBar()
    {
        ActionMap actionMap = getRootPane().getActionMap();
        JMenuBar bar = new JMenuBar();

        NBMenu file = new NBMenu(NLS.getString("menu.file"), FILE_MENU);
        // The numbers given to NBMenuItem are weights, as with the menu IDs.
        file.add(new NBMenuItem(actionMap.get("exit"),
                                1000));

        NBMenu edit = new NBMenu(NLS.getString("menu.edit"), EDIT_MENU);
        TextComponentHelper.addEditMenuItems(edit);
        edit.add(new NBMenuItem(new ViewPreferencesAction(this), 500));

        NBMenu tools = new NBMenu(NLS.getString("menu.tools"), TOOLS_MENU);
        tools.add(new NBMenuItem(new ViewMessagesAction(this), 0));

        NBMenu help = new NBMenu(NLS.getString("menu.help"), HELP_MENU);
        NBApp.getInstance().addHelpMenuItems(help);

        // construct the menu bar
        bar.add(file);
        bar.add(edit);
        bar.add(tools);
        // The window menu sits between Tools and Help. Its "newWindow" action comes from the
        // shared action map.
        bar.add(FrameManager.createWindowMenu(actionMap.get("newWindow")));
        bar.add(help);

        setJMenuBar(bar);
    }

    private void initPlugins()
    {
        // get plugin modules and sort them
        PluginModule[] modules = NBApp.getInstance().getPluginModules();
        // The modules are sorted by their natural ordering, which fixes the order of the toolbar
        // groups.
        Arrays.sort(modules);

        // iterate through plugin modules
        ButtonGroup btnGroup = new ButtonGroup();
        _toolBar.removeAll();
        for (int i = 0; i < modules.length; ++i) {
            Plugin[] plugins = modules[i].getPlugins();
            for (int j = 0; j < plugins.length; ++j) {

                // create action and button for plugin
                Plugin plugin = plugins[j];

                // A plugin unavailable with no selection gets no button at all, not a hidden one.
                if (!plugin.isAvailable(null))
                    continue;

                Action action = new PluginViewAction(plugin);
                JToggleButton button = new JToggleButton(action);
                // A plugin needing minimum access keeps its button, but disabled and with a
                // tooltip saying permission is needed.
                if (plugin.requiresMinAccess()) {
                    button.setEnabled(false);
                    button.setToolTipText(NLS.tr("app.tooltip.plugin.needPermission"));
                }

                // if plugin requires separator before it, put it there
                if (plugin.isSeparator()) {
                    _toolBar.addSeparator();
                }

                // add the action's button to the group and bar
                btnGroup.add(button);
                _toolBar.add(button);
            }

            // draw a line here, but don't put one at the end
            if (i < modules.length - 1) {
                _toolBar.addSeparator();
            }
        }
    }

    protected void initStatusBar()
    {
        NBStatusBar bar = getStatusBar();

        bar.add(_statusLabel);
        bar.add(Box.createHorizontalGlue());
        bar.addSeparator();
        bar.add(_hostLabel);
    }

    private void _toolBar_propertyChange(PropertyChangeEvent ev)
    {
        String prop = ev.getPropertyName();
        Preferences prefs = NBApp.getPreferences();

        // Each toolbar display toggle is written back to the same preference key that
        // loadPreferences reads.
        if ("show-icons".equals(prop)) {
            prefs.putBoolean("toolBar.icons",
                             _toolBar.isShowIcons());
        } else if ("show-small-icons".equals(prop)) {
            prefs.putBoolean("toolBar.small-icons",
                             _toolBar.isShowSmallIcons());
        } else if ("show-text".equals(prop)) {
            prefs.putBoolean("toolBar.text",
                             _toolBar.isShowText());
        }
    }

    //
    // Inner classes
    //

    /**
     * The <code>PluginViewAction</code> implementation handles
     * Plugin view selection for the toolbar buttons.
     */
    private class PluginViewAction extends AbstractAction
    {
        //
        // Constructor
        //

        public PluginViewAction(Plugin plugin)
        {
            putValue("icon", plugin.getIcon());
            putValue(Action.NAME, NLS.getString(plugin.getName()));
            putValue(Action.SHORT_DESCRIPTION, plugin.getDescription());
            putValue("plugin", plugin);
        }

        //
        // ActionListener implementation
        //

        public void actionPerformed(ActionEvent ev)
        {
            PluginView view = getPluginView(this);

            Component oldView = null;
            // Only a single child counts as the current view; any other child count leaves oldView
            // null.
            if (_centerPane.getComponentCount() == 1) {
                oldView = _centerPane.getComponent(0);
            }

            // if the new view is the same as the old, return
            if (oldView == view || view == null) {
                return;
            }

            // notify the old view, if present, that it is being hidden;
            // if it refuses, reselect its button and return
            if (oldView instanceof PluginView) {
                PluginView pView = (PluginView) oldView;
                // By now the button group has already moved the selection to the clicked button.
                // If the old view refuses to hide, its button is selected again so the toolbar
                // matches the view that stays on screen.
                if (!pView.setPluginViewVisible(false)) {
                    JToggleButton btn = getPluginViewButton(pView);
                    btn.setSelected(true);
                    return;
                }
            }

            _centerPane.removeAll();
            _centerPane.add(view);
            // The view is made visible only after it has been added to the pane, and the pane is
            // then revalidated and repainted to show it.
            view.setPluginViewVisible(true);
            _centerPane.revalidate();
            _centerPane.repaint();

            setTitle(NBApp.getInstance().getFrameTitle((String) getValue(Action.NAME)));

            // notify subclasses of the selection
            pluginViewSelected(_selectionEvent);
            _selectionEvent = null;
        }
    }

    private class PreferenceHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent ev)
        {
            Preferences prefs = NBApp.getPreferences();
            // Any preference change re-reads all three toolbar settings, with the same defaults as
            // loadPreferences.
            _toolBar.setShowIcons(prefs.getBoolean("toolBar.icons", true));
            _toolBar.setShowSmallIcons(prefs.getBoolean("toolBar.small-icons",
                                                        false));
            _toolBar.setShowText(prefs.getBoolean("toolBar.text", true));
        }
    }
}
