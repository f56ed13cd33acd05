/*
 * Lets the user pick an enclosure, an optional sensor set, a sensor, and start, end and interval
 * times for a graph, and tells registered Listener objects when those choices change. load fills
 * the enclosure combo and calls handlePodEvent, which starts a background RequesterWorker.
 * requestFinished passes a docked-enclosure result to handleDockedRequest, which chains a sensor
 * request, or passes a sensor result to handleSensorRequest, which fills sets and sensors and then
 * runs handleSetEvent and handleSensorEvent to fill the time combos. The shared _ignoreComboEvents
 * flag keeps the combo handlers from re-entering this cascade while combos are filled by code.
 * Choices persist per enclosure in the bot PreferencesMap and as time indexes in global
 * Preferences.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SensorGraphHistory;
import com.calvator.gui.SensorHistory;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.EnclosureListRenderer;
import com.calvator.gui.av.SensorListRenderer;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.DockedEnclosureRequester;
import com.calvator.request.Requester;
import com.calvator.util.Disposable;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.ToolTipListCellRenderer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Encapsulates the controls for graph plugins
 */
class GraphControlPanel extends JPanel implements Disposable, EventChannelListener, RequesterWorker.Listener2 {
    private static final String PREF_END = "graph.end";
    private static final String PREF_INTERVAL = "graph.interval";
    private static final String PREF_START = "graph.start";
    private static final String PREF_ENCLOSURE = "graph.pod";
    /**
     * PREF_SENSOR and PREF_SET are prefixes: the enclosure id is appended, so each enclosure keeps
     * its own saved set and sensor.
     */
    private static final String PREF_SENSOR = "graph.sensor.";
    private static final String PREF_SET = "graph.set.";
    
    /**
     * intervalChanged is true only for events from the interval combo; isError is true only after
     * a failed or interrupted request.
     */
    public static class Event extends EventObject {
        private boolean _isError;
        private boolean _intervalChanged;
        
        public Event(Object src, boolean intervalChanged, boolean isError) {
            super(src);
            _intervalChanged = intervalChanged;
            _isError = isError;
        }
        
        public boolean isIntervalChanged() {
            return _intervalChanged;
        }
        
        public boolean isError() {
            return _isError;
        }
    }
    
    public interface Listener extends EventListener {
        public void graphControlPanelEvent(Event ev);
    }
    
    private Host _host;
    private NBComboBox _pods = new NBComboBox();
    private NBComboBox _sets = new NBComboBox();
    private NBComboBox _sensors = new NBComboBox();
    private NBComboBox _start = new NBComboBox();
    private NBComboBox _end = new NBComboBox();
    private NBComboBox _interval = new NBComboBox();
    
    /**
     * True while combos are cleared and refilled by code, so their action and item handlers do
     * nothing; each cascade or request failure sets it back to false.
     */
    private boolean _ignoreComboEvents;
    
    private PreferencesMap _botPrefs;
    /**
     * Every sensor returned for the current enclosure, sorted; handleSetEvent filters it by the
     * chosen set, so it must be filled before that runs.
     */
    private NbSensor[] _podSensors;
    /**
     * True from runRequest until requestFinished.
     */
    private boolean _isRunningReq;
    
    public GraphControlPanel() {
        // Starts with no layout manager; buildPanel installs a BorderLayout.
        super(null);
        
        _pods.setRenderer(new EnclosureListRenderer());
        _sets.setRenderer(new ToolTipListCellRenderer());
        _sensors.setRenderer(new SensorListRenderer());
        
        // Index 0 is 1 second and index i from 1 to 12 is i*5 seconds, 13 items in all;
        // getInterval relies on this mapping.
        _interval.addItem(NLS.getString("timeValue.seconds", new Integer(1)));
        for (int i = 5; i <= 60; i += 5)
            _interval.addItem(NLS.getString("timeValue.seconds", new Integer(i)));
        int index = Preferences.getInstance().getInt("graph.interval", 12);
        // Because the bound is count-1, only stored indexes 0 to 11 are kept; anything else
        // becomes index 12, the 60-second entry.
        if (index < 0 || index >= (_interval.getItemCount() - 1))
            index = 12;
        _interval.setSelectedIndex(index);
        
        EventInitializer.addEventListeners(this);
        // Unsubscribed again in dispose.
        EventChannel.getInstance().subscribe(this, true);
    }
    
    public void addGraphControlPanelListener(Listener l) { listenerList.add(Listener.class, l); }
    public void removeGraphControlPanelListener(Listener l) { listenerList.remove(Listener.class, l); }
    
    public boolean isRunningRequest() { return _isRunningReq; }
    public NbEnclosure getEnclosure() { return (NbEnclosure)_pods.getSelectedItem(); }
    public NbSensor getSensor() { return (NbSensor)_sensors.getSelectedItem(); }
    
    /**
     * Returns 0 when nothing is selected or the item is not a SensorHistory.
     */
    public int getStartTime() {
        Object item = _start.getSelectedItem();
        if (item instanceof SensorHistory)
            return ((SensorHistory)item).getSeconds();
        
        return 0;
    }
    
    /**
     * The first _end item is the localized "present" string, so selecting it yields 0.
     */
    public int getEndTime() {
        Object item = _end.getSelectedItem();
        if (item instanceof SensorHistory)
            return ((SensorHistory)item).getSeconds();
        
        return 0;
    }
    
    /**
     * Converts the combo index to milliseconds: index 0 gives 1000, index 3 gives 3*5*1000 =
     * 15000.
     */
    public int getInterval() {
        int index = _interval.getSelectedIndex();
        int interval = 1;
        if (index > 0)
        	interval = index * 5;
        return interval * 1000;
    }
    
    /**
     * botPrefs must not be null. A non-null encId, and sensorId with it, is written into the prefs
     * first, so it overrides the saved choice; without any saved enclosure the id
     * "nbBaseEnclosure" is looked for.
     */
    public void load(Host host, NbEnclosure[] encs, PreferencesMap botPrefs, String encId, String sensorId) {
        _host = host;
        _botPrefs = botPrefs;
        
        // Stops the combo handlers from reacting while the enclosure list is refilled;
        // handlePodEvent is then called once explicitly.
        _ignoreComboEvents = true;
        if (encId != null) {
            botPrefs.put(PREF_ENCLOSURE, encId);
            if (sensorId != null)
                botPrefs.put(PREF_SENSOR + encId, sensorId);
        }
        String encIdToSelect = _botPrefs.get(PREF_ENCLOSURE, "nbBaseEnclosure");
        _pods.removeAllItems();
        // Arrays.asList is a view of encs, so sorting it also reorders the caller's array.
        List<NbEnclosure> encList = Arrays.asList(encs);
        Collections.sort(encList);
        for (int i = 0; i < encList.size(); i++) {
            _pods.addItem(encList.get(i));
            if (encList.get(i).getId().equals(encIdToSelect))
                _pods.setSelectedIndex(i);
        }
        handlePodEvent();
    }
    
    /**
     * Prefs are saved only if an enclosure is selected: enclosure, set and sensor go to the bot
     * prefs, the three time indexes to global Preferences.
     */
    public void dispose() {
        NbEnclosure enc = getEnclosure();
        if (enc != null) {
            String encId = getEnclosure().getId();
            _botPrefs.put(PREF_ENCLOSURE, encId);
            saveSetAndSensorPrefs(encId);
            
            Preferences prefs = Preferences.getInstance();
            prefs.putInt(PREF_END, _end.getSelectedIndex());
            prefs.putInt(PREF_INTERVAL, _interval.getSelectedIndex());
            prefs.putInt(PREF_START, _start.getSelectedIndex());
        }
        
        EventChannel.getInstance().unsubscribe(this);
    }
    
    /**
     * A base enclosure first needs a DockedEnclosureRequester to find its docked enclosures; any
     * other enclosure is asked for its sensors directly. With a request running,
     * _ignoreComboEvents stays true until requestFinished.
     */
    private void handlePodEvent() {
        _ignoreComboEvents = true;
        
        // pod has changed so clear the sets and sensors combo boxes
        _sets.removeAllItems();
        _sensors.removeAllItems();
        
        NbEnclosure enc = (NbEnclosure)_pods.getSelectedItem();
        Requester req = null;
        if (enc != null) {
            if (enc.isBaseEnclosure())
                req = new DockedEnclosureRequester(_host, enc.getId());
            else
                req = new GraphSensorRequester(_host, enc.getId());
                
            runRequest(req);
        } else {
            _ignoreComboEvents = false;
        }
    }
    
    /**
     * With no sets or with index 0, the all-sensors entry, every pod sensor is listed; a later
     * index keeps only sensors in that set. The saved sensor for the enclosure is then reselected
     * if listed.
     */
    private void handleSetEvent() {
        _ignoreComboEvents = true;
        
        NbSensorSet set = null;
        int setIndex = _sets.getSelectedIndex();
        if (_sets.getItemCount() == 0 || setIndex == 0) {
            _sensors.removeAllItems();
            for (int i = 0; i < _podSensors.length; i++)
                _sensors.addItem(_podSensors[i]);
        } else if (setIndex > 0) {
            set = (NbSensorSet)_sets.getItemAt(setIndex);
            _sensors.removeAllItems();
            for (int i = 0; i < _podSensors.length; i++) {
                NbSensor sensor = _podSensors[i];
                if (set.contains(sensor))
                    _sensors.addItem(sensor);
            }
        }
        
        if (_sensors.getItemCount() > 0) {
            String encId = getEnclosure().getId();
            String sensorId = _botPrefs.get(PREF_SENSOR + encId, null);
            for (int i = 0; i < _sensors.getItemCount(); i++) {
                NbSensor sensor = (NbSensor)_sensors.getItemAt(i);
                if (sensor.getId().equals(sensorId) && (set == null || set.contains(sensor))) {
                    _sensors.setSelectedIndex(i);
                    break;
                }
            }
            
            handleSensorEvent();
        } else {
            _ignoreComboEvents = false;
            // With no sensors to show, listeners still get a non-error event so they can refresh.
            notifyListeners(new Event(this, false, false));
        }
    }
    
    /**
     * The usable history is the smaller of the sensor's history time and its maximum; only when it
     * is positive are the time combos rebuilt and enabled.
     */
    private void handleSensorEvent() {
        _ignoreComboEvents = true;
        
        int history = 0;
        NbSensor sensor = (NbSensor)_sensors.getSelectedItem();
        if (sensor != null)
            history = Math.min(sensor.getHistoryTime(), sensor.getMaxHistoryTime());
        if (history > 0) {
            SensorHistory[] times = SensorHistory.getValues(history);
            // Indexes are read before the combos are refilled, since clearing loses the selection;
            // -1 means nothing was selected and makes setComboBoxSelection use saved prefs.
            int startIndex = _start.getSelectedIndex();
            int endIndex = _end.getSelectedIndex();
            
            setComboBoxHistoryItems(_start, times);
            setComboBoxHistoryItems(_end, times);
            
            setComboBoxSelection(startIndex, endIndex);
        }
        
        boolean enable = (history > 0);
        _start.setEnabled(enable);
        _end.setEnabled(enable);
        _interval.setEnabled(enable);
        
        _ignoreComboEvents = false;
        notifyListeners(new Event(this, false, false));
    }
    
    /**
     * _end gets a leading "present" entry and never the maximum, while _start gets the maximum as
     * its last entry. For times of 600, 3600 and 7200 seconds, _start holds 600, 3600, 7200 and
     * _end holds present, 600, 3600.
     */
    private void setComboBoxHistoryItems(NBComboBox combo, SensorHistory[] times) {
        combo.removeAllItems();
        
        if (combo == _end)
            combo.addItem(NLS.getString("plugin.graph.present"));
        
        // the maximum history is only offered as a start time
        int maxHistory = times[times.length - 1].getSeconds();
        for (int i = 0; i < times.length; i++) {
            SensorHistory history = times[i];
            int secs = history.getSeconds();
            if (secs < maxHistory)
                combo.addItem(new SensorGraphHistory(secs));
            else if (secs == maxHistory && combo == _start) {
                combo.addItem(new SensorGraphHistory(times[i].getSeconds()));
                break;
            }
        }
    }
    
    /**
     * Restores start and end from the previous indexes, else from prefs, else from defaults,
     * clamping too-large indexes to the last item.
     */
    private void setComboBoxSelection(int start, int end) {
        Preferences prefs = Preferences.getInstance();
        
        // default start to one hour
        if (start == -1)
            start = prefs.getInt(PREF_START, -1);
        // With no usable index, the one-hour entry (3600 seconds) is looked for; if the selection
        // is still index 0, because no such entry exists or it is first, the maximum is chosen.
        if (start < 0) {
            for (int i = 0; i < _start.getItemCount(); i++) {
                SensorHistory history = (SensorHistory)_start.getItemAt(i);
                if (history.getSeconds() == 60 * 60) {
                    _start.setSelectedIndex(i);
                    break;
                }
            }
                
            // default to max if selection hasn't changed
            if (_start.getSelectedIndex() == 0)
                _start.setSelectedIndex(_start.getItemCount() - 1);
        } else if (start >= _start.getItemCount())
            _start.setSelectedIndex(_start.getItemCount() - 1);
        else
            _start.setSelectedIndex(start);
            
        // A missing end index falls back to the saved one, defaulting to 0, which is "present".
        if (end < 0)
            end = prefs.getInt(PREF_END, 0);
        if (end >= _end.getItemCount())
            _end.setSelectedIndex(_end.getItemCount() - 1);
        else
            _end.setSelectedIndex(end < 0 ? 0 : end);
    }
    
    /**
     * Time rows and the sensor row are shown only when sensors exist, and the set row only when
     * sets exist; rebuilt after each sensor request and on failure.
     */
    private void buildPanel() {
        removeAll();
        
        FormPanel podSensorPanel = new FormPanel();
        FormPanel timePanel = new FormPanel();
        
        podSensorPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.av.pods")), _pods, true); 
        if (_sensors.getItemCount() > 0) {
            timePanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.graph.start")), _start, false);
            timePanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.graph.end")), _end, false);
            timePanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.graph.interval")), _interval, false);
            _end.setPreferredSize(_start.getPreferredSize());
            _interval.setPreferredSize(_start.getPreferredSize());
            
            if (_sets.getItemCount() > 0)
                podSensorPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.graph.sets")), _sets, true); 
            podSensorPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.graph.sensors")), _sensors, true); 
        }
        
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEtchedBorder());
        
        JPanel insetPanel = new JPanel(new BorderLayout());
        insetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        insetPanel.add(podSensorPanel, BorderLayout.WEST);
        insetPanel.add(timePanel, BorderLayout.CENTER);
        add(insetPanel, BorderLayout.CENTER);
        revalidate();
    }
    
    /**
     * This panel is passed as the worker's listener, so the result arrives in requestFinished.
     */
    private void runRequest(Requester req) {
        _isRunningReq = true;
        new RequesterWorker(this, req, this).start();
    }
    
    /**
     * The second request covers the base enclosure plus each docked enclosure id from the first
     * result.
     */
    private void handleDockedRequest(DockedEnclosureRequester req) {
        GraphSensorRequester sensorReq = new GraphSensorRequester(_host);
        NbEnclosure[] encs = (NbEnclosure[])req.getVariableArray(NbEnclosure.class);
        
        sensorReq.addEnclosure("nbBaseEnclosure");
        for (int i = 0; i < encs.length; i++)
            sensorReq.addEnclosure(encs[i].getId());
        
        runRequest(sensorReq);
    }
    
    private void handleSensorRequest(GraphSensorRequester req) {
        NbSensorSet[] sets = (NbSensorSet[])req.getVariableArray(NbSensorSet.class);
        Arrays.sort(sets);
        _sets.removeAllItems();
        if (sets.length > 0) {
            // The localized all-sensors entry takes index 0, so real sets start at index 1.
            _sets.addItem(NLS.getString("av.sensor.all"));
            for (int i = 0; i < sets.length; i++)
                _sets.addItem(sets[i]);
        }
        
        _podSensors = (NbSensor[])req.getVariableArray(NbSensor.class);
        Arrays.sort(_podSensors);
        _sensors.removeAllItems();
        for (int i = 0; i < _podSensors.length; i++)
            _sensors.addItem(_podSensors[i]);
            
        if (_podSensors.length > 0) {
            if (sets.length > 0) {
                String encId = getEnclosure().getId();
                String setId = _botPrefs.get(PREF_SET + encId, null);
                String sensorId = _botPrefs.get(PREF_SENSOR + encId, null);
                // Defaults to the first real set. A set whose id matches the saved one wins and
                // ends the search if it holds the saved sensor or none is saved; else the last set
                // holding the saved sensor is kept. With sets A and B, saved set B and the sensor
                // in both: i=1 gives index 1, then i=2 matches and stops at 2.
                int index = 1;
                for (int i = 1; i < _sets.getItemCount(); i++) {
                    NbSensorSet set = (NbSensorSet)_sets.getItemAt(i);
                    if (set.getId().equals(setId)) {
                        if (sensorId == null || set.contains(sensorId)) {
                            index = i;
                            break;
                        }
                    } else if (set.contains(sensorId))
                        index = i;
                }
                _sets.setSelectedIndex(index);
            }

            handleSetEvent();
        } else {
            _ignoreComboEvents = false;
            notifyListeners(new Event(this, false, false));
        }
        
        // Built after the cascade so the layout reflects the filled combos.
        buildPanel();
    }
    
    /**
     * EventListenerList stores class and listener pairs, so the walk goes two at a time from the
     * end and calls only Listener entries.
     */
    private void notifyListeners(Event ev) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == Listener.class)
                ((Listener)listeners[i + 1]).graphControlPanelEvent(ev);
        }
    }
    
    /**
     * Index 0, the all-sensors entry, saves an empty set id; with no selection (-1) the set pref
     * is left unchanged.
     */
    private void saveSetAndSensorPrefs(String encId) {
        if (_sets == null || _botPrefs == null)
            return;
        
        int index = _sets.getSelectedIndex();
        if (index == 0)
            _botPrefs.put(PREF_SET + encId, "");
        else if (index > 0) {
            NbSensorSet set = (NbSensorSet)_sets.getItemAt(index);
            _botPrefs.put(PREF_SET + encId, set.getId());
        }
        
        NbSensor sensor = (NbSensor)_sensors.getSelectedItem();
        if (sensor != null)
            _botPrefs.put(PREF_SENSOR + encId, sensor.getId());
    }
    
    /**
     * A deleted enclosure is removed; an added one is inserted before the first enclosure that
     * compares greater, keeping the sorted order from load, or appended if none does.
     */
    private void handleEventChannel(EnclosureEvent ev) {
        if (ev.getSource() instanceof NbEnclosure) {
            int type = ev.getType();
            NbEnclosure enc = (NbEnclosure)ev.getSource();
            if (type == EnclosureEvent.TYPE_DELETE)
                _pods.removeItem(enc);
            else if (type == EnclosureEvent.TYPE_ADD) {
                boolean added = false;
                for (int i = 0; i < _pods.getItemCount(); i++) {
                    NbEnclosure tmp = (NbEnclosure)_pods.getItemAt(i);
                    if (enc.compareTo(tmp) < 0) {
                        _pods.insertItemAt(enc, i);
                        added = true;
                        break;
                    }
                }
                
                if (!added)
                    _pods.addItem(enc);
            }
        }
    }
    
    public void requestFinished(RequesterWorker.Event ev) {
        _isRunningReq = false;
        
        // On interruption or a reported error, combo events are re-enabled and the panel rebuilt,
        // and listeners get an error event.
        if (ev.isInterrupted() || RequesterErrorHandler.error(ev, "plugin.graph.error.load")) {
            _ignoreComboEvents = false;
            buildPanel();
            notifyListeners(new Event(this, false, true));
            return;
        }
        
        Requester req =  ev.getRequester(); 
        if (req instanceof GraphSensorRequester)
            handleSensorRequest((GraphSensorRequester)req);
        else if (req instanceof DockedEnclosureRequester)
            handleDockedRequest((DockedEnclosureRequester)req);
    }
    
    /**
     * A DESELECTED event carries the previous enclosure, whose set and sensor are saved before a
     * SELECTED event reloads for the new one.
     */
    private void _pods_itemStateChanged(ItemEvent ev) {
        if (!_ignoreComboEvents) {
            if (ev.getStateChange() == ItemEvent.SELECTED)
                handlePodEvent();
            else
                saveSetAndSensorPrefs(((NbEnclosure)ev.getItem()).getId());
        }
    }

    private void _sets_actionPerformed(ActionEvent ev) {
        if (!_ignoreComboEvents)
            handleSetEvent();
    }

    private void _sensors_actionPerformed(ActionEvent ev) {
        if (!_ignoreComboEvents)
            handleSensorEvent();
    }

    /**
     * Changing the start time only notifies listeners; no data is reloaded.
     */
    private void _start_actionPerformed(ActionEvent ev) {
        if (!_ignoreComboEvents)
            notifyListeners(new Event(this, false, false));
    }

    private void _end_actionPerformed(ActionEvent ev) {
        if (!_ignoreComboEvents)
            notifyListeners(new Event(this, false, false));
    }

    /**
     * Only this handler marks the event as an interval change.
     */
    private void _interval_actionPerformed(ActionEvent ev) {
        if (!_ignoreComboEvents)
            notifyListeners(new Event(this, true, false));
    }
}
