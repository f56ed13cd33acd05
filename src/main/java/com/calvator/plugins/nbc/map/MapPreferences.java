/*
 * Keeps the map view's display settings (icon size and padding, transparency, layout direction,
 * label and sensor visibility, per-group auto-sort, per-device sensor type and imaging) and stores
 * each one in the shared UserPreferences under a "map." key. initialize() or a change to the
 * select colour calls reload(), which reads every setting back with a default and starts an
 * asynchronous request for the map thresholds. Threshold results come back through the two
 * handleRequest overloads, which wrap each MapThreshold in a DisplayThreshold. Setters update the
 * in-memory value first and then persist it, so getters never read the preference store.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.sensors.SensorType;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.map.MapThreshold;
import com.calvator.request.nbc.map.GetMapThresholdRequester;
import com.calvator.request.nbc.map.SetMapThresholdRequester;
import com.calvator.widgets.MutableEmptyBorder;
import com.calvator.widgets.MutableLineBorder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 *  MapPreferences handles all of the preferences for a Map.
 */
public class MapPreferences {

    /**
     * Preference keys. The per-group and per-device keys are built further down by appending an id
     * to a "map." prefix.
     */
    private static final String PROP_ICON_SPACE = "map.iconPad";
    private static final String PROP_ICON_WIDTH = "map.iconWidth";
    private static final String PROP_ICON_HEIGHT = "map.iconHeight";
    private static final String PROP_TRANSPARENCY = "map.transparency";
    private static final String PROP_LAYOUT_PREF = "map.layout";
    private static final String PROP_LARGE_ICONS = "map.largeIcons";
    private static final String PROP_SHOW_LABEL = "map.showLabel";
    private static final String PROP_SHOW_SENSOR = "map.showSensor";

    /**
     * Stored values for PROP_LAYOUT_PREF; reload() treats only the exact "horizontal" string as
     * horizontal.
     */
    private static final String HORIZ_RENDERER = "horizontal";
    private static final String VERTIC_RENDERER = "vertical";

    /**
     * Defaults used when a key has no stored value; transparency is a percentage that becomes an
     * alpha of 0.5.
     */
    private static final int DEFAULT_ICON_WIDTH = 125;
    private static final int DEFAULT_ICON_HEIGHT = 100;
    private static final int DEFAULT_ICON_SPACE = 3;
    private static final int DEFAULT_TRANSPARENCY = 50;

    private static final boolean DEFAULT_LARGE_ICONS = true;
    private static final boolean DEFAULT_SHOW_LABEL = true;
    private static final boolean DEFAULT_SHOW_SENSOR = true;

    /**
     * Both borders below share _padBorder, so changing its insets in reload() resizes selected and
     * unselected icons alike.
     */
    private MutableLineBorder _colorBorder;
    private MutableEmptyBorder _padBorder;
    private Border _selectedBorder;
    private Border _unselectedBorder;

    /**
     * Held privately and copied on the way in and out; reload() changes its fields in place.
     */
    private Dimension _iconSize;
    private int _transparency;
    private boolean _isHorizontalRenderer;

    private boolean _largeIcons;
    private boolean _showLabel;
    private boolean _showSensor;
    /**
     * Null until a threshold request has been handled or setThresholds() is called.
     */
    private DisplayThreshold[] _thresholds;
    /**
     * Rebuilt each time _transparency changes so it always matches the stored percentage.
     */
    private AlphaComposite _alpha;

    private SwingPropertyChangeSupport _changeSupport;

    private Logger log = Logger.getLogger(getClass());

    //================================================================
    // Lifecycle
    
    /**
     *  Construct a default MapPreferences object.  Must call initialize().
     */
    public MapPreferences() {
        // Builds the border objects and listener hookup only; icon size, transparency and
        // thresholds stay unset until initialize() calls reload().
        _iconSize = new Dimension();
        _colorBorder = new MutableLineBorder(Color.black, 2);
        _padBorder = new MutableEmptyBorder(DEFAULT_ICON_SPACE);
        Border fill = BorderFactory.createEmptyBorder(2,2,2,2);
        // The unselected border puts a 2-pixel empty border where the selected one puts the
        // colored line. With equal outer widths the content does not move when selection toggles.
        _selectedBorder = BorderFactory.createCompoundBorder(_colorBorder, _padBorder);
        _unselectedBorder = BorderFactory.createCompoundBorder(fill, _padBorder);
        _changeSupport = new SwingPropertyChangeSupport(this);
        _largeIcons = DEFAULT_LARGE_ICONS;
        _showLabel = DEFAULT_SHOW_LABEL;
        _showSensor = DEFAULT_SHOW_SENSOR;

        UserPreferences prefs = UserPreferences.getInstance();
        // Any change to the global select color reruns the full reload(), so thresholds are
        // fetched again as well.
        prefs.addPropertyChangeListener("selectColor", new PropertyChangeListener() {
            //=============================================================
            /** This is invoked when the select color property is changed. */
            public void propertyChange(PropertyChangeEvent ev) {
                reload();
            }
        });
    }

    //================================================================
    // Property Support

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);        
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    //================================================================
    // Accessor Methods

    public boolean isGroupAutoSort(String groupId) {
        // One flag per group, stored under "map.autoSort.<groupId>", false when never set.
        return UserPreferences.getInstance().getBoolean("map.autoSort."+groupId, false);
    }
    
    public void setGroupAutoSort(String groupId, boolean b) {
        UserPreferences.getInstance().setBoolean("map.autoSort."+groupId,b);
    }

    public boolean isHorizontalRenderer() {
        return _isHorizontalRenderer;
    }

    /**
     * Any false value is saved as "vertical", so reload() restores the same choice.
     */
    public void setHorizontalRenderer(boolean v) {
        _isHorizontalRenderer = v;
        UserPreferences.getInstance().setProperty(PROP_LAYOUT_PREF, v ? HORIZ_RENDERER : VERTIC_RENDERER);
    }

    /**
     * Returns a copy so callers cannot resize the cached dimension.
     */
    public Dimension getIconSize() {
        return new Dimension(_iconSize);
    }

    /**
     * Copies the argument so later changes by the caller do not alter the stored size.
     */
    public void setIconSize(Dimension v) {
        _iconSize = new Dimension(v);
        UserPreferences.getInstance().setInt(PROP_ICON_WIDTH, v.width);
        UserPreferences.getInstance().setInt(PROP_ICON_HEIGHT, v.height);
    }

    public boolean useLargeIcons() {
        return _largeIcons;
    }

    public void setuseLargeIcons(boolean largeIcons) {
        _largeIcons = largeIcons;
        UserPreferences.getInstance().setBoolean(PROP_LARGE_ICONS, _largeIcons);
    }

    public boolean showLabel() {
        return _showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        _showLabel = showLabel;
        UserPreferences.getInstance().setBoolean(PROP_SHOW_LABEL, showLabel);
    }

    public boolean showSensor() {
        return _showSensor;
    }

    public void setShowSensor(boolean showSensor) {
        _showSensor = showSensor;
        UserPreferences.getInstance().setBoolean(PROP_SHOW_SENSOR, showSensor);
    }

    public int getTransparency() {
        return _transparency;
    }

    /**
     * The percentage is divided by 100 to get the alpha, so v = 50 gives 0.5. AlphaComposite
     * rejects an alpha outside 0 to 1, so v must lie between 0 and 100.
     */
    public void setTransparency(int v) {
        _transparency = v;
        _alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float) v)/100.0F);
        UserPreferences.getInstance().setInt(PROP_TRANSPARENCY, v);
    }

    public AlphaComposite getTransparencyComposite() {
        return _alpha;
    }

    /**
     * Linear scan that returns the first threshold whose sensor type equals type. It returns null
     * when none matches or none are loaded yet.
     */
    public DisplayThreshold getThreshold(SensorType type) {
        if (_thresholds != null) {
            for (int i=0; i < _thresholds.length; i++) {
                DisplayThreshold threshold = _thresholds[i];
                if (threshold.getSensorType() != null && threshold.getSensorType().equals(type))
                    return threshold;
            }
        }
        return null;
    }

    /**
     * Builds a new array of new DisplayThreshold wrappers, so edits to the result do not touch the
     * cached array. Returns null before any thresholds exist.
     */
    public DisplayThreshold[] getThresholds() {
        DisplayThreshold[] rc = null;
        if (_thresholds != null) {
            rc = new DisplayThreshold[_thresholds.length];
            for (int i=0; i < _thresholds.length; i++)
                rc[i] = new DisplayThreshold(_thresholds[i].getMapThreshold());
        }
        return rc;
    }

    /**
     * Caches the given array at once, then starts an asynchronous save of the underlying
     * MapThreshold list. thresholds must be non-null because its length is read.
     */
    public void setThresholds(DisplayThreshold[] thresholds) {
        _thresholds = thresholds;
        List<MapThreshold> tholdList = new ArrayList<MapThreshold>();
        for (int i=0; i < thresholds.length; i++) {
            tholdList.add(thresholds[i].getMapThreshold());
        }
        if (log.isDebugEnabled()) {
            log.debug("calling SetMapThresholdRequester from MapPreferences with thresholds.length = "+thresholds.length);
        }
        RequestJob req = new RequestJob(new SetMapThresholdRequester(tholdList), null, this);
        req.start();
    }
    
    /**
     * Replaces the cache with the thresholds the save requester reports, overwriting the array
     * stored by setThresholds().
     */
    private void handleRequest(RequestJob job, SetMapThresholdRequester req) {
        if (log.isDebugEnabled()) {
            log.debug("MapThreshold settings saved");
        }
        _thresholds = xformThreshold(req.getThresholds());
    }

    public Border getSelectedBorder() {
        return _selectedBorder;
    }

    public Border getUnselectedBorder() {
        return _unselectedBorder;
    }

    /**
     * Reads the stored sensor type for a device. A missing value, or any exception while reading
     * or casting it, falls back to a temperature type.
     */
    public SensorType getSensorType(String deviceId) {
        UserPreferences prefs = UserPreferences.getInstance();
        try {
            SensorType type = (SensorType) prefs.getObject("map.sensorType."+deviceId, null);
            if (type != null)
                return type;
        } catch (Exception e) {            
        }
        return SensorType.createTemperatureType();
    }

    public void setSensorType(String deviceId, SensorType type) {
        UserPreferences.getInstance().setObject("map.sensorType."+deviceId, type);
    }

    /**
     * Per-device flag under "map.viewSensorImaging.<deviceId>", false by default.
     */
    public boolean isSensorImaging(String deviceId) {
        return UserPreferences.getInstance().getBoolean("map.viewSensorImaging."+deviceId, false);
    }

    public void setSensorImaging(String deviceId, boolean value) {
        UserPreferences.getInstance().setBoolean("map.viewSensorImaging."+deviceId, value);
    }

    //================================================================
    // Business Methods

    public void initialize() {
        // Must be called once after construction so the fields get their stored values and the
        // threshold fetch starts.
        reload();
    }
    
    /**
     * Reads every setting back from UserPreferences, using the DEFAULT_ constants where nothing is
     * stored, then refreshes the shared borders and alpha.
     */
    private void reload() {
        UserPreferences prefs = UserPreferences.getInstance();
        _largeIcons = prefs.getBoolean(PROP_LARGE_ICONS, DEFAULT_LARGE_ICONS);
        _showLabel = prefs.getBoolean(PROP_SHOW_LABEL, DEFAULT_SHOW_LABEL);
        _showSensor = prefs.getBoolean(PROP_SHOW_SENSOR, DEFAULT_SHOW_SENSOR);
        // Width and height are written into the existing Dimension instead of replacing it.
        _iconSize.width = prefs.getInt(PROP_ICON_WIDTH, DEFAULT_ICON_WIDTH);
        _iconSize.height = prefs.getInt(PROP_ICON_HEIGHT, DEFAULT_ICON_HEIGHT);
        // Changing the shared pad here resizes both the selected and unselected compound borders.
        _padBorder.setBorderInsets(prefs.getInt(PROP_ICON_SPACE, DEFAULT_ICON_SPACE));
        _colorBorder.setLineColor(UserPreferences.selectColor);
        // A missing layout value, or any value other than "horizontal", selects the vertical
        // renderer.
        _isHorizontalRenderer = HORIZ_RENDERER.equals(prefs.getProperty(PROP_LAYOUT_PREF));
        _transparency = prefs.getInt(PROP_TRANSPARENCY, DEFAULT_TRANSPARENCY);
        // Recomputed from the freshly loaded percentage, for example 50 → alpha 0.5.
        _alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float) _transparency)/100.0F);

        if (log.isDebugEnabled()) {
            log.debug("calling GetMapThresholdRequester in MapPreferences.reload().");
        }

        // Runs asynchronously, so _thresholds may still hold the previous array, or null, until
        // the result is handled.
        RequestJob req = new RequestJob(new GetMapThresholdRequester(), null, this);
        req.start();
    }

    /**
     * Wraps the fetched MapThreshold list into DisplayThreshold objects and replaces the cache
     * with them.
     */
    private void handleRequest(RequestJob job, GetMapThresholdRequester req) {
        if (log.isDebugEnabled()) {
            log.debug("handling GetMapThresholdRequester.");
        }
        
        _thresholds = xformThreshold(req.getThresholds());
    }

    /**
     * Builds one DisplayThreshold per MapThreshold in list order; an empty list gives an empty
     * array, not null.
     */
    private DisplayThreshold[] xformThreshold(List<MapThreshold> tholds) {
        DisplayThreshold[] thresholds = new DisplayThreshold[tholds.size()];
        for (int i=0; i < tholds.size(); i++) {
            thresholds[i] = new DisplayThreshold(tholds.get(i));
        }
        return thresholds;
    }
}
/* vim: set ts=8 sts=4 et sw=4: */
