package com.calvator.xfer.events;

/**
 * Tells the client that the server is shutting down or restarting; the client shows the
 * message and exits.
 */
public class ServerShutdownEvent extends ServerEvent {

    private String _nlsMsgKey;
    private Object[] _msgArgs;

    /**
     * @param nlsMsgKey key of the message to show.
     * @param msgArgs arguments of the message, or null.
     */
    public ServerShutdownEvent(String nlsMsgKey, Object[] msgArgs) {
        _nlsMsgKey = nlsMsgKey;
        // The array is stored as given, not copied, so the caller's later changes show through
        // getMsgArgs.
        _msgArgs = msgArgs;
    }

    public String getNlsMsgKey() {
        return _nlsMsgKey;
    }

    public Object[] getMsgArgs() {
        return _msgArgs;
    }
}
