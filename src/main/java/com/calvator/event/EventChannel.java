package com.calvator.event;

import com.apc.isxc.util.Predicate;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides an observer mechanism for subscribers to receive event notifications.
 * 
 * Once subscribed, active subscriptions are notified by calling send(). Each
 * subscriber must declare at least one method named handleEventChannel that
 * takes a single parameter that implements EventChannelEvent.
 * 
 * A subscriber may have several handleEventChannel methods, each taking a
 * different event class. When an event is sent, each subscription invokes at
 * most one of its handler methods: the first one, with more specific parameter
 * classes tried first, whose parameter class the event is assignable to.
 * 
 * If a sender is provided, the sender's own subscription does not receive the event.
 * Subscriptions are notified in the order of subscription.
 * 
 * Handler methods are either invoked immediately or queued to the Swing thread, depending
 * on the flag passed in when the subscription is made.
 * 
 * Handler methods may be also be filtered by providing a predicate that evaluates the
 * event passed into the handler method. If the predicate evaluates to false, the handler
 * is not invoked.
 */
public class EventChannel
{
	/**
	 * Provides the array of listeners.
	 * Referenced in send().
	 */
	private CopyOnWriteArrayList< Subscription > _subscriptions;

	/**
	 * You can only have one EventChannel, which is retrieved by calling getInstance().
	 */
	private EventChannel()
	{
		// Copy-on-write lets send iterate a snapshot, so subscribing or unsubscribing from inside
		// a handler does not disturb the current send loop.
		_subscriptions = new CopyOnWriteArrayList< Subscription >();
	}

	/**
	 * There is only one EventChannel, so you will only retrieve it by calling getInstance().
	 */
	private static EventChannel _instance = new EventChannel();

	/**
	 * Used by all clients to get access to the same EventChannel object.
	 * @return The EventChannel object.
	 */
	public static EventChannel getInstance()
	{
		return _instance;
	}
	
	/**
	 * Adds a subscriber into the observer mechanism.
	 * See the comments on this class's class-level documentation
	 * regarding handler method invocation.
	 * 
	 * @param listener The object that will receive the event; 
	 */
	public void subscribe(EventChannelListener listener)
	{
		subscribe( listener, false, null );
	}
	
	/**
	 * Adds a subscriber into the observer mechanism.
	 * See the comments on this class's class-level documentation
	 * regarding handler method invocation.
	 * 
	 * @param isSwing True if the listener's handler methods should be invoked
	 * on the Swing thread.
	 * 
	 * @param listener The object that will receive the event; 
	 */
	public void subscribe(EventChannelListener listener, boolean isSwing )
	{
		subscribe( listener, isSwing, null );
	}
	
	/**
	 * Adds a subscriber into the observer mechanism.
	 * See the comments on this class's class-level documentation
	 * regarding handler method invocation.
	 * 
	 * @param isSwing True if the listener's handler methods should be invoked
	 * on the Swing thread.
	 * 
	 * @param listener The object that will receive the event; 
	 * 
	 * @param predicate If provided, the predicate first evaluates whether the listener should
	 * handle the event before passing the event to the listener.
	 */
	public void subscribe( 
		EventChannelListener listener, 
		boolean isSwing, 
		Predicate< EventChannelEvent > predicate
	) {
		// Subscription equality is listener identity, so subscribing the same listener again is
		// ignored and keeps its first isSwing and predicate. The Subscription constructor throws
		// IllegalArgumentException when the listener has no handler methods.
		_subscriptions.addIfAbsent( new Subscription( listener, isSwing, predicate ) );
	}
	
	/**
	 * Removes the subscriber from the observer mechanism
	 */
	public void unsubscribe( EventChannelListener listener )
	{
		// The lookup key has no handlers; it matches any subscription of the same listener object.
		_subscriptions.remove( new Subscription( listener ) );
	}
	
	/**
	 * Sends an event to all subscribers to the EventChannel
	 * 
	 * @param event The event to be sent
	 */
	public void send( EventChannelEvent event )
	{
		send( event, null );
	}
	
	/**
	 * Sends an event to all subscribers to the EventChannel
	 * 
	 * @param event The event to be sent
	 * @param sender Optional listener that will not receive the event
	 */
	public void send( EventChannelEvent event, Object sender ) 
	{
		// Built once and shared by every handler, including those deferred to the Swing thread.
		EventChannelEvent[ ] args = new EventChannelEvent[] { event };
		for ( Subscription subscription : _subscriptions )
		{
			// Returns null when the subscriber is the sender or none of its handlers accepts the
			// event; at most one handler runs per subscription.
			Subscription.Handler handler = subscription.getHandler( event, sender );
			if ( handler != null )
			{
				handler.send( args );
			}
		}
	}
}
