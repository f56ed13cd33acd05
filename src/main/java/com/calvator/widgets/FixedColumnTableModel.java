/*
 * Presents a contiguous slice of another table model's columns. With start true it shows columns 0
 * to range-1; otherwise it shows the columns from range onward, renumbered from 0. Every
 * column-based call maps its index through toWrappedColumn, while rows and listeners pass through
 * unchanged.
 */
package com.calvator.widgets;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class FixedColumnTableModel
  implements TableModel
{
  //----- Public methods ---------------------------------------------
  
  public FixedColumnTableModel(TableModel model, boolean start, int range)
  {
    _model = model;
    _start = start;
    _range = range;
  }
  
  public TableModel getWrappedModel()
  {
    return _model;
  }
  
  /**
   * This maps a wrapped column back into the slice. With range 3 and start false, wrapped column 5
   * becomes 2, and toWrappedColumn reverses this.
   */
  public int toFixedColumn(int col)
  {
    return _start ? col : col - _range;
  }

  public int toWrappedColumn(int col)
  {
    return _start ? col : col + _range;
  }
  
  //----- TableModel -------------------------------------------------
  
  public int getRowCount()
  {
    return _model.getRowCount();
  }
  
  public int getColumnCount()
  {
    // For example, a 10-column model with range 3 gives 3 columns on the start side and 7 on the
    // other.
    return _start ? _range : _model.getColumnCount() - _range;
  }
  
  public String getColumnName(int columnIndex)
  {
    return _model.getColumnName(toWrappedColumn(columnIndex));
  }
  
  public Class getColumnClass(int columnIndex)
  {
    return _model.getColumnClass(toWrappedColumn(columnIndex));
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return _model.isCellEditable(rowIndex, toWrappedColumn(columnIndex));
  }
  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return _model.getValueAt(rowIndex, toWrappedColumn(columnIndex));
  }
  
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    _model.setValueAt(aValue, rowIndex, toWrappedColumn(columnIndex));
  }

  /**
   * Listeners are registered directly on the wrapped model, so the events they receive use the
   * wrapped model's column numbering, not the slice's.
   */
  public void addTableModelListener(TableModelListener l)
  {
    _model.addTableModelListener(l);
  }

  public void removeTableModelListener(TableModelListener l)
  {
    _model.removeTableModelListener(l);
  }
  
  //----- Private variables ------------------------------------------
  
  private TableModel _model;
  private boolean    _start;
  private int        _range;
}
