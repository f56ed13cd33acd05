package com.calvator.request.nbc;

import com.calvator.nls.NLS;
import com.thoughtworks.xstream.converters.ConversionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Standard base for XML-based requesters that can call a 2-arg (requester and data) method. <br>
 * <br>
 * The target object must declare one or more methods named
 * <code>handleXmlRequestCallback</code> whose first parameter is an
 * AbstractXmlServerCallbackRequester and whose second parameter is the
 * type of data object to be handled.
 */
public abstract class AbstractXmlServerCallbackRequester extends AbstractXmlServerRequester
{
	private static final String CALLBACK_METHOD = "handleXmlRequestCallback";

	private Object _target;
	private Map<Class, Method> _callbacks;
	private boolean _runCallbackInEventThread = true;
	private AtomicBoolean _isCallbackError;
		
	public AbstractXmlServerCallbackRequester( String page, Object target )
	{
		super( page );
		_target = target;
		_callbacks = new HashMap<Class, Method>();
		_isCallbackError = new AtomicBoolean();
		
		// Gather handleXmlRequestCallback(AbstractXmlServerCallbackRequester, X) methods for callback
		for( Method method: target.getClass().getDeclaredMethods() )
		{
			// Only methods declared on the target's own class are found, not inherited ones. Two
			// handlers with the same data type overwrite each other in the map.
			if( CALLBACK_METHOD.equals(method.getName()) )
			{
				Class[] parms = method.getParameterTypes();
				if( parms.length == 2 && AbstractXmlServerCallbackRequester.class.isAssignableFrom(parms[0]) )
				{
					// Lets private handler methods be invoked.
					method.setAccessible( true );
					_callbacks.put( parms[1], method );
				}
			}
		}
		if( _callbacks.isEmpty() )
		{
			throw new IllegalArgumentException( "Target ["+target.getClass()+"] does not declare any "+CALLBACK_METHOD+" + methods" );
		}
	}
	
	/** When true, each callback method is run once inside the Swing Event thread with invokeLater().
	 *  Default is true. */
	public void setRunCallbackInEventThread( boolean v )
	{ _runCallbackInEventThread = v; }
	
	/** Only iterates through content - does not create any data or variables */
	@Override
	final protected void handleXmlResult( ObjectInputStream input )
		throws ClassNotFoundException, IOException
	{
		// Any non-null start value makes the loop read at least once. Reading stops when
		// readObject returns null, after a callback error, or once closed.
		Object obj = "";
		while( obj != null && !_isCallbackError.get() && !isClosed() )
		{
			try
			{
				obj = input.readObject();
			}
			catch( ConversionException e )
			{
				// A conversion failure is rethrown only while the requester is still open.
				if( !isClosed() )
					throw e;
			}
			doCallback( obj );
		}
	}
	
	/** Find callback for data object */
	protected void doCallback( Object arg )
	{
		if( arg != null && !_isCallbackError.get() )
		{
			Method method = _callbacks.get( arg.getClass() );
			if( method != null )
			{
				runCallbackMethod( method, arg );
			}
			else
			{
				// Not found? Perhaps it has a subclass
				for( Class clazz: _callbacks.keySet() )
				{
					if( clazz.isAssignableFrom(arg.getClass()) )
					{
						runCallbackMethod( _callbacks.get(clazz), arg );
					}
				}
			}
		}
		
	}
	
	/** Run this callback inside the EventThread if _runCallbackInEventThread is true. */
	private void runCallbackMethod( final Method method, final Object arg )
	{
		if( _runCallbackInEventThread )
		{
			Runnable runnable = new Runnable()
			{
				public void run()
				{ runMethodInCurrentThread( method, arg ); }	
			};
			// invokeLater returns at once, so reading goes on while callbacks wait in the event
			// queue.
			SwingUtilities.invokeLater( runnable );
		}
		else
		{
			runMethodInCurrentThread( method, arg );
		}
	}
	
	/** Run this callback right here */
	private void runMethodInCurrentThread( Method method, Object arg )
	{
		try
		{
			// Checked again here because an earlier queued callback may have failed after this one
			// was scheduled.
			if( !_isCallbackError.get() )
				method.invoke( _target, this, arg );
		}
		catch( IllegalAccessException e )
		{
			error( "Method ["+method.getName()+"] of target ["+_target.getClass()+"] is inaccessible", e );
		}
		catch( InvocationTargetException e )
		{
			error( NLS.tr("requester.error", getClass()), e );
		}
	}
	
	/** Handle error. On first error, only the first error will be reported and
	 * callbacks will stop. */
	private void error( String msg, Throwable cause )
	{
		// Setting the flag stops any later callbacks and ends the read loop.
		_isCallbackError.set( true );
		Logger.getLogger( getClass() ).error( msg, cause );
	}
}
