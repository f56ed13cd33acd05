/*
 * Keeps one shared set of client preferences. The preferences are fetched from the server as
 * Properties, read through typed getters that fall back to defaults, and written back key by key.
 * The constructor fetches them synchronously through a RequestJob that is handed this object.
 * handleRequest stores the result and refreshes the public static colour fields, writing any
 * missing colour back as its default. If the properties stay null, getPreferences fetches again,
 * and after three fetch attempts it uses an empty local set. Each changed value is sent to the
 * server and announced to registered listeners under its key.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.RequestJob;
import com.calvator.request.nbc.properties.DeleteClientPropertiesRequester;
import com.calvator.request.nbc.properties.GetClientPropertiesRequester;
import com.calvator.request.nbc.properties.SetClientPropertiesRequester;
import com.calvator.util.UptimeString;
import com.calvator.widgets.ColorPair;
import com.calvator.widgets.ColorUtils;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

/*
 * Client properties are kept on the server. No locking guards against several
 * clients setting the same property for the same user at the same time.
 */

public class UserPreferences
{
	private static final Logger log = Logger.getLogger(UserPreferences.class);

	public static final String MOTION_COLOR = "motionColor";
	public static final String SELECT_COLOR = "selectColor";
	public static final String ERROR_BG_COLOR = "errorBgColor";
	public static final String ERROR_FG_COLOR = "errorFgColor";
	public static final String OFFLINE_BG_COLOR = "offlineBgColor";
	public static final String OFFLINE_FG_COLOR = "offlineFgColor";
	public static final String GOOD_BG_COLOR = "goodBgColor";
	public static final String GOOD_FG_COLOR = "goodFgColor";

	public static final String USE_24_HOUR_PREF = "use24time";

	/**
	 * Shared colours, replaced by handleRequest once server properties arrive and changed in place
	 * by setColor.
	 */
	public static ColorPair errorPair = new ColorPair( Color.white, Color.red );
	public static ColorPair goodPair = new ColorPair( Color.black, Color.white );

	public static Color selectColor = Color.yellow;
	public static Color motionColor = Color.orange;

	private static UserPreferences onlyInstance = null;

	/**
	 * The first call builds the instance, which fetches the server properties before returning.
	 */
	public static UserPreferences getInstance()
	{
		if ( null == onlyInstance ) onlyInstance = new UserPreferences();
		return onlyInstance;
	}

	private UserPreferences()
	{
		init();
	}

	/**
	 * Each call counts toward the limit checked in getPreferences, whether or not the fetch
	 * succeeds.
	 */
	private void init()
	{
		if ( initRetries > 0 )
		{
			log.info("Attempting to inititialize failed UserPreferences, retry " + initRetries );
		}
		GetClientPropertiesRequester req = new GetClientPropertiesRequester();
		RequestJob job = new RequestJob( req, null, this );
		job.run();
		initRetries++;
	}

	public UptimeString createDateTime( long timeInMillis )
	{
		// Passes format code 2 when the 24-hour preference is set and 1 otherwise.
		if ( is24HourTime() )
		{
			return new UptimeString( timeInMillis, 2 );
		}
		return new UptimeString( timeInMillis, 1 );
	}

	public UptimeString createDateTime( Date date )
	{
		return createDateTime( date.getTime() );
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		// Listener support is created on first registration, so setProperty fires no events before
		// any listener is added.
		if (changeSupport == null) 
		{
			changeSupport = new SwingPropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

    	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) 
    	{
        	if (changeSupport == null) 
    		{
			changeSupport = new SwingPropertyChangeSupport(this);
        	}
        	changeSupport.addPropertyChangeListener(propertyName, listener);
    	}

    	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) 
	{
        	if (changeSupport == null) return;
		changeSupport.removePropertyChangeListener(listener);
	}

    	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) 
	{
        	if (changeSupport == null) return;
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public boolean is24HourTime()
	{
		// A missing key gives false, so times default to the 12-hour form.
		return getBoolean(USE_24_HOUR_PREF, false);
	}

	private Properties getPreferences()
	{
		// Trace: the constructor's fetch sets initRetries to 1. If preferences are still null, the
		// next two calls fetch again, raising it to 2 and then 3, and may still return null. The
		// call after that installs an empty Properties, so later reads get their defaults.
		if ( null == preferences )
		{
			log.warn("UserPreferences is currently null, will retry if < 3 attempts");
			if ( initRetries < 3 )
			{
				init();
			}
			else
			{
				log.error("Unable to obtain UserPreferences, using defaults. Please refer to System logs for more information on what is preventing the UserPreferences from being returned");
				preferences = new Properties();
			}
		}
		return preferences;
	}

	public String getProperty( String key )
	{
		return getProperty( key, null );
	}

	public String getProperty( String key, String defValue )
	{
		Properties props = getPreferences();
		// defValue is returned both while the properties are unavailable and when the key is
		// absent.
		String val=defValue;
		if ( null != props )
		{
			val = props.getProperty(key,defValue);
		}
		return val;
	}

	public boolean getBoolean( String key, boolean def )
	{		
		String val = getProperty( key, Boolean.toString(def) );
		try
		{
			// Boolean.valueOf yields true only for "true" in any letter case, so every other
			// stored string reads as false rather than def.
			return Boolean.valueOf(val);
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	public int getInt( String key, int def )
	{
		String val = getProperty( key, Integer.toString(def) );
		try
		{
			// A stored value such as "abc" fails to parse, and def is returned instead.
			return Integer.parseInt(val);
		}
		catch( NumberFormatException e )
		{
		}
		return def;
	}

	public float getFloat( String key, float def )
	{
		String val = getProperty( key, Float.toString(def) );
		try
		{
			return Float.parseFloat(val);
		}
		catch( NumberFormatException e )
		{
		}
		return def;
	}

	public Color getColor( String key, Color defColor )
	{
		Color retVal = defColor;
		String tmp = getProperty( key );
		if ( tmp != null )
		{
			// Stored colours are strings made by ColorUtils.colorToRgb in setColor. An absent key
			// keeps defColor.
			retVal = ColorUtils.rgbToColor( tmp );
		}
		return retVal;
	}

	public Object getObject( String key, Object def )
	{
		Object retVal = def;
		String xml = getProperty( key, null );
		if ( xml != null )
		{
			try
			{
				retVal = Decoder.staticFromXml( xml );
			}
			catch( IOException e )
			{	// Eat it //
			}
		}
		// Covers both a failed decode and XML that decodes to null.
		if ( retVal == null )
		{
			retVal = def;
		}
		return retVal;
	}

	public void setProperty( String key, String value )
	{
		Properties props = getPreferences();
		while ( null == props ) props = getPreferences();
		String oldVal = props.getProperty( key );
		// Only a new key or a changed value is stored, sent and announced. Writing the same value
		// again does nothing.
		if ( oldVal == null || ! oldVal.equals(value) )
		{
			// The local copy is updated before the server request, so reads see the new value at
			// once.
			getPreferences().setProperty( key, value );
			SetClientPropertiesRequester req = new SetClientPropertiesRequester(key,value);	
			new com.calvator.gui.RequestJob(req).start();  // Fire and forget //
	        	if ( changeSupport != null )
			{
				changeSupport.firePropertyChange(key,oldVal,value);
			}
		}
	}

	private void handleRequest( RequestJob job, GetClientPropertiesRequester req )
	{
		// Every colour here is read through the private getColor overload. A colour missing on the
		// server is therefore written back as its default through setProperty, which also sends it
		// and fires a change event.
		preferences = req.getProperties();
		motionColor = getColor(MOTION_COLOR,Color.orange,true);
		selectColor = getColor(SELECT_COLOR,Color.yellow,true);
		errorPair = new ColorPair( getColor(ERROR_FG_COLOR,Color.white,true), getColor(ERROR_BG_COLOR,Color.red,true) );
		goodPair = new ColorPair( getColor(GOOD_FG_COLOR,Color.black,true), getColor(GOOD_BG_COLOR,Color.white,true) );
	}

	private void handleRequest( RequestJob job, SetClientPropertiesRequester req )
	{
	}

	public void setBoolean( String key, boolean val )
	{
		setProperty( key, Boolean.toString(val) );
	}

	public void setInt( String key, int val )
	{
		setProperty( key, Integer.toString(val) );
	}

	public void setFloat( String key, float val )
	{
		setProperty( key, Float.toString(val) );
	}

	/**
	 * Static fields are updated before the property is stored. errorPair and goodPair hold
	 * their defaults until a successful handleRequest has run.
	 */
	public void setColor( String key, Color color )
	{
		if ( key.equals( MOTION_COLOR ) )
		{
			motionColor = color;
		}
		else if ( key.equals( SELECT_COLOR ) )
		{
			selectColor = color;
		}
		else if ( key.equals( ERROR_BG_COLOR ) )
		{
			// The pairs are changed in place, so any holder of errorPair or goodPair sees the new
			// colour.
			errorPair.setBackground( color );
		}
		else if ( key.equals( ERROR_FG_COLOR ) )
		{
			errorPair.setForeground( color );
		}
		else if ( key.equals(GOOD_BG_COLOR) )
		{
			goodPair.setBackground( color );
		}
		else if ( key.equals( GOOD_FG_COLOR ) )
		{
			goodPair.setForeground( color );
		}
		// Keys other than the six colour constants are only stored, and no static field is
		// updated.
		setProperty( key, ColorUtils.colorToRgb( color ) );
	}

	public void setObject( String key, Object value )
	{
		String buffer = null;
		try
		{
			buffer = Encoder.staticToXml( value );
		}
		catch( IOException e )
		{	// Eat it //
			e.printStackTrace();
		}
		// If encoding fails, the stack trace is printed and nothing is stored.
		if ( buffer != null )
		{
			setProperty( key, buffer );
		}	
	}

	public void remove( String key )
	{ 
		// The key is removed locally first, then the delete request runs synchronously with run(),
		// unlike the start() used in setProperty. No change event is fired.
		if ( getPreferences().containsKey(key) )
		{
			getPreferences().remove(key);
			DeleteClientPropertiesRequester job = new DeleteClientPropertiesRequester(key);
			new com.calvator.gui.RequestJob(job).run();
		}
	} 

	private Color getColor( String key, Color defColor, boolean store )
	{
		// Reads without a default, so an absent key can be told apart from a stored value.
		Color c = getColor( key, null );
		if ( c == null )
		{
			c = defColor;
			setProperty( key, ColorUtils.colorToRgb(c) );
		}
		return c;
	}

	private Properties preferences;
    	private SwingPropertyChangeSupport changeSupport;
	/**
	 * Counts calls to init; getPreferences stops fetching again once this reaches 3.
	 */
	private int initRetries=0;
}
