/*
 * Shows the server version, the minimum client version and a table of installed packages. Each
 * time the panel is shown it starts an AboutRequester job, and handleRequest fills the labels and
 * rows from the returned ServerVersion. The two read-only fields and the table model are laid out
 * once in the constructor and refilled on every reply.
 */
package com.calvator.upgrade.gui.nbc;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.upgrade.model.Package;
import com.calvator.upgrade.request.AboutRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.ServerVersion;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The install and upgrade category of the administration window: the server's version, the
 * oldest client it accepts and the packages installed on it, as the server reports them.
 */
public class UpgradePanel extends JPanel implements AdminPanel
{
    /**
     * Label-style field, filled only from the server reply.
     */
    private NBTextField _serverVersion = NBTextField.createLabel();
    private NBTextField _minClientVersion = NBTextField.createLabel();
    private PackageTableModel _packages = new PackageTableModel();

    public UpgradePanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.install.serverVersion"), _serverVersion, true);
        form.addRow(NLS.tr("nbc.install.minClientVersion"), _minClientVersion, true);
        form.addSeparator(NLS.tr("nbc.install.packages"));
        // Packages are listed in a scroll pane inside the form, and the form sits at the top of
        // the panel.
        form.addRow(new JScrollPane(new NBTable(_packages)), true);
        add(form, BorderLayout.NORTH);
    }

    /** Reads the server's version and packages each time the category is shown. */
    public void willBecomeVisible()
    {
        // Nothing is cleared here, so the values from the previous visit stay on screen until the
        // new reply arrives.
        new RequestJob(new AboutRequester(), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        return true;
    }

    /**
     * Takes all displayed values from one ServerVersion, so the labels and the table come from the
     * same reply.
     */
    private void handleRequest(RequestJob job, AboutRequester req)
    {
        ServerVersion version = req.getServerVersion();
        _serverVersion.setText(version.getServerVersion().getDisplayName());
        _minClientVersion.setText(version.getMinClientVersion().toString());
        // Old rows are removed before the new ones are added, so a package dropped from the server
        // disappears. The table is told of the change only once, after the rows are replaced.
        _packages.clear();
        _packages.addAll(version.getInstalledPackages());
        _packages.fireTableDataChanged();
    }

    /** One row per package installed on the server. */
    private static class PackageTableModel extends NBTableModel
    {
        PackageTableModel()
        {
            super(new String[] { NLS.tr("nbc.install.col.package"), NLS.tr("nbc.install.col.version"),
                                 NLS.tr("nbc.install.col.description") });
        }

        public Object getValueAt(int row, int col)
        {
            Package p = (Package)get(row);
            switch (col)
            {
            case 0:
                return p.getId();
            case 1:
                // Shows the version's display name rather than the version object.
                return p.getVersion().getDisplayName();
            case 2:
                return p.getDescription();
            // Any column past the three declared ones is blank.
            default:
                return null;
            }
        }
    }
}
