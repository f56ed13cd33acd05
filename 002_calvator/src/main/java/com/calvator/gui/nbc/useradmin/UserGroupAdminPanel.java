package com.calvator.gui.nbc.useradmin;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.AdminPanel;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.GroupListRequester;
import com.calvator.request.nbc.useradmin.UserSaveRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The users and groups category of the administration window: the server's user groups, local
 * and remote, and a new console user made with the user dialog.
 */
public class UserGroupAdminPanel extends JPanel implements AdminPanel
{
    private GroupTableModel _groupsModel;
    private NBTable _groupsTable;
    private NBButton _newUserButton;

    public UserGroupAdminPanel()
    {
        super(new BorderLayout(5, 0));
        setBorder(Borders.DIALOG_BORDER);

        _groupsModel = new GroupTableModel();
        _groupsTable = new NBTable(_groupsModel);
        add(new JScrollPane(_groupsTable), BorderLayout.CENTER);

        _newUserButton = new NBButton(NLS.tr("nbc.useradmin.button.newuser"));
        ButtonStackBuilder buttons = new ButtonStackBuilder();
        buttons.addFixed(_newUserButton);
        buttons.addGlue();
        add(buttons.getPanel(), BorderLayout.EAST);

        EventInitializer.addEventListeners(this);
    }

    /** Loads the groups each time the category is shown. */
    public void willBecomeVisible()
    {
        new RequestJob(new GroupListRequester(true), this, this).start();
    }

    public boolean willBecomeInvisible()
    {
        return true;
    }

    private void handleRequest(RequestJob job, GroupListRequester req)
    {
        _groupsModel.clear();
        _groupsModel.addAll(req.getGroups());
        _groupsModel.fireTableDataChanged();
    }

    /**
     * Creates the user filled in on the user dialog; the server refuses a name it already has.
     */
    private void _newUserButton_actionPerformed(ActionEvent ev)
    {
        UserEditDialog dialog = new UserEditDialog(GuiUtils.findParentFrame(this), new ArrayList<String>());
        dialog.setVisible(true);
        if (dialog.isOk())
            new RequestJob(new UserSaveRequester(dialog.getUser(), true), this).start();
    }
}
