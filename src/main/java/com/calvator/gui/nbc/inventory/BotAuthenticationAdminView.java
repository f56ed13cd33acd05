/*
 * Edits the list of login entries the server uses for its appliances, kept in a table model that
 * is the copy being edited. Selecting a row copies it into the four fields. Add builds an entry
 * from the fields and either appends it or replaces the row that indexOf finds equal to it,
 * keeping that row's id. Remove drops the selected row. Nothing reaches the server until Apply
 * sends the whole list; the list is then read back, and that reload is what clears _changed.
 */
package com.calvator.gui.nbc.inventory;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.AbstractView;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminView;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.GetBotAuthenticationRequester;
import com.calvator.request.nbc.inventory.SetBotAuthenticationRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The appliance authentication category of the administration window: the user and password the
 * server logs in to the appliances with, each for a range of addresses and ports. The entry in
 * the fields is added with Add, in place of the entry for the same addresses and ports; the list
 * is saved on the server with Apply.
 */
public class BotAuthenticationAdminView extends AbstractView implements AdminView
{
    private JPanel _panel = new JPanel(new BorderLayout(0, 5));
    private BotAuthTableModel _model = new BotAuthTableModel();
    private NBTable _table = new NBTable(_model);
    private NBTextField _ipRange = new NBTextField(30);
    private NBTextField _portRange = new NBTextField(30);
    private NBTextField _user = new NBTextField(30);
    private NBPasswordField _password = new NBPasswordField(30);
    private NBButton _addButton = new NBButton(NLS.tr("nbc.botauth.button.add"));
    private NBButton _removeButton = new NBButton(NLS.tr("varTablePanel.remove"));
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    /**
     * Server from the last load; Apply and the reload after it use it.
     */
    private Host _host;
    /** whether the list has changes not yet saved on the server */
    private boolean _changed;

    public BotAuthenticationAdminView()
    {
        _panel.setBorder(Borders.DIALOG_BORDER);
        // Single selection, since Remove and the filling of the fields act on one selected row.
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _panel.add(new JScrollPane(_table), BorderLayout.CENTER);

        FormPanel form = new FormPanel(false);
        form.addRow(NLS.tr("nbc.botauth.ipRange"), _ipRange);
        form.addRow(NLS.tr("nbc.botauth.portRange"), _portRange);
        form.addRow(NLS.tr("nbc.botauth.user"), _user);
        form.addRow(NLS.tr("nbc.botauth.password"), _password);
        ButtonBarBuilder buttons = new ButtonBarBuilder();
        buttons.addGridded(_addButton);
        buttons.addRelatedGap();
        buttons.addGridded(_removeButton);
        buttons.addUnrelatedGap();
        buttons.addGridded(_applyButton);
        buttons.addGlue();
        form.addRow(buttons.getPanel(), true);
        _panel.add(form, BorderLayout.SOUTH);

        EventInitializer.addEventListeners(this);
    }

    public JComponent getControl()
    {
        return _panel;
    }

    /** Reads the list from the server each time the category is shown. */
    public void load(Host host)
    {
        _host = host;
        // The reply replaces the whole table and clears _changed, so a reload drops any unapplied
        // edits.
        new RequestJob(new GetBotAuthenticationRequester(host), _panel, this).start();
    }

    /** Changes not yet applied are given up only if the administrator agrees. */
    protected boolean onViewClose()
    {
        // Only Yes lets the view close, dropping the changes unsaved; No or closing the question
        // keeps it open.
        return !_changed || AlertDialog.ask(_panel, NLS.tr("nbc.botauth.unsavedChanges")) == AlertDialog.YES_OPTION;
    }

    private void handleRequest(RequestJob job, GetBotAuthenticationRequester req)
    {
        // Emptied first so entries gone from the server do not linger.
        _model.clear();
        _model.addAll(req.getBotAuthentications());
        _changed = false;
    }

    /** Shows what the server saved. */
    private void handleRequest(RequestJob job, SetBotAuthenticationRequester req)
    {
        load(_host);
    }

    /** The selected entry is shown in the fields. */
    private void _table_nbTableEvent(NBTable.Event ev)
    {
        int row = _table.getSelectedRow();
        // Row -1 means nothing is selected, e.g. after a removal, and leaves the fields as they
        // are.
        if (ev.getType() == NBTable.Event.SELECT && row != -1)
        {
            BotAuthentication auth = (BotAuthentication) _model.get(row);
            _ipRange.setText(auth.getIpRange());
            _portRange.setText(auth.getPortRange());
            _user.setText(auth.getUser());
            // The password is copied into the field even though the table hides it, so Add right
            // after a selection keeps it unchanged.
            _password.setText(auth.getPassword());
        }
    }

    private void _addButton_actionPerformed(ActionEvent ev)
    {
        BotAuthentication auth = new BotAuthentication();
        auth.setIpRange(_ipRange.getText());
        auth.setPortRange(_portRange.getText());
        auth.setUser(_user.getText());
        auth.setPassword(new String(_password.getPassword()));
        // Which entry counts as the same is decided by BotAuthentication's equals, not here; -1
        // means none matched.
        int row = _model.indexOf(auth);
        if (row == -1)
            _model.add(auth);
        else
        {
            // The replacement takes the old entry's id, so the entry keeps its identity in the
            // list that is saved.
            auth.setId(((BotAuthentication) _model.get(row)).getId());
            _model.set(row, auth);
        }
        // Set even when the new entry matches the old one field for field.
        _changed = true;
    }

    private void _removeButton_actionPerformed(ActionEvent ev)
    {
        int row = _table.getSelectedRow();
        // With no selection the button does nothing and the list stays as it was.
        if (row != -1)
        {
            _model.remove(row);
            _changed = true;
        }
    }

    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        // The list itself is copied, so later changes to the table's rows do not alter what the
        // job sends; the entries are the same objects.
        List<BotAuthentication> list = new ArrayList<BotAuthentication>(_model);
        // _changed stays set until the reload after the reply clears it, so closing before then
        // still asks.
        new RequestJob(new SetBotAuthenticationRequester(_host, list), _panel, this).start();
    }

    /** One row per entry; the password is not shown. */
    private static class BotAuthTableModel extends NBTableModel
    {
        BotAuthTableModel()
        {
            super(new String[] { NLS.tr("nbc.botauth.ipRange"), NLS.tr("nbc.botauth.portRange"), NLS.tr("nbc.botauth.user") });
        }

        public Object getValueAt(int row, int col)
        {
            // Columns follow the header order; the password has no column, and any other index
            // gives null.
            BotAuthentication auth = (BotAuthentication) get(row);
            switch (col)
            {
            case 0:
                return auth.getIpRange();
            case 1:
                return auth.getPortRange();
            case 2:
                return auth.getUser();
            default:
                return null;
            }
        }
    }
}
