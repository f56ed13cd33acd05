package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.ConfigWizardAction;
import com.calvator.gui.HelpKeyboardFocusManager;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.PluginView;
import com.calvator.gui.PreferencesFrame;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.Sensor;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.NbRegistration;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.Variable;
import com.calvator.request.Requester;
import com.calvator.request.SMTPRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBTree;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.KeyboardFocusManager;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The main window of the appliance viewer. Along the top runs the address bar, which picks and
 * loads the appliance; on the left are the appliance's enclosure tree and, below it, the sensors
 * (or, for a folder, the enclosures) of the node selected in the tree, kept up to date by a
 * BotzUpdater; on the right are the plug-in views with their toolbar. The File menu adds and
 * removes appliances, the Tools menu holds the appliance tools.
 */
public class AVAppFrame
    extends NBAppFrame
    implements AVAppConstants, BotzUpdater.Listener, RequesterWorker.Listener
{
    //
    // Class variables
    //
    private static final String SENSORS = "sensors";
    private static final String ENCLOSURES = "enclosures";

    //
    // Instance variables
    //
    private AddressBar _addressBar;
    private BotzTree _tree;
    private SensorPanel _sensorPanel;
    private EnclosurePanel _enclosurePanel;
    private JPanel _detailPane;
    private JSplitPane _treePane;
    private JSplitPane _mainPane;
    private BotzUpdater _updater;

    private AVBotz _selectedBotz;
    private BotzUpdater.Event _lastUpdate;
    private Host _jumpToHost;
    private String _loggedInUsername;
    private boolean _firstShow = true;

    // tools that need a loaded appliance
    private Action[] _botzActions;

    //
    // Contructors
    //
    public AVAppFrame()
    {
        super();

        // A dispatcher added to the current keyboard focus manager sees key events before any
        // component does, for every window of the application.
        KeyboardFocusManager kbfm = KeyboardFocusManager
                .getCurrentKeyboardFocusManager();
        kbfm.addKeyEventDispatcher(new HelpKeyboardFocusManager());

        AVApp app = (AVApp) NBApp.getInstance();

        _addressBar = new AddressBar(app.getBotz());
        _tree = new BotzTree();
        _sensorPanel = new SensorPanel();
        _enclosurePanel = new EnclosurePanel();
        _updater = new BotzUpdater(this);

        // The card names are the ones nodeSelected switches between. The sensor card is added
        // first, so it shows until an enclosure set is selected.
        _detailPane = new JPanel(new CardLayout());
        _detailPane.add(_sensorPanel, SENSORS);
        _detailPane.add(_enclosurePanel, ENCLOSURES);

        _treePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                   new JScrollPane(_tree), _detailPane);
        _treePane.setBorder(null);
        // These divider positions are the defaults. loadPreferences replaces them only with saved
        // locations greater than 0.
        _treePane.setDividerLocation(200);

        JPanel center = new JPanel(new BorderLayout());
        center.add(getToolBar(), BorderLayout.NORTH);
        center.add(getPluginViewPane(), BorderLayout.CENTER);

        _mainPane = new JSplitPane();
        _mainPane.setBorder(null);
        _mainPane.setOneTouchExpandable(true);
        _mainPane.setLeftComponent(_treePane);
        _mainPane.setRightComponent(center);
        _mainPane.setDividerLocation(250);

        getContentPane().add(_addressBar, BorderLayout.NORTH);
        getContentPane().add(_mainPane, BorderLayout.CENTER);

        initMenus();

        EventInitializer.addEventListeners(this);
    }

    //
    // Instance methods
    //
    public void dispose()
    {
        // Save user preferences
        Preferences prefs = NBApp.getPreferences();
        // This index is read back in setVisible on the first show. The two divider locations are
        // read back in loadPreferences.
        prefs.putInt(PREF_SELECTED_BOT, _addressBar.getSelectedIndex());
        prefs.putInt("mainPane.location", _mainPane.getDividerLocation());
        prefs.putInt("treePane.location", _treePane.getDividerLocation());

        _updater.dispose();
        _tree.dispose();
        _addressBar.dispose();

        super.dispose();
    }

    /**
     * When first shown, loads the appliance selected at the last exit (or given at start-up).
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // This runs only on the first show, so hiding and showing the window again does not reload
        // the appliance.
        if (visible && _firstShow) {
            _firstShow = false;
            int index = NBApp.getPreferences().getInt(PREF_SELECTED_BOT, -1);
            // The saved index may be -1 (nothing saved) or may point past the end when appliances
            // were removed since it was saved. Either way, nothing is selected.
            if (index >= 0 && index < ((AVApp) NBApp.getInstance()).getBotz().size()) {
                // Selecting it in the address bar starts its LoadBotzWorker.
                _addressBar.setSelectedIndex(index);
            }
        }
    }

    public AddressBar getAddressBar()
    {
        return _addressBar;
    }

    /**
     * Returns the appliance last loaded, or null before the first one is.
     */
    public AVBotz getSelectedBotz()
    {
        return _selectedBotz;
    }

    /**
     * Returns the enclosure selected in the tree, or null when another kind of node is.
     */
    public NbEnclosure getSelectedEnclosure()
    {
        Object obj = _tree.getSelectedUserObject();
        return (obj instanceof NbEnclosure) ? (NbEnclosure) obj : null;
    }

    /**
     * Returns the enclosures (NbEnclosures) of the last sensor update.
     */
    public List getEnclosures()
    {
        return _tree.getEnclosures();
    }

    /**
     * Selects the tree node of the variable with the given id, if there is one.
     */
    public void setSelectedNode(String varId)
    {
        // This is a depth-first (post-order) walk, so children come before their parent and the
        // first match in that order wins. varId must not be null once the walk reaches a Variable
        // node.
        Enumeration e = _tree.getRoot().depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object obj = node.getUserObject();
            if (obj instanceof Variable && varId.equals(((Variable) obj).getId())) {
                _tree.select(node);
                return;
            }
        }
    }

    public boolean isSelectionLocked()
    {
        return _tree.isSelectionLocked();
    }

    /**
     * Locks the tree selection on the node of the given variable, or unlocks it.
     */
    public void setSelectionLocked(Variable var, boolean locked)
    {
        if (locked) {
            DefaultMutableTreeNode node = _tree.findNode(var);
            if (node != null) {
                // The lock is lifted so the new selection can be made, then set again below. If
                // the variable has no node, the lock holds the current selection. Unlocking leaves
                // the selection as it is.
                _tree.setSelectionLocked(false);
                _tree.select(node);
            }
        }
        _tree.setSelectionLocked(locked);
    }

    public boolean showLargeIcons()
    {
        // The row height is the only record of the icon size, so it must stay equal to one of the
        // two GuiUtils sizes.
        return _tree.getRowHeight() == GuiUtils.LARGE_ICON_SIZE;
    }

    /**
     * Shows the tree's icons large or small; the choice is kept in the preferences.
     */
    public void setShowLargeIcons(boolean large)
    {
        _tree.setRowHeight(large ? GuiUtils.LARGE_ICON_SIZE : GuiUtils.SMALL_ICON_SIZE);
        NBApp.getPreferences().putBoolean(PREF_ICON_SIZE, large);
    }

    public void addAppliance()
    {
        _addressBar.addAppliance();
    }

    /**
     * Loads the appliance at the given URL; the address bar then offers to return to the current
     * one.
     */
    public void jumpToBotz(String url)
    {
        try {
            jumpToBotz(HostUtils.createFromURL(url, false));
        }
        catch (MalformedURLException e) {
            // On a bad URL only the error is shown; the current appliance stays loaded.
            AlertDialog.error(this, NLS.getString("av.error.cannotResolve", url));
        }
    }

    /**
     * Loads the given appliance; the address bar then offers to return to the current one.
     */
    public void jumpToBotz(Host host)
    {
        // This must be set before the address bar starts the load, because loadBotzWorkerDone
        // reads it to decide whether to offer the return.
        _jumpToHost = host;
        _addressBar.jumpToBotz(host);
    }

    /**
     * Tells that the next load is of the appliance jumped to, so that the return stays offered.
     */
    public void setJumpToHost(Host host)
    {
        _jumpToHost = host;
    }

    public String getLoggedInUsername()
    {
        return _loggedInUsername;
    }

    public void setLoggedInUsername(String username)
    {
        _loggedInUsername = username;
    }

    /**
     * Stops (true) or restarts (false) the periodic sensor updates.
     */
    public void pauseBotzUpdater(boolean pause)
    {
        if (pause)
            _updater.pause();
        else
            _updater.restart();
    }

    /**
     * Whether the window is brought back up when new alerts come in (preference, defaulting to the
     * RESTORE_ON_ALERT property).
     */
    public boolean isRestoreOnAlert()
    {
        String val = ((AVApp) NBApp.getInstance()).get("RESTORE_ON_ALERT");
        // A stored preference wins. Otherwise the property must read "YES" in any case to give
        // true; a missing property gives false.
        return NBApp.getPreferences().getBoolean(PREF_RESTORE_ON_ALERT,
                                                 "YES".equalsIgnoreCase(val));
    }

    /**
     * Asks the selected appliance whether it has SMTP settings, that is whether it can send mail.
     */
    public boolean isSMTPAvailable()
    {
        // The request runs on the calling thread, so the caller waits for the reply. An appliance
        // must be loaded, because _selectedBotz is used without a null check.
        SMTPRequester req = new SMTPRequester(_selectedBotz.getHost());
        req.run();
        return req.isSuccess() && req.getVariable(NbSMTPSettings.class) != null;
    }

    /**
     * Called by LoadBotzWorker once an appliance is loaded and in the address bar: shows it.
     */
    public void loadBotzWorkerDone(LoadBotzWorker worker)
    {
        AVBotz botz = worker.getBotz();

        _selectedBotz = botz;
        // This is cleared so the popups and getSensors do not use the previous appliance's sensors
        // before this one's first update arrives.
        _lastUpdate = null;
        _loggedInUsername = botz.getUser().getName();

        // The return is offered only for the load that follows a jump. Clearing the host stops
        // later loads from offering it.
        _addressBar.setShowReturn(_jumpToHost != null);
        _jumpToHost = null;

        setStatusHostText(botz.toString());
        // The plug-in views enable their items by the appliance's features.
        NBApp.refreshFeatureList(botz.getHost());
        for (int i = 0; i < _botzActions.length; i++)
            _botzActions[i].setEnabled(true);

        // Selecting the tree node starts the sensor updates.
        _tree.setBotz(botz);

        AVSelectionEvent event = createSelectionEvent();
        update(event);
        PluginView view = getSelectedPluginView();
        // With no view, or with a view whose button is hidden for this appliance, another view is
        // opened instead of notifying the current one.
        if (view == null || !getPluginViewButton(view).isVisible())
            openInitialPluginView();
        else
            notifyPlugins(event);

        // The registration prompt comes last, after the tree and the views show the new appliance.
        promptRegistration(botz);
    }

    /**
     * Shows the sensor values loaded by the BotzUpdater for the selected appliance.
     */
    public void botzUpdaterFinished(BotzUpdater.Event ev)
    {
        // An update can still arrive from the previously selected appliance after a switch. Only
        // updates from the current host are shown.
        if (_selectedBotz == null || !_selectedBotz.getHost().equals(ev.getHost()))
            return;

        _lastUpdate = ev;
        _tree.botzRequesterUpdate(ev.getEnclosures(), ev.getEnclosureSets(), ev.getSensorSets(),
                                  ev.getErrors(), ev.getRmtStatus(), ev.getRmtCliStatus());

        Object obj = _tree.getSelectedUserObject();
        if (obj instanceof NbEnclosureSet) {
            NbEnclosureSet set = (NbEnclosureSet) obj;
            // The node's set is swapped for the instance from this update when an equal one is
            // found; otherwise the node's own copy is shown.
            int index = ev.getEnclosureSets().indexOf(set);
            if (index != -1)
                set = (NbEnclosureSet) ev.getEnclosureSets().get(index);
            _enclosurePanel.setValues(set, ev.getEnclosures(), ev.getEnclosureSets());
        }
        else if (obj instanceof NbSensorSet) {
            // The sensors of a set come from several enclosures, so each is shown with its own.
            _sensorPanel.setValues(new ArrayList(), ev.getSensors(), ev.getEnclosures());
        }
        else if (obj instanceof NbEnclosure) {
            _sensorPanel.setValues(getSensorSets((NbEnclosure) obj, ev.getSensorSets()),
                                   ev.getSensors(), null);
        }

        // Errors are only asked for when the window is to be restored on an alert.
        if (!ev.getErrors().isEmpty() && isRestoreOnAlert()) {
            // Only the iconified bit is cleared, so a maximized window comes back maximized. For
            // example, MAXIMIZED_BOTH | ICONIFIED becomes MAXIMIZED_BOTH.
            setExtendedState(getExtendedState() & ~ICONIFIED);
            toFront();
        }
    }

    /**
     * Tells of a failed registration started from the About view.
     */
    public void requestFinished(Requester req, Throwable exception)
    {
        // A successful registration shows nothing; an exception or an unsuccessful reply shows the
        // same message.
        if (exception != null || !req.isSuccess())
            AlertDialog.error(this, NLS.getString("av.register.comm.error"));
    }

    //
    // Protected methods
    //

    protected void loadPreferences(Preferences prefs)
    {
        super.loadPreferences(prefs);

        // Move the split panes
        int loc = prefs.getInt("mainPane.location", -1);
        // The -1 default and a saved 0 both keep the constructor's 250 and 200.
        if (loc > 0) {
            _mainPane.setDividerLocation(loc);
        }
        loc = prefs.getInt("treePane.location", -1);
        if (loc > 0) {
            _treePane.setDividerLocation(loc);
        }

        // setShowLargeIcons also writes the value back to the preferences.
        setShowLargeIcons(prefs.getBoolean(PREF_ICON_SIZE, false));
    }

    protected PreferencesFrame createPreferencesFrame()
    {
        return new AVPreferencesFrame();
    }

    protected void pluginViewSelected(SelectionEvent event)
    {
        super.pluginViewSelected(event);

        // The event is still null before an appliance is loaded, and notifyPlugins then does
        // nothing.
        if (event == null) {
            event = createSelectionEvent();
        }

        notifyPlugins(event);
    }

    //
    // Private methods
    //

    private void initMenus()
    {
        AddBotzAction addAction = new AddBotzAction(_addressBar);
        RemoveBotzAction removeAction = new RemoveBotzAction(_addressBar);
        // The File items take positions 0 and 1. The tools take positions 100 and up, so six tools
        // take 100 to 105.
        getMenu(FILE_MENU).add(new NBMenuItem(addAction, 0));
        getMenu(FILE_MENU).add(new NBMenuItem(removeAction, 1));

        Action[] tools = {
            new ConfigWizardAction(),
            new ViewElogAction(this),
            new ViewSyslogAction(this),
            new PostOnlyRegisterAction(this),
            new SetRootPasswordAction(),
            new RebootAction()
        };
        for (int i = 0; i < tools.length; i++)
            getMenu(TOOLS_MENU).add(new NBMenuItem(tools[i], 100 + i));

        // Index 0 holds the remove action and indexes 1 to 6 hold the tools in menu order. All
        // seven are enabled together in loadBotzWorkerDone.
        _botzActions = new Action[tools.length + 1];
        _botzActions[0] = removeAction;
        System.arraycopy(tools, 0, _botzActions, 1, tools.length);
        // These work on the selected appliance, so they wait for one to be loaded.
        for (int i = 0; i < _botzActions.length; i++)
            _botzActions[i].setEnabled(false);
    }

    private AVSelectionEvent createSelectionEvent()
    {
        // This is null until loadBotzWorkerDone sets an appliance. The enclosure in the event is
        // null unless an enclosure node is selected.
        if (_selectedBotz == null)
            return null;
        return new AVSelectionEvent(this, _selectedBotz, getSelectedEnclosure());
    }

    private void notifyPlugins(SelectionEvent event)
    {
        PluginView view = getSelectedPluginView();
        if (view != null && event != null && view.isVisible()) {
            view.nbObjectsSelected(event);
        }
    }

    /**
     * Opens the plug-in view used last, or the About view when that one is not offered for the
     * selected appliance.
     */
    private void openInitialPluginView()
    {
        // The About view is both the default and the fallback, so it has to exist for every
        // appliance.
        String name = NBApp.getPreferences().get(PREF_PLUGIN_VIEW, "plugin.about");
        PluginView view = getPluginView(name);
        if (view == null || !getPluginViewButton(view).isVisible())
            name = "plugin.about";
        setSelectedPluginView(name);
    }

    /**
     * Asks to register an appliance not yet registered, unless the user chose never to be asked.
     */
    private void promptRegistration(AVBotz botz)
    {
        NbRegistration reg = botz.getRegInfo();
        Preferences prefs = NBApp.getPreferences();

        // The preference defaults to true, which means ask.
        if (reg == null || reg.isRegistered() || !prefs.getBoolean(PREF_REGISTER_PROMPT, true))
            return;

        RegistrationDialog dialog = new RegistrationDialog(this);
        dialog.setVisible(true);
        // The results are read right after setVisible. OK opens the registration page, Apply stops
        // all future prompts, and any other close asks again on the next load.
        if (dialog.isOk())
            new BrowserLauncher(((AVApp) NBApp.getInstance()).get("REGISTRATION_URL")).start();
        else if (dialog.isApply())
            prefs.putBoolean(PREF_REGISTER_PROMPT, false);
    }

    /**
     * Returns the sensor sets of the enclosure, for choosing among its sensors.
     */
    private static List getSensorSets(NbEnclosure enc, List sensorSets)
    {
        List sets = new ArrayList();
        for (int i = 0; i < sensorSets.size(); i++) {
            NbSensorSet set = (NbSensorSet) sensorSets.get(i);
            // Group sets are left out; AVBotz puts them directly under the root, not under an
            // enclosure. The enclosure's id must not be null. The result may be empty.
            if (!(set instanceof NbSensorSet_Group) && enc.getId().equals(set.getEnclosureId()))
                sets.add(set);
        }
        return sets;
    }

    /**
     * Returns the sensors of the last update that belong to the set, or null if none do.
     */
    private List getSensors(NbSensorSet set)
    {
        // Both "no update yet" and "no matching sensor" give null, so the popup's detail is null
        // in either case.
        if (_lastUpdate == null)
            return null;

        List sensors = new ArrayList();
        for (Object o : _lastUpdate.getSensors()) {
            Sensor sensor = (Sensor) o;
            if (set.contains(sensor.getNbSensor()))
                sensors.add(sensor);
        }
        return sensors.isEmpty() ? null : sensors;
    }

    /**
     * Starts the sensor updates for the node selected in the tree.
     */
    private void nodeSelected()
    {
        // This does nothing until an appliance is loaded.
        if (_selectedBotz == null)
            return;

        Object obj = _tree.getSelectedUserObject();
        Host host = _selectedBotz.getHost();
        CardLayout cards = (CardLayout) _detailPane.getLayout();

        // The panel is cleared before its card shows, so the previous node's values are not seen
        // before the updater's first result. NbSensorSet_Group nodes are NbSensorSets and take the
        // sensor-set branch. Other nodes leave the updater and the card unchanged.
        if (obj instanceof NbEnclosureSet) {
            _enclosurePanel.clear();
            cards.show(_detailPane, ENCLOSURES);
            _updater.setEnclosureSet(host, ((NbEnclosureSet) obj).getId());
        }
        else if (obj instanceof NbSensorSet) {
            _sensorPanel.clear();
            cards.show(_detailPane, SENSORS);
            _updater.setSensorSet(host, ((NbSensorSet) obj).getId());
        }
        else if (obj instanceof NbEnclosure) {
            _sensorPanel.clear();
            cards.show(_detailPane, SENSORS);
            _updater.setEnclosure(host, ((NbEnclosure) obj).getId());
        }
    }

    /**
     * Shows the plug-in actions for the tree node under the mouse. Their parameters are the
     * appliance, the node's variable, then for an enclosure its remote link status and for a
     * sensor set its sensors, and the node.
     */
    private void showTreePopup(NBTree.Event ev)
    {
        // A null path means the click was not on a node.
        if (ev.getPath() == null || _selectedBotz == null)
            return;

        DefaultMutableTreeNode node = _tree.getPopupNode();
        Object obj = node.getUserObject();
        String type;
        Object detail = null;

        if (obj instanceof NbEnclosure) {
            type = "enclosure";
            // The tree knows the remote link states once the first update is in.
            if (_lastUpdate != null)
                detail = _tree.getRmtLinkStatus((NbEnclosure) obj);
        }
        else if (obj instanceof NbEnclosureSet) {
            type = "enclosureSet";
        }
        else if (obj instanceof NbSensorSet) {
            type = "sensorSet";
            detail = getSensors((NbSensorSet) obj);
        }
        else {
            return;
        }

        // Plug-ins read the parameters by position, so the order is fixed. The detail slot may be
        // null.
        Object[] parms = { _selectedBotz, obj, detail, node };
        NBApp.showPluginPopupMenu(type, parms, _tree, ev.getX(), ev.getY());
    }

    //
    // Event callbacks
    //
    private void _tree_nbTreeEvent(NBTree.Event ev)
    {
        // Tree events other than select and popup are ignored.
        if (ev.getType() == NBTree.Event.SELECT) {
            nodeSelected();
        }
        else if (ev.getType() == NBTree.Event.POPUP) {
            showTreePopup(ev);
        }
    }
}
