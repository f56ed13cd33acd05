/*
 * Builds the HTML tooltip for a map device as one string. It starts with a style block for row and
 * label colours, then a gray header table with name, host, SSL flag, model, MAC and location. Next
 * comes a sensor table from the SensorBundle: at most 25 rows and a single status sensor. Bots and
 * IP-appliance Pods also get a timing row. addTip formats each sensor row, and noSensorsLine
 * stands in when the bundle is null or empty.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Locatable;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.SensorBundle;
import com.calvator.util.UptimeString;
import com.calvator.widgets.ColorUtils;
import com.calvator.widgets.TableUtils;

import java.awt.Color;
import java.util.List;

public abstract class DeviceToolTip 
{

	

	private static final String GRAY = ColorUtils.colorToHex( Color.lightGray );
	private static final String BLACK = ColorUtils.colorToHex( Color.black );
	private static final String BLUE = ColorUtils.colorToHex( Color.blue );
	
	
	/**
	 * Caps the number of sensor rows written; status sensors that are skipped do not count toward
	 * it.
	 */
	private static final int MAX_NUM_SENSORS = 25;
	
	
	
    public static String getToolTip( Device device, SensorBundle bundle )
    {
		StringBuilder tip = new StringBuilder();
		
		tip.append( "<html><head><style><!--" );
		tip.append( ".no-sensors { color: black }\n.even-row { background: " );
		tip.append( ColorUtils.colorToHex(
			TableUtils.getRowBackgroundColor( 0 )));
		tip.append( ";}\n.odd-row { background: ");
		tip.append( ColorUtils.colorToHex( 
			TableUtils.getRowBackgroundColor( 1 )));
		tip.append( ";}\n" );		
		// Explicit colors for plain sensor labels and values.
		tip.append( ".sl { color: black }\n.sv { color: blue }\n" );
		tip.append( "--></style></head>" );
		
		String name = device.getLabel();
		String host = null;
		String mac = null;
		String loc = null;
		String model = device.getType();
		boolean isSSL = false;
		// Model is the device type plus its model; server Bots show only their type.
		if ( device.getModel() != null && 
		     ! ( device instanceof Bot && ((Bot)device).isServer()) )
		{
			model += ( " " + device.getModel() );
		}
		
		if ( device instanceof Bot )
		{
			Bot bot = (Bot)device;

			// Non-server Bots are titled by their host's IP address instead of their label.
			if ( ! bot.isServer())
				name = bot.getHost().getIpAddress().toString();
			
			mac = bot.getMacAddress();
			host = bot.getHost().getHostName();
			isSSL = bot.getHost().isSSL();
		}
		
		if ( device instanceof Locatable ) 
		{
			Locatable locatable = (Locatable)device;
			loc = locatable.getGenericLocation();
		}
		
		// The host is dropped when it equals the title, so the header never reads "x / x".
		if ( host != null && name != null && host.equals( name ))
			host = null;
	
		if ( name != null )
		{
			tip.append( 
				"<table align=center cellpadding=0 cellspacing=0 width=100% width=350>" );
			tip.append( "<tr BGCOLOR=" + GRAY + " align=center>" );
			tip.append( "<td>" );
			tip.append( name );
		}
		
		if ( host != null )
		{
			tip.append( " / " );
			tip.append( host );
		}
		
		if ( isSSL )
			tip.append( " (SSL)" );
		
		if ( model != null )
		{
			tip.append( "</td></tr>" );
			tip.append( "<tr BGCOLOR=" + GRAY +  " align=center>" );
			tip.append( "<td>" );
			tip.append( model );
			tip.append( "</td>" );
			tip.append( "</tr>" );
		}
		
		// The MAC and location rows appear only for non-empty strings, so an empty value adds no
		// blank gray row.
		if ( mac != null && mac.length() > 0 )
		{
			tip.append( "</td></tr>" );
			tip.append( "<tr BGCOLOR=" + GRAY  + " align=center>" );
			tip.append( "<td>" );
			tip.append( mac );
			tip.append( "</td>" );
			tip.append( "</tr>" );			
		}
		
		if ( loc != null && loc.length() > 0 )
		{
			tip.append( "<tr BGCOLOR=" + GRAY + " align=center>" );
			tip.append( loc );
			tip.append( "</tr>" );			
		}
		
		tip.append( "</table>" );
		
		if ( bundle != null )
		{
			tip.append(
			"<table align=center vspace=5 cellpadding=0 " + 
				"cellspacing=0 border=0 width=90%>" );
		
			List list = bundle.getValues();
			
            // An empty list writes only the no-sensors row; the loop below then adds nothing.
            if ( list.size() == 0 )
                tip.append( noSensorsLine());
            
			// Only the first status sensor is shown.
			int count = 0;
			boolean statusShown = false;
			// Stops once count reaches 25. Row parity comes from count, not i. Example: the values
			// status, status, temp give two rows, the status at count 0 and temp at count 1,
			// because the second status is skipped without advancing count.
			for ( int i = 0; i < list.size() && count < MAX_NUM_SENSORS; i++ )
			{
				SensorValue value = (SensorValue)list.get( i );
				Sensor sensor = value.getSensor();
				
				if ( sensor.isStatus())
				{
					if ( ! statusShown )
					{
						tip.append( addTip( device, value, ( count % 2 == 0 )));						
						++count;
					}
					statusShown = true;
				}
				else
				{
					tip.append( addTip( device, value, ( count % 2 == 0 )));
					++count;
				}
			}
			
			// The notice depends on the bundle size, not on count, so it shows whenever there are
			// more than 25 values, even if skipped status sensors kept the rows under the cap.
			if ( list.size() > MAX_NUM_SENSORS )
			{
				tip.append( "<tr color=" + BLACK + "><td colspan=2>" );
				tip.append( "<br><br><b>" );
				tip.append( NLS.tr( "plugin.map.tooltip.tooManySensors" ));
				tip.append( "</b></td></tr>" );
			}
			
	        if ( device instanceof Bot )
	        {
	    		Bot bot = (Bot)device;
	
	    		tip.append( "<tr><td color=" + BLACK + ">" );
	    		tip.append( NLS.tr( "plugin.map.lastPostOnly" ));
	    		tip.append( "</td><td color=" + BLUE + ">" );
	    		
	            // Post-only Bots report time since their last contact; other Bots report the
	            // server's last collect time.
	            UptimeString up = ( bot.isPostOnly()) 
		    			? ( new UptimeString( bot.getLastContactInMillis()))
		    			: ( new UptimeString( bot.getServerLastCollectTime()));
	            
	            // The display mode follows the "use24time" user preference, which defaults to
	            // false.
	            if ( UserPreferences.getInstance().getBoolean( "use24time", false ))
	                up.setDisplayMode( 2 );
	            else
	                up.setDisplayMode( 1 );
	            
	            tip.append( up.toString());
	    		tip.append( "</td></tr>\n" );
	        }
	        
	        if ( device instanceof Pod )
	        {
	            Pod pod = (Pod)device;

	            // Only IP-appliance Pods get the last-scan row; other Pods add nothing here.
	            if ( pod.isIpAppliance())
	            {
		    		tip.append( "<tr><td color=" + BLACK + ">" );
		    		tip.append( NLS.tr( "plugin.map.lastPostOnly" ));
		    		tip.append( "</td><td color=" + BLUE + ">" );
		    		
		    		UptimeString up = new UptimeString( pod.getLastScanTime());
		            
		            if ( UserPreferences.getInstance().getBoolean( "use24time", false ))
		                up.setDisplayMode( 2 );
		            else
		                up.setDisplayMode( 1 );
		            
		            tip.append( up.toString());
		    		tip.append( "</td></tr>\n" );
	            }
	        }
	        
	        tip.append( "</table>" );
		}
        else
		    tip.append( noSensorsLine());
	    
		tip.append( "</html>" );
		
	    return tip.toString();
    }

	
	
	/**
	 * Alert severities get a row coloured with the user's error foreground and background, and the
	 * severity appended to the value in parentheses. Other rows rely on the sl/sv classes in the
	 * style block.
	 */
	private static String addTip( Device device, SensorValue sv, boolean even )
	{
		String label = Sensor.getLabel( sv.getSensor());
		String value = sv.getDisplayValue( UnitsCache.getInstance());
		Severity severity = sv.getSeverity();

		if ( severity.isAlert())
		{
			String bg = ColorUtils.colorToHex( UserPreferences.errorPair.getBackground());
			String fg = ColorUtils.colorToHex( UserPreferences.errorPair.getForeground());
			value += ( " (" + severity + ")" );
			return "<tr bgcolor=" + bg + " color=" + fg +
				"><td>" + label + " </td><td>" + value + " </td></tr>\n";
		}
		else
		{
			// Plain labels and values take their colors from the CSS classes
			// defined in the root style sheet.
			return "<tr><td class=\"sl\">" + label + "</td><td class=\"sv\">" + 
				value + "</td></tr>\n";
		}
	}
	
	
	
	private static String waitingLine()
	{
		return "<tr><td color=" + BLACK + ">" + 
			NLS.tr( "plugin.map.tooltip.wait" ) + " </td></tr>";
	}
	
	
	
	/**
	 * The no-sensors class in the style block sets this message's colour.
	 */
	private static String noSensorsLine()
	{
		return "<tr><td class=\"no-sensors\">" + 
			  NLS.tr( "plugin.map.tooltip.none" ) + " </td></tr>";
	}
	
	

}
