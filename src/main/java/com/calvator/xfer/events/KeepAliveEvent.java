/*
 * Serializable holder of a session id; unlike the other events here, it does not extend
 * ServerEvent.
 */
package com.calvator.xfer.events;

import java.io.Serializable;

public class KeepAliveEvent implements Serializable  {

    private String _sessionId;

    public KeepAliveEvent(String sessionId) {
        _sessionId = sessionId;
    }

    public String getSessionId() {
        return _sessionId;
    }
}
