package com.calvator.gui.nbc.inventory;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceExpression;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.DeviceGroupTreeModel;
import com.calvator.gui.nbc.DeviceGroupTreeRenderer;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.GetDeviceGroupRequester;
import com.calvator.request.nbc.inventory.SaveDeviceGroupRequester;
import com.calvator.request.nbc.variable.DeleteVariableRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentChangeService;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBTree;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * The device groups category of the administration window: the server's tree of device groups.
 * The selected group's name and the expression that picks its appliances are edited below the
 * tree and saved with Apply; New starts a group under the selected one, Delete... removes a group
 * that has no sub-groups. The root group holds every device, so it has no expression.
 */
public class DeviceGroupAdminPanel extends JPanel implements AdminPanel
{
    private DeviceGroupTreeModel _model = new DeviceGroupTreeModel();
    private NBTree _tree = new NBTree(_model);
    private NBTextField _label = new NBTextField();
    private NBTextField _expression = new NBTextField();
    private NBButton _newButton = new NBButton(NLS.tr("nbc.inventory.devicegroup.admin.new"));
    private NBButton _applyButton = new NBButton(NLS.tr("nbc.admin.apply"));
    private NBButton _deleteButton = new NBButton(NLS.tr("nbc.inventory.devicegroup.admin.delete"));
    private ComponentChangeService _changes;
    /** the group in the form: the selected one, or a new one not saved yet */
    private DeviceGroup _group;
    private boolean _changed;

    public DeviceGroupAdminPanel()
    {
        super(new BorderLayout(5, 5));
        setBorder(Borders.DIALOG_BORDER);

        _tree.setCellRenderer(new DeviceGroupTreeRenderer());
        // Single selection, so New, Apply and Delete act on one group.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        add(new JScrollPane(_tree), BorderLayout.CENTER);

        FormPanel form = new FormPanel(false);
        form.addRow(NLS.tr("nbc.inventory.devicegroup.admin.label"), _label, true);
        form.addRow(NLS.tr("nbc.inventory.devicegroup.admin.expression"), _expression, true);
        add(form, BorderLayout.SOUTH);

        ButtonStackBuilder buttons = new ButtonStackBuilder();
        buttons.addGridded(_newButton);
        buttons.addRelatedGap();
        buttons.addGridded(_applyButton);
        buttons.addRelatedGap();
        buttons.addGridded(_deleteButton);
        buttons.addGlue();
        add(buttons.getPanel(), BorderLayout.EAST);

        // Watches only the name and expression fields. Selecting in the tree is not counted as an
        // edit.
        _changes = new ComponentChangeService(form);
        // Starts with an empty form and every button disabled.
        show(null);
        EventInitializer.addEventListeners(this);
    }

    /** Loads the groups each time the category is shown. */
    public void willBecomeVisible()
    {
        // Asks for the current server each time, so a change of server is picked up on the next
        // show.
        new RequestJob(new GetDeviceGroupRequester(getServer()), this, this).start();
    }

    /**
     * Asks whether to save unsaved changes: Yes saves them (stays when Apply refuses them), No drops
     * them, closing the question stays.
     */
    public boolean willBecomeInvisible()
    {
        if (_changed)
        {
            int rc = AlertDialog.ask(this, NLS.tr("nbc.inventory.devicegroup.admin.unsavedChanges"));
            if (rc == AlertDialog.YES_OPTION)
                _applyButton_actionPerformed(null);
            else if (rc == AlertDialog.NO_OPTION)
                _changed = false;
        }
        // True when nothing is left unsaved: no changes, No, or Apply accepted them. The save
        // itself may still be running.
        return !_changed;
    }

    private Host getServer()
    {
        return ((BCApp)BCApp.getInstance()).getCurrentServer();
    }

    /** Shows the group in the form, as it is on the server. */
    private void show(DeviceGroup group)
    {
        _group = group;
        _label.setText(group == null ? "" : group.getLabel());
        // For the root this is shown but disabled, since the root has no expression.
        _expression.setText(group == null ? "" : group.getString(DeviceGroup.SLOT_BOT_EXPRESSION));
        // A new group is not in the tree yet, so node is null and New and Delete stay off for it.
        DefaultMutableTreeNode node = group == null ? null : _tree.findNode(group);
        _label.setEnabled(group != null);
        _expression.setEnabled(group != null && !group.isRoot());
        _newButton.setEnabled(node != null);
        _applyButton.setEnabled(group != null);
        // node is checked first, so group is not null when isRoot is called. Only a leaf that is
        // not the root can be deleted.
        _deleteButton.setEnabled(node != null && !group.isRoot() && node.getChildCount() == 0);
        // Reset last, after the setText calls, so filling the fields is not taken as an edit.
        _changed = false;
    }

    private void handleRequest(RequestJob job, GetDeviceGroupRequester req)
    {
        // The whole tree is rebuilt from the reply, for the host named in it.
        _model.setDeviceGroups(req.getHost(), req.getGroups());
        _tree.expandAll();
        // the group shown before (or saved last) again, else the root
        DefaultMutableTreeNode node = _group == null ? null : _tree.findNode(_group);
        if (node != null)
            _tree.select(node);
        else
            _tree.setSelectionRow(0);
        // show resets _changed, so edits made while the reload ran are replaced by the server's
        // values.
        show((DeviceGroup)_tree.getSelectedUserObject());
    }

    private void handleRequest(RequestJob job, SaveDeviceGroupRequester req)
    {
        // The group as saved, so the reload finds it by findNode and keeps it selected, a new one
        // included.
        _group = req.getDeviceGroup();
        willBecomeVisible();
    }

    private void handleRequest(RequestJob job, DeleteVariableRequester req)
    {
        // After a delete the reload falls back to the root.
        _group = null;
        willBecomeVisible();
    }

    private void _changes_actionPerformed(ActionEvent ev)
    {
        _changed = true;
    }

    private void _tree_nbTreeEvent(NBTree.Event ev)
    {
        if (ev.getType() == NBTree.Event.SELECT)
            show((DeviceGroup)_tree.getSelectedUserObject());
    }

    /** A new group under the selected one, saved with Apply. */
    private void _newButton_actionPerformed(ActionEvent ev)
    {
        DeviceGroup group = new DeviceGroup();
        group.setId("nbDeviceGroup_*");
        group.setClassPath("/nbDeviceGroup");
        // The parent is the group in the form. New is enabled only for a group found in the tree,
        // so the parent is one the server has.
        group.putVarId(DeviceGroup.SLOT_PARENT_ID, _group.getId());
        group.setLabel(NLS.tr("nbc.inventory.devicegroup.admin.newGroup"));
        show(group);
        // Set after show, which resets it, so leaving asks even if nothing was typed.
        _changed = true;
        _label.requestFocusInWindow();
        _label.selectAll();
    }

    /** Refuses an empty name and an expression that does not parse; the server gets the others. */
    private void _applyButton_actionPerformed(ActionEvent ev)
    {
        String error = null;
        // A name of only spaces is refused. An accepted name is saved untrimmed.
        if (_label.getText().trim().length() == 0)
            error = "nbc.inventory.devicegroup.admin.error.noName";
        else if (!_group.isRoot() && _expression.getText().length() > 0)
        {
            try
            {
                // Built only to see whether it parses. An IllegalArgumentException marks the text
                // as bad.
                new DeviceExpression(_expression.getText());
            }
            catch (IllegalArgumentException e)
            {
                error = "nbc.inventory.devicegroup.admin.error.badExpression";
            }
        }
        // On an error nothing is saved and _changed stays true, so willBecomeInvisible keeps the
        // category open.
        if (error != null)
        {
            AlertDialog.error(this, NLS.tr(error));
            return;
        }
        _group.setLabel(_label.getText());
        if (!_group.isRoot())
            _group.putString(DeviceGroup.SLOT_BOT_EXPRESSION, _expression.getText());
        // Reset before sending, so the reload after the reply does not count the saved values as
        // edits.
        _changed = false;
        new RequestJob(new SaveDeviceGroupRequester(getServer(), _group), this, this).start();
    }

    private void _deleteButton_actionPerformed(ActionEvent ev)
    {
        // Delete is enabled only for a leaf group in the tree that is not the root.
        if (AlertDialog.remove(this, NLS.tr("nbc.inventory.devicegroup.admin.deleteMsg", _group.getLabel())) == AlertDialog.YES_OPTION)
            new RequestJob(new DeleteVariableRequester(getServer(), _group), this, this).start();
    }
}
