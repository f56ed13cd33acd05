/*
 * Shows the appliance's current network addressing as read-only labels next to an editable DNS
 * panel. The first load builds a form of labels, starts an asynchronous NetworkRequester, and
 * builds and loads the DNS editor. When the request finishes, requestFinished scans the returned
 * variables for IP interfaces, pairs each with its status variable by id and writes the values
 * into the labels. writeData delegates to the DNS panel and copies that panel's data state onto
 * the page, while edits in the panel only trigger a relayout.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.IPInterface;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.plugins.config.DNSEditPanel;
import com.calvator.request.NetworkRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.FormPanel;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * A page for editing (well, examining, anyway) network settings.
 */
public class DNSSettingsPage extends AVWizardPage
implements RequesterWorker.Listener2, VariableEditPanel.Listener
{
    private JLabel       _topLabel = new JLabel( "<html>" + NLS.getString("avwizard.dns.toplabel") );
    /**
     * Stays null until the first load, which uses it as the marker that the page has already been
     * built.
     */
    private DNSEditPanel _dnsSettingsPanel;
    private FormPanel    _networkPanel;
    private JLabel       _ipLabel;
    private JLabel       _snLabel;
    private JLabel       _gwLabel; 
    private JLabel       _hnLabel;
    private JLabel       _bottomLabel;
    private JLabel       _npLabel;
    private JLabel       _dhcpLabel;
    

    public DNSSettingsPage()
    {
        super( NLS.getString("avwizard.pagetitle.dns") );        
        _contentPane.add( _topLabel );
    }


    public synchronized void notifyPageAboutToBeDisplayed() 
    { 
        super.notifyPageAboutToBeDisplayed();
    }
    
    /**
     * The request runs on a RequesterWorker, and its result comes back to this page through
     * requestFinished.
     */
    private void startNetworkRequest()
    {
        Host host = getAVWizard().getHost();
        Requester req = new NetworkRequester( host );
        new RequesterWorker( this, req, this ).start();
    }
    
    /**
     * Walks every variable in the set. Each NbIPInterface found rewrites the labels, so with
     * several interfaces the last one in the set is what stays on screen.
     */
    private void handleNetworkLoad( NetworkRequester req ) 
    {
        VariableSet set = req.getVariableSet(); 
        NbIPInterface   ip      = null;
        NbIPInterfaceStatus status = null;
        
        for( int i=0; i < set.getVariableSize(); i++ ) 
        {
            Variable var = set.getVariable( i );

            if ( var instanceof NbIPInterface ) 
            {
                ip = (NbIPInterface)var;
                status = getNbIPInterfaceStatus( set, var.getId() );
                fillInGui( ip, status );
            }
        }
    }

    public void requestFinished( RequesterWorker.Event ev )
    {
        Requester req;

        // An interrupted or failed request leaves the labels as they are; the error check is
        // delegated to RequesterErrorHandler.
        if( ev.isInterrupted() || RequesterErrorHandler.error( ev ) )
            return;

        req = ev.getRequester();

        if( req instanceof NetworkRequester )
            handleNetworkLoad( (NetworkRequester)req );
    }

    /**
     * Matches by naming convention: an interface with id "eth0" pairs with the status variable
     * whose id is "eth0_status". It returns null when nothing matches, and fillInGui then falls
     * back to the configured settings.
     */
    private NbIPInterfaceStatus getNbIPInterfaceStatus( VariableSet set, String id )
    {
        for( int i=0; i < set.getVariableSize(); i++ )
        {
            Variable var = set.getVariable( i );
            if (   ( var instanceof NbIPInterfaceStatus )
                && ( var.getId().equals( id + "_status" ) ) )
            {
                return( (NbIPInterfaceStatus)var );
            }
        }

        return( null );
    }


    private void fillInGui( NbIPInterface ipInterface, NbIPInterfaceStatus ipStatus ) 
    {
        boolean dhcp;
        
        // Starts from the configured values. The status object is also used as an IPInterface, so
        // either one can supply the fields read below.
        IPInterface settings = ipInterface;

        // If interface is enabled then status settings are valid
        if (    ( ipStatus != null )         
             && ( ipInterface.isEnabled() ) )
        {
            // Live status values replace the configured ones only when a status exists and the
            // interface is enabled. A disabled interface shows its configured addresses.
            settings = ipStatus;
        }

        // The DHCP row is filled only when that label exists, and the address labels are enabled
        // together with it.
        if( _dhcpLabel != null )
        {
            dhcp = settings.isDhcp();
            _dhcpLabel.setText( dhcp 
              ? NLS.getString("avwizard.dns.usingdhcp") 
              : NLS.getString("avwizard.dns.usingstatic") );

            _ipLabel.setEnabled( true );
            _snLabel.setEnabled( true );
            _gwLabel.setEnabled( true );
        }

        _ipLabel.setText( settings.getIp() );
        _snLabel.setText( settings.getSubnet() );
        _gwLabel.setText( settings.getGateway() );

        if( _hnLabel != null )
        {
            String hn = settings.getHostName();
            // A null host name leaves the label unchanged, while an empty one shows the localized
            // no-hostname text.
            if( hn != null )
                _hnLabel.setText( hn.length() > 0 ? hn : NLS.getString("avwizard.dns.nohostname") );
        }

        if( _npLabel != null )
        {
            // The NAT alias always comes from the interface configuration, even when the status
            // object supplied the address fields.
            String np = ipInterface.getNatAlias();
            if( np != null )
                _npLabel.setText( np.length() > 0 ? np : NLS.getString("avwizard.dns.nonatproxy") );
        }
    }
    

    public synchronized void variableEditPanelEvent( VariableEditPanel.Event ev ) 
    {
        // Re-layout the DNS panel when its contents change
        _dnsSettingsPanel.revalidate();
        _dnsSettingsPanel.repaint();
    }
    
    public void writeData()
    { 
        _dnsSettingsPanel.writeData();
        // After the write, the page's data state copies the panel's data state, so the page
        // reports whatever completeness the panel reports.
        setDataState( _dnsSettingsPanel.getDataState() );
        super.writeData();
    }
    
    public void load() 
    {
        // Everything is built only once, so later loads do nothing, and the network labels and DNS
        // values are not fetched again.
        if ( _dnsSettingsPanel == null ) 
        {
            _networkPanel = new FormPanel();
            _networkPanel.setAlignmentX( Box.LEFT_ALIGNMENT );
            _networkPanel.setAlignmentY( Box.TOP_ALIGNMENT );
            _ipLabel = new JLabel();
            _dhcpLabel = new JLabel();
            _networkPanel.addRow( NLS.getString("avwizard.dns.dhcp"), _dhcpLabel );
            _networkPanel.addRow( NLS.getString("avwizard.dns.iplabel"), _ipLabel );
            _snLabel = new JLabel();
            _networkPanel.addRow( NLS.getString("avwizard.dns.snlabel"), _snLabel );
            _gwLabel = new JLabel();
            _networkPanel.addRow( NLS.getString("avwizard.dns.gwlabel"), _gwLabel );
            _hnLabel = new JLabel();
            _networkPanel.addRow( NLS.getString("avwizard.dns.hnlabel"), _hnLabel );
            _npLabel = new JLabel();
            _networkPanel.addRow( NLS.getString("avwizard.dns.nplabel"), _npLabel );

            // Started before the DNS panel is built. The labels stay empty until the response
            // reaches requestFinished.
            startNetworkRequest();
            
            _dnsSettingsPanel = new DNSEditPanel( getAVWizard().getHost() );
            _dnsSettingsPanel.setAVWizard( getAVWizard() );                
            _dnsSettingsPanel.setAlignmentX( Box.LEFT_ALIGNMENT );
            _dnsSettingsPanel.setAlignmentY( Box.TOP_ALIGNMENT );
            _dnsSettingsPanel.addVariableEditPanelListener( this );
            
            _dnsSettingsPanel.load();
                                    
            // Struts separate the sections, and the glue takes up spare vertical space between the
            // DNS panel and the note label.
            _contentPane.add( Box.createVerticalStrut(15) );
            _contentPane.add( _networkPanel );
            _contentPane.add( Box.createVerticalStrut(10) );
            _contentPane.add( _dnsSettingsPanel );
            _contentPane.add( Box.createVerticalGlue() );
                        
            _bottomLabel = new JLabel("<html><b>" +
                NLS.getString("avwizard.general.note") +
                "</b> " +
                NLS.getString("avwizard.dns.bottomlabel"));
            _contentPane.add( _bottomLabel );        
        }
    }
}
