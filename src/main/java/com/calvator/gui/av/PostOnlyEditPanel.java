package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;
import com.calvator.request.DeleteRequester;
import com.calvator.request.PostOnlyConfigRequester;
import com.calvator.request.TestPeriodicReportRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Table of post-only report configurations, refreshed by a one-shot timer that is restarted after
 * each load.
 */
public class PostOnlyEditPanel extends VariableTablePanel implements RequesterWorker.Listener2, ActionListener
{
    private NBButton                     _postNow;
    private NbPeriodicReportPostOnly    _selectedPOConfig; // currently selected config
    private PostTableModel                _postTableModel;
    private Timer                        _timer;
    
    public PostOnlyEditPanel(Host host)
    {
        super(host, NLS.tr("av.postonly.title"), NLS.tr("av.postonly.desc"),
              "/com/calvator/plugins/config/images/isxc.png");
    }
    
    /**
     * Stops the refresh timer; without this the panel keeps issuing load requests after it is
     * closed.
     */
    public void dispose()
    {
        // Turn off doing periodic stuff here
        if (_timer != null)
        {
            _timer.stop();
            _timer = null;
        }
    }
    
    /**
     * Callback from RequestWorker.
     * 
     * @param ev    RequestWorker event.
     */
    public void requestFinished(RequesterWorker.Event ev)
    {
        // Interrupted or failed requests are dropped without restarting the timer, so auto-refresh
        // stops after an error.
        if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
        {
            return;
        }
        
        if (ev.getRequester() instanceof PostOnlyConfigRequester)
        {
            handleSetRequest((VariableSetRequester)ev.getRequester());
        }
        else if (ev.getRequester() instanceof TestPeriodicReportRequester)
        {
            // We don't want to autorefresh here.  simply log error
            TestPeriodicReportRequester writer = (TestPeriodicReportRequester)ev.getRequester();
            if (!writer.isSuccess())
            {
                Logger.getLogger(getClass()).error(NLS.tr("av.postonly.error.save"));
            }
        }
    }
    
    
    /**
     *    @return    PostOnlyConfigRequester for loading Post Only config objects.
     */
    public VariableSetRequester getLoadRequester()
    {
        return new PostOnlyConfigRequester(getHost());
    }

    /**
     * @return    null - We don't need a write requester
     */
    public VariableWriteRequester getWriteRequester()
    {
        return null;
    }    

    /**
     * Builds the table on the first load and refreshes its entries afterwards.
     * 
     * @param setReq    Finished PostOnlyConfigRequester.
     */
    protected void handleSetRequest(VariableSetRequester setReq)
    {
        PostOnlyConfigRequester     req = (PostOnlyConfigRequester)setReq;
        NbPeriodicReportPostOnly[]     poConfigs = req.getConfig();
        
        // The button is created only on the first load, so a null button marks that the table is
        // not built yet.
        if (_postNow == null)
        {
            // First time around
            _postTableModel = new PostTableModel();
            
            // Add entries to the post table model
            
            if (poConfigs != null)
            {
                for (int i = 0; i < poConfigs.length; i++)
                {
                    _postTableModel.add(new Entry(poConfigs[i]));
                }
            }
            
            _postNow = new NBButton(NLS.tr("av.postonly.postnow"));
            
            _postNow.setEnabled(false);
            
            // Build the table panel
            buildTablePanel(_postTableModel, 7, new NBButton[] { _postNow });
            
            // Set single interval selection mode
            getTable().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            
            // Start autorefresh timer
            _timer = new Timer(6000, this);
            // Non-repeating, so a slow load cannot overlap the next tick; each completed load
            // restarts it.
            _timer.setRepeats(false);
            
            // Ready for prime time - add event listeners
            EventInitializer.addEventListeners(this);
           
            // Turn on the refresh timer
            _timer.start();
            
            // Notify that the panel has loaded
            fireLoadEvent(true);
        }
        else
        {
            // Need to save the current selection
            int i;
            // The selection is kept by host name, not row index, because the rows are rebuilt and
            // may be resorted.
            String selHost = null;
            
            i = getTable().getSelectedRow();
            if (i != -1)
            {
                // Get the current selection
                Entry selEntry = (Entry)getTable().getSortedModel().get(i);
                selHost = selEntry.getHost();
            }
            
            // Out with the old...
            _postTableModel.clear();
            
            // In with the new...
            if (poConfigs != null)
            {
                // Add entries to the post table model
                for (i = 0; i < poConfigs.length; i++)
                {
                    _postTableModel.add(new Entry(poConfigs[i]));
                }
            }
            
            // Put this back the way it was
            if (selHost != null)
            {
                // Try and find the selected item
                for (i = 0; i < getTable().getSortedModel().size(); i++)
                {
                    Entry entry = (Entry)getTable().getSortedModel().get(i);
                    // If two configs share a host, the first match in sorted order is selected.
                    if (entry.getHost().equals(selHost))
                    {
                        // This one is it
                        getTable().setRowSelectionInterval(i, i);
                        break;
                    }
                }
                
            }
            // Restart the timer
            if (_timer != null)
            {
                _timer.start();
            }
        }   
    }
    
    /**
     * Called when user presses the post now button.  This function sends
     * a TestPeriodicReportRequester for the selected config.
     * 
     * @param e    ActionEvent.  Ignored.
     */
    private void _postNow_actionPerformed(ActionEvent e)
    {
        // Post Now!
        if (_selectedPOConfig != null)
        {
            new RequesterWorker(this,
                                new TestPeriodicReportRequester(getHost(), _selectedPOConfig.getId()),
                                this).start();
        }
    }

    //*************************************************************************
    // Refresh timer action performed notification method
    //*************************************************************************
    
    /**
     * Autorefresh timer.  This method issues a getLoadRequester() Request().
     * 
     * @param e    ActionEvent.  Ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Each tick issues one load; handleSetRequest() starts the next tick.
        new RequesterWorker(this, getLoadRequester(), this).start();
    }

    /**
     * This method is called after the edit request returns success.
     * 
     * @param req    VariableWriteRequester.  Ignored.
     */
    protected void handleWriteRequest(VariableWriteRequester req)
    {
        // Runs after a successful delete; the rows are removed locally without a reload.
        removeSelectedObjects();
    }
    
    /**
     * This method kicks off the Add dialog.
     */
    protected void doAdd()
    {
        // Set up the post dialog
        PostOnlyRegisterDialog dialog = PostOnlyRegisterDialog.create(this, getHost(), null);
        dialog.setVisible(true);
        if (dialog.isOk())
        {
            // Bring things up to date
            new RequesterWorker(this, getLoadRequester(), this).start();
        }
    }
    
    /**
     * Opens the Edit dialog for the currently selected config.
     * 
     * @param row         Current row selected.
     * @param selected    Ignored.
     */
    protected void doEdit(int row, Object selected)
    {
        if (_selectedPOConfig != null)
        {
            // Set up the post dialog
            PostOnlyRegisterDialog dialog = PostOnlyRegisterDialog.create(this, getHost(), _selectedPOConfig);
            dialog.setVisible(true);

            if (dialog.isOk())
            {
                // Bring things up to date
                new RequesterWorker(this, getLoadRequester(), this).start();
            }
        }
    }
    
    /**
     * This method kicks off the Remove process the current selected config.
     * 
     * @param row         Current row selected.
     * @param selected    Ignored.
     */
    protected void doRemove(int row, Object selected)
    {
        if (_selectedPOConfig != null)
        {
            // Remove actions for this specific config
            int rc = AlertDialog.remove(this, NLS.tr("av.postonly.remove.msg"), NLS.tr("av.postonly.remove.info"));
            // A return of 1 is taken as confirmation; any other value cancels.
            if (rc == AlertDialog.YES_OPTION)
            {
                runRequest(new DeleteRequester(getHost(), _selectedPOConfig));
            }
         }
    }
    
    //*************************************************************************
    // Implement doSelection()
    //*************************************************************************
    
    /**
     * If an item is selected, enables the post button and remembers the
     * selected config; otherwise disables the button.
     * 
     * @param row         Current Row selected.
     * @param selected    Item that is selected.
     */
    protected void doSelection(int row, Object selected)
    {
        // Clearing the stored config keeps edit, remove and post-now from acting on a stale row.
        if (row == -1 || selected == null)
        {
            // clear selection
            _postNow.setEnabled(false);
            _selectedPOConfig = null;
        }
        else
        {
            // Enable the post button
            _postNow.setEnabled(true);

            // Update the config
            if (selected instanceof Entry)
            {
                _selectedPOConfig = ((Entry)selected).getPOConfig();
            }
        }
    }
    
    /**
     * Widens the panel and reduces its height.
     * 
     * return        New size.
     */
    public Dimension getPreferredSize()
    {
        // Run the standard get preferred size first
        Dimension d = super.getPreferredSize();
        
        // Last, but not least, change the ratio
        d.width = (int)(d.width * 1.3);
        // For example, a preferred size of 500 by 400 becomes 650 by 232.
        d.height = (int)(d.height * 0.58);
        
        return d;
    }
    
    //*************************************************************************
    // Entry
    //*************************************************************************

    private static class Entry 
    {
        private NbPeriodicReportPostOnly    _poConfig;
        private boolean                      _usesSSL;
        
        public Entry(NbPeriodicReportPostOnly poConfig)
        {
            _poConfig = poConfig;
            
            // Is this really an SSL port?
            
            try
            {
                // Create a URL object for the first post server
                String    firstUrl = _poConfig.getURL(0);
                
                // An empty or missing first URL leaves SSL reported as no; a malformed one does
                // too.
                if (firstUrl != null && firstUrl.length() > 0)
                {
                    // Create a URL and get its protocol to see if it's using SSL or not.
                    URL url = new URL(firstUrl);
                    if (url != null)
                    {
                        _usesSSL = url.getProtocol().equalsIgnoreCase("https");
                    }
                }
            }
            catch (MalformedURLException e)
            { 
                // Ignore me
            }
        }
    
        public String getHost()
        {
            // Only the first post server's host and port are shown.
            return _poConfig.getHostName(0);
        }
        
        public String getPort()
        {
            return Integer.toString(_poConfig.getPort(0));
        }
        
        public String usesSSL()
        {
            return _usesSSL ? NLS.tr("generic.yes") : NLS.tr("generic.no");
        }
        
        public String getInterval()
        {
            // The interval is divided by 60 and truncated; for example 150 shows as 2.
            return Integer.toString(_poConfig.getInterval() / 60);
        }
        
        public String getStatus()
        {
            String status = null;
            
            // Get the status message
            if (_poConfig.isPostInProgress())
            {
                status = NLS.tr("av.postonly.inprogress");
            }
            else if (_poConfig.getPostStatus())
            {
                status = NLS.tr("av.postonly.success");
            }
            else
            {
                // Inspect the first URL to determine if this is a registration failure or not.
                String firstUrl = _poConfig.getURL(0);
                
                // A missing first URL is not treated as a registration URL, as in the
                // constructor.
                if (firstUrl != null && firstUrl.endsWith("Register"))
                {
                    status = NLS.tr("av.postonly.notregistered");
                    
                    if (_poConfig.hasPostDescription())
                    {
                        // Might be 401
                        String temp = _poConfig.getPostDescription();
                        // Any description containing "401" gets the dedicated message instead of
                        // the raw text.
                        if (temp.indexOf("401") != -1)
                        {
                            status = NLS.tr("av.postonly.401");
                        }
                        else
                        {
                            status += " (" + temp + ")";
                        }
                    }
                }
                else if (_poConfig.hasPostStatus())
                {
                    status = NLS.tr("av.postonly.failure");
                    if (_poConfig.hasPostDescription())
                    {
                        status += " (" + _poConfig.getPostDescription() + ")";
                    }
                }
                else
                {
                    // No post status yet on a non-registration URL is treated as registration
                    // still running.
                    status = NLS.tr("av.postonly.registering");
                }
            }
            
            return status;
        }
        
        public NbPeriodicReportPostOnly getPOConfig()
        {
            return _poConfig;
        }
    }
    
    //*************************************************************************
    // PostTableModel
    //*************************************************************************
    
    private static class PostTableModel extends NBTableModel
    {
        public PostTableModel()
        {
            super(new String[] { NLS.tr("config.nbc.host"),
                                 NLS.tr("av.postonly.port"),
                                 NLS.tr("av.postonly.usesSSL"),
                                 NLS.tr("av.postonly.interval"),
                                 NLS.tr("av.postonly.status") });
        }
        
        public Object getValueAt(int row, int col)
        {
            Entry entry = (Entry)get(row);
            
            // Column order must match the headers given in the constructor.
            switch (col)
            {
                case 0:
                    return entry.getHost();
                
                case 1:
                    return entry.getPort();
                
                case 2:
                    return entry.usesSSL();
                    
                case 3:
                    return entry.getInterval() + " " + NLS.tr("generic.minutes");
                    
                case 4:
                    return entry.getStatus();
                    
                default:
                    return null;
            }
        }
    }
}
