/*
 * Shows the current server's network settings, its interfaces and its web ports. Showing the
 * category starts two separate requests, one for network settings and one for web ports. Each
 * reply handler fills only its own fields, so the replies may arrive in either order. The
 * interface table is rebuilt from scratch on every network reply. Nothing is editable, so leaving
 * the category is always allowed.
 */
package com.calvator.gui.nbc.serveradmin;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.model.serveradmin.PrivateNetworkSettings;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.serveradmin.GetNetworkSettingsRequester;
import com.calvator.request.nbc.serveradmin.GetWebSettingsRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.IfConfig;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The server administration category of the administration window: the server's network
 * settings, its network interfaces and the ports of its web server, as the server reports them.
 */
public class ServerAdminPanel extends JPanel implements AdminPanel
{
    /**
     * These fields are set only by the two reply handlers.
     */
    private NBTextField _hostname = NBTextField.createLabel();
    private NBTextField _domain = NBTextField.createLabel();
    private NBTextField _gateway = NBTextField.createLabel();
    private NBTextField _dns1 = NBTextField.createLabel();
    private NBTextField _dns2 = NBTextField.createLabel();
    private NBTextField _dns3 = NBTextField.createLabel();
    private NBTextField _privateNetwork = NBTextField.createLabel();
    private NBTextField _httpPort = NBTextField.createLabel();
    private NBTextField _sslPort = NBTextField.createLabel();
    /**
     * Holds one IfConfig per row, sorted by interface name and replaced as a whole on each network
     * reply.
     */
    private InterfaceTableModel _interfaces = new InterfaceTableModel();

    public ServerAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.serveradmin.hostname"), _hostname, true);
        form.addRow(NLS.tr("nbc.serveradmin.domain"), _domain, true);
        form.addRow(NLS.tr("nbc.serveradmin.gateway"), _gateway, true);
        form.addRow(NLS.tr("nbc.serveradmin.dns1"), _dns1, true);
        form.addRow(NLS.tr("nbc.serveradmin.dns2"), _dns2, true);
        form.addRow(NLS.tr("nbc.serveradmin.dns3"), _dns3, true);
        form.addSeparator(NLS.tr("nbc.serveradmin.interfaces"));
        NBTable table = new NBTable(_interfaces);
        // Three rows are visible; any further interfaces scroll inside the pane.
        table.setVisibleRowCount(3);
        form.addRow(new JScrollPane(table), true);
        form.addRow(NLS.tr("nbc.serveradmin.privateNetwork"), _privateNetwork, true);
        form.addSeparator(NLS.tr("nbc.serveradmin.web"));
        form.addRow(NLS.tr("nbc.serveradmin.httpPort"), _httpPort, true);
        form.addRow(NLS.tr("nbc.serveradmin.sslPort"), _sslPort, true);
        add(form, BorderLayout.NORTH);
    }

    /** Reads the settings from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        // The two jobs run independently and the panel does not wait for either one. Neither
        // handler touches the other's fields, so the order they finish in does not matter.
        new RequestJob(new GetNetworkSettingsRequester(), this, this).start();
        new RequestJob(new GetWebSettingsRequester(), this, this).start();
    }

    /**
     * There is nothing to save, so this always returns true.
     */
    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void handleRequest(RequestJob job, GetNetworkSettingsRequester req)
    {
        _hostname.setText(req.getHostname());
        _domain.setText(req.getDomain());
        _gateway.setText(req.getGateway());
        _dns1.setText(req.getDnsServer1());
        _dns2.setText(req.getDnsServer2());
        _dns3.setText(req.getDnsServer3());

        // the interfaces in the order of their names
        List<String> names = new ArrayList<String>(req.getIfConfigs().keySet());
        // The names come from the map's key set in whatever order the map keeps. Sorting fixes the
        // row order across reloads. The sort is by string, so for example eth10 comes before eth2.
        Collections.sort(names);
        // The model is cleared before it is filled, so a reload replaces the rows instead of
        // adding to them. The fire call afterwards has the table redraw all rows.
        _interfaces.clear();
        for (String name : names)
            _interfaces.add(req.getIfConfigs().get(name));
        _interfaces.fireTableDataChanged();

        // A null settings object is shown the same way as a disabled private network. When the
        // network is enabled, its device and the start and end of its range are filled into the on
        // text.
        PrivateNetworkSettings settings = req.getPrivateNetworkSettings();
        if (settings != null && settings.isPrivateNetworkEnabled())
            _privateNetwork.setText(NLS.tr("nbc.serveradmin.privateNetwork.on", settings.getPrivateNetworkDevice(),
                                           settings.getPrivateNetworkStart(), settings.getPrivateNetworkEnd()));
        else
            _privateNetwork.setText(NLS.tr("nbc.serveradmin.privateNetwork.off"));
    }

    private void handleRequest(RequestJob job, GetWebSettingsRequester req)
    {
        // The ports are ints in the reply and become decimal text, for example 443 becomes "443".
        _httpPort.setText(Integer.toString(req.getHttpPort()));
        _sslPort.setText(Integer.toString(req.getSslPort()));
    }

    /** One row per network interface of the server. */
    private static class InterfaceTableModel extends NBTableModel
    {
        /**
         * The header order here must match the case numbers in getValueAt: interface 0, IP address
         * 1, net mask 2, gateway 3, MAC address 4.
         */
        InterfaceTableModel()
        {
            super(new String[] { NLS.tr("nbc.serveradmin.col.interface"), NLS.tr("nbc.serveradmin.col.ipAddress"),
                                 NLS.tr("nbc.serveradmin.col.netMask"), NLS.tr("nbc.serveradmin.col.gateway"),
                                 NLS.tr("nbc.serveradmin.col.macAddress") });
        }

        public Object getValueAt(int row, int col)
        {
            // Every row holds an IfConfig added by the network handler, so this cast holds for
            // each row.
            IfConfig config = (IfConfig)get(row);
            switch (col)
            {
            case 0:
                return config.getIfName();
            case 1:
                return config.getIpAddress();
            case 2:
                return config.getNetMask();
            case 3:
                return config.getGateway();
            case 4:
                return config.getMacAddress();
            // A column past the five headers gives null.
            default:
                return null;
            }
        }
    }
}
