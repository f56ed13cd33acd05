package com.calvator.event;

import java.util.EventObject;

/**
 * Base of the events sent through the {@link EventChannel}. The class of an event picks the
 * handleEventChannel method of each subscriber that receives it.
 */
public class EventChannelEvent extends EventObject
{
	/**
	 * @param source The object the event is about or that sent it.
	 */
	public EventChannelEvent( Object source )
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super( source );
	}
}
