/*
 * Keeps one map marker that stands for one or more devices. It holds a primary device and the bot
 * it belongs to, and caches the label, font, icon and combined severity drawn from them. add,
 * setDevice and the constructors change the device set and then call updateCachedValues, so cached
 * fields always reflect the latest membership. A sensor value is formatted lazily by
 * getDisplayValue. Equality, hashing and ordering all follow the primary device.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.DeviceRendererUtils;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.widgets.NBCanvasIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

public class MapIcon implements NBCanvasIcon
{
    private boolean              _selected;
    private Point                _position;
    private Color                _displayColor;
    private BufferedImage        _displayBackground;
    private SensorValue          _sensorValue;
    private String               _displaySensorValue;
    private Device               _device;
    /**
     * Set by add or setDevice when a Bot is stored, or directly by the two-argument constructor
     * and setBot.
     */
    private Bot                  _bot; // Quick reference
    /**
     * All devices shown by this icon, the primary one included, so severity is taken over every
     * member.
     */
    private Set<Device>          _devices;
    /**
     * Highest severity among _devices, recomputed on each updateCachedValues call.
     */
    private Severity             _severity;
    private String               _label;
    private Font                 _font;
    private Icon                 _icon;
    private boolean              _isLargeIcon;
    private boolean              _isLabel;

    public MapIcon(Device device, boolean isLargeIcon, boolean isLabel, boolean isPostOnly)
    {
        // The primary device is set before add so that add keeps it as primary unless the device
        // is a Bot.
        _device = device;
        // Must exist before add is called on the next line.
        _devices = new HashSet<Device>(4);
        add(device);
        // add has already recomputed the cache with the false defaults of _isLargeIcon and
        // _isLabel, so this second call applies the real flags.
        updateCachedValues(isLargeIcon, isLabel, isPostOnly);
    }

    public MapIcon(Device device, Bot bot)
    {
        // Always uses large icons with labels, taking the post-only flag from the bot.
        this(device, true, true, bot.isPostOnly());
        _bot = bot;
    }

    public String getLabel()
    {
        return (_label);
    }

    public Font getFont()
    {
        return (_font);
    }

    public Icon getIcon()
    {
        return (_icon);
    }

    /**
     * A Bot always becomes the primary device; any other device becomes primary only when none is
     * set yet, so the first one stays.
     */
    public void add(Device device)
    {
        _devices.add(device);
        if (device instanceof Bot) {
            _device = device;
            _bot = (Bot) device;
        }
        else if (_device == null)
            _device = device;
        // Reuses the stored icon flags but always passes false for post-only, since that flag is
        // not kept in a field.
        updateCachedValues(_isLargeIcon, _isLabel, false);
    }

    /**
     * Rebuilds the label, font and icon from the primary device, then folds every device's
     * severity into a maximum. Example: members at NONE and an alert level end with the alert
     * level; an empty set leaves NONE.
     */
    public void updateCachedValues(boolean isLargeIcon, boolean isLabel, boolean isPostOnly)
    {
        _label = RendererHelper.getDeviceLabel(_device);
        _font = DeviceRendererUtils.getFont(_device);
        if (isLargeIcon)
            _icon = DeviceRendererUtils.getCurrentStateLargeIcon(_device, isLabel, isPostOnly);
        else
            _icon = DeviceRendererUtils.getCurrentStateIcon(_device);
        _isLargeIcon = isLargeIcon;
        _isLabel = isLabel;
        _severity = Severity.NONE;
        for (Device device : _devices) {
            Severity severity = device.getSeverity();
            // Raises the running value only when the device's severity ranks higher, so equal
            // severities keep the earlier one.
            if (_severity.compareTo(severity) < 0)
                _severity = severity;
        }
    }

    public Bot getBot()
    {
        return (_bot);
    }

    public void setBot(Bot bot)
    {
        _bot = bot;
    }

    public boolean contains(String deviceId)
    {
        // Checks the primary device first, which can hold an id missing from _devices after
        // setDevice.
        if (_device.getId().equals(deviceId))
            return (true);
        for (Device d : _devices) {
            if (d.getId().equals(deviceId))
                return (true);
        }
        return (false);
    }

    public void setSensorValue(SensorValue sv)
    {
        // Save
        _sensorValue = sv;

        // Invalidate cached value
        _displaySensorValue = null;
    }

    public Collection<Device> getDevices()
    {
        return (_devices);
    }

    public Device getDevice()
    {
        return (_device);
    }

    /**
     * Replaces the member whose id matches the given device. A device with an unmatched id is not
     * added to the set, but it still becomes primary if it is a Bot or if the set holds exactly
     * one device.
     */
    public void setDevice(Device device)
    {
        Device deviceRemove = null;
        boolean deviceAdd = false;
        for (Device d : _devices) {
            if (d.getId().equals(device.getId())) {
                deviceRemove = d;
                deviceAdd = true;
                break;
            }
        }
        if (deviceRemove != null)
            _devices.remove(deviceRemove);
        if (deviceAdd)
            _devices.add(device);
        if (device instanceof Bot) {
            _device = device;
            _bot = (Bot) device;
        }
        else if (_devices.size() == 1)
            _device = device;
        updateCachedValues(_isLargeIcon, _isLabel, false);
    }

    public SensorValue getSensorValue()
    {
        return (_sensorValue);
    }

    public String getDisplayValue()
    {
        // Formats once, then reuses the string until setSensorValue clears it; with no sensor
        // value this returns null.
        if (_displaySensorValue == null && _sensorValue != null)
            _displaySensorValue = _sensorValue.getDisplayValue(UnitsCache
                    .getInstance());
        return (_displaySensorValue);
    }

    public Color getDisplayColor()
    {
        return (_displayColor);
    }

    public void setDisplayColor(Color val)
    {
        _displayColor = val;
    }

    public BufferedImage getDisplayBackground()
    {
        return (_displayBackground);
    }

    public void setDisplayBackground(BufferedImage val)
    {
        _displayBackground = val;
    }

    public Severity getSeverity()
    {
        return (_severity);
    }

    @Override
    public int hashCode()
    {
        // Follows the primary device, so add or setDevice can change the hash of an existing icon.
        return (_device.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && getClass().equals(obj.getClass())) {
            MapIcon other = (MapIcon) obj;
            // Only primary devices are compared; the other members are ignored.
            return (_device.equals(other._device));
        }
        return (false);
    }

    @Override
    public String toString()
    {
        return (_device.toString());
    }
    
    public Point getMapPosition() {
        return (_position);
    }
    
    public void setMapPosition(Point pos) {
        _position = pos;
    }
    
    public boolean isSelected() {
        return (_selected);
    }
    
    public void setSelected(boolean flag) {
        _selected = flag;
    }
    
    public boolean isLocked() {
        return (false);
    }

    /**
     * Alert icons sort after non-alert ones, and two alerts are ordered by their severity's
     * intValue. Two non-alert PodImpl devices take the reverse of PodImpl ordering. Every other
     * pair, or a non-MapIcon, gives 0.
     */
    public int compareTo(Object o)
    {
        int rc = 0;
        if (o instanceof MapIcon) {
            MapIcon other = (MapIcon) o;
            if ((_device.getSeverity().isAlert()) && (other._device.getSeverity().isAlert())) {
                rc = (new Integer(_device.getSeverity().intValue() + 10000))
                        .compareTo(Integer.valueOf(other._device.getSeverity().intValue() + 10000));
            }
            else {
                if (_device.getSeverity().isAlert()) {
                    rc = 1;
                }
                else {
                    if (other._device.getSeverity().isAlert()) {
                        rc = -1;
                    }
                    else {
                        if ((_device instanceof PodImpl) && (other._device instanceof PodImpl)) {
                            // Arguments are swapped, which reverses the pod order.
                            rc = ((PodImpl) other._device).compareTo(((PodImpl) _device));
                        }
                    }
                }
            }
        }

        return rc;
    }
    
    /**
     * Orders sensor values by descending severity when either is at INFO or higher, then by sensor
     * label.
     */
    private static class SensorValueComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            SensorValue sv1 = (SensorValue) o1;
            SensorValue sv2 = (SensorValue) o2;
            Severity sev1 = sv1.getSeverity();
            Severity sev2 = sv2.getSeverity();
            int rc = 0;
            // When both severities rank below INFO, severity is ignored and only labels decide.
            if (sev1.compareTo(Severity.INFO) >= 0 || sev2.compareTo(Severity.INFO) >= 0)
                rc = -sev1.compareTo(sev2);
            if (rc == 0)
                return (Sensor.getLabel(sv1.getSensor())).compareTo(Sensor.getLabel(sv2.getSensor()));
            else
                return (rc);
        }
    }
}
