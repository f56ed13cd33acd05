package com.calvator.gui.nbc;

import java.util.EventListener;

/**
 * <p>The DeviceSelectionListener is an {@link EventListener} that
 * receives changes to the selected devices.
 *</p>
 */
public interface DeviceSelectionListener extends java.util.EventListener {

    /**
     * <p>Called when the device selection changes.</p>
     *
     * @param e A DeviceSelectionEvent fired under certain circumstances defined
     * in the implementing classes
     *
     */
    public void deviceSelectionEvent(DeviceSelectionEvent e);

}
