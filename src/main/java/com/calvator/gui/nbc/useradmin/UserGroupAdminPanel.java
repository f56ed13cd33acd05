package com.calvator.gui.nbc.useradmin;

import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.usergroup.User;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.GroupListRequester;
import com.calvator.request.nbc.useradmin.UserListRequester;
import com.calvator.request.nbc.useradmin.UserSaveRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The users and groups category of the administration window: the server's user groups, local
 * and remote, and its console users, a new one made and an existing one edited with the user
 * dialog.
 */
public class UserGroupAdminPanel extends JPanel implements AdminPanel
{
    private GroupTableModel _groupsModel;
    private NBTable _groupsTable;
    private NBButton _newUserButton;
    private UserTableModel _usersModel;
    private NBTable _usersTable;
    private NBButton _editUserButton;

    public UserGroupAdminPanel()
    {
        // Five pixels between the tables and the button column on the right.
        super(new BorderLayout(5, 0));
        setBorder(Borders.DIALOG_BORDER);

        _groupsModel = new GroupTableModel();
        _groupsTable = new NBTable(_groupsModel);
        _usersModel = new UserTableModel();
        _usersTable = new NBTable(_usersModel);
        // Groups above users, both rows the same height, with five pixels between them.
        JPanel tables = new JPanel(new GridLayout(2, 1, 0, 5));
        tables.add(new JScrollPane(_groupsTable));
        tables.add(new JScrollPane(_usersTable));
        add(tables, BorderLayout.CENTER);

        _newUserButton = new NBButton(NLS.tr("nbc.useradmin.button.newuser"));
        _editUserButton = new NBButton(NLS.tr("nbc.useradmin.button.edituser"));
        // Edit stays disabled until a user is selected.
        _editUserButton.setEnabled(false);
        ButtonStackBuilder buttons = new ButtonStackBuilder();
        buttons.addFixed(_newUserButton);
        buttons.addRelatedGap();
        buttons.addFixed(_editUserButton);
        buttons.addGlue();
        add(buttons.getPanel(), BorderLayout.EAST);

        // Runs after every field is built, since the handlers below are named after those fields.
        EventInitializer.addEventListeners(this);
    }

    /** Loads the groups and the users each time the category is shown. */
    public void willBecomeVisible()
    {
        // The two lists load as separate jobs, so either reply may arrive first, and each has its
        // own handler below.
        new RequestJob(new GroupListRequester(true), this, this).start();
        new RequestJob(new UserListRequester(), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void handleRequest(RequestJob job, GroupListRequester req)
    {
        // The reply replaces the whole list rather than merging into it, and the table is told
        // only once, after both steps.
        _groupsModel.clear();
        _groupsModel.addAll(req.getGroups());
        _groupsModel.fireTableDataChanged();
    }

    private void handleRequest(RequestJob job, UserListRequester req)
    {
        _usersModel.clear();
        _usersModel.addAll(req.getUsers());
        _usersModel.fireTableDataChanged();
    }

    /** A saved user is shown as the server has it now. */
    private void handleRequest(RequestJob job, UserSaveRequester req)
    {
        // Reloads the groups as well as the users.
        willBecomeVisible();
    }

    /** @return the names of the listed users other than the given one */
    private List<String> otherNames(User user)
    {
        // Compares by identity, so passing null keeps every listed name, and a different User
        // object with the same name is still listed.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < _usersModel.size(); i++)
            if (_usersModel.get(i) != user)
                names.add(((User)_usersModel.get(i)).getUsername());
        return names;
    }

    private void _usersTable_nbTableEvent(NBTable.Event ev)
    {
        if (ev.getType() == NBTable.Event.SELECT)
            _editUserButton.setEnabled(true);
        if (ev.getType() == NBTable.Event.NOSELECT)
            _editUserButton.setEnabled(false);
    }

    /**
     * Creates the user filled in on the user dialog; the server refuses a name it already has.
     */
    private void _newUserButton_actionPerformed(ActionEvent ev)
    {
        // Null matches no listed user, so every existing name counts as taken.
        UserEditDialog dialog = new UserEditDialog(GuiUtils.findParentFrame(this), otherNames(null));
        dialog.setVisible(true);
        if (dialog.isOk())
            new RequestJob(new UserSaveRequester(dialog.getUser(), true), this, this).start();
    }

    /**
     * Saves the selected user as changed on the user dialog. The dialog works on the listed user
     * itself, so a cancelled edit reads the users again.
     */
    private void _editUserButton_actionPerformed(ActionEvent ev)
    {
        // The button is enabled only while a row is selected, so a selection exists here. The view
        // row is turned into a model row in case the table is sorted.
        User user = (User)_usersModel.get(_usersTable.convertRowIndexToModel(_usersTable.getSelectedRow()));
        // The user's own name is left out, so keeping it is not taken as a clash.
        UserEditDialog dialog = new UserEditDialog(GuiUtils.findParentFrame(this), user, otherNames(user));
        dialog.setVisible(true);
        if (dialog.isOk())
            new RequestJob(new UserSaveRequester(dialog.getUser(), false), this, this).start();
        else
            willBecomeVisible();
    }

    /** One row per console user: the name, the full name and the texts of the roles. */
    private static class UserTableModel extends NBTableModel
    {
        UserTableModel()
        {
            // The header order must match the cases in getValueAt.
            super(new String[] { NLS.tr("nbc.useradmin.user.username"), NLS.tr("nbc.useradmin.user.fullname"),
                                 NLS.tr("nbc.useradmin.edit.tab.roles") });
        }

        public Object getValueAt(int row, int col)
        {
            User user = (User)get(row);
            switch (col)
            {
            case 0:
                return user.getUsername();
            case 1:
                return user.getFullName();
            case 2:
                // Sorted by translated text, and roles with the same text appear once. For
                // example, roles shown as Viewer and Admin give "Admin, Viewer" whatever their
                // order on the user.
                TreeSet<String> roles = new TreeSet<String>();
                for (Role r : user.getRoles())
                    roles.add(NLS.tr(r.getName()));
                // A user with no roles shows an empty cell.
                return String.join(", ", roles);
            default:
                return null;
            }
        }
    }
}
