package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.calvator.event.EventChannelEvent;

/**
 * Event for notifying listeners that the botz needs to be reloaded.
 */
public class ReloadBotzEvent 
    extends EventChannelEvent
{

    /**
     * Makes a copy of the host with the given port and SSL flag, keeping its address, name, and
     * contact-by-name setting. The copy becomes the event source.
     */
    public ReloadBotzEvent(Host host, int port, boolean isSSL) {
        super(new HostImpl(host.getIpAddress().toString(), host.getHostName(), port, isSSL, host.isContactAsHostName()));
    }

    public Host getHost() {
        return((Host)getSource());
    }
}
