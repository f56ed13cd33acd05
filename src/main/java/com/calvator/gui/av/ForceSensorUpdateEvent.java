/*
 * Event-channel event whose source is a Host, which getHost returns already cast.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannelEvent;

public class ForceSensorUpdateEvent extends EventChannelEvent 
{
	public ForceSensorUpdateEvent(Host source) 
	{
		super(source);
	}

	public Host getHost() 
	{
		return (Host)getSource();
	}
}
