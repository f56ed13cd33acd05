/*
 * Carries a forced-logout notice: a message plus optional information and user name. The shorter
 * constructors chain to the three-argument one and leave the omitted values null.
 */
package com.calvator.xfer.events;

public class ForceLogoutEvent extends ServerEvent {

    private String _msg;
    private String _info;
    private String _username;

    public ForceLogoutEvent(String msg) {
        this(msg, null);
    }

    public ForceLogoutEvent(String msg, String info) {
        this(msg, info, null);
    }

    public ForceLogoutEvent(String msg, String info, String name) {
        _msg = msg;
        _info = info;
        _username = name;
    }

    public String getMessage() {
        return _msg;
    }

    public String getInformation() {
        return _info;
    }

    public String getUsername() {
        return _username;
    }
}
