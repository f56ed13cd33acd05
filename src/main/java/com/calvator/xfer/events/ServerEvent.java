/*
 * Base for server events: passes an empty string to EventChannelEvent and holds a Host that stays
 * null until setHost is called.
 */
package com.calvator.xfer.events;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannelEvent;

public abstract class ServerEvent extends EventChannelEvent {

    private Host _host;

    public ServerEvent() {
        super("");
    }

    public Host getHost() {
        return _host;
    }

    public void setHost(Host host) {
        _host = host;
    }

}
