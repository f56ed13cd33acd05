/*
 * Mass-configuration panel that reboots the selected devices. It shows a single instruction label
 * and answers the rest of the panel interface with fixed values. A mass-config dialog drives it:
 * setupPanels returns the selected devices and marks setup complete straight away, getGetRequester
 * supplies a per-host query, and getWriteRequester builds one RebootRequester per target host.
 * There is no editable data, so add, delete, test and server-set actions are disabled and most
 * lifecycle callbacks do nothing.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.RebootAboutRequester;
import com.calvator.request.RebootRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.FormPanel;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Mass config panel for rebooting botz
 */
public class MassConfigRebootPanel extends ConfigDialog
    implements MassConfigPanel
{
    
    /**
     * Localized title shared by the constructor and getDialogTitle, so the dialog frame and any
     * caller asking for the title see the same text.
     */
    private static final String title = 
        NLS.getString("config.reboot.title");
    
    /**
     * Zero-length rather than null; getColumnNamesForTab returns this same array for any tab
     * number.
     */
    private static final String[] columnNames = new String[]{};
    
    /**
     * Null until setSampleHost stores the host the dialog supplies.
     */
    private Host _host = null;

    public MassConfigRebootPanel( Frame owner)
    {
        super(owner, title, 12);

        // This form panel becomes the content pane, and getPanelForTab later hands it out as the
        // panel's only tab.
        FormPanel pane = new FormPanel(false, false);
        JLabel instructions = new JLabel(
            NLS.getString("config.reboot.instructions"));
        pane.addRow(instructions, true);
        setContentPane(pane);
    }
    
    public void start(AVBotz botz)
    {
        // Do nothing
    }

    public Class getSetRequester(int tabnum)
    {
        // A class rather than an instance is returned; the requester run for each host is built in
        // getWriteRequester.
        return RebootRequester.class;
    }
    
    public MassConfigSetRequester getGetRequester(Host host, Object attr,
        int tabNum)
    {
        // attr and tabNum are ignored, so every target gets the same kind of query, built only
        // from its host.
        return new RebootAboutRequester(host);
    }

    public String getDialogTitle()
    {
        return title;
    }

    public void requestFinished(Requester requester, 
        Throwable exc,
        boolean finalSetVisible)
    {
        // Do nothing
    }

    public void clearData()
    {
    }
    
    public MassConfigWriteRequester getWriteRequester(int tabNum,
        MassConfigDataContainer data)
    {
        // Only the host is taken from the container, so nothing else in the data affects the
        // reboot request.
        return new RebootRequester(data.getHost());
    }

    public boolean canBeSetToServer( int tabNum )
    {
        // Reboot cannot be sent to a server, which is why setToServer below has an empty body.
        return false;
    }

    public void setToServer( Host[] servers,
        int httpPort,
        int httpsPort )
    {
    }
    
    public void setPanelEnabled(boolean b)
    {
        
    }

    @Override
    public boolean supportsMassConfig()
    {
        return true;
    }

    @Override
    public void setIsMassConfig()
    {
        
    }

    @Override
    public void setSampleHost(Host bot)
    {
        _host  = bot;
    }

    @Override
    public void setNumTargets( int size )
    {        
    }

    @Override
    public boolean willBecomeInvisible()
    {
        return true;
    }

    @Override
    public int getNumPanels()
    {        
        return 1;
    }

    @Override
    public JPanel getPanelForTab( int n )
    {
        // The cast relies on the constructor having installed the FormPanel as the content pane; n
        // is ignored because getNumPanels reports a single panel.
        return (JPanel)getContentPane();
    }

    @Override
    public void setupPanels(Collection<Device> hosts, MassConfigDialog owner)
    {
        // Setup finishes in one step: the owner picks this panel's selected devices from hosts,
        // passing the two flags through unchanged, and is told setup is complete without any data
        // being fetched first.
        owner.panelSetupComplete(
            owner.getSelectedDevices(this, hosts, true, false), true);
    }

    @Override
    public ArrayList getTabTitles()
    {         
        return null;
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
        // Mirrors supportsMassConfig, so every tab number answers true.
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
        // Fixed key that identifies this panel; the upgrade panel returns a different one.
        return "nbc.config.reboot";
    }

    
}
