package com.calvator.event;

import com.apc.isxc.util.Predicate;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.SwingUtilities;

/**
 * A Subscription provides the information used to match an
 * event, sender and handler method.
 */
class Subscription
{
	/**
	 * This is the name of the EventChannel handler methods
	 * provided by all listeners.
	 */
	private static final String HANDLER_METHOD_NAME = "handleEventChannel";
	
	/**
	 * Collect all valid handler methods of the listener.
	 * Handler methods are tried in the order that they appear in this list.
	 */
	private ArrayList _handlers;

	/**
	 * If true, handler methods are invoked on the Swing thread.
	 */
	private boolean _isSwing;

	/**
	 * Optional predicate. When provided, a handler method only
	 * applies to events that this predicate accepts.
	 */
	private Predicate< EventChannelEvent > _predicate;

	/**
	 * An object that receives EventChannel events from the EventChannel.
	 */
	private EventChannelListener _listener;
	
	/**
	 * Create a new Subscription for the listener.
	 * @param listener The listener.
	 * @param isSwing True if the listener would like to receive the event on the swing thread
	 * @param predicate If not null, handler methods are only invoked for events that pass this predicate.
	 * @throws IllegalArgumentException If the listener does not contain at least one valid handler method.
	 */
	public Subscription( EventChannelListener listener, boolean isSwing, Predicate< EventChannelEvent > predicate )
	{
		_listener = listener;
		_isSwing = isSwing;
		_predicate = predicate;
		_handlers = new ArrayList();

		// getDeclaredMethods sees only methods declared on the listener's own class; handlers
		// inherited from a superclass are not found.
		Method[ ] methods = listener.getClass().getDeclaredMethods();
		
		for ( int i = 0; i < methods.length; i++ )
		{
			java.lang.reflect.Method method = methods[ i ];
			
			// Ignore any method that isn't a handler
			if ( ! HANDLER_METHOD_NAME.equals( method.getName() ) )
			{
				continue;
			}
			
			// A handler takes exactly one EventChannelEvent parameter
			Class[ ] parms = method.getParameterTypes();
			if ( parms.length != 1 || ! EventChannelEvent.class.isAssignableFrom( parms[ 0 ] ) )
			{
				continue;
			}
			
			// Non-public handlers have to be made accessible before they can be invoked
			if ( ! Modifier.isPublic( method.getModifiers() ) )
			{
				// Needed so Method.invoke does not throw IllegalAccessException for private or
				// package handlers.
				method.setAccessible( true );
			}
			_handlers.add( new Handler( parms[ 0 ], method ) );
		}

		// Sorts so that handlers for subclasses come before handlers for their supertypes, letting
		// getHandler return the most specific match first.
		Collections.sort( _handlers );
		
		if ( _handlers.size() == 0 )
		{
			// Checked after sorting; a listener with no matching handler cannot be subscribed.
			throw new IllegalArgumentException( listener.getClass() + " contains no EventChannel methods" );
		}
	}

	/**
	 * Create a new Subscription for the listener.
	 * This subscription is used by the EventChannel to unsubscribe a listener, as it
	 * is equal to any subscription of the same listener.
	 * @param listener The listener.
	 */
	public Subscription( EventChannelListener listener )
	{
		// Lookup-only instance: _handlers stays null, so getHandler must never be called on it;
		// only equals is used.
		_listener = listener;
	}
	
	/**
	 * For the given event, returns the first handler method that applies.
	 * 
	 * @param event The event
	 * @param sender Optional sender of the event; its own subscription receives nothing
	 * 
	 * @return The handler, or null if the sender is this listener or no handler applies.
	 */
	public Handler getHandler( EventChannelEvent event, Object sender )
	{
		// The sender does not receive its own event.
		if ( sender == _listener )
		{
			return null;
		}
		else
		{
			for ( int i = 0; i < _handlers.size(); i++ )
			{
				Handler handler = ( Handler ) _handlers.get( i );
				if ( handler.applies( event ) )
				{
					return handler;
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null 
				|| ! ( obj.getClass().equals( getClass() ) )
		)
		{
			return false;
		}
		Subscription other = ( Subscription ) obj;
		// Identity, not equals, so two distinct listeners that are equal by value still get
		// separate subscriptions.
		return _listener == other._listener;
	}
	
	/**
	 * Represents a handler method of a listener
	 */
	class Handler implements Comparable
	{
		/**
		 * The type that matches this Handler action
		 */
		private Class _type;

		/**
		 * The method associated with this handler
		 */
		private Method _method;
		
		/**
		 * Create a new Handler associated with the given type and method as reflected from the owning class
		 */
		public Handler( Class type, Method method )
		{
			_type = type;
			_method = method;
		}
		
		/**
		 * True when this handler applies to the event passed.
		 */
		public boolean applies( EventChannelEvent event )
		{
			if ( ! _type.isAssignableFrom( event.getClass() ) )
			{
				return false;
			}
			// The subscription's predicate is shared by all its handlers; when it rejects the
			// event, getHandler tries the next handler, and it rejects that one too.
			return ( _predicate == null ? true : _predicate.evaluate( event ) );
		}
		
		/**
		 * Sends the event immediately or sends on the Swing thread
		 * depending on whether the _isSwing flag is set.
		 * 
		 * @param event Array of handler method invocation parameters
		 */
		public void send( final EventChannelEvent[ ] event )
		{
			
			// Already on the event dispatch thread, a Swing subscription runs synchronously
			// instead of being queued.
			if ( _isSwing && !SwingUtilities.isEventDispatchThread() )
			{
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						execute(  event );
					}
				};
				SwingUtilities.invokeLater( r );
			}
			else
			{
				execute( event );
			}
		}

		/**
		 * Invokes the handler method
		 * 
		 * @param event Array of handler method invocation parameters
		 */
		private void execute( EventChannelEvent[ ] event )
		{
			try 
			{
				_method.invoke( _listener, ( Object[ ] ) event );
			} 
			catch ( IllegalAccessException e )
			{
				// Escalated to Error, as setAccessible should already have prevented it.
				throw new  Error( "Unable to access method " + _method );
			} 
			catch ( Exception e ) // also catches IllegalArgumentException and InvocationTargetException
			{
				// Exceptions thrown by a handler arrive wrapped in InvocationTargetException and
				// are only printed, so one failing listener does not stop delivery to the rest.
				e.printStackTrace();
			}
		}

		/**
		 * Used to sort the Handlers so that handlers for more specific types come before handlers for their supertypes
		 */
		@Override
		public int compareTo( Object o )
		{
			Handler other = ( Handler ) o;
			// Never returns 0, and two unrelated types both report -1, so the ordering among
			// unrelated handler types is not defined; only subtype-before-supertype ordering is
			// intended.
			if ( _type.isAssignableFrom( other._type ) )
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}

		/**
		 * Describes the Handler by reporting the handler method
		 */
		@Override
		public String toString()
		{
			return _method.toString();
		}
	}
}
