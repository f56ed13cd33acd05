package com.calvator.model.alert;

import com.calvator.xfer.events.ServerEvent;

import java.util.Collection;

/**
 * The delete alert event.  Carries the guids of the deleted alerts.
 */
public class DeleteAlertEvent extends ServerEvent {

    private Collection<String> _guids;

    /**
     * The collection is stored as passed, not copied, so later changes by the caller show through
     * getGuids.
     */
    public DeleteAlertEvent(Collection<String> guids) {
        _guids = guids;
    }

    public Collection<String> getGuids() {
        return _guids;
    }
}
