package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.Sensor;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.EnclosureListRequester;
import com.calvator.request.RaptorGraphRequester;
import com.calvator.request.Requester;
import com.calvator.request.SoftUpgradeRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.PictureChooser;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The graph AV plugin view.
 *
 */

public class GraphPluginView extends
    AVPluginView implements RequesterWorker.Listener2 {

    //===============================
    // CONSTANT VARIABLES
    //===============================

    /** Preference key for the graph end time. */
    private static final String PREF_END = "graph.end";

    /** Preference key for the refresh interval. */
    private static final String PREF_INTERVAL = "graph.interval";

    /** Preference key for the graph start time. */
    private static final String PREF_START = "graph.start";

    /** Preference key for the selected enclosure. */
    private static final String PREF_SELECTED_ENC = "graph.selected.pod";

    /** Preference key prefix for the selected sensor. */
    private static final String PREF_SELECTED_SENSOR = "graph.selected.sensor.";

    /** Preference key for the last saved image file. */
    private static final String PREF_IMAGE_FILE = "graph.image.file";


    //=========================
    // PRIVATE VARIABLES
    //=========================

    /** The current AV parent. */
    private AVBotz _botz;

    /** The image label. */
    private JLabel _graph;

    /** The control panel for configuration. */
    private GraphControlPanel _controlPanel;

    /** The interval timer. */
    private Timer _timer;

    /** The current requester. */
    private RequesterWorker _worker;

    /** Last image loaded. */
    private byte[] _lastImageData;

    /** Last image file. */
    private File _lastImageFile;

    /** The slected sensor from other plugin. */
    private Sensor _selectedSensor;

    /** A V3.x Family archetype (vice a CalvatorV2). */
    private boolean _isV3xFamily = true;

    //===============================
    // CONSTRUCTORS
    //===============================

    /**
     * Creates a new GraphPluginView.
     */

    public GraphPluginView(Plugin plugin) {
        super(plugin);

        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    //===============================
    // OVERRIDDEN METHODS
    //===============================

    /**
     * Called when objects are selected; loads the data for the selected AV.
     */


    public void nbObjectsSelected(SelectionEvent selEvent) {
        // The cast assumes this view only ever receives AV selection events.
        AVSelectionEvent ev = (AVSelectionEvent)selEvent;

        _botz = ev.getBotz();
        _graph.setIcon(null);
        _graph.setText(null);
        _selectedSensor = ev.getSensor();

        //
        //  Query and see if this particular AV family can handle the newer
        //  graphs.
        //
        new RequesterWorker(this, new SoftUpgradeRequester(_botz.getHost()),
            this).start();

        new RequesterWorker(this, new EnclosureListRequester(_botz.getHost()),
            this).start();

        // The null checks cover a selection arriving while the view is hidden and its components
        // are released.
        if (_controlPanel != null && _botz != null) {
            _timer.setInitialDelay(_controlPanel.getInterval());
        }
    }

    //===============================
    // PROTECTED INHERITED METHODS
    //===============================

    /**
     * Called when the user elects to view this plugin's UI.
     */

    public void willBecomeVisible() {
        // Components, the timer and the control panel are built here, not in the constructor, and
        // are nulled again in willBecomeInvisible, so every method that touches them assumes the
        // view is visible.
        _graph = GuiUtils.createBoldLabel("", 2);
        _timer = new Timer(60000, new TimerHandler());
        _controlPanel = new GraphControlPanel();

        // One-shot timer: it is restarted only after a graph arrives (requestFinished) or the
        // interval changes, so a slow request can never overlap the next tick.
        _timer.setRepeats(false);

        _graph.setVerticalAlignment(SwingConstants.TOP);
        _graph.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(_controlPanel, BorderLayout.NORTH);
        pane.add(_graph, BorderLayout.CENTER);
        // The label is first added to pane and then moved into the scroll pane, since a component
        // has only one parent; pane itself is never added to this view.
        JScrollPane scrollPane = new JScrollPane(_graph);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        setLayout(new BorderLayout(0, 5));
        add(_controlPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // Wires the _graph_mousePressed, _graph_mouseReleased and
        // _controlPanel_graphControlPanelEvent handlers by their field-prefixed names, so renaming
        // either field or handler silently drops the listener.
        EventInitializer.addEventListeners(this);

        //
        //  Last image file.
        //
        String file = getPreferences().get(PREF_IMAGE_FILE, null);

        if (file != null) {
            _lastImageFile = new File(file);
        }
    }

    /**
     * Called when the user elects to hide this plugin's UI.
     */

    public boolean willBecomeInvisible() {
        // Stop the timer and interrupt any request first, so no tick or late result touches the
        // fields nulled below.
        _timer.stop();

        if (_worker != null) {
            _worker.interrupt();
        }

        //
        //  Persist our configuration.
        //
        Preferences prefs = getPreferences();

        // Only a file actually chosen in saveImage is persisted; without one the stored preference
        // keeps its old value.
        if (_lastImageFile != null) {
            prefs.put(PREF_IMAGE_FILE, _lastImageFile.getAbsolutePath());
        }

        //
        //  Remove listeners.
        //
        _controlPanel.dispose();

        //
        //  Remove our components and release references.
        //
        removeAll();
        _botz            = null;
        _controlPanel    = null;
        _graph           = null;
        _lastImageData   = null;
        _lastImageFile   = null;
        _timer           = null;
        _worker          = null;

        return(super.willBecomeInvisible());
    }

    //========================
    // PUBLIC INHERITED METHODS
    //========================

    /**
     * Implementation of interface method.
     *
     * @param ev The finished request event.
     */

    public void requestFinished(RequesterWorker.Event ev) {
        // Interrupted requests are dropped silently; loadGraph interrupts the previous worker
        // before starting another, so only the newest graph is shown.
        if (!ev.isInterrupted()) {
            if (!RequesterErrorHandler.warn(ev)) {
                Requester req = ev.getRequester();

                if (req instanceof RaptorGraphRequester) {
                    RaptorGraphRequester r = (RaptorGraphRequester)req;

                    // The timer is restarted only on a successful graph, so a failed or warned
                    // load stops periodic refresh until the user changes a setting.
                    _lastImageData = r.getData();
                    _graph.setText(null);
                    _graph.setIcon(r.getImageIcon());
                    _timer.start();
                } else if (req instanceof SoftUpgradeRequester) {
                    NbSoftUpgradeCls sw = ((SoftUpgradeRequester)req).getSoftUpgrade();

                    // The flag starts true and is set here from the family of the AV just
                    // queried, so it follows each newly selected AV.
                    _isV3xFamily = !sw.getAVFamily().equalsIgnoreCase("CalvatorV2");
                } else if (req instanceof EnclosureListRequester) {
                    VariableSet set = ((EnclosureListRequester)req).getVariableSet();
                    String   encId       = null;
                    String   sensorId    = null;

                    //
                    //  Did another plugin signal this one to use
                    //  these values?
                    //
                    if (_selectedSensor != null) {
                        sensorId    = _selectedSensor.getId();
                        encId       = _selectedSensor.getNbSensor().getEnclosureId();
                    }

                    //
                    //  Load the control panel with the enclosures.
                    //
                    if (_controlPanel != null && _botz != null) {
                        _controlPanel.load(_botz.getHost(), getEnclosureArray(set),
                            getBotPreferences(_botz), encId, sensorId);
                    }
                }
            } else {
                _graph.setText(NLS.getString("plugin.graph.warn.load"));
            }
        }
    }

    //========================
    // PRIVATE INTERFACE METHODS
    //========================

    /**
     * Shows a popup menu based on the incoming mouse event.
     *
     * @param ev The incoming mouse event.
     */

    private void showPopup(MouseEvent ev) {
        // Popup trigger is platform dependent (press on some systems, release on others), hence
        // both mouse handlers call this; no menu is offered while no graph is shown.
        if (ev.isPopupTrigger() && _graph.getIcon() != null) {
            NBMenuItem mi = new NBMenuItem(NLS.getString("plugin.graph.menu.save"), 0);
            NBPopupMenu popup = new NBPopupMenu();
            popup.add(mi);


            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    saveImage();
                }
                });

            popup.show(_graph, ev.getX(), ev.getY());
        }
    }

    /**
     * Saves an image based on the current icon.
     */

    private void saveImage() {
        // The icon is known to be non-null here because showPopup offers the menu only when an
        // icon is present.
        ImageIcon image = (ImageIcon)_graph.getIcon();
        PictureChooser chooser = new PictureChooser();
        chooser.setImagePreview(image);

        if (_lastImageFile != null) {
            chooser.setSelectedFile(_lastImageFile);
        }


        if (chooser.showSaveDialog(this) != PictureChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();

        // The file is remembered only after it is saved, so it becomes the default for the next
        // save dialog.
        if (file != null) {
            chooser.saveFile();

            _lastImageFile = file;
        }
    }

    //========================
    // GUI EVENT LISTENERS
    //========================

    /**
     * @param ev The mouse pressed event on the graph.
     */

    private void _graph_mousePressed(MouseEvent ev) {
        showPopup(ev);
    }

    /**
     * @param ev The mouse released event on the graph.
     */

    private void _graph_mouseReleased(MouseEvent ev) {
        showPopup(ev);
    }

    /**
     * @param ev The control panel change event.
     */

    private void _controlPanel_graphControlPanelEvent(
        GraphControlPanel.Event ev) {
        // An interval change only reschedules the next refresh; any other change reloads the graph
        // at once.
        if (ev.isIntervalChanged()) {
            _timer.setInitialDelay(_controlPanel.getInterval());
            _timer.restart();
        } else {
            loadGraph(false, ev.isError());
        }
    }

    //========================
    // PRIVATE INNER CLASSES
    //========================

    private class TimerHandler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Skips the tick while the control panel has its own request running; since the timer
            // is one-shot, no further tick follows until something restarts it.
            if (_botz != null && !_controlPanel.isRunningRequest()) {
                loadGraph(true, false);
            }
        }
    }

    //========================
    // MISCELLANEOUS METHODS
    //========================

    /**
     * Loads the current graph.
     *
     * @param isTimer Flag that the timer loaded this graph.
     * @param isError Flag that the control panel reported an error.
     */


    private void loadGraph(boolean isTimer, boolean isError) {
        // A null timer means the view was hidden; the request must not start then.
        if (_timer != null) {
            _timer.stop();

            if (_worker != null) {
                _worker.interrupt();
            }

            // A null sensor means none could be selected; isError tells a failed sensor lookup
            // apart from an enclosure with no sensors.
            NbSensor sensor = _controlPanel.getSensor();

            if (sensor != null) {
                if (sensor.getHistoryTime() > 0) {
                    int start   = _controlPanel.getStartTime();
                    int end     = _controlPanel.getEndTime();

                    // Start must be strictly greater than end, so the times appear to count back
                    // from now, not forward; equal values are rejected too.
                    if (start <= end) {
                        _graph.setIcon(null);
                        _graph.setText(NLS.getString("plugin.graph.badStartEnd"));
                    } else {
                        // Timer reloads keep the old image visible until the new one arrives,
                        // instead of flashing the loading text.
                        if (!isTimer) {
                            _graph.setIcon(null);
                            _graph.setText(NLS.getString("plugin.graph.loading"));
                        } else {
                            _graph.setText(null);
                        }

                        RaptorGraphRequester req = new RaptorGraphRequester(
                                _botz.getHost(), sensor.getId(), start, end,
                                getBackground(), _isV3xFamily);

                        _worker = new RequesterWorker(req, this);
                        _worker.start();
                    }
                } else {
                    _graph.setIcon(null); 
                    _graph.setText(NLS.getString("plugin.graph.noHistory"));
                }
            } else {
                if (isError) { 
                    _graph.setIcon(null);
                    _graph.setText(NLS.getString("plugin.graph.warn.sensor"));
                } else { 
                    _graph.setIcon(null);
                    _graph.setText(NLS.getString("plugin.graph.noSensors", _controlPanel.getEnclosure()));
                }
            }
        }
    }
}
