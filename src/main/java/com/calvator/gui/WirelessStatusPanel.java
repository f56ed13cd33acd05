/*
 * Shows read-only link status for a wireless interface as label and value pairs in a two-column
 * form. The constructor lays out the labels first, then fills them once from an
 * NbIPInterfaceStatus; a null status leaves every value label empty. When the link is down, each
 * value except the up/down text shows the generic not-available string. verify always returns true
 * because nothing here is editable.
 */
package com.calvator.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbIPInterfaceStatus;

import javax.swing.JLabel;
import javax.swing.JPanel;

class WirelessStatusPanel extends JPanel
{
	//==== CONSTANTS	===========================================
	
	private static final String COLUMN_SPEC = "r:max(50dlu;p), 3dlu, d:g";
	
	//==== VARIABLES	===========================================
	
	private JLabel				_linkUp			= new JLabel( );
	private JLabel				_linkQuality	= new JLabel( );
	private JLabel				_linkRating		= new JLabel( );
	private JLabel				_linkSpeed		= new JLabel( );
	private JLabel				_linkFrequency	= new JLabel( );
	/**
	 * Created in the constructor before buildPanel places it.
	 */
	private JLabel				_wapMac;
	
	//==== CONSTRUCTORS	=======================================
	
	public WirelessStatusPanel( NbIPInterfaceStatus ipStatus )
	{
		_linkSpeed	= new JLabel( );
		_wapMac		= new JLabel( );
		
		buildPanel( );
		
		// Runs after buildPanel, so it only sets the text of labels that are already in the form.
		fillInValues( ipStatus );
	}
	
	//==== ACCESSORS	===========================================
	
	public boolean verify( )
	{
		return true;
	}
	
	protected void fillInValues( NbIPInterfaceStatus ipStatus )
	{
		if ( ipStatus != null )
		{
			boolean linkUp = ipStatus.isLinkUp( );
			
			_linkUp.setText( linkUp ? NLS.getString( "network.link.up" ) : NLS.getString( "network.link.down" ) );
			
			if ( linkUp )
			{
				String temp;
				
				// A quality of 70 becomes "70%" when reported as a percent, otherwise "70 dB".
				temp = Integer.toString( ipStatus.getLinkQuality( ) );
				
				if ( ipStatus.isQualityPercent( ) )
					temp += "%";
				else
					temp += " dB";
				
				_linkQuality.setText( temp );
				
				// The rating value is appended to the key, so each rating needs its own message
				// entry.
				_linkRating.setText( NLS.getString( "network.link.rate." + ipStatus.getLinkRating( ) ) );
				
				// The speed is divided by 1000000 before formatting, so 54000000 is shown as "54".
				_linkSpeed.setText( NLS.getString( "network.link.speed.val", Integer.toString( ipStatus.getLinkSpeed( ) / 1000000 ) ) );
				
				// For example, 2437000 becomes 2437.0 here; that exceeds 1000, so the .g message
				// receives 2.437.
				double freq = ( ipStatus.getLinkFrequency( ) / 1000 );
				if ( freq > 1000 )
					_linkFrequency.setText( NLS.getString( "network.link.frequency.g", Double.toString( freq / 1000 ) ) );
				else
					_linkFrequency.setText( NLS.getString( "network.link.frequency.m", Double.toString( freq ) ) );
				
				// format the MAC address as colon-separated byte pairs
				StringBuffer buf = new StringBuffer( 18 );
				String mac = ipStatus.getWAPMAC( );
				
				// Copies two characters at a time with a colon only between pairs, so
				// "001A2B3C4D5E" becomes "00:1A:2B:3C:4D:5E".
				for ( int i = 0; ( i + 2 ) <= mac.length( ); i += 2 )
				{
					buf.append( mac.substring( i, i + 2 ) );
					if ( ( i + 2 ) < mac.length( ) )
						buf.append( ":" );
				}
				
				_wapMac.setText( buf.toString( ) );
			}
			else	// link is down
			{
				_linkQuality.setText   ( NLS.getString( "generic.na" ) );
				_linkRating.setText    ( NLS.getString( "generic.na" ) );
				_linkSpeed.setText     ( NLS.getString( "generic.na" ) );
				_linkFrequency.setText ( NLS.getString( "generic.na" ) );
				_wapMac.setText        ( NLS.getString( "generic.na" ) );
			}
		}
	}
	
	private void buildPanel( )
	{
		// Same column layout as the editing panel; rows are added by each append.
		FormLayout layout = new FormLayout( COLUMN_SPEC, "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( layout, this );
		
		// Each label row uses default alignment and each value is left-aligned, matching the
		// editing panel.
		builder.append( NLS.getString( "network.link.status" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _linkUp );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.link.quality" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _linkQuality );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.link.rating" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _linkRating );
		builder.setHAlignment( CellConstraints.DEFAULT );
		
		builder.append( NLS.getString( "network.link.speed" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _linkSpeed );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.link.frequency" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _linkFrequency );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.link.wapmac" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _wapMac );
	}
	
}
