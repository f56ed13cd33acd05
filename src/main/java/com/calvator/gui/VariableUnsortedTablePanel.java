package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 *  Utility class to create a table panel for adding, editing, and removing
 *  elements from an {@link NBTableModel}. This class does not support sorting.
 */
public abstract class VariableUnsortedTablePanel extends VariableEditPanel {

  /**
   *  Flag which adds an "Add" button.
   */
  protected static final int ADD = 1;

  /**
   *  Flag which adds an "Edit" button.
   */
  protected static final int EDIT = 2;

  /**
   *  Flag which adds a "Remove" button.
   */
  protected static final int REMOVE = 4;


  private NBTable _table;
  private NBTableModel _model;
  private NBButton _addButton;
  private NBButton _editButton;
  private NBButton _removeButton;
  
  
  /**
   *  Constructs a new VariableUnsortedTablePanel.
   */
  public VariableUnsortedTablePanel(Host host, String title, String text, String icon) {
    super(new BorderLayout(0, 5), host, title, text, icon);
    setShowCancelButton(false);
  }


  /**
   *  Returns the table in this table panel.
   */
  protected NBTable getTable() {
    return _table;
  }


  /**
   *  Returns the table model in this panel.
   */
  public NBTableModel getModel() {
    return _model;
  }


  /**
   *  Creates the table and buttons panel. The table on this panel is not sorted.
   */
  protected void buildTablePanel(NBTableModel model, int buttonMask, NBButton optButton) {
    _model = model;
    _table = new NBTable(_model);
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _table.setVisibleRowCount(8);
    // Drops any earlier table and buttons, so calling this again rebuilds the panel rather than
    // stacking a second one below it.
    removeAll();

    setBorder(Borders.DIALOG_BORDER);
    add(new JScrollPane(_table), BorderLayout.CENTER);
    add(buildButtonPanel(buttonMask, optButton), BorderLayout.SOUTH);
    revalidate();
    // Nothing is selected yet, so Edit and Remove start disabled until a selection event enables
    // them.
    if (_editButton != null) {
      _editButton.setEnabled(false);
    }
    if (_removeButton != null) {
      _removeButton.setEnabled(false);
    }
    
    // Wires the private _table_nbTableEvent and _xxxButton_actionPerformed handlers by name, so
    // those methods must keep their field-derived names and this call must come after the fields
    // are set.
    EventInitializer.addEventListeners(this);
  }


  /**
   *  Called when the "Add" button is selected.
   */
  protected void doAdd() {
    // NOP
  }


  /**
   *  Called when the "Edit" button is selected.
   */
  protected void doEdit(int modelIndex, Object modelObject) {
    // NOP
  }


  /**
   *  Called when the "Remove" button is selected.
   */
  protected void doRemove(int modelIndex, Object modelObject) {
    // NOP
  }


  /**
   *  Called when a selection event happens on the table.
   */
  protected void doSelection(int modelIndex, Object modelObject) {
    // NOP
  }


  /**
   *  Returns true if the modelObject is editable.
   */
  protected boolean isEditable(Object modelObject) {
    return true;
  }


  /**
   *  Returns true if the modelObject is removable.
   */
  protected boolean isRemovable(Object modelObject) {
    return true;
  }


  /**
   *  Returns the model object that is currently selected.
   */
  protected Object getSelectedObject() {
    // Uses the view row directly as the model index, which holds only because this table is never
    // sorted.
    int row = _table.getSelectedRow();
    return row != -1 ? _model.get(row) : null;
  }


  /**
   *  Selects the row in the table with the given model object.
   */
  public void setSelectedObject(Object obj) {
    int row = _model.indexOf(obj);
    if (row != -1) {
      _table.setRowSelectionInterval(row, row);
    }
  }


  /**
   *  Removes the currently selected items in the model. If nothing is selected
   *  this method does nothing.
   */
  protected void removeSelectedObjects() {
    int[] selectedIndexes = _table.getSelectedRows();
    if (selectedIndexes.length > 0) {
      // Removes from the highest index down so each removal leaves the remaining lower indexes
      // valid.
      for (int index = selectedIndexes.length - 1; index >= 0; index--) {
        _model.remove(selectedIndexes[index]);
      }
      int nextIndex = 0;
      // Selects the row that moved into the last removed slot, or the new last row if that slot is
      // past the end; e.g. removing rows 3 and 4 from 5 rows selects row 2.
      if (selectedIndexes[selectedIndexes.length - 1] < _model.size()) {
        nextIndex = selectedIndexes[selectedIndexes.length - 1];
      }
      else {
        nextIndex = _model.size() - 1;
      }
      // An emptied model has no row to select, and nextIndex would be -1.
      if (_model.size() > 0) {
        _table.setRowSelectionInterval(nextIndex, nextIndex);
      }
    }
  }


  /**
   *  Enables or disables the edit button.
   */
  protected void setEditEnabled(boolean b) {
    // Throws if the panel was built without the EDIT flag, since the button is then null.
    _editButton.setEnabled(b);
  }


  /**
   *  Enables or disables the remove button.
   */
  protected void setRemoveEnabled(boolean b) {
    _removeButton.setEnabled(b);
  }


  /**
   * The mask is a bit set of ADD, EDIT and REMOVE, e.g. 5 gives Add and Remove; buttons are laid
   * out in that fixed order.
   */
  private JPanel buildButtonPanel(int buttonMask, NBButton optButton) {
    ButtonBarBuilder builder = new ButtonBarBuilder();
    if ((buttonMask & ADD) == ADD) {
      _addButton = new NBButton(NLS.getString("varTablePanel.add"));
      builder.addGridded(_addButton);
    }
    if ((buttonMask & EDIT) == EDIT) {
      _editButton = new NBButton(NLS.getString("varTablePanel.edit"));
      // A gap goes in only when a button already precedes this one, so no leading gap appears.
      if (builder.getColumn() > 1) {
        builder.addRelatedGap();
      }
      builder.addGridded(_editButton);
    }
    if ((buttonMask & REMOVE) == REMOVE) {
      _removeButton = new NBButton(NLS.getString("varTablePanel.remove"));
      if (builder.getColumn() > 1) {
        builder.addRelatedGap();
      }
      builder.addGridded(_removeButton);
    }
    if (optButton != null) {
      // Separates the optional button with a wider gap only when at least one standard button
      // precedes it.
      if (buttonMask > 0) {
        builder.addUnrelatedGap();
      }
      builder.addFixed(optButton);
    }
    builder.addGlue();
    return builder.getPanel();
  }


  private void _table_nbTableEvent(NBTable.Event event) {
    switch (event.getType()) {
      // Selection changed
      case NBTable.Event.SELECT:
      // Both types trigger the same refresh; Edit and Remove are enabled only for a non-null
      // selection that the subclass accepts.
      case NBTable.Event.NOSELECT:
        Object modelObject = getSelectedObject();
        if (_editButton != null) {
          _editButton.setEnabled(modelObject != null && isEditable(modelObject));
        }
        if (_removeButton != null) {
          _removeButton.setEnabled(modelObject != null && isRemovable(modelObject));
        }
        doSelection(_table.getSelectedRow(), modelObject);
        break;
        
      // Row activated, treated like the "Edit" button
      case NBTable.Event.OPEN:
        // Goes through the same path as the Edit button, so double-activating with no selection
        // does nothing.
        _editButton_actionPerformed(null);
        break;
    }
  }


  private void _addButton_actionPerformed(ActionEvent e) {
    doAdd();
  }


  /**
   * Edit and Remove act on the single selected row only and do nothing when no row is selected.
   */
  private void _editButton_actionPerformed(ActionEvent e) {
    int modelIndex = _table.getSelectedRow();
    if (modelIndex != -1) {
      doEdit(modelIndex, _model.get(modelIndex));
    }
  }


  private void _removeButton_actionPerformed(ActionEvent e) {
    int modelIndex = _table.getSelectedRow();
    if (modelIndex != -1) {
      doRemove(modelIndex, _model.get(modelIndex));
    }
  }

}
