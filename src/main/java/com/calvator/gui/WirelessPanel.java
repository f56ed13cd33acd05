/*
 * Builds a form for editing one wireless interface and copies values between an
 * NbWirelessIPInterface and Swing controls. The constructor creates the optional controls (WEP
 * auth type, LEAP fields, band list) only when the NbIPInterfaceStatus is non-null and reports
 * support for them. It then lays out the form and loads values with fillInGui. The encryption
 * choice is a radio group whose three item handlers switch a CardLayout between the "wep", "leap"
 * and "none" sub-panels. verify checks that paired secret fields match, and fillInValues writes
 * the controls back into a settings object, null-checking every optional section.
 */
package com.calvator.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.NbWirelessIPInterface;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class WirelessPanel extends JPanel
{
	//==== CONSTANTS	===========================================
	
	private static final String COLUMN_SPEC = "r:max(50dlu;p), 3dlu, d:g";
	
	/**
	 * Passed to NBTextField.createMaxLengthTextField when the LEAP user field is created.
	 */
	private static final int	MAX_LEAP_USER_LENGTH		= 32;
	
	//==== VARIABLES	===========================================
	
	private NBTextField			_essid			= new NBTextField( 25 );
	private JComboBox			_mode			= new JComboBox( );
	/**
	 * Starts at 0 with range 0 to Integer.MAX_VALUE and step 1; fillInValues casts the value to
	 * Integer, so the model must keep holding Integers.
	 */
	private NBSpinner			_channel		= new NBSpinner( 0, 0, Integer.MAX_VALUE, 1 );
	/**
	 * Stays null unless multi-band is supported, and lists only the supported bands, so an item's
	 * index is not its band code.
	 */
	private JComboBox			_band;
	
	/**
	 * These three fields and _leap stay null when LEAP is unsupported; the code tests _leap !=
	 * null before touching any of them.
	 */
	private NBTextField			_leapUser;
	private NBPasswordField		_leapPass;
	private NBPasswordField		_leapPassConfirm;
	
	private NBPasswordField		_wepKey;
	private NBPasswordField		_wepKeyConfirm;
	private JRadioButton		_wepKeyAscii;
	private JRadioButton		_wepKeyHex;
	/**
	 * Null unless the status supports an auth type; index 0 is open auth and 1 is shared key, and
	 * those indices are stored as the auth type.
	 */
	private JComboBox			_wepAuthType;
	
	private JRadioButton		_leap;
	private JRadioButton		_wep;
	private JRadioButton		_none;
	
	/**
	 * Holds the "wep" and "none" cards, plus "leap" when supported; the radio handlers pick the
	 * visible one.
	 */
	private JPanel				_cardPanel;
	private CardLayout			_cardLayout		= new CardLayout( );
	
	//==== CONSTRUCTORS	=======================================
	
	public WirelessPanel( NbWirelessIPInterface ipInterface, NbIPInterfaceStatus ipStatus )
	{
		// Must exist before buildPanel, which appends it as the last row.
		_cardPanel = new JPanel( _cardLayout );
		
		_wepKey			= new NBPasswordField( );
		_wepKeyConfirm	= new NBPasswordField( );
		_wepKeyAscii	= new JRadioButton( NLS.getString( "network.wepKeyAscii" ) );
		_wepKeyHex		= new JRadioButton( NLS.getString( "network.wepKeyHex" ), true );
		_wep			= new JRadioButton( NLS.getString( "network.wep" ), true );
		_none			= new JRadioButton( NLS.getString( "network.none" ), true );
		
		
		
		ButtonGroup bg = new ButtonGroup( );
		bg.add( _wep );
		bg.add( _none );
		
		// Must run before buildWepPanel, which adds the auth-type row only when this combo exists.
		if ( ( ipStatus != null ) && ipStatus.supportsAuthType( ) )
		{
			_wepAuthType = new JComboBox( );
			_wepAuthType.addItem( NLS.getString( "network.wep.openauth" ) );
			_wepAuthType.addItem( NLS.getString( "network.wep.sharedkey" ) );
		}
		
		// "wep" is added first, so CardLayout shows it until a handler switches cards.
		_cardPanel.add( buildWepPanel( ), "wep" );
		_cardPanel.add( new JLabel( ), "none" );
		
		if ( ( ipStatus != null ) && ipStatus.isLeapSupported( ) )
		{
			_leap			= new JRadioButton( NLS.getString( "network.leap" ) );
			_leapUser		= NBTextField.createMaxLengthTextField( MAX_LEAP_USER_LENGTH );
			_leapPass		= new NBPasswordField( );
			_leapPassConfirm= new NBPasswordField( );
		
			// Joins the group with _wep and _none so only one encryption mode can be selected.
			bg.add( _leap );
			
			_cardPanel.add( buildLeapPanel( ), "leap" );
		}
		
		if ( ( ipStatus != null ) && ipStatus.isMultiBandSupported( ) )
		{
			_band = new JComboBox( );
			_band.addItem( NLS.getString( "network.band.auto" ) );
			
			if ( ipStatus.isBand11aSupported( ) )
				_band.addItem( NLS.getString( "network.band.11a" ) );
			
			if ( ipStatus.isBand11bSupported( ) )
				_band.addItem( NLS.getString( "network.band.11b" ) );
			
			if ( ipStatus.isBand11gSupported( ) )
				_band.addItem( NLS.getString( "network.band.11g" ) );
			
			if ( ipStatus.isBand11aTurboSupported( ) )
				_band.addItem( NLS.getString( "network.band.11aTurbo" ) );
		}
		
		// Item order matters: the selected index 0, 1 or 2 is stored directly as the mode.
		_mode.addItem( NLS.getString( "network.mode.auto" ) );
		_mode.addItem( NLS.getString( "network.mode.adhoc" ) );
		_mode.addItem( NLS.getString( "network.mode.managed" ) );
		
		// A separate group, so the key-format choice does not interact with the encryption choice.
		bg = new ButtonGroup( );
		bg.add( _wepKeyAscii );
		bg.add( _wepKeyHex );
		
		// Runs after every radio button exists; none of the private _itemStateChanged handlers is
		// called from this class.
		EventInitializer.addEventListeners( this );
		buildPanel( );
		
		// Runs last because it selects items in combos that buildPanel and the code above have
		// already filled.
		fillInGui( ipInterface );
	}
	
	//==== ACCESSORS	===========================================
	
	public boolean verify( )
	{
		// Returns on the first mismatch, so at most one error dialog appears; the LEAP check
		// applies only when LEAP controls exist.
		if ( _wepKey.isPasswordEqual( _wepKeyConfirm ) == false )
		{
			AlertDialog.error( this, NLS.getString( "network.error.wepKeys" ) );
			return false;
		}
		
		if ( ( _leap != null ) && ( _leapPass.isPasswordEqual( _leapPassConfirm ) == false ) )
		{
			AlertDialog.error( this, NLS.getString( "network.error.leapPassword" ) );
			return false;
		}
		
		return true;
	}
	
	protected void fillInValues( NbWirelessIPInterface settings )
	{
		settings.setESSID( _essid.getText( ) );
		settings.setMode( _mode.getSelectedIndex( ) );
		settings.setChannel( ( (Integer)_channel.getValue( ) ).intValue( ) );
		settings.setWepEnabled( _wep.isSelected( ) );
		settings.setWepKeyAscii( _wepKeyAscii.isSelected( ) );
		
		// When hasValueChanged is false the key is set to null rather than to the field's
		// contents.
		if ( _wepKey.hasValueChanged( ) )
			settings.setWepKey( _wepKey.getPassword( ) );
		else
			settings.setWepKey( null );
		
		if ( _wep.isSelected( ) )
		{
			// For WEP the combo index is stored as the auth type; otherwise 0 (open) is written,
			// and only when the combo exists.
			if ( _wepAuthType != null )
				settings.setAuthType( _wepAuthType.getSelectedIndex( ) );
		}
		else
		{
			// open authentication
			if ( _wepAuthType != null )
				settings.setAuthType( 0 );
		}
		
		if ( _leap != null )
		{
			settings.setLeapEnabled( _leap.isSelected( ) );
			settings.setLeapUser( _leapUser.getText( ) );
			
			if ( _leapPass.hasValueChanged( ) )
				settings.setLeapPassword( _leapPass.getPassword( ) );
			else
				settings.setLeapPassword( null );
		}
		
		if ( _band != null )
		{
			// Maps by label text, not index, because unsupported bands are absent; with only 11b
			// and 11g supported, 11g sits at index 2 but is stored as 3.
			Object item = _band.getSelectedItem( );
			if ( item.equals( NLS.getString( "network.band.auto" ) ) )
				settings.setBand( 0 );
			else if ( item.equals( NLS.getString( "network.band.11a" ) ) )
				settings.setBand( 1 );
			else if ( item.equals( NLS.getString( "network.band.11b" ) ) )
				settings.setBand( 2 );
			else if ( item.equals( NLS.getString( "network.band.11g" ) ) )
				settings.setBand( 3 );
			else if ( item.equals( NLS.getString( "network.band.11aTurbo" ) ) )
				settings.setBand( 4 );
		}
	}
	
	private void fillInGui( NbWirelessIPInterface ipInterface )
	{
		boolean wepEnabled = ipInterface.isWepEnabled( );
		boolean leapEnabled = ipInterface.isLeapEnabled( );
		
		_essid.setText( ipInterface.getESSID( ) );
		// JComboBox throws IllegalArgumentException if the mode is outside 0 to 2.
		_mode.setSelectedIndex( ipInterface.getMode( ) );
		_channel.setValue( new Integer( ipInterface.getChannel( ) ) );
		_wepKeyAscii.setSelected( ipInterface.isWepKeyAscii( ) );
		_wepKeyHex.setSelected( !ipInterface.isWepKeyAscii( ) );
		// The WEP enabled flag, not a key value, is what the fields receive here.
		_wepKey.setHasValue( wepEnabled );
		_wepKeyConfirm.setHasValue( wepEnabled );
		
		if ( _leap != null )
		{
			_leapPass.setHasValue( leapEnabled );
			_leapPassConfirm.setHasValue( leapEnabled );
			_leapUser.setText( ipInterface.getLeapUser( ) );
			_leap.setSelected( leapEnabled );
		}
		
		if ( _band != null )
		{
			// A band outside 0 to 4 matches no branch and leaves the combo on its first item,
			// auto.
			int band = ipInterface.getBand( );
			
			if ( band == 0 )
				_band.setSelectedItem( NLS.getString( "network.band.auto" ) );
			else if ( band == 1 )
				_band.setSelectedItem( NLS.getString( "network.band.11a" ) );
			else if ( band == 2 )
				_band.setSelectedItem( NLS.getString( "network.band.11b" ) );
			else if ( band == 3 )
				_band.setSelectedItem( NLS.getString( "network.band.11g" ) );
			else if ( band == 4 )
				_band.setSelectedItem( NLS.getString( "network.band.11aTurbo" ) );
		}
			
		_wep.setSelected( wepEnabled );
		// None is selected only when neither WEP nor LEAP is enabled.
		_none.setSelected( !leapEnabled && !wepEnabled );
		
		// The stored auth type must be 0 or 1, the only indices in the combo.
		if ( _wepAuthType != null )
			_wepAuthType.setSelectedIndex( ipInterface.getAuthType( ) );
	}
	
	private void buildPanel( )
	{
		// Right-aligned label column at least 50dlu wide, a 3dlu gap, and a growing field column;
		// the empty row spec lets append add rows as needed.
		FormLayout layout = new FormLayout( COLUMN_SPEC, "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( layout, this );
		
		builder.append( NLS.getString( "network.essid" ) );
		// Labels use default alignment and fields are left-aligned, so the alignment is reset
		// before each label.
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _essid );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.mode" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _mode );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		builder.append( NLS.getString( "network.channel" ) );
		builder.setHAlignment( CellConstraints.LEFT );
		builder.append( _channel );
		
		if ( _band != null )
		{
			builder.setHAlignment( CellConstraints.DEFAULT );
			builder.append( NLS.getString( "network.band" ) );
			builder.setHAlignment( CellConstraints.LEFT );
			builder.append( _band );
		}
		
		builder.appendSeparator( NLS.getString( "network.encryption" ) );
		
		// Offset 2 skips the label and gap columns, so the radio bar starts in the field column.
		builder.setLeadingColumnOffset( 2 );
		if ( _leap != null )
			builder.append( ComponentBarFactory.buildLeftAlignedBar( _wep, _leap, _none ) );
		else
			builder.append( ComponentBarFactory.buildLeftAlignedBar( _wep, _none ) );
		builder.setLeadingColumnOffset( 0 );
		
		builder.setHAlignment( CellConstraints.DEFAULT );
		
		// Spans all columns so the card sub-panels get the full width.
		builder.append( _cardPanel, builder.getColumnCount( ) );
	}
	
	private JPanel buildWepPanel( )
	{
		FormLayout layout = new FormLayout( COLUMN_SPEC, "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( layout );
		
		builder.appendSeparator( NLS.getString( "network.wep" ) );
		// The empty label keeps the ASCII/hex bar in the field column.
		builder.append( "", ComponentBarFactory.buildLeftAlignedBar( _wepKeyAscii, _wepKeyHex ) );
		builder.append( NLS.getString( "network.wepKey" ), _wepKey );
		builder.append( NLS.getString( "network.wepKeyConfirm" ), _wepKeyConfirm );
		
		if ( _wepAuthType != null )
			builder.append( NLS.getString( "network.wep.authType" ), _wepAuthType );
		
		return builder.getPanel( );
	}
	
	private JPanel buildLeapPanel( )
	{
		FormLayout layout = new FormLayout( COLUMN_SPEC, "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( layout );
		
		builder.appendSeparator( NLS.getString( "network.leap" ) );
		builder.append( NLS.getString( "network.leapUser" ), _leapUser );
		builder.append( NLS.getString( "network.leapPass" ), _leapPass );
		builder.append( NLS.getString( "network.leapPassConfirm" ), _leapPassConfirm );
		
		return builder.getPanel( );
	}
	
	//=== PRIVATE UI METHODS ============================================
	private void _leap_itemStateChanged( java.awt.event.ItemEvent event )
	{
		// Reacts only to SELECTED, so the DESELECTED event from the previously chosen button does
		// not change the card.
		if ( event.getStateChange( ) == ItemEvent.SELECTED )
			_cardLayout.show( _cardPanel, "leap" );
	}
	
	private void _none_itemStateChanged( java.awt.event.ItemEvent event )
	{
		if ( event.getStateChange( ) == ItemEvent.SELECTED )
			_cardLayout.show( _cardPanel, "none" );
	}
	
	private void _wep_itemStateChanged( java.awt.event.ItemEvent event )
	{
		if ( event.getStateChange( ) == ItemEvent.SELECTED )
			_cardLayout.show( _cardPanel, "wep" );
	}
	
}
