package com.calvator.event;

/**
 * Marks a subscriber of the {@link EventChannel}. It receives events through its own methods
 * named handleEventChannel, each taking one {@link EventChannelEvent} subclass.
 */
public interface EventChannelListener
{
}
