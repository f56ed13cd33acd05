/*
 * Carries a device selection to listeners: the host, the selected group, the devices in the
 * selected groups, and optional sets of directly selected and filtered devices. Each set is copied
 * when the event is built, and accessors return empty sets in place of absent ones.
 * getSelectedDevices decides from the group-selection flag which set to expand. When asked, it
 * also adds pods from the group set that belong to a selected bot.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.SelectionEvent;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>A DeviceSelectionEvent is fired when a device group is selected.</p>
 */

public class DeviceSelectionEvent extends SelectionEvent {

    private Host _host;

    private DeviceGroup _group;

    private Set<Device> _devicesInSelection;

    private Set<Device> _devicesInGroups;

    private Set<Device> _filteredDevices;

    /**
     * Decides whether getSelectedDevices starts from the group devices or from the directly
     * selected devices.
     */
    private boolean _isGroupSelection = true;

    /**
     * <p>Construct the <code>DeviceSelectionEvent</code>.</p>
     *
     * @param src - The component where the event originated.
     * @param host - The host for the event.
     * @param group - The selected device group, may be <code>null</code>.
     * @param devicesInGroups - The devices in the selected groups, cannot be null.
     * @param devices - The selected devices, may be <code>null</code>.
     * @param filteredDevices - The filtered devices, may be <code>null</code>.
     * @param isGroup - Whether the selection is a device group selection.
     */
    public DeviceSelectionEvent(Component src, Host host, DeviceGroup group, Set<? extends Device> devicesInGroups, Set<? extends Device> devices,
            Set<? extends Device> filteredDevices, boolean isGroup) {
        // devicesInGroups must not be null, because it is copied unconditionally. The other two
        // sets stay null when absent and are turned into empty sets by their getters.
        super(src);
        _host = host;
        _group = group;
        _devicesInGroups = new HashSet<Device>(devicesInGroups);
        _isGroupSelection = isGroup;

        if (devices != null) {
            _devicesInSelection = new HashSet<Device>(devices);
        }

        if (null != filteredDevices) {
            _filteredDevices = new HashSet<Device>(filteredDevices);
        }
    }

    public Host getHost() {
        return _host;
    }

    public DeviceGroup getDeviceGroup() {
        return _group;
    }

    /**
     * Without children, only Bot devices are kept. With children, every device is kept, and each
     * Bot also pulls in the pods from the group set whose bot id equals its id. For example,
     * selecting bot B with pods P1 and P2 in the group gives {B} without children and {B, P1, P2}
     * with them.
     */
    public Set<Device> getSelectedDevices(boolean includeChildren) {
        Set<Device> allDevices = new HashSet<Device>();

        for (Device device : (isDeviceGroupSelection() ? getDevicesInDeviceGroups() : getDevices())) {
            if (!allDevices.contains(device) && (includeChildren || (device instanceof Bot))) {
                allDevices.add(device);
            }

            if (includeChildren && (device instanceof Bot)) {
                for (Device possibleChild : getDevicesInDeviceGroups()) {
                    if (possibleChild instanceof Pod) {
                        Pod pod = (Pod) possibleChild;

                        if (device.getId().equals(pod.getBotId()) && !allDevices.contains(pod)) {
                            allDevices.add(pod);
                        }
                    }
                }
            }
        }

        return allDevices;
    }

    public Set<Device> getDevicesInDeviceGroups() {
        return _devicesInGroups;
    }

    /**
     * Returns an empty set instead of null when no devices were passed.
     */
    public Set<Device> getDevices() {
        if (_devicesInSelection == null) {
            return Collections.emptySet();
        }
        return _devicesInSelection;
    }

    public Set<Device> getFilteredDevices() {
        if (_filteredDevices == null) {
            return Collections.emptySet();
        }
        return _filteredDevices;
    }

    public boolean isDeviceGroupSelection() {
        return _isGroupSelection;
    }

    /**
     * Looks only at the group set, so an event with directly selected devices but no group devices
     * still counts as empty.
     */
    public boolean isEmpty() {
        return _devicesInGroups.isEmpty();
    }

    public boolean isSingleDeviceGroupSelected() {
        return true;
    }

    public String getSelectedDeviceGroupId() {
        if (_group != null) {
            return _group.getId();
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Device Selection Event: \n");

        sb.append("     Is Device Group Selection:  " + isDeviceGroupSelection() + "\n");
        sb.append("     Device Group Selected:      " + _group + "\n");
        sb.append("     Number of group devices:    " + getDevicesInDeviceGroups().size() + "\n");
        sb.append("     Number of selected devices: " + getDevices().size() + "\n");

        return sb.toString();
    }
}
