package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigViewLogsRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.NBTextArea;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Provides a mass config panel that shows the logs of the
 * selected devices.
 */
public class MassConfigViewLogsPanel extends JPanel implements MassConfigPanel
{
    public MassConfigViewLogsPanel( Frame frame )
    {
        super( new BorderLayout( 5, 5 ) );
        _messageArea = new NBTextArea( 40, 80 );
        // Read-only; text arrives only through requestFinished.
        _messageArea.setEditable( false );
        // Edits go through the Document model, so inserts and clears avoid the text area's own
        // API.
        _doc = _messageArea.getDocument();
        JScrollPane scroll = new JScrollPane( _messageArea );
        add( scroll, BorderLayout.CENTER );
    }

    /**
     * Returns the class of the requester that will set the data to a single server.
     * This should be a MassConfigSetRequester or its subclass.
     */
    @Override
    public Class getSetRequester( int tabIndex )
    {
        // No set requester is needed because this panel never writes to a server.
        return null;
    }

    @Override
    public MassConfigSetRequester getGetRequester( Host server, Object attr, int vendor )
    {
        // Every call builds a new reader; the attr and vendor arguments are ignored.
        return new MassConfigViewLogsRequester( server );
    }

    @Override
    public String getDialogTitle()
    {
        return title;
    }

    @Override
    public void pack()
    {
    }

    @Override
    public int getNumPanels()
    {
        return 1;  //Only have one tab
    }

    @Override
    public ArrayList getTabTitles()
    {
        // No tab titles because getNumPanels returns a single panel.
        return null;
    }

    @Override
    public JPanel getPanelForTab( int tabIndex )
    {
        // Every tab index returns the same panel.
        return this;
    }
    
    /**
     * Shows the messages read by a view-logs request.
     */
    @Override
    public void requestFinished( Requester requester, Throwable exception, boolean setVisible )
    {
        if( requester instanceof MassConfigViewLogsRequester )
        {
            MassConfigViewLogsRequester reader = (MassConfigViewLogsRequester) requester;
            // Failed reads are ignored and add no text to the view.
            if( reader.isSuccess() )
            {
                try
                {
                    // Inserting at offset 0 puts each new host's messages above earlier ones, so
                    // the latest result shows first.
                    _doc.insertString( 0, reader.getMessages(), null );
                }
                catch( BadLocationException e )
                {
                }
            }
        }
    }
    
    @Override
    public void clearData()
    {
        try
        {
            // Removes the whole document; an empty document removes nothing.
            _doc.remove( 0, _doc.getLength() );
        }
        catch( BadLocationException e )
        {
        }
    }
    
    @Override
    public boolean canAdd()
    {
        return false;
    }

    @Override
    public MassConfigDataContainer[] addAction( int tabIndex, Host[] server, int httpPort, int httpsPort )
    {
        return null;
    }

    @Override
    public boolean canDelete()
    {
        return false;
    }

    @Override
    public boolean deleteAction( int tabIndex, Object selectedObject )
    {
        return false;
    }
    
    /**
     * Returns false because setting to a server isn't supported
     */
    @Override
    public boolean canBeSetToServer( int tabIndex )
    {
        return false;
    }

    @Override
    public boolean canTest()
    {
        return false;
    }

    @Override
    public void testAction( int tabIndex, Object selectedObject )
    {
    }

    @Override
    public boolean isPanelOk()
    {
        // Always false, which lets the dialog know this panel has nothing to apply.
        return false;
    }

    @Override
    public String[] getColumnNamesForTab( int tabIndex )
    {
        return new String[0];
    }

    @Override
    public void setPanelEnabled( boolean enabled )
    {
    }

    /**
     * Returns null because this panel doesn't write anything.
     */
    @Override
    public MassConfigWriteRequester getWriteRequester( int tabIndex, MassConfigDataContainer data )
    {
        return null;    //Not used for this panel
    }

    @Override
    public boolean willBecomeInvisible()
    {
        return true;
    }
    
    @Override
    public boolean supportsMassConfig()
    {
        return false;
    }

    /**
     * Used to indicate that this class has been invoked as part of a mass configuration dialog
     */
    @Override
    public void setIsMassConfig()
    {
    }

    @Override
    public void setToServer( Host[] server, int httpPort, int httpsPort )
    {
    }
    
    @Override
    public void setSampleHost( Host host )
    {
        // Stored but not read anywhere in this class.
        _bot = host;
    }

    @Override
    public void setMassConfigDialog( MassConfigDialog dialog )
    {
    }
    
    @Override
    public boolean tabSupportsMassConfig( int tabIndex )
    {
        // Delegates to supportsMassConfig, so every tab returns false.
        return supportsMassConfig();    //Always has the same setting
    }
    
    @Override
    public boolean supportsServerBot()
    {
        return true;
    }
    
    /**
     * Called when the number of targets for this panel is known.
     */
    @Override
    public void setNumTargets( int count )
    {
    }
    
    @Override
    public void setPostOnlyMode( boolean isPostOnly )
    {
    }
    
    @Override
    public void setupPanels( Collection<Device> selectedDevices, MassConfigDialog parent )
    {
        // This panel needs no data from the devices beforehand, so setup finishes at once with the
        // dialog's device selection.
        parent.panelSetupComplete( parent.getSelectedDevices( this, selectedDevices, true, false ), true );
    }
    
    /**
     * Returns the key that should be used to refer to this panel in messages
     * or for other purposes.
     */
    @Override
    public String getPanelKey()
    {
        return "nbc.config.viewLogs";
    }

    private static final String title = NLS.getString( "plugin.massconfig.viewLogs" );
    private Host _bot = null;
    private NBTextArea _messageArea;
    private Document _doc;
    
}
