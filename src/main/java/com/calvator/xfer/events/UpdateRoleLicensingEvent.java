package com.calvator.xfer.events;

import com.apc.isxc.license.LicenseEvent;

/**
 * Event that indicates role licensing has been updated in the system
 */
public class UpdateRoleLicensingEvent extends ServerEvent {

    private LicenseEvent event;

    /**
     * Wraps the licensing change; the stored event may be null.
     */
    public UpdateRoleLicensingEvent(LicenseEvent evt) {
        event = evt;
    }

    public LicenseEvent getEvent() {
        return event;
    }
}
