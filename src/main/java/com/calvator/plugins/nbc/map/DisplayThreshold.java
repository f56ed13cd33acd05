/*
 * Wraps a MapThreshold to choose the text colour and background image for a sensor value on the
 * map. Values at or below the low value fall in the low band, values at or above the high value in
 * the high band, and the rest in the normal band. NaN gives a white foreground and no background.
 * Each band's image is built on first use and cached on this instance, using the preferences
 * passed on that first call. Sorting and toString both use the sensor type's label.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.sensors.SensorType;
import com.calvator.model.map.MapThreshold;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

class DisplayThreshold implements Comparable 
{
	// There are 3 possible background images, one for each of the 
	// normal, low, and high thresholds. The images are not created
	// until they are needed. Values whose threshold is not enabled
	// get no background image.

	private static final int IMAGE_SIZE = 75;
	
	
	private MapThreshold _threshold;
	
	private BufferedImage _highImage;
	private BufferedImage _normalImage;
	private BufferedImage _lowImage;
	
	
	
	/**
	 * Clears the 75x75 image to full transparency, then fills a rounded rectangle with corner arcs
	 * of 15 in the colour. A null composite keeps the graphics default for that fill.
	 */
	public static BufferedImage createImage( Color color, AlphaComposite composite ) 
	{
		BufferedImage image = new BufferedImage( 
			IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB );		
		Graphics2D g2 = image.createGraphics();		
		g2.setComposite( AlphaComposite.Clear );
		g2.fillRect( 0, 0, IMAGE_SIZE, IMAGE_SIZE ); 
		g2.setColor( color );
		
		if ( composite != null ) 
			g2.setComposite( composite );
		
		Shape shape = new RoundRectangle2D.Double( 0, 0, IMAGE_SIZE, IMAGE_SIZE, 15, 15 );
		g2.fill( shape );
		g2.dispose();
		
		return image;
	}
	
	
	/** Creates a new DisplayThreshold instance. */
	
	public DisplayThreshold( MapThreshold threshold )
	{
		_threshold = threshold;
	}

	
	
	public MapThreshold getMapThreshold()
	{
		return _threshold;
	}
	
	
	
	public SensorType getSensorType()
	{
		return _threshold.getSensorType();
	}
	
	
	
	public Color getForeground( double value )
	{
		Color color = Color.WHITE;
		
		if ( ! Double.isNaN( value ))
		{		
			// The low test comes first, so a value that meets both bounds is treated as low.
			// Example with low 10 and high 30: 10 is low, 30 is high, 20 is normal.
			if ( value <= _threshold.getLowValue())
				color = _threshold.getLowForeground();				
			else if ( value >= _threshold.getHighValue())
				color = _threshold.getHighForeground();
			else
				color =  _threshold.getNormForeground();
		}
		
		return color;
	}
	
	
	
	public BufferedImage getBackground( MapPreferences prefs, double value )
	{
		BufferedImage image = null;
		
		if ( ! Double.isNaN( value ))
		{		
			if ( value <= _threshold.getLowValue())
			{
				if ( _threshold.isLowEnabled())
				{
					// Once built, the image is reused; later calls with different preferences do
					// not rebuild it.
					if ( _lowImage == null )
						_lowImage = createImage( prefs, _threshold.getLowBackground());
				
					image = _lowImage;
				}				
			}
			else if ( value >= _threshold.getHighValue())
			{
				if ( _threshold.isHighEnabled())
				{
					if ( _highImage == null )
						_highImage = createImage( prefs, _threshold.getHighBackground());
				
					image = _highImage;
				}				
			}
			else
			{
				if ( _threshold.isNormEnabled())
				{
					if ( _normalImage == null )
						_normalImage = createImage( prefs, _threshold.getNormBackground());
			
					image = _normalImage;
				}				
			}
		}
		
		return image;
	}
	
	
	
	/*** Background Creation ***/
	
	private BufferedImage createImage( MapPreferences prefs, Color color )
	{
		return createImage( color, prefs.getTransparencyComposite());
	}

	
	
	/*** Comparable ***/
	
	public int compareTo( Object obj )
	{
		// Compares by sensor type label, so two thresholds with the same label order as equal.
		return toString().compareTo( obj.toString());
	}
	
	
	public String toString()
	{
		return _threshold.getSensorType().getLabel();	
	}

}
