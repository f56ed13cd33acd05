/*
 * Single-column table model for groups in which each cell holds the Group object itself and the
 * column class is Group, so the table's renderer for Group decides what is shown. The prototype
 * value gives the column a width of 30 digits.
 */
package com.calvator.gui.nbc.useradmin;

import com.apc.varlib.model.usergroup.Group;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBTableModel;

/** Provides content for groups table */
public class GroupTableModel extends NBTableModel
{
    /** Class constructor */
    public GroupTableModel()
    {
        super(new String[]{NLS.tr("nbc.useradmin.col.groupname")});
    }

    public String[] getPrototypeColumnValues() {
        String maxChars = "";
        // The loop cycles the digits, so i = 0..29 yields "0123456789" three times, a 30-character
        // sample.
        for (int i = 0; i < 30; i++) {
            maxChars+="0123456789".charAt(i % 10);
        }
        return new String[]{maxChars};
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Group group = (Group)get(rowIndex);
        switch (columnIndex)
        {
        case 0:
            return group;
        default:
            return null;
        }
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return Group.class;
        default:
            return String.class;
        }
    }
}
