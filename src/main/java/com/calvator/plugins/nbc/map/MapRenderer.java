/*
 * Paints map icons for a canvas by acting as one reusable component that is pointed at a different
 * MapIcon for each paint. renderIcon() sets _target, works out the sensor value color and
 * background from the matching display threshold, picks the selected or unselected border and
 * returns itself. paintComponent() then draws, in order, the optional sensor-imaging background,
 * the icon, the boxed sensor value and the label, which is rotated a quarter turn in vertical
 * layout. Tooltips come from a sensor request per icon: the result is grouped into bundles, sorted
 * by severity and label, and cached in a ToolTip holder keyed by icon.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.NumberSensorValue;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.map.MapThreshold;
import com.calvator.plugins.nbc.SensorBundle;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.widgets.ColorPair;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBCanvasIcon;
import com.calvator.widgets.NBCanvasRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *  MapRenderer is the renderer that is invoked by the NBCanvas
 *  in order to display an icon.
 */
public class MapRenderer extends JComponent implements NBCanvasRenderer
{
    // Icon image resources
    
    private static final String LARGE_DEFAULT_BOT_ICON = "/com/calvator/plugins/nbc/images/wall500_all.png";
    /**
     * Default device images, chosen in getDefaultIcon() by device kind and by the large-icon flag.
     */
    private static final String LARGE_DEFAULT_POD_ICON = "/com/calvator/plugins/nbc/images/sensor_pod.png";
    private static final String LARGE_DEFAULT_CAMERA_ICON = "/com/calvator/plugins/nbc/images/camera_pod.png";

    private static final String SMALL_DEFAULT_BOT_ICON = "/com/calvator/gui/images/menu_link_unit.gif";
    private static final String SMALL_DEFAULT_POD_ICON = "/com/calvator/gui/images/menu_link_pod.gif";
    private static final String SMALL_DEFAULT_CAMERA_ICON = "/com/calvator/gui/images/menu_link_camera.gif";

    private static final String LARGE_IMAGE_CACHE_PATH = "map-icons";
    private static final String SMALL_IMAGE_CACHE_PATH = "icons";

    /**
     * Caches the last tooltip text together with the icon it was built for, so repeated queries
     * for the same icon skip the request.
     */
    private ToolTip _toolTip;
    private ImageIcon _postOnlyIcon;
    private ImageIcon _remoteIcon;
    private MapPreferences _prefs;
    private MapPluginView _view;
    private Host _host;

    private boolean _horizontal;
    private boolean _showLabel;
    private boolean _showSensor;
    private boolean _useLargeIcons;

    /**
     * Captured once in the constructor from the unselected border. The selected border has the
     * same total insets, so these values stay correct when the border is swapped.
     */
    private Insets _insets;
    private Rectangle _labelIconR;
    private Rectangle _labelTextR;
    private Rectangle _labelViewR;

    /**
     * The icon being painted. renderIcon() must set it before any paint, since paintIcon() and
     * paintLabel() use it without a null check.
     */
    private MapIcon _target;

    //================================================================
    // Lifecycle

    /**
     *  Construct a MapRenderer.
     */
    public MapRenderer(MapPluginView view, boolean horizontal, boolean showLabel, boolean showSensor, boolean useLargeIcons) {
        // The view's plugin must be a MapPlugin; its preferences supply the borders and the
        // preferred size.
        MapPlugin plugin = (MapPlugin) view.getPlugin();

        _host = ((BCApp)BCApp.getInstance()).getCurrentServer();
        _view = view;
        _prefs = plugin.getMapPreferences();
        _horizontal = horizontal;
        _postOnlyIcon = ImageMgr.getImage("/com/calvator/gui/images/post_only.png", getClass().getClassLoader());
        _remoteIcon = ImageMgr.getImage("/com/calvator/gui/images/rmtlink.png", getClass().getClassLoader());
        _toolTip = new ToolTip();
        _showLabel = showLabel;
        _showSensor = showSensor;
        _useLargeIcons = useLargeIcons;

        setOpaque(false);
        // The border is set before getInsets() below, so _insets reflects the unselected border
        // plus the pad.
        setBorder(_prefs.getUnselectedBorder());
        setPreferredSize(_prefs.getIconSize());

        _insets = getInsets();
        _labelIconR = new Rectangle();
        _labelTextR = new Rectangle();
        // Only the origin is fixed here; paintLabel() sets the width and height on every paint to
        // suit the orientation.
        _labelViewR = new Rectangle(_insets.left, _insets.top, 0, 0);            
    }

    //================================================================
    // Accessor Methods

    public boolean isHorizontal() {
        return _horizontal;
    }

    public void setIsHorizontal(boolean isHorizontal) {
        _horizontal = isHorizontal;
    }
    
    public boolean showLabel() {
        return _showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        _showLabel = showLabel;
    }

    public boolean showSensor() {
        return _showSensor;
    }

    public void setShowSensor(boolean showSensor) {
        _showSensor = showSensor;
    }

    public boolean useLargeIcons() {
        return _useLargeIcons;
    }

    public void setUseLargeIcons(boolean useLargeIcons) {
        _useLargeIcons = useLargeIcons;
    }

    //================================================================
    // JComponent Methods

    protected void paintComponent(Graphics g) {
        // The drawing order puts the imaging background beneath the icon, and the value box and
        // label on top of it.
        super.paintComponent(g);
        // The background is set only by renderIcon() when a numeric value matched a threshold;
        // otherwise it is null and skipped.
        if (_view.isSensorImaging() && _target != null) {
            BufferedImage image = _target.getDisplayBackground();
            if (image != null)
                g.drawImage(image, centerX(image.getWidth()), centerY(image.getHeight()), this);
        }
        
        FontMetrics fm = g.getFontMetrics();
        paintIcon(g);

        // A null display value draws nothing, so icons without a reading show no value box.
        if (_showSensor) {
            String value = _target.getDisplayValue();
            if (value != null)
                paintSensorValue(g, fm, value);            
        }
        
        if (showLabel())
            paintLabel(g, fm);
    }

    /**
     * Offset that centers content of the given width inside the insets. For example, width 125,
     * insets 5+5 and an 80-pixel image give (115-80)/2 = 17, so x = 22. Content wider than the
     * inner area gets a negative offset and overhangs both sides equally.
     */
    private int centerX(int width) {
        int dx = ((getWidth() - (_insets.left + _insets.right)) - width) / 2;
        return _insets.left + dx;
    }

    private int centerY(int height) {
        int dy = ((getHeight() - (_insets.top + _insets.bottom)) - height) / 2;
        return _insets.top + dy;
    }

    /**
     * Left empty so nothing but the drawing done in paintComponent() appears.
     */
    protected void paintChildren(Graphics g) {
    }

    /**
     * Lays out the label text at the bottom center of the view rectangle and draws it on a
     * full-width color band. In vertical mode the view's width and height are swapped and the
     * graphics are rotated, then the saved transform is restored.
     */
    private void paintLabel(Graphics g, FontMetrics fm) {
        Graphics2D g2 = (Graphics2D) g;
        ColorPair color = UserPreferences.goodPair;
        AffineTransform tr = null;

        // Alert severity switches the band and text to the error color pair; every other severity
        // uses the good pair.
        if (_target.getSeverity().isAlert())
            color = UserPreferences.errorPair;

        // Reset the layout rectangles before every call to layoutCompoundLabel.
        _labelIconR.x = _labelIconR.y = _labelIconR.width = _labelIconR.height = 0;
        _labelTextR.x = _labelTextR.y = _labelTextR.width = _labelTextR.height = 0;

        if (isHorizontal()) {
            _labelViewR.width = getWidth() - (_insets.left + _insets.right);
            _labelViewR.height = getHeight() - (_insets.top + _insets.bottom);
        }
        else {
            // vertical: swap the view dimensions and rotate the label by 90 degrees
            _labelViewR.width = getHeight() - (_insets.top + _insets.bottom);
            _labelViewR.height = getWidth() - (_insets.left + _insets.right);                
                
            tr = g2.getTransform();
            // After a translate and a +90° rotation (clockwise on screen), the text's x axis runs
            // down the component and its bottom edge lies toward the left. For example, width 125,
            // insets 5+5 and ascent 12 give a translation of 250-22 = 228.
            g2.translate(2*getWidth()-(_insets.left + _insets.right + fm.getAscent()), 0);
            g2.rotate(Math.PI/2);
        }
            
        // With no icon, the text is placed at the bottom center of _labelViewR. Text too wide for
        // the view is returned clipped with an ellipsis, and that clipped string is what gets
        // drawn.
        String label = SwingUtilities.layoutCompoundLabel(this, fm,
                _target.getLabel(), null, SwingConstants.BOTTOM, SwingConstants.CENTER, 
                SwingConstants.BOTTOM, SwingConstants.CENTER, _labelViewR, _labelIconR, _labelTextR, 0);
        // background
        g.setColor(color.getBackground());
        // The band spans the whole view width at the text row, not just the text width.
        g.fillRect(_insets.left, _labelTextR.y, _labelViewR.width, _labelTextR.height);
        // text
        g.setColor(color.getForeground());
        g.setFont(_target.getFont());
        g.drawString(label, _labelTextR.x, _labelTextR.y+fm.getAscent());

        if (!isHorizontal())
            g2.setTransform(tr);
    }

    private void paintIcon(Graphics g) {
        Icon icon = _target.getIcon();
        icon.paintIcon(this, g, centerX(icon.getIconWidth()), centerY(icon.getIconHeight()));
    }

    /**
     * Draws the value centered horizontally inside a black box with a white outline, in the color
     * chosen by renderIcon(). y is the text baseline.
     */
    private void paintSensorValue(Graphics g, FontMetrics fm, String value) {
        int strWidth = fm.stringWidth(value);
        int strHeight = fm.getHeight();
        int x = centerX(strWidth);
        int y = 0;
 
        // Horizontal layout keeps a text line free below the value for the label. For example,
        // height 100, bottom inset 5 and line height 15 give y = 100-(5+15+5) = 75. Vertical
        // layout needs no such space because the label is rotated to the side.
        if (isHorizontal())
            y = getHeight() - (_insets.bottom + fm.getHeight() + 5);
        else
            y = getHeight() - (_insets.bottom + 5);

        g.setColor(Color.BLACK);
        // The box starts strHeight-2 above the baseline and is strHeight+1 tall, so it encloses
        // ascent and descent with a one-pixel margin.
        g.fillRect(x-1, y-(strHeight-2), strWidth+1, strHeight+1);
        g.setColor(Color.WHITE);
        g.drawRect(x-1, y-(strHeight-2), strWidth+1, strHeight+1);
        g.setColor(_target.getDisplayColor());
        g.drawString(value, x, y);            
    }

    //================================================================
    // NBCanvasRenderer Methods

    public JComponent renderIcon(NBCanvasIcon canvasIcon) {
        // Anything other than a MapIcon returns this component unchanged, still showing the
        // previous target.
        if (canvasIcon instanceof MapIcon) {
            MapIcon map = (MapIcon) canvasIcon;
            map.getDevice();
            _target = map;

            // Uses the configured threshold for the view's selected sensor type. If none exists, a
            // default MapThreshold built from the icon's own sensor is used, provided the icon has
            // a reading.
            DisplayThreshold threshold = _prefs.getThreshold(_view.getSelectedSensorType());
            if (threshold == null && _target.getSensorValue() != null) {
                SensorType st = new SensorType(_target.getSensorValue().getSensor());
                if (st != null) {
                    MapThreshold mt = new MapThreshold(st);
                    threshold = new DisplayThreshold(mt);
                }
            }
            Color fg = Color.WHITE;
            BufferedImage bg = null;

            // Colors are applied only when the icon's sensor is of the selected type; otherwise
            // the value is drawn white with no background.
            if (threshold != null && _target.getSensorValue() != null && _view.getSelectedSensorType().isType(_target.getSensorValue().getSensor())) {
                SensorValue sv = _target.getSensorValue();
                // Only numeric readings are colored, and they are compared in metric units, so
                // thresholds are read as metric values.
                if ((Object) sv instanceof NumberSensorValue) {
                    NumberSensorValue nsv = (NumberSensorValue) (Object) sv;
                    double value = nsv.doubleValueInMetric();
                    fg = threshold.getForeground(value);
                    bg = threshold.getBackground(_prefs, value);
                }
            }

            map.setDisplayColor(fg);
            map.setDisplayBackground(bg);

            // The border is reset on every call because the same component paints both selected
            // and unselected icons.
            if (map.isSelected()) 
                setBorder(_prefs.getSelectedBorder());
            else
                setBorder(_prefs.getUnselectedBorder());
        }

        return this;
    }

    /**
     * Starts from the pod image, then switches to the bot image for a Bot or the camera image for
     * a Pod with a camera. Any other device keeps the pod image.
     */
    private ImageIcon getDefaultIcon(Device device) {
        String name;        

        if (_useLargeIcons) {
            name = LARGE_DEFAULT_POD_ICON;
        } else {
            name = SMALL_DEFAULT_POD_ICON;
        }

        if (device instanceof Bot) {
            if (_useLargeIcons) {
                name = LARGE_DEFAULT_BOT_ICON;
            } else {
                name = SMALL_DEFAULT_BOT_ICON;
            }
        } else if (device instanceof Pod) {                    
            Pod pod = (Pod) device;
            if (pod.hasCamera()) {
                if (_useLargeIcons) {
                    name = LARGE_DEFAULT_CAMERA_ICON;
                } else {
                    name = SMALL_DEFAULT_CAMERA_ICON;
                }
            }
        }

        return ImageMgr.getImage(name, this.getClass().getClassLoader());
    }

    public Color getSelectColor() {
        return UserPreferences.selectColor;
    }

    /**
     * icon must be a MapIcon. A new sensor request runs only when the icon differs from the cached
     * one; run() is called in place instead of start(), and the text returned is whatever _toolTip
     * holds afterwards.
     */
    public String getToolTipText(NBCanvasIcon icon) {
        MapIcon mi = (MapIcon) icon;
        if (_toolTip.icon != mi){
            GetSensorsRequester req = new GetSensorsRequester(mi.getDevices(), null, null);
            RequestJob job = new RequestJob(req, null, this);        
            job.setUserObject(mi);
            job.run();
        }

        return _toolTip.text;
    }

    /**
     * Collects the returned sensor values into one bundle per pod id, merges them into a bundle
     * for the icon's device, sorts them and caches the tooltip text against the icon.
     */
    private void handleRequest(RequestJob job, GetSensorsRequester req) {
        MapIcon mi = (MapIcon) job.getUserObject();
        Map<String, SensorBundle> bundles = new HashMap<String, SensorBundle>();
        SensorBundle bundle = new SensorBundle(mi.getDevice().getId());

        // A sensor whose pod id has not been seen yet creates a new bundle, so each pod id gets
        // exactly one bundle.
        for (Sensor sensor : req.getSensors()) {
            SensorBundle b = bundles.get(sensor.getPodId());
            if (b == null) {
                b = new SensorBundle(sensor.getPodId());
                bundles.put(b.getPodId(), b);
            }
            b.add(sensor.getSensorValue());                    
        }

        // merge the per-pod bundles into the bundle of the icon's device
        for (SensorBundle b : bundles.values()) {
            bundle.update(b, mi.getDevice());
        }

        // The sort puts values at or above INFO severity first, highest first, then orders ties by
        // sensor label.
        bundle.sort(new SensorValueComparator());                

        _toolTip.update(mi, DeviceToolTip.getToolTip(mi.getDevice(), bundle));        
    }

    //================================================================
    // No-op overrides: this component is only used to paint icons,
    // so layout, repaint and property change requests are ignored.

    public void validate() {
    }

    public void revalidate() {
    }

    public void repaint() {
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    public void repaint(Rectangle r) {
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    //=================================================================
    // INNER CLASS: ToolTip

    private static class ToolTip {
        /**
         * Public fields are read directly by getToolTipText(); icon is the identity key for text.
         */
        public MapIcon icon;
        public String text;

        protected void update(MapIcon icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }

    //=================================================================
    // INNER CLASS: SensorValueComparator

    private static class SensorValueComparator implements Comparator
    {
        /**
         * Orders by descending severity whenever either value is at least INFO. If sev1 is above
         * sev2, compareTo is positive, rc becomes negative, and sv1 comes first.
         */
        public int compare(Object o1, Object o2)
        {
            SensorValue sv1 = (SensorValue) o1;
            SensorValue sv2 = (SensorValue) o2;

            Severity sev1 = sv1.getSeverity();
            Severity sev2 = sv2.getSeverity();

            int rc = 0;

            if (sev1.compareTo(Severity.INFO) >= 0 || sev2.compareTo(Severity.INFO) >= 0)
                rc = -sev1.compareTo(sev2);

            // Equal severities, or two values both below INFO, fall back to ascending sensor label
            // order.
            if (rc == 0)
            {
                return Sensor.getLabel(sv1.getSensor()).compareTo(Sensor.getLabel(sv2.getSensor()));
            }
            else
            {
                return rc;
            }
        }
    }
}
/* vim: set ts=8 sts=4 et sw=4: */
