/*
 * Mass-configuration panel for software upgrades, where the panel itself is its only tab and the
 * target table shows two version columns. For each host the dialog gets an AboutRequester from
 * getGetRequester; that requester fills the installed and available version columns and marks a
 * row selectable when the device is older than the server version. getWriteRequester builds one
 * MassUpgradeWriteRequester per host. setupPanels completes setup straight away, and
 * requestFinished records the host of each completed request. Add, delete, test and server-set
 * actions are disabled.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.MassUpgradeWriteRequester;
import com.calvator.request.Requester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Mass config panel for downloading and upgrading software on botz
 */
public class MassConfigUpgradePanel extends JPanel 
    implements MassConfigPanel
{

    /**
     * Localized dialog title returned by getDialogTitle.
     */
    private static final String title = 
        NLS.getString("config.upgrade.title");
    
    /**
     * Column headers in the order AboutRequester.getColumnValue fills them: installed version at
     * index 0, available version at index 1.
     */
    private static final String[] columnNames = 
        new String[]
        {
            NLS.getString("massconfig.upgrade.version"),
            NLS.getString("massconfig.upgrade.availVersion")
        };
    
    /**
     * Replaced by every requestFinished call, so it holds the host of the request that finished
     * most recently.
     */
    private Host host;
    
    public MassConfigUpgradePanel( Frame parent)
    {
        // A vertical gap of 5 between BorderLayout regions; the constructor adds no child
        // components.
        super( new BorderLayout(0, 5) );
    }

    @Override
    public boolean canBeSetToServer( int tabNum )
    {
        return false;
    }

    @Override
    public void clearData()
    {
        
    }

    @Override
    public String getDialogTitle()
    {
        return title;
    }
    
    @Override
    public MassConfigSetRequester getGetRequester(Host host, Object attr,
        int tabNum)
    {
        // attr and tabNum are ignored; the about query's version data feeds both table columns and
        // the row-selectable check.
        return new AboutRequester(host);
    }

    @Override
    public Class getSetRequester(int tabNum)
    {
        return MassUpgradeWriteRequester.class;
    }

    @Override
    public MassConfigWriteRequester getWriteRequester(int tabNum,
        MassConfigDataContainer data)
    {
        // Only the container's host is used to build the write requester for that target.
        return new MassUpgradeWriteRequester(data.getHost());
    }
    
    /**
     * Lays the panel out again in place: invalidate marks it stale, then doLayout recomputes child
     * positions for the current size without resizing anything.
     */
    public void pack()
    {
        super.invalidate();
        super.doLayout();
    }
    
    @Override
    public void requestFinished(Requester requester,
        Throwable exc,
        boolean finalSetVisible)
    {
        host = requester.getHost();
    }
    
    @Override
    public void setIsMassConfig()
    {
        
    }

    @Override
    public void setPanelEnabled(boolean b)
    {
    }

    @Override
    public void setToServer(Host[] servers,
        int httpPort,
        int httpsPort)
    {
    }

    @Override
    public boolean supportsMassConfig()
    {
        return true;
    }
    
    @Override
    public boolean willBecomeInvisible()
    {
        return true;
    }

    @Override
    public void setSampleHost(Host bot)
    {
    }

    @Override
    public void setNumTargets( int size )
    {        
    }

    @Override
    public int getNumPanels()
    {        
        return 1;
    }

    @Override
    public JPanel getPanelForTab( int n )
    {
        // Returns the panel itself for any n, which matches getNumPanels returning one.
        return this;
    }

    @Override
    public void setupPanels(Collection<Device> hosts, MassConfigDialog owner)
    {
        // Same immediate setup as the reboot panel: the owner picks the selected devices and is
        // told at once that setup is complete.
        owner.panelSetupComplete(
            owner.getSelectedDevices(this, hosts, true, false), true);
    }

    @Override
    public ArrayList getTabTitles()
    {         
        // An empty list, not null, sized for one entry.
        return new ArrayList<String>(1);
    }

    @Override
    public boolean canAdd()
    {        
        return false;
    }

    @Override
    public boolean canTest()
    {        
        return false;
    }

    @Override
    public boolean canDelete()
    {        
        return false;
    }

    @Override
    public MassConfigDataContainer[] addAction(int tabNumber, Host[] servers,
        int httpPort, int httpsPort)
    {        
        return null;
    }

    @Override
    public boolean deleteAction(int tabNumber, Object identifier)
    {        
        return false;
    }

    @Override
    public void testAction(int tabNumber, Object identifier)
    {
        
    }

    @Override
    public String[] getColumnNamesForTab(int tabNumber)
    {        
        return columnNames;
    }

    @Override
    public boolean isPanelOk()
    {        
        return true;
    }

    @Override
    public void setMassConfigDialog(MassConfigDialog m)
    {        
        
    }

    @Override
    public boolean tabSupportsMassConfig(int tabNum)
    {        
        // Mirrors supportsMassConfig, so every tab answers true.
        return supportsMassConfig();
    }

    @Override
    public boolean supportsServerBot()
    {
        return false;
    }

    @Override
    public void setPostOnlyMode( boolean postReboot )
    {
        
    }

    @Override
    public String getPanelKey()
    {
        return "nbc.config.upgrade";
    }
    
}
