/*
 * Abstract edit panel that shows a list of objects in a sortable, single-selection table with an
 * optional Add/Edit/Remove button bar. Subclasses call buildTablePanel first, because every table,
 * model and selection helper here reads fields that it creates. Table events keep the Edit and
 * Remove buttons in step with the selected row and pass it to the doSelection hook. The button
 * handlers call the do* hooks and then recount rows to enable or disable Add against the optional
 * entry limit.
 */
package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Subclass of VariableEditPanel that is concerned with displaying a JTable.
 *
 */
public abstract class VariableTablePanel extends VariableEditPanel {
    /**
     * Button flags are distinct bits so they can be combined; for example ADD | REMOVE = 5 builds
     * Add and Remove but no Edit.
     */
    protected static final int ADD = 1;
    protected static final int EDIT = 2;
    protected static final int REMOVE = 4;

    private NBSortedTable _table;
    private NBSortedTableModel _model;
    private NBButton _addButton, _editButton, _removeButton;
    /**
     * A value of -1 means no limit; otherwise Add is disabled once the row count reaches this
     * value.
     */
    private int _maxEntries = -1;

    /**
     * Constructor.
     *
     * @param host		Host system to edit.
     * @param title		Title of the panel.
     * @param text		Header text of the panel.
     * @param icon		Name of the header icon, or null for none.
     */
    public VariableTablePanel(Host host, String title, String text, String icon) {
        // Leaves a 5 pixel vertical gap between the table and the button bar below it.
        super(new BorderLayout(0, 5), host, title, text, icon);
        setShowCancelButton(false);
    }

    // overridables
    protected void doAdd() { }
    /**
     * Row indexes passed to these hooks come from the sorted table, and selected is the model
     * object at that row.
     */
    protected void doEdit(int row, Object selected) { }
    protected void doRemove(int row, Object selected) { }
    protected void doSelection(int row, Object selected) { }

    protected boolean isEditable(Object obj) {
        return true;
    }

    protected boolean isRemovable(Object obj) {
        return true;
    }

    protected NBSortedTable getTable() {
        return _table;
    }

    protected NBSortedTableModel getModel() {
        return _model;
    }

    /**
     * getSelectedRow gives -1 when nothing is selected, which maps to null.
     */
    protected Object getSelectedObject() {
        int row = _table.getSelectedRow();
        return (row != -1) ? _model.get(row) : null;
    }

    protected void setSelectedObject(Object obj) {
        // An object not in the model gives -1 and leaves the current selection unchanged.
        int row = _model.indexOf(obj);

        if (row != -1) {
            _table.setRowSelectionInterval(row, row);
        }
    }

    protected void setModelList(List list) {
        _model.setList(list);

        if (_addButton != null) {
            // With a limit of 3, a list of 3 disables Add and a list of 2 enables it.
            _addButton.setEnabled((_maxEntries == -1) ? true : list.size() < _maxEntries);
        }
    }

    protected void removeSelectedObjects() {
        int[] rows = _table.getSelectedRows();

        // Rows are removed from the highest index down so the lower indexes still point at the
        // same rows.
        if (rows.length > 0) {
            // remove from the highest to the lowest.
            for (int i = rows.length - 1; i >= 0; i--) {
                _model.remove(rows[i]);
            }

            int row = 0;

            // Is the previous selection still there? If so use that, else use
            // last row.
            if (rows[rows.length - 1] < _model.size()) {
                row = rows[rows.length - 1];
            }
            else {
                row = _model.size() - 1;
            }

            // An emptied table gets no selection, since row would be -1.
            if (_model.size() > 0) {
                _table.setRowSelectionInterval(row, row);
            }
        }
    }

    // building

    /**
     * Builds the table panel with the chosen model and the desired buttons.
     * The buttons considered for display are add, edit and remove defined
     * above.
     *
     * @param btnMask bit mask for what buttons should be shown.
     * @param optButton optional buttons to add into the button bar
     */
    protected void buildTablePanel(NBTableModel model, int btnMask,
                                   NBButton... optButton) {
        // Shows 8 rows by default.
        buildTablePanel(model, btnMask, 8, optButton);
    }

    protected void buildTablePanel(NBTableModel model, int btnMask,
                                   int visibleRowCount, NBButton... optButton) {
        // Wraps the caller's model in a sorting model, so row indexes used here refer to the
        // sorted order.
        _model = new NBSortedTableModel(model);
        _table = new NBSortedTable(_model);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Zero or negative counts fall back to 8 rows.
        _table.setVisibleRowCount((visibleRowCount > 0) ? visibleRowCount : 8);
        // Clears earlier content so the panel can be rebuilt with a new model.
        removeAll();
        setBorder(Borders.DIALOG_BORDER);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(buildButtonPanel(btnMask, optButton), BorderLayout.SOUTH);
        revalidate();
        // Edit and Remove start disabled because nothing is selected yet.
        if (_editButton != null) _editButton.setEnabled(false);
        if (_removeButton != null) _removeButton.setEnabled(false);
        // Runs last, once the table and each button in the mask exist.
        EventInitializer.addEventListeners(this);
    }

    /**
     * Set the edit button enabled state.
     */
    protected void setEditEnabled(boolean e) {
      // Only valid when EDIT was in the mask given to buildTablePanel.
      _editButton.setEnabled(e);
    }

    /**
     * Set the remove button enabled state.
     */
    protected void setRemoveEnabled(boolean e) {
      // Only valid when REMOVE was in the mask given to buildTablePanel.
      _removeButton.setEnabled(e);
    }

    /**
     * Takes effect at the next setModelList, add or remove.
     */
    protected void setTableMaxEntries(int max) {
        _maxEntries = max;
    }

    // private methods

    private JPanel buildButtonPanel(int btnMask, NBButton... optButton) {
		ButtonBarBuilder builder = new ButtonBarBuilder();

        // Each flag is tested on its own, so any subset of the three buttons can appear.
        if ((btnMask & ADD) == ADD) {
            _addButton = new NBButton(NLS.getString("varTablePanel.add"));
            builder.addGridded(_addButton);
        }

        if ((btnMask & EDIT) == EDIT) {
            _editButton = new NBButton(NLS.getString("varTablePanel.edit"));

            // A related gap goes in only when a button already occupies the bar, so the first
            // button has no leading gap.
            if (builder.getColumn() > 1) {
                builder.addRelatedGap();
            }
            builder.addGridded(_editButton);
        }

        if ((btnMask & REMOVE) == REMOVE) {
            _removeButton = new NBButton(NLS.getString("varTablePanel.remove"));

            if (builder.getColumn() > 1) {
                builder.addRelatedGap();
            }
            builder.addGridded(_removeButton);
        }

		// Optional buttons are set apart by a wider gap and keep their own width instead of the
		// shared grid width.
		if (optButton != null) {
            if (btnMask > 0) {
                builder.addUnrelatedGap();
            }

            for (NBButton button : optButton) {
                builder.addFixed(button);
            }
        }

        // Glue after the buttons keeps them at the leading edge of the bar.
        builder.addGlue();
        return builder.getPanel();
    }

    private void _table_nbTableEvent(NBTable.Event ev) {
        int type = ev.getType();

        // types 1 and 2 change the selection, type 3 is a double click
        if (type == NBTable.Event.SELECT ||
            type == NBTable.Event.NOSELECT) {
            Object obj = getSelectedObject();

            if (_editButton != null) {
                // A row counts as editable or removable only when it is selected and the subclass
                // check allows it.
                _editButton.setEnabled(obj != null && isEditable(obj));
            }
            if (_removeButton != null) {
                _removeButton.setEnabled(obj != null && isRemovable(obj));
            }

            doSelection(_table.getSelectedRow(), obj);
        }
        else if (type == NBTable.Event.OPEN) {
            // A double click acts like pressing Edit, even when there is no Edit button.
            _editButton_actionPerformed(null);
        }
    }

    private void _addButton_actionPerformed(ActionEvent ev) {
        // The new row count is read only after doAdd returns; with a limit of 5, a table of 5 rows
        // then disables Add.
        doAdd();

        if (_addButton != null) {
            _addButton.setEnabled((_maxEntries == -1) ?
                                  true : _table.getRowCount() < _maxEntries);
        }
    }

    private void _editButton_actionPerformed(ActionEvent ev) {
        int row = _table.getSelectedRow();

        if (row != -1) {
            doEdit(row, _model.get(row));
        }
    }

    private void _removeButton_actionPerformed(ActionEvent ev) {
        int row = _table.getSelectedRow();

        if (row != -1) {
            // Add is reenabled from the row count after doRemove returns.
            doRemove(row, _model.get(row));
        }

        if (_addButton != null) {
            _addButton.setEnabled((_maxEntries == -1) ?
                                  true :
                                  _table.getRowCount() < _maxEntries);
        }
    }

}
