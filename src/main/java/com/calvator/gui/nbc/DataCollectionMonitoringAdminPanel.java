package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.GetDeviceGroupRequester;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The data collection monitoring category of the administration window: the server's appliances,
 * whether each can be reached and when the server last had its data (for an appliance that only
 * posts to the server, its last post).
 */
public class DataCollectionMonitoringAdminPanel extends JPanel implements AdminPanel
{
    /**
     * Holds only Bot rows. getValueAt casts every row to Bot, and handleRequest is the only place
     * rows are added.
     */
    private CollectionTableModel _appliances = new CollectionTableModel();

    public DataCollectionMonitoringAdminPanel()
    {
        super(new BorderLayout());
        setBorder(Borders.DIALOG_BORDER);
        add(new JScrollPane(new NBTable(_appliances)), BorderLayout.CENTER);
    }

    /** Reads the appliances from the server each time the category is shown. */
    public void willBecomeVisible()
    {
        BCApp app = (BCApp) BCApp.getInstance();
        new RequestJob(new GetDeviceGroupRequester(app.getCurrentServer()), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void handleRequest(RequestJob job, GetDeviceGroupRequester req)
    {
        // The rows are cleared first, so each showing of the category replaces the list instead of
        // adding to it.
        _appliances.clear();
        for (Device device : req.getDevices())
            if (device instanceof Bot)
                _appliances.add(device);
        // One change event after all rows are added makes the table refresh once.
        _appliances.fireTableDataChanged();
    }

    /** One row per appliance. */
    private static class CollectionTableModel extends NBTableModel
    {
        CollectionTableModel()
        {
            // The header order must match the column cases in getValueAt.
            super(new String[] { NLS.tr("nbc.datacollectionmonitoring.col.appliance"), NLS.tr("nbc.datacollectionmonitoring.col.address"),
                                 NLS.tr("nbc.datacollectionmonitoring.col.state"), NLS.tr("nbc.datacollectionmonitoring.col.lastCollection") });
        }

        public Object getValueAt(int row, int col)
        {
            Bot bot = (Bot)get(row);
            switch (col)
            {
            case 0:
                return bot.getLabel();
            case 1:
                // An appliance without a host gets an empty address cell.
                return bot.getHost() != null ? bot.getHost().getHostString() : null;
            case 2:
                return NLS.tr(bot.getStatus().isOffline() ? "nbc.datacollectionmonitoring.offline" : "nbc.datacollectionmonitoring.online");
            case 3:
                return UserPreferences.getInstance().createDateTime(bot.isPostOnly() ? bot.getLastContactInMillis() : bot.getServerLastCollectTime());
            default:
                return null;
            }
        }
    }
}
