/*
 * Tree node that holds a Device as its user object and caches the label, icon and font to render
 * it. Every setUserObject call recomputes those values. Siblings are ordered by compareTo, which
 * sort applies to the node's direct children.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLSComparator;

import java.awt.Font;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceTreeNode extends DefaultMutableTreeNode implements Comparable {
    private String _label;

    private Icon _icon;

    private Font _font;

    /**
     * Taken from a Pod when it is set as the user object. It is not reset when another kind of
     * device is set, so such a node keeps its earlier value, which starts at zero.
     */
    private int _sortPriority;

    public DeviceTreeNode(Device device) {
        this(device, true);
    }

    public DeviceTreeNode(Device device, boolean allowsChildren) {
        super(device, allowsChildren);
        // The superclass constructor stores the user object directly without calling
        // setUserObject, so this explicit call is what fills the sort priority and the cached
        // values.
        setUserObject(device);
    }

    public String getLabel() {
        return _label;
    }

    public Icon getIcon() {
        return _icon;
    }

    public Font getFont() {
        return _font;
    }

    public Device getDevice() {
        return (Device) getUserObject();
    }

    public void setDevice(Device device) {
        setUserObject(device);
    }

    /**
     * deviceId must not be null; a node matches when it equals the device's id.
     */
    public boolean isNode(String deviceId) {
        return deviceId.equals(getDevice().getId());
    }

    /**
     * Sorts only the direct children, all of which must be DeviceTreeNodes, since each one casts
     * its peer in compareTo.
     */
    public void sort() {
        if (children != null) {
            Collections.sort((List) children);
        }
    }

    /**
     * Two bots are ordered by the shared device sorter. Any other pair is ordered by sort priority
     * first, so a node with priority 1 comes before one with 2. On a tie, the device sorter is
     * used when the IP sorter is selected, otherwise the cached labels in language order.
     */
    public int compareTo(Object o) {
        Device d1 = (Device) getUserObject();
        Device d2 = (Device) ((DeviceTreeNode) o).getUserObject();

        if (d1 instanceof Bot && d2 instanceof Bot) {
            Comparator comp = RendererHelper.getDeviceSorter();
            return comp.compare(d1, d2);
        } else if (d1 instanceof Device && d2 instanceof Device) {
            DeviceTreeNode n1 = this;
            DeviceTreeNode n2 = (DeviceTreeNode) o;

            int s1 = n1._sortPriority;
            int s2 = n2._sortPriority;

            if (s1 > s2) {
                return 1;
            } else if (s1 < s2) {
                return -1;
            } else {
                if (RendererHelper.isIpSorterSelected()) {
                    Comparator comp = RendererHelper.getDeviceSorter();
                    return comp.compare(d1, d2);
                } else {
                    String l1 = n1._label;
                    String l2 = n2._label;
                    return NLSComparator.getInstance().compare(l1, l2);
                }
            }
        }

        return 0;
    }

    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);

        if (userObject instanceof Pod) {
            _sortPriority = ((Pod) userObject).getSortPriority();
        }

        updateCachedValues();
    }

    /**
     * Returns true only when the font, icon or label actually changed, so callers can skip
     * repainting unchanged nodes. A null device leaves the cache alone and returns false.
     */
    public boolean updateCachedValues() {
        Device device = (Device) getUserObject();
        boolean result = false;

        if (device != null) {
            Font font = DeviceRendererUtils.getFont(device);
            Icon icon = DeviceRendererUtils.getCurrentStateIcon(device);
            String label = RendererHelper.getDeviceLabel(device);

            if (!font.equals(_font) || !icon.equals(_icon) || !label.equals(_label)) {
                _font = font;
                _icon = icon;
                _label = label;
                result = true;
            }
        }

        return result;
    }
}
