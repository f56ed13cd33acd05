package com.calvator.gui.nbc.license;

import com.apc.isxc.license.NBCLicenseKey;
import com.apc.isxc.util.TimeUtils;
import com.apc.varlib.model.security.Role;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.license.AddLicenseRequester;
import com.calvator.upgrade.request.AboutRequester;
import com.calvator.util.LicenseKey;
import com.calvator.util.LicenseKeyInvalidException;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The license category of the administration window: the server's license keys, the roles its
 * licenses enable, and a new key for the server to install. A key is checked as license keys are
 * checked elsewhere before the server gets it, and the server decides whether to take it.
 */
public class LicenseAdminPanel extends JPanel implements AdminPanel
{
    private NBTextField _macAddress = NBTextField.createLabel();
    private NBTextField _roles = NBTextField.createLabel();
    private KeyTableModel _keys = new KeyTableModel();
    private NBTextField _newKey = new NBTextField(16);
    private NBButton _addButton = new NBButton(NLS.tr("nbc.license.button.add"));

    public LicenseAdminPanel()
    {
        super(new BorderLayout());

        FormPanel form = new FormPanel();
        form.setBorder(Borders.DIALOG_BORDER);
        form.addRow(NLS.tr("nbc.license.macAddress"), _macAddress, true);
        form.addRow(NLS.tr("nbc.license.roles"), _roles, true);
        form.addSeparator(NLS.tr("nbc.license.keys"));
        NBTable table = new NBTable(_keys);
        table.setVisibleRowCount(4);
        form.addRow(new JScrollPane(table), true);
        form.addRow(new javax.swing.JLabel(NLS.tr("nbc.license.newKey")), _newKey, _addButton, null);
        add(form, BorderLayout.NORTH);

        EventInitializer.addEventListeners(this);
    }

    /** Reads the server's keys and shows the licensed roles each time the category is shown. */
    public void willBecomeVisible()
    {
        // The sorted set orders the translated role names and lists each one once.
        TreeSet<String> roles = new TreeSet<String>();
        for (Role r : Role.allLicensedRoles())
            roles.add(NLS.tr(r.getName()));
        _roles.setText(String.join(", ", roles));
        // handleRequest handles the reply and fills in the address and the key table.
        new RequestJob(new AboutRequester(), this, this).start();
    }

    /** A key entered but not added is asked about before the category is left. */
    public boolean willBecomeInvisible()
    {
        if (_newKey.getText().trim().length() > 0)
            return AlertDialog.ask(GuiUtils.findParentFrame(this), NLS.tr("nbc.license.unsavedChanges")) == 1;
        return true;
    }

    private void handleRequest(RequestJob job, AboutRequester req)
    {
        _macAddress.setText(req.getServerVersion().getMacAddress());
        // The table is cleared before refilling, so only the server's current keys remain.
        _keys.clear();
        _keys.addAll(req.getServerVersion().getLicenses());
        _keys.fireTableDataChanged();
    }

    private void handleRequest(RequestJob job, AddLicenseRequester req)
    {
        // The field is cleared first so willBecomeInvisible no longer asks about a key that has
        // already been added. The reload then refreshes the table that the duplicate check reads.
        _newKey.setText("");
        willBecomeVisible();
    }

    /**
     * Refuses an empty key, one that is not a license key and one the server has already, as the
     * appliance license editor does; the server gets the others.
     */
    private void _addButton_actionPerformed(ActionEvent ev)
    {
        String key = _newKey.getText().trim();
        String error = null;
        if (key.length() == 0)
            error = "nbc.license.error.noKey";
        else
        {
            try
            {
                // The key is built only to see whether it decodes. The object is not kept.
                new LicenseKey(key);
            }
            catch (LicenseKeyInvalidException e)
            {
                error = "nbc.license.error.badKey";
            }
            // This runs even when the key failed to decode, so a duplicate message replaces the
            // bad-key one. Keys must match exactly after trimming.
            for (int i = 0; i < _keys.size(); i++)
                if (key.equals(((NBCLicenseKey)_keys.get(i)).getKey()))
                    error = "nbc.license.error.dupKey";
        }
        if (error != null)
            AlertDialog.error(this, NLS.tr(error));
        else
            new RequestJob(new AddLicenseRequester(key), this, this).start();
    }

    /** One row per license key of the server, decoded where it can be. */
    private static class KeyTableModel extends NBTableModel
    {
        KeyTableModel()
        {
            super(new String[] { NLS.tr("nbc.license.col.key"), NLS.tr("nbc.license.col.count"),
                                 NLS.tr("nbc.license.col.expires") });
        }

        /**
         * Column 0 shows the key text as it is. The count and expiry cells are blank when the key
         * does not decode, and the expiry cell is also blank when there is no end date.
         */
        public Object getValueAt(int row, int col)
        {
            String key = ((NBCLicenseKey)get(row)).getKey();
            if (col == 0)
                return key;
            try
            {
                LicenseKey decoded = new LicenseKey(key);
                Date expires = decoded.getUpgradeProtectEndDate();
                return col == 1 ? Integer.toString(decoded.getLicenseCount()) : expires == null ? "" : TimeUtils.date(expires);
            }
            catch (LicenseKeyInvalidException e)
            {
                return "";
            }
        }
    }
}
