/*
 * Edits the proxy settings kept by Http. load copies the HTTP and SOCKS host and port, the SOCKS
 * version, the use-proxy flag and the non-proxy host list from Http into the widgets, and save
 * writes them back. The constructor builds a scrollable layout: direct/manual radio buttons sit
 * above an indented manual panel. The event handlers at the end keep the manual panel enabled only
 * while manual is chosen, and the remove button enabled only while the list has a selection. Call
 * load before showing the panel, or it shows defaults rather than the stored settings.
 */
package com.calvator.gui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Preferences panel for the HTTP and SOCKS proxy settings.
 */
public class PrefProxyPanel extends JScrollPane
{
    /**
     * _manual and _direct share a ButtonGroup. _direct starts selected, which matches the
     * constructor disabling the manual panel.
     */
    private JRadioButton _manual   = new JRadioButton( 
        NLS.getString("prefs.proxy.manual") );
    private JRadioButton _direct   = new JRadioButton( 
        NLS.getString("prefs.proxy.direct"), true );
    private NBTextField _http      = new NBTextField();
    private PortTextField _httpPort       = new PortTextField();
    private NBTextField _socks     = new NBTextField();
    private PortTextField _socksPort      = new PortTextField();
    /**
     * _socks4 and _socks5 form a second, separate group, so the version choice is independent of
     * the proxy mode. SOCKS5 is the default until load runs.
     */
    private JRadioButton _socks4   = new JRadioButton( 
        NLS.getString("prefs.proxy.socks4") );
    private JRadioButton _socks5   = new JRadioButton( 
        NLS.getString("prefs.proxy.socks5"), true );
    private JPanel _manualPanel;

    /**
     * Holds the non-proxy host strings shown by _list. load and save read and write it, and the
     * add and remove handlers edit it.
     */
    private NBListModel _model = new NBListModel();
    private NBList _list = new NBList( _model );
    private NBButton _nonProxyAdd = new NBButton( 
        NLS.getString("prefs.proxy.noProxyAdd") );
    private NBButton _nonProxyRemove = new NBButton( 
        NLS.getString("prefs.proxy.noProxyRemove") );

    public PrefProxyPanel()
    {
        _manualPanel = createManualPanel();        

        ButtonGroup bg = new ButtonGroup();
        bg.add( _manual );
        bg.add( _direct );
        
        bg = new ButtonGroup();
        bg.add( _socks4 );
        bg.add( _socks5 );

        _list.setVisibleRowCount( 5 );

        GuiUtils.setButtonsToSameWidth( 
            new NBButton[] { _nonProxyAdd, _nonProxyRemove } );

        setBorder( BorderUtils.createTitledBorder( NLS.getString(
            "prefs.proxy.title" ) ) );

        getVerticalScrollBar().setUnitIncrement(15);
        
        JPanel pane = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        pane.add( _direct,       gbc );
        pane.add( _manual,       gbc );
        // The 20-pixel left inset indents the manual settings under the manual button. Setting
        // weighty to 1 makes that panel take any extra height.
        gbc.insets = new Insets( 0, 20, 0, 0 );
        gbc.weighty = 1;
        pane.add( _manualPanel,  gbc );
        setViewportView( pane );
        
        // initialize the events (handlers below are bound by method name)
        EventInitializer.addEventListeners( this );

        // Starts disabled because _direct is selected at construction. The remove button also
        // starts disabled because the list starts with no selection.
        GuiUtils.setEnabled( _manualPanel, false );
        _nonProxyRemove.setEnabled( false );
    }

    public void load()
    {
        _http.setText( Http.getProxyHost() );
        _httpPort.setPort( Http.getProxyPort() );
        _socks.setText( Http.getSocksHost() );
        _socksPort.setPort( Http.getSocksPort() );
        // Only version 4 selects SOCKS4; any other value, such as 5 or 0, selects SOCKS5.
        boolean b = Http.getSocksVersion() == 4;
        _socks4.setSelected( b );
        _socks5.setSelected( !b );
        // A false isUseProxy selects direct; a true one selects manual.
        b = !Http.isUseProxy();
        _direct.setSelected( b );
        _manual.setSelected( !b );
        
        String[] s = Http.getNonProxyHosts();
        _model.clear();
        for ( int i = 0; i < s.length; i++ )
        {
            // Empty entries are skipped, so a blank item never appears in the list.
            if ( s[ i ].length() > 0 )
                _model.add( s[ i ] );
        }
        // Sorted so the list order does not depend on the stored order; the add handler re-sorts
        // too.
        _model.sort();
    }

    public void save()
    {
        // Host text is trimmed, so leading or trailing spaces typed by the user are not stored.
        Http.setProxyServer( _http.getText().trim(), _httpPort.getPort() );
        Http.setSocksServer( _socks.getText().trim(), _socksPort.getPort(), 
                             _socks4.isSelected() ? 4 : 5 );
        // An empty list is saved as null rather than as a zero-length array.
        if ( _model.isEmpty() )
            Http.setNonProxyHosts( null );
        else
            Http.setNonProxyHosts( (String[])
                                   _model.toArray( new String[ _model.size() ] ) );
        // The proxy fields above are saved even when direct is chosen, so they are kept if the
        // user switches back to manual later.
        Http.setUseProxy( _manual.isSelected() );
    }
    
    private JPanel createManualPanel()
    {
        JPanel pane = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets( 0, 10, 5, 0 );
        gbc.weightx = 1;
        pane.add( new JLabel( NLS.getString( "prefs.proxy.type" ) ), gbc );
        gbc.gridx = 1;        
        pane.add( new JLabel( NLS.getString( "prefs.proxy.proxy" ) ), gbc );
        gbc.gridx = 2;
        pane.add( new JLabel( NLS.getString( "prefs.proxy.port" ) ), gbc );
        gbc.gridx = 0;
        gbc.gridy++;
        pane.add( new JLabel( NLS.getString( "prefs.proxy.http" ) ), gbc );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        pane.add( _http, gbc );
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        pane.add( _httpPort, gbc );
        
        gbc.gridx = 0;
        gbc.gridy++;
        pane.add( new JLabel( NLS.getString( "prefs.proxy.socks" ) ), gbc );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        pane.add( _socks, gbc );
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        pane.add( _socksPort, gbc );
        // gridwidth stays REMAINDER, so the SOCKS version row starting at column 1 spans to the
        // end of the row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = 1;
        gbc.gridy++;
        pane.add( createSocksVersionPanel(), gbc );

        // Filling both ways with weighty 1 lets the non-proxy list grow with the panel height.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weighty = 1;
        pane.add( createNonProxyPanel(), gbc );

        return pane;
    }

    private Box createSocksVersionPanel()
    {
        Box pane = Box.createHorizontalBox();
        pane.add( _socks4 );
        pane.add( _socks5 );
        return pane;
    }
    
    private JPanel createNonProxyPanel()
    {
        JPanel pane = new JPanel( new BorderLayout( 0, 5 ) );
        pane.add( GuiUtils.createBoldLabel( 
                      NLS.getString( "prefs.proxy.noProxy" ) ), 
                  BorderLayout.NORTH );
        pane.add( new JScrollPane( _list ), BorderLayout.CENTER );
        pane.add( ButtonBarFactory.buildLeftAlignedBar( _nonProxyAdd, 
                                                      _nonProxyRemove ), 
                  BorderLayout.SOUTH );
        return pane;
    }

    //--- Events ----------------------------------------------------

    private void _direct_itemStateChanged( ItemEvent ev )
    {
        // The manual panel is enabled exactly when direct is not selected.
        boolean b = !_direct.isSelected();
        GuiUtils.setEnabled( _manualPanel, b );
        if ( b )
        {
            // After the whole panel is enabled, the remove button is set from the list selection,
            // so it matches the selection whatever the panel-wide call left it as.
            _nonProxyRemove.setEnabled( !_list.isSelectionEmpty() );
        }
    }

    private void _list_nbListEvent( NBList.Event ev )
    {
        _nonProxyRemove.setEnabled( !_list.isSelectionEmpty() );
    }
    private void _nonProxyAdd_actionPerformed( ActionEvent ev )
    {
        String host = JOptionPane.showInputDialog( 
            GuiUtils.findParentFrame( this ), 
            NLS.getString( "prefs.proxy.noProxy.msg" ), 
            NLS.getString( "prefs.proxy.noProxy.title" ),
            JOptionPane.QUESTION_MESSAGE );
        // A null result means the dialog was cancelled. An empty or duplicate host is still added
        // as typed.
        if ( host != null )
        {
            _model.add( host );
            _model.sort();
        }
    }

    private void _nonProxyRemove_actionPerformed( ActionEvent ev )
    {
        int rc = AlertDialog.ask( this, NLS.getString( 
                                     "prefs.proxy.confirmRemove" ) );
        // Nothing is removed unless the user confirms with yes.
        if ( rc == AlertDialog.YES_OPTION )
        {
            int[] a = _list.getSelectedIndices();
            // Indices are removed from highest to lowest so that each removal does not shift
            // indices still pending. For example, with 1 and 3 selected, index 3 goes first, then
            // index 1.
            for ( int i = a.length-1; i >= 0; i-- )
            {
                _model.remove( a[ i ] );
            }
        }              
    }
}
