package com.calvator.model.alert;

import com.apc.varlib.model.alert.Alert;
import com.calvator.xfer.events.ServerEvent;

/**
 * An event triggered by changes to an Alert. The alert might be new, constituting an "open",
 * or closed, for a "close".
 */
public class AlertEvent extends ServerEvent
{

    private Alert _alert;
    private boolean _isNew;

    /**
     * Holds the alert as given; isNew true marks an open, false a close, and nothing here checks
     * the alert's own state.
     */
    public AlertEvent( Alert alert, boolean isNew )
    {
        _alert = alert;
        _isNew = isNew;
    }

    public Alert getAlert()
    {
        return _alert;
    }

    public boolean isNew()
    {
        return _isNew;
    }

}
