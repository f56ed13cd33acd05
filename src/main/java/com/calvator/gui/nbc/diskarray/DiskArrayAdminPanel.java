package com.calvator.gui.nbc.diskarray;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.diskarray.GetDiskArrayRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The disk array category of the administration window, for a server that has one: the state
 * of the array and of each of its disks, as the server reports them.
 */
public class DiskArrayAdminPanel extends JPanel implements AdminPanel
{
    private NBTextField _state = NBTextField.createLabel();
    private DiskTableModel _disks = new DiskTableModel();

    public DiskArrayAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.diskarray.state"), _state, true);
        // The table sits in a scroll pane, so a long list of disks scrolls instead of growing the
        // form.
        form.addRow(new JScrollPane(new NBTable(_disks)), true);
        add(form, BorderLayout.NORTH);
    }

    /** Reads the array's state each time the category is shown. */
    public void willBecomeVisible()
    {
        new RequestJob(new GetDiskArrayRequester(), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        // Nothing here can be edited, so leaving never needs to ask.
        return true;
    }

    private void handleRequest(RequestJob job, GetDiskArrayRequester req)
    {
        _state.setText(req.getState());
        // The rows are replaced wholesale, and the table is told once at the end.
        _disks.clear();
        // Each map entry becomes one row, with the disk as key and its state as value. Rows follow
        // the map's iteration order.
        _disks.addAll(req.getDisks().entrySet());
        _disks.fireTableDataChanged();
    }

    /** One row per disk of the array: its name and its state. */
    private static class DiskTableModel extends NBTableModel
    {
        DiskTableModel()
        {
            super(new String[] { NLS.tr("nbc.diskarray.col.disk"), NLS.tr("nbc.diskarray.col.state") });
        }

        public Object getValueAt(int row, int col)
        {
            // Rows are the Map.Entry objects added in handleRequest. Column 0 is the key, and any
            // other column is the value.
            Map.Entry<?, ?> disk = (Map.Entry<?, ?>)get(row);
            return col == 0 ? disk.getKey() : disk.getValue();
        }
    }
}
