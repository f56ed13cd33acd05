package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.request.Requester;
import com.calvator.util.Preferences;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBEditable;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.ProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/** Abstract class for all plug-in views.  
 *  Note: Subclasses must be careful when overriding
 *  setVisible().  If they call setVisible(false), they
 *  must implement willBecomeInvisible() and do any necessary
 *  clean up!
 */
public abstract class PluginView extends JPanel implements NBEditable
{
    protected final Logger log = Logger.getLogger( getClass() );

    /** parent plug-in for this view */
    private Plugin _plugin;
    private RequestManager _requestManager;
    private JPanel _noPermPanel;

    public PluginView( Plugin plugin )
    {
        this( plugin, new BorderLayout() );
    }
    public PluginView( Plugin plugin, LayoutManager layout )
    { 
        super( layout );
        _plugin = plugin;
    }

    /** returns plug-in associated with this view */
    public Plugin getPlugin()
    {
        return _plugin;
    }

    /** Should be called whenever the selection in the NBObjectTree
        has changed. */
    abstract public void nbObjectsSelected( SelectionEvent ev );

    // override to do initialize processing when this
    // view becomes visible (ie each time the node is
    // selected)
    public void willBecomeVisible()
    {
    }

    /** Called when this view is about to become invisible.
     *  Return true to accept, or false to cancel.
     *  (Return true if did not make any changes or
     *  no changes to save.)
     */
    @Override
    public boolean willBecomeInvisible()
    {
        return true;
    }

    protected PluginView getPluginView( String name )
    {
        NBAppFrame app = getAppFrame();
        if ( null != app )
        {
            return app.getPluginView( name );
        }
	// Null when the view is not attached to an app frame.
	return null;
    }

    protected void setSelectedPluginView( String name )
    {
        NBAppFrame app = getAppFrame();
        if ( null != app )
        {
            app.setSelectedPluginView( name );
        }
    }

    protected Preferences getPreferences()
    {
        return NBApp.getPreferences();
    }

    protected NBAppFrame getAppFrame()
    {
        // The cast throws if the top-level frame is some other Frame type. Returns null when the
        // view is not yet inside a frame.
        return (NBAppFrame) GuiUtils.findParentFrame( this );
    }

    protected ProgressMonitor getProgressMonitor()
    {
        Frame f = GuiUtils.findParentFrame( this );
        if ( f instanceof ProgressMonitor )
            return (ProgressMonitor) f;
        else
            return null;
    }

    public void setStatus( String text )
    {
        // Status goes to the frame only while this view is on screen, so hidden views cannot
        // overwrite it.
        if ( isShowing() )
        {
            NBAppFrame f = getAppFrame();
            if ( null != f )
                f.setStatusText( text );
        }
    }

    public final boolean setPluginViewVisible( boolean b )
    {
        boolean rc = true;
        if ( b )
        {
            // Only calls setVisible when hidden; the overridden setVisible below then runs
            // willBecomeVisible itself. Otherwise willBecomeVisible is called here, so it runs
            // exactly once, even if the view was already visible.
            if (!isVisible())
                setVisible( true );
            else
                willBecomeVisible();
        }
        else
        {
            // Hiding is vetoable: if the view refuses, the request manager is kept and no requests
            // are interrupted.
            rc = willBecomeInvisible();
            if ( rc )
            {
                if ( null != _requestManager )
                {
                    _requestManager.interrupt();
                    // Dropped after interrupting so the next runRequest builds a fresh manager
                    // through getRequestManager.
                    _requestManager = null;
                }
            }
        }
        return rc ;
    }


    /** allows subclasses to submit requests */
    protected void runRequest( RequesterWorker worker )
    {
        getRequestManager().runRequest( worker );
    }
    
    /** allows subclasses to submit requests */
    protected void runRequest( Requester req,
                               RequesterWorker.Listener2 listener )
    {
        runRequest( null, req, listener, null );
    }
    protected void runRequest( Component owner, Requester req,
                               RequesterWorker.Listener2 listener )
    {
        runRequest( owner, req, listener, null );
    }
    protected void runRequest( Component owner, Requester req,
                               RequesterWorker.Listener2 listener,
                               Object customId )
    {
        getRequestManager().runRequest( owner, req, listener, customId );
    }

    /** interrupts current requests.  This is particularly necessary for
        views that have active requests while the tree node is not selected. 
    */
    protected void interruptRequests()
    {
        if ( null != _requestManager )
            _requestManager.interrupt();
    }

    /**
     * Created lazily on first request; it is cleared whenever the view is hidden, so it may be
     * rebuilt many times.
     */
    private RequestManager getRequestManager()
    {
        if ( null == _requestManager )
            _requestManager = new RequestManager();
        return _requestManager;
    }

    protected void warn( String msg, Throwable error )
    {
        log.warn( msg, error );
    }

    protected void error( String msg, Throwable error )
    {
        log.error( msg, error );
    }

    /** Child classes can override {@link #willBecomeVisible()} to determine
       when the view becomes visible.  This method is the preferred method
       for initialization logic because it will be called automatically by
       the framework when needed
    */
    @Override
    public void setVisible( boolean b )
    {
        // Captured before super.setVisible changes it, so willBecomeVisible runs only on a
        // hidden-to-shown transition.
        boolean wasVisible = isVisible();
        super.setVisible( b );
        if ( !b )
        {
            // The return value is ignored here, so hiding through setVisible cannot be cancelled.
            willBecomeInvisible();
            if ( null != _requestManager )
            {
                _requestManager.interrupt();
                _requestManager = null;
            }
            if ( null == _noPermPanel )
                _noPermPanel = buildNoPermissionsPanel();
            // Needs a parent container; a view with no parent fails here when hidden. The
            // placeholder panel takes the hidden view's place in the parent.
            getParent().add( _noPermPanel );
            _noPermPanel.setVisible( true );
        }
        else
        {
            if ( null != _noPermPanel )
            {
                getParent().remove( _noPermPanel );
                // Cleared so a later hide builds and adds a new placeholder.
                _noPermPanel = null;
            }
            if ( !wasVisible )
            {
                willBecomeVisible();
            }
        }
    }

    private JPanel buildNoPermissionsPanel()
    {
        JPanel pane = new JPanel( new GridBagLayout() );
        NBTextArea msg = NBTextArea.createLabel(
            NLS.tr("plugin.nopermissions"), 2, 40 );
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0;
        pane.add( msg, c );
        return pane;
    }
}
