/*
 * Shows a modal dialog that loads groups through a GroupListRequester and lets the user pick one
 * or more from a table. The constructor builds the table, disables OK and starts the request job.
 * handleRequest replaces the table contents with the requester's groups. Table selection events
 * turn OK on and off. ok() copies the selected rows into selectedGroups before closing, and
 * callers read them back through getSelectedGroups.
 */
package com.calvator.gui.nbc.useradmin;

import com.apc.varlib.model.usergroup.Group;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.GroupListRequester;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Allows administrator to choose a group */
public class GroupChooserDialog extends NBDialog implements NBTable.Listener
{
    private NBTable groupsTable;
    private NBTableModel groupsTableModel;
    protected List<Group> selectedGroups;
    /**
     * Passed to GroupListRequester to decide whether remote groups are requested.
     */
    protected boolean includeRemote;

    /**
     * Class constructor
     *
     * @param owner Parent frame
     * @param includeRemote Indicates whether remote groups types should be included in list
     */
    public GroupChooserDialog(Frame owner, boolean includeRemote)
    {
        super(owner, NLS.tr("nbc.useradmin.groups.chooser"), true, 10);
        this.includeRemote = includeRemote;
        this.selectedGroups = new ArrayList<Group>();
        groupsTableModel = new GroupTableModel();
        groupsTable = new NBTable(groupsTableModel);
        groupsTable.addNBTableListener(this);
        add(new JScrollPane(groupsTable));
        ((JPanel)getContentPane()).setBorder(Borders.DIALOG_BORDER);
        // OK stays disabled until the table reports a SELECT event, so ok() is never reached with
        // an empty selection.
        setOkEnabled(false);
        load();
        pack();
        centerInFrame();
    }

    private void load()
    {
        RequestJob job = new RequestJob(new GroupListRequester(includeRemote), this, this);
        job.start();
    }

    private void handleRequest(RequestJob job, GroupListRequester req)
    {
        // Clearing first means a repeated load replaces the rows instead of appending duplicates.
        groupsTableModel.clear();
        groupsTableModel.addAll(req.getGroups());
        // Called once after the bulk change, so the table redraws from the new rows.
        groupsTableModel.fireTableDataChanged();
    }

    public void nbTableEvent(NBTable.Event ev)
    {
        if (ev.getType() == NBTable.Event.SELECT)
            setOkEnabled(true);
        if (ev.getType() == NBTable.Event.NOSELECT)
            setOkEnabled(false);
    }

    /** Adds selected groups to the list of groups to return during the method getSelectedGroups */
    public void ok()
    {
        int[] rows = groupsTable.getSelectedRows();
        for (int i : rows)
        {
            Group g = (Group)groupsTableModel.get(i);
            // Groups are appended in the order the table returns the selected row indexes.
            selectedGroups.add(g);
        }
        super.ok();
    }

    /** Returns a list of selected groups */
    public List<Group> getSelectedGroups()
    {
        return selectedGroups;
    }
}
