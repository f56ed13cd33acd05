/*
 * Keeps a table of the server's export targets and a form holding one of them, the field _export,
 * which is either the selected row or a new target not yet on the server. Loading fills the table
 * and, unless the form has unsaved edits, reselects the target shown before by matching its id.
 * Apply copies the form into a config and saves it, Delete removes it, and the reply to either
 * starts a fresh load. _changed is set by any form edit through ComponentChangeService and cleared
 * whenever the form is refilled or saved; it decides both whether a reload may overwrite the form
 * and whether closing asks first.
 */
package com.calvator.gui.nbc.export;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.apc.isxc.util.Host;
import com.calvator.gui.AbstractView;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminView;
import com.calvator.model.export.ExportConfig;
import com.calvator.model.export.FtpExportConfig;
import com.calvator.model.export.NfsExportConfig;
import com.calvator.model.export.SmbExportConfig;
import com.calvator.model.remoteresource.FilesystemRemoteResourceConfig;
import com.calvator.model.remoteresource.FtpRemoteResourceConfig;
import com.calvator.model.remoteresource.RemoteResourceConfig;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.export.GetExportRequester;
import com.calvator.request.nbc.export.SaveExportRequester;
import com.calvator.request.nbc.variable.DeleteVariableRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentChangeService;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The export category of the administration window: the server's export targets, each the remote
 * resource (FTP server, Windows or NFS share) that exports are sent to. The selected target is
 * edited below the list and saved with Apply; New starts a target, Delete... removes the
 * selected one.
 */
public class ExportAdminView extends AbstractView implements AdminView
{
    /** the kinds of export target offered, in the order of the type box */
    private static final int FTP = 0;
    /**
     * Each constant is both an index in the type box and a choice in create, so the constructor's
     * loop and setSelectedIndex in show rely on FTP, SMB and NFS being 0, 1 and 2 with no gap.
     */
    private static final int SMB = 1;
    private static final int NFS = 2;

    private JPanel _panel = new JPanel(new BorderLayout(5, 5));
    private ExportTableModel _exports = new ExportTableModel();
    private NBTable _table = new NBTable(_exports);
    private NBComboBox _type = new NBComboBox();
    private NBTextField _label = new NBTextField();
    private NBTextField _server = new NBTextField();
    private PortTextField _port = new PortTextField();
    private NBTextField _user = new NBTextField();
    private NBPasswordField _password = new NBPasswordField();
    private NBTextField _share = new NBTextField();
    private NBTextField _directory = new NBTextField();
    private NBButton _newButton = new NBButton(NLS.tr("nbc.export.new"));
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    private NBButton _deleteButton = new NBButton(NLS.tr("nbc.export.delete"));
    /**
     * Reports edits to the fields of the form; its events reach _changes_actionPerformed.
     */
    private ComponentChangeService _changes;
    /**
     * The server given to the last load; saves, deletes and the reloads after them all use it.
     */
    private Host _host;
    /** the export in the form: the selected one, or a new one not saved yet */
    private ExportConfig _export;
    /**
     * True while the form holds edits not yet sent; show and Apply reset it.
     */
    private boolean _changed;

    public ExportAdminView()
    {
        _panel.setBorder(Borders.DIALOG_BORDER);
        _table.setVisibleRowCount(6);
        _panel.add(new JScrollPane(_table), BorderLayout.CENTER);

        // The names in the box are what getType returns for a fresh config of each kind, added in
        // the order of the constants.
        for (int type = FTP; type <= NFS; type++)
            _type.addItem(create(type).getRemoteResource().getType());
        FormPanel form = new FormPanel(false);
        form.addRow(NLS.tr("nbc.export.type"), _type, false);
        form.addRow(NLS.tr("nbc.export.label"), _label, true);
        form.addRow(NLS.tr("nbc.export.server"), _server, true);
        form.addRow(NLS.tr("nbc.export.port"), _port, false);
        form.addRow(NLS.tr("nbc.export.user"), _user, true);
        form.addRow(NLS.tr("nbc.export.password"), _password, true);
        form.addRow(NLS.tr("nbc.export.share"), _share, true);
        form.addRow(NLS.tr("nbc.export.directory"), _directory, true);
        _panel.add(form, BorderLayout.SOUTH);

        ButtonStackBuilder buttons = new ButtonStackBuilder();
        buttons.addGridded(_newButton);
        buttons.addRelatedGap();
        buttons.addGridded(_applyButton);
        buttons.addRelatedGap();
        buttons.addGridded(_deleteButton);
        buttons.addGlue();
        _panel.add(buttons.getPanel(), BorderLayout.EAST);

        // Created after the form is filled, so it watches every row added above.
        _changes = new ComponentChangeService(form);
        // Starts with an empty, disabled form until a target is selected or created.
        show(null);
        EventInitializer.addEventListeners(this);
    }

    public JComponent getControl()
    {
        return _panel;
    }

    /** Reads the export targets from the server each time the category is shown. */
    public void load(Host host)
    {
        _host = host;
        // The reply reaches the GetExportRequester overload of handleRequest.
        new RequestJob(new GetExportRequester(host), _panel, this).start();
    }

    /** Asks whether to save unsaved changes: Yes saves them, No drops them, closing the question stays. */
    protected boolean onViewClose()
    {
        if (_changed)
        {
            int rc = AlertDialog.ask(_panel, NLS.tr("nbc.export.unsavedChanges"));
            if (rc == AlertDialog.YES_OPTION)
                _applyButton_actionPerformed(null);
            else if (rc != AlertDialog.NO_OPTION)
                return false;
            _changed = false;
        }
        return true;
    }

    /** @return a new export target of the kind at that place in the type box */
    private static ExportConfig create(int type)
    {
        // Any index other than SMB or NFS, including -1 from an empty selection, gives an FTP
        // config.
        if (type == SMB)
            return new SmbExportConfig();
        else if (type == NFS)
            return new NfsExportConfig();
        else
            return new FtpExportConfig();
    }

    /** Shows the export in the form, as it is on the server. */
    private void show(ExportConfig export)
    {
        _export = export;
        // A null export leaves every field empty and the type box on FTP.
        RemoteResourceConfig res = export == null ? null : export.getRemoteResource();
        _type.setSelectedIndex(export instanceof SmbExportConfig ? SMB : export instanceof NfsExportConfig ? NFS : FTP);
        _label.setText(res == null ? "" : res.getLabel());
        _server.setText(res == null ? "" : res.getServer());
        _port.setPort(res == null ? 0 : res.getPort());
        _user.setText(res == null ? "" : res.getUserName());
        // An unset password slot shows as an empty field.
        _password.setText(res == null || res.getString(RemoteResourceConfig.SLOT_PASSWORD) == null ? "" : res.getPassword());
        _share.setText(res instanceof FilesystemRemoteResourceConfig ? ((FilesystemRemoteResourceConfig)res).getShare() : "");
        // One field serves both layouts: an FTP resource keeps it as its target, a filesystem
        // resource as its directory.
        _directory.setText(res instanceof FtpRemoteResourceConfig ? ((FtpRemoteResourceConfig)res).getTarget()
            : res instanceof FilesystemRemoteResourceConfig ? ((FilesystemRemoteResourceConfig)res).getDirectory() : "");
        // New and Delete are left out, and the share field is set apart below because it also
        // depends on the kind.
        for (JComponent c : new JComponent[] { _type, _label, _server, _port, _user, _password, _directory, _applyButton })
            c.setEnabled(export != null);
        // Only the kinds other than FTP use a share.
        _share.setEnabled(export != null && _type.getSelectedIndex() != FTP);
        // A new target is not in the table yet, so it can be deleted only after it is saved and
        // read back.
        _deleteButton.setEnabled(export != null && _exports.contains(export));
        // Cleared after the fields are filled, so change events those setters may raise do not
        // count as edits.
        _changed = false;
    }

    private void handleRequest(RequestJob job, GetExportRequester req)
    {
        _exports.clear();
        _exports.addAll(req.getExportConfigs());
        _exports.fireTableDataChanged();
        // an export edited meanwhile stays in the form; else the one shown before (or saved last) again
        if (_changed)
            return;
        // Matching by id rather than by object lets the target be found among the freshly read
        // configs; if several rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < _exports.size(); i++)
            if (_export != null && ((ExportConfig)_exports.get(i)).getId().equals(_export.getId()))
                row = i;
        if (row >= 0)
            _table.getSelectionModel().setSelectionInterval(row, row);
        // No match, e.g. after a delete has set _export to null, empties and disables the form.
        show(row >= 0 ? (ExportConfig)_exports.get(row) : null);
    }

    private void handleRequest(RequestJob job, SaveExportRequester req)
    {
        // The config as the save reply carries it, so the reload can find it by id even when it
        // was new.
        _export = req.getExportConfig();
        load(_host);
    }

    private void handleRequest(RequestJob job, DeleteVariableRequester req)
    {
        // Cleared so the reload finds no row to reselect and the form ends empty.
        _export = null;
        load(_host);
    }

    private void _changes_actionPerformed(ActionEvent ev)
    {
        // Marks the form dirty so a reload leaves it alone and closing asks first.
        _changed = true;
    }

    private void _type_itemStateChanged(ItemEvent ev)
    {
        // Keeps the share field in step with the chosen kind, but disabled while there is no
        // export.
        _share.setEnabled(_export != null && _type.getSelectedIndex() != FTP);
    }

    private void _table_nbTableEvent(NBTable.Event ev)
    {
        // A selection replaces the form even when it holds unsaved edits, since show clears
        // _changed.
        if (ev.getType() == NBTable.Event.SELECT && _table.getSelectedRow() >= 0)
            show((ExportConfig)_exports.get(_table.getSelectedRow()));
    }

    /** A new export target, saved with Apply. */
    private void _newButton_actionPerformed(ActionEvent ev)
    {
        // A new target always starts as FTP, with a default label that is then selected for typing
        // over.
        ExportConfig export = create(FTP);
        export.setLabel(NLS.tr("nbc.export.newExport"));
        _table.clearSelection();
        show(export);
        // Set after show, which clears the flag, so a reload keeps the new target in the form and
        // closing asks before dropping it.
        _changed = true;
        _label.requestFocusInWindow();
        _label.selectAll();
    }

    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // an export of another kind keeps the ids of the one it replaces
        ExportConfig export = create(_type.getSelectedIndex());
        // When the kind is unchanged, the fresh config is dropped and the existing one is edited
        // in place; otherwise the new one takes over both ids and becomes _export.
        if (!export.getClass().equals(_export.getClass()))
        {
            export.setId(_export.getId());
            export.getRemoteResource().setId(_export.getRemoteResource().getId());
            _export = export;
        }
        RemoteResourceConfig res = _export.getRemoteResource();
        res.setLabel(_label.getText());
        res.setServer(_server.getText());
        // Any negative value from the port field is saved as 0.
        res.setPort(Math.max(_port.getPort(), 0));
        res.setUserName(_user.getText());
        // The password is sent as typed, even when the field is empty.
        res.setPassword(new String(_password.getPassword()));
        if (res instanceof FtpRemoteResourceConfig)
            ((FtpRemoteResourceConfig)res).setTarget(_directory.getText());
        else
        {
            ((FilesystemRemoteResourceConfig)res).setShare(_share.getText());
            ((FilesystemRemoteResourceConfig)res).setDirectory(_directory.getText());
        }
        // Cleared before the save is sent, so the reload that the reply starts reselects the saved
        // target instead of keeping the form as it is.
        _changed = false;
        new RequestJob(new SaveExportRequester(_host, _export), _panel, this).start();
    }

    private void _deleteButton_actionPerformed(ActionEvent ev)
    {
        // The reply reaches the DeleteVariableRequester overload, which clears the form before
        // reloading.
        if (AlertDialog.remove(_panel, NLS.tr("nbc.export.deleteMsg", _export.getLabel())) == AlertDialog.YES_OPTION)
            new RequestJob(new DeleteVariableRequester(_host, _export), _panel, this).start();
    }

    /** One row per export target: its kind, label and server. */
    private static class ExportTableModel extends NBTableModel
    {
        ExportTableModel()
        {
            super(new String[] { NLS.tr("nbc.export.type"), NLS.tr("nbc.export.label"), NLS.tr("nbc.export.server") });
        }

        public Object getValueAt(int row, int col)
        {
            // Columns follow the header order, and any column past 1 shows the server.
            RemoteResourceConfig res = ((ExportConfig)get(row)).getRemoteResource();
            switch (col)
            {
            case 0:
                return res.getType();
            case 1:
                return res.getLabel();
            default:
                return res.getServer();
            }
        }
    }
}
