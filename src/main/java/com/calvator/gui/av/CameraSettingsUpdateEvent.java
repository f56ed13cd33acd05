package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannelEvent;

/**
 * This event can be posted so updates to camera settings can
 * be communicated to different places in the application.
 */
public class CameraSettingsUpdateEvent extends EventChannelEvent {

    /**
     * The host is stored as the event source, which getHost casts back.
     */
    public CameraSettingsUpdateEvent( Host host ) {
        super( host );
    }

    public Host getHost() {
        return (Host)getSource();
    }
}
