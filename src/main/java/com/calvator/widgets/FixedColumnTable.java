/*
 * Shows a sorted table model as two tables side by side: the first range columns sit in a left
 * table that does not scroll sideways, and the remaining columns sit in a right table that does.
 * Each table views the shared NBSortedTableModel through a FixedColumnTableModel that shifts
 * column indexes, and both share one row selection model, plus one vertical scroll bar model when
 * split, so their rows stay aligned. Header clicks on either side re-sort the shared model, and
 * one header renderer draws the sort arrow only in the table that holds the sorting column.
 * tableChanged swaps between a lone left pane and the split pane when the column count crosses
 * range; savePrefs and restorePrefs persist the sort state and column widths.
 */
package com.calvator.widgets;

import com.calvator.gui.NBApp;
import com.calvator.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Provide a table whose first few columns are always displayed.
 */
public class FixedColumnTable extends JPanel
  implements TableModelListener
{
  //----- Public methods ---------------------------------------------

  /**
   * Constructs a fixed column table based upon an existing model.
   */
  public FixedColumnTable(NBTableModel model, int range)
  {
    this(new NBSortedTableModel(model), range);
  }
  
  /**
   * Constructs a fixed column table based upon an existing model.
   */
  public FixedColumnTable(NBSortedTableModel model, int range)
  {
    super(new BorderLayout());
    
    MouseHandler mouseHandler = new MouseHandler();
    
    // _model and _headerRenderer must be assigned before the two createTable calls, because
    // createTable reads both fields to build each table's model and column model.
    _range = range;
    _model = model;
    _headerRenderer = new HeaderRenderer(_model);
    _fixed = createTable(true, range, mouseHandler, true);
    _table = createTable(false, range, mouseHandler, false);

    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // With one shared selection model, selecting a row in either table highlights it in both. The
    // selection accessors further down can therefore query only _table and still see clicks made
    // on the fixed side.
    _fixed.setSelectionModel(_table.getSelectionModel());
    // A non-null tip, even an empty one, registers the fixed table with Swing's tooltip manager.
    _fixed.setToolTipText("");

    _splitPane.setBorder(null);
    _splitPane.setContinuousLayout(true);
    _splitPane.setDividerSize(4);
    
    // If every column fits within range, the fixed pane stands alone and needs its own vertical
    // bar. Otherwise its bar is hidden and driven by the right pane's model. Both panes always
    // reserve a horizontal bar, so their viewports keep the same height.
    _fixedScrollPane = new JScrollPane(_fixed,
      model.getColumnCount() <= range ?
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED :
        ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    _tableScrollPane = new JScrollPane(
      _table,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    
    // Forward mouse wheel scrolling over the fixed scrollpane to the scrollable table.
    _fixedScrollPane.addMouseWheelListener(new MouseWheelHandler());
    
    _fixedScrollPane.setBorder(null);
    _tableScrollPane.setBorder(null);

    // This is the same test tableChanged repeats, so the initial layout matches what a later
    // structure change would pick.
    if (model.getColumnCount() <= range)
    {
      add(_fixedScrollPane, BorderLayout.CENTER);
    }
    else
    {
      // line up vertical scroll bars
      _fixedScrollPane.getVerticalScrollBar().setModel(_tableScrollPane.getVerticalScrollBar().getModel());

      _splitPane.setLeftComponent(_fixedScrollPane);
      _splitPane.setRightComponent(_tableScrollPane);
      add(_splitPane, BorderLayout.CENTER);
    }
    
    // tableChanged rebuilds the layout when this model reports a structure change.
    model.addTableModelListener(this);
  }
  
  /**
   * Save preferences.
   * @param  tableKey   name of view of the table
   */
  public void savePrefs(String tableKey)
  {
    // Keys are built from tableKey. For "orders" this gives "orders.sort.column",
    // "orders.fixed.col0.width" and "orders.col0.width". The last key belongs to the first
    // scrollable column, which is wrapped column range, not column 0.
    Preferences appPrefs = NBApp.getPreferences();
    
    appPrefs.putInt(tableKey + ".sort.column", getSortedModel().getSortingColumn());
    appPrefs.putBoolean(tableKey + ".sort.ascend", getSortedModel().isAscending());
    
    TableColumnModel colModel = getFixedTable().getColumnModel();
    if (colModel != null)
    {
      for (int i = 0; i < colModel.getColumnCount(); i++)
      {
        appPrefs.putInt(tableKey + ".fixed.col" + i + ".width",
          colModel.getColumn(i).getWidth());
      }
    }
    
    colModel = getTable().getColumnModel();
    if (colModel != null)
    {
      for (int i = 0; i < colModel.getColumnCount(); i++)
      {
        appPrefs.putInt(tableKey + ".col" + i + ".width",
          colModel.getColumn(i).getWidth());
      }
    }
  }

  /**
   * Restore preferences for this table's GUI.
   * @param  tableKey   name of view of the table
   */
  public void restorePrefs(String tableKey)
  {
    Preferences appPrefs = NBApp.getPreferences();
    
    // -1 marks "no sort saved" and leaves the current sorting column alone. Ascending falls back
    // to true and is applied either way.
    int sortcol = appPrefs.getInt(tableKey + ".sort.column", -1);
    boolean ascend = appPrefs.getBoolean(tableKey + ".sort.ascend", true);
    
    if (sortcol != -1)
      getSortedModel().setSortingColumn(sortcol);

    getSortedModel().setAscending(ascend);
    
    TableColumnModel colModel = getFixedTable().getColumnModel();
    if (colModel != null)
    {
      for (int i = 0; i < colModel.getColumnCount(); i++)
      {
        int width = appPrefs.getInt(tableKey + ".fixed.col" + i + ".width", -1);
        // Restoring stops at the first missing width, so that column and all later ones keep their
        // current widths. Widths are applied as preferred widths, so the table's resize mode may
        // still adjust them.
        if (width == -1)
          break;
        colModel.getColumn(i).setPreferredWidth(width);
      }
    }
    
    colModel = getTable().getColumnModel();
    if (colModel != null)
    {
      for (int i = 0; i < colModel.getColumnCount(); i++)
      {
        int width = appPrefs.getInt(tableKey + ".col" + i + ".width", -1);
        if (width == -1)
          break;
        colModel.getColumn(i).setPreferredWidth(width);
      }
    }
  }

  /** {@inheritDoc} */
  public Dimension getPreferredSize()
  {
    // Leaves room for the divider plus 5 pixels. With the divider size of 4 set in the
    // constructor, this adds 9 pixels.
    Dimension d = super.getPreferredSize();
    d.width += _splitPane.getDividerSize() + 5;
    return d;
  }
  
  /** {@inheritDoc} */
  public void addNotify()
  {
    super.addNotify();
    
    // The divider goes 10 pixels past the fixed table's preferred width. invokeLater defers this
    // until the current event on the dispatch thread has finished, after the panel has joined its
    // hierarchy.
    Runnable runner = new Runnable()
    {
      public void run()
      {
        _splitPane.setDividerLocation(_fixed.getPreferredSize().width + 10);
      }
    };
    SwingUtilities.invokeLater(runner);
  }

  /**
   * Convert a visible table model index to the wrapped index.
   * @param  index    index in underlying visible model
   * @param  fixed    true if fixed-size table
   * @return model index
   */
  public int convertColumnIndexToWrappedModel(int index, boolean fixed)
  {
    // Only the scrollable side shifts indexes. With range 2, index 0 of the scrollable table
    // becomes wrapped column 2, while index 0 of the fixed table stays 0.
    FixedColumnTableModel model = fixed ?
      (FixedColumnTableModel) _fixed.getModel() :
      (FixedColumnTableModel) _table.getModel();
    
    return model.toWrappedColumn(index);
  }
  
  /**
   * Return a pointer to the sorted model backing up this table.
   */
  public NBSortedTableModel getSortedModel()
  {
    return _model;
  }

  /**
   * Set the cell renderer for the two tables in this view.
   * @param  type                         class of renderer
   * @param  defaultRenderer              the renderer to use
   */
  public void setDefaultRenderer(Class type, TableCellRenderer defaultRenderer)
  {
    _fixed.setDefaultRenderer(type, defaultRenderer);
    _table.setDefaultRenderer(type, defaultRenderer);
  }

  public void setColumnReorderingAllowed(boolean allowed)
  {
    _fixed.getTableHeader().setReorderingAllowed(allowed);
    _table.getTableHeader().setReorderingAllowed(allowed);
  }
  
  public void setColumnSelectionAllowed(boolean allowed)
  {
    _fixed.setColumnSelectionAllowed(allowed);
    _table.setColumnSelectionAllowed(allowed);
  }
  
  public void setRowSelectionAllowed(boolean allowed)
  {
    _fixed.setRowSelectionAllowed(allowed);
    _table.setRowSelectionAllowed(allowed);
  }
  
  public void setRowHeight(int height)
  {
    _fixed.setRowHeight(height);
    _table.setRowHeight(height);
  }
  
  /**
   * Because the selection model is shared, asking _table alone covers rows selected through either
   * table.
   */
  public int getSelectedRowCount()
  {
    return _table.getSelectedRowCount();
  }
  
  public boolean isRowSelected(int row)
  {
    return _table.isRowSelected(row);
  }

  /**
   * Return a pointer to the fixed-size table in this pane.
   */
  public NBTable getFixedTable()
  { 
    return _fixed;
  }

  /**
   * Return a pointer to the scrollable table in this pane.
   */
  public NBTable getTable()
  { 
    return _table;
  }

  /**
   * Return the column for the specified column index.
   */
  public TableColumn getColumn(int index)
  {
    // Index counts across both tables, fixed columns first. With range 3, index 5 is column 2 of
    // the scrollable table's column model.
    if (index < _range)
      return _fixed.getColumnModel().getColumn(index);
    else
      return _table.getColumnModel().getColumn(index - _range);
  }

  /**
   * Return the column with the specified identifier. The scrollable
   * table's columns will be searched first, then the fixed table's columns.
   */
  public TableColumn getColumnById(String identifier)
  {
    int index;
    
    TableColumnModel tcm = _table.getColumnModel();
    if (tcm == null)
      return null;
    
    // getColumnIndex throws IllegalArgumentException when no column has the identifier, and that
    // exception is what triggers the search of the fixed table. null comes back if neither table
    // has the identifier or either column model is null.
    try
    {
      index = tcm.getColumnIndex(identifier);
      return tcm.getColumn(index);
    }
    catch (IllegalArgumentException e)
    {
      tcm = _fixed.getColumnModel();
      if (tcm == null)
        return null;
      
      try
      {
        index = tcm.getColumnIndex(identifier);
        return tcm.getColumn(index);
      }
      catch (IllegalArgumentException e2)
      {}
    }
    
    return null;
  }

  /**
   * Clear all selections.
   */
  public void clearSelection()
  {
    // This also clears the fixed table, through the shared selection model.
    _table.clearSelection();
  }
  
  /**
   * Return the view/row index of the first row selected in the table.
   */
  public int getSelectedRow()
  {
    return _table.getSelectedRow();
  }

  /**
   * Return the view indices of all selected rows.
   */
  public int [] getSelectedRows()
  {
    return _table.getSelectedRows();
  }
  
  public ListSelectionModel getSelectionModel()
  {
    return _table.getSelectionModel();
  }
  
  public void setRowSelectionInterval(int row0, int row1)
  {
    _table.setRowSelectionInterval(row0, row1);
  }
 
 public int getRowCount()
 {
   return _table.getRowCount();
 }

  public void addNBTableListener(NBTable.Listener l)
  {
    // The listener is added to both tables so events from either side reach it.
    _table.addNBTableListener(l);
    _fixed.addNBTableListener(l);
  }
  
  //----- Private inner types ----------------------------------------

  private class MouseHandler extends MouseAdapter
  {
    /**
     * Installed on both table headers by createTable. A click maps from a pixel to a view column,
     * then to the slice's model column, then to the wrapped sorted column. For example, with range
     * 2, a click on view column 2 of the scrollable table maps to model column 2 and then to
     * wrapped column 4.
     */
    public void mouseClicked(MouseEvent ev)
    {
      // The cast holds because this handler is only ever added to table headers.
      JTableHeader header = (JTableHeader) ev.getSource();
      JTable table = header.getTable();
      
      if (table.isEnabled() && ev.getClickCount() == 1)
      {
        TableColumnModel colModel = table.getColumnModel();
        FixedColumnTableModel fixedModel = (FixedColumnTableModel) table.getModel();
        int colView = colModel.getColumnIndexAtX(ev.getX());
        int col = table.convertColumnIndexToModel(colView);
        col = fixedModel.toWrappedColumn(col);
        
        if (col != -1)
        {
          // A click on the column already sorted flips its direction; a click on any other column
          // starts an ascending sort.
          boolean ascending = true;
          if (col == _model.getSortingColumn())
            ascending = !_model.isAscending();
  
          // The selected row is remembered as a wrapped-model row before sorting. After the sort,
          // the loop finds that row's new view position and reselects it, so the selection follows
          // the data rather than the screen position.
          int row = table.getSelectedRow();
          int modelRow = 0;
          
          if (row != -1)
            modelRow = _model.convertIndexToWrappedModel(row);
            
          _model.psort(col, ascending);
          
          if (row != -1)
          {
            int count = _model.getRowCount();
            
            for (int i = 0; i < count; i++)
            {
              if (_model.convertIndexToWrappedModel(i) == modelRow)
              {
                table.setRowSelectionInterval(i, i);
                break;
              }
            }
          }
          
          // Both headers are repainted because the arrow may move from one table to the other.
          _fixed.getTableHeader().repaint();
          _table.getTableHeader().repaint();
        }
      }
    }
  }
    
  /**
   * Every column added goes through addColumn, including columns the table creates from its model,
   * so every header cell gets the one shared sort-aware renderer.
   */
  private static class FixedTableColumnModel
    extends DefaultTableColumnModel
  {
    public FixedTableColumnModel(HeaderRenderer renderer)
    {
      super();
      _headerRenderer = renderer;
    }
    
    public void addColumn(TableColumn column)
    {
      column.setHeaderRenderer(_headerRenderer);
      super.addColumn(column);
    }
    
    //----- Private variables ------------------------------------

    private HeaderRenderer _headerRenderer;
  }

  /**
   * One instance renders every header cell of both tables; each call reconfigures and returns the
   * same panel. Its _model field hides the outer one but is given the same object at construction.
   */
  private class HeaderRenderer
    extends JPanel
    implements TableCellRenderer
  {
    public HeaderRenderer(NBSortedTableModel model)
    {
      super(new GridBagLayout());
      
      _model = model;
      _label = new JLabel("", JLabel.LEFT);
      _arrow = new TableHeaderArrow();
      
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0;
      add(_label, gbc);
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 0, 0, 4);
      gbc.weightx = 0.0;
      add(_arrow, gbc);
    }

    //----- TableCellRenderer ------------------------------------------

    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      JTableHeader header = table.getTableHeader();
      FixedColumnTableModel fixedModel = (FixedColumnTableModel) table.getModel();
      
      setBackground(header.getBackground());
      setForeground(header.getForeground());
      _label.setFont(header.getFont());
      _label.setText(value.toString());
      
      int sortingColumn = _model.getSortingColumn();
      boolean sort = false;
      
      // The sorting column is in wrapped numbering. It belongs to the fixed table when it is below
      // _range, so only that table may show the arrow. For example, with range 2 and sorting
      // column 3, only _table qualifies, toFixedColumn turns 3 into 1, and the arrow shows on
      // whichever view column displays model column 1.
      if (sortingColumn < _range)
        sort = table == _fixed;
      else
        sort = table == _table;
      
      sortingColumn = fixedModel.toFixedColumn(sortingColumn);

      if (sort &&
        col == table.convertColumnIndexToView(sortingColumn))
      {
        _arrow.setAscending(_model.isAscending());
        _arrow.setVisible(true);
      }
      else
      {
        _arrow.setVisible(false);
      }
      return this;
    }

    //----- Private variables ------------------------------------------

    private JLabel _label;
    private TableHeaderArrow _arrow;
    private NBSortedTableModel _model;
  }
  
  /**
   * Mouse wheel handler that scrolls the scrollable table's vertical scroll bar.
   */
  private class MouseWheelHandler
    implements MouseWheelListener
  {
    /** {@inheritDoc} */
    public void mouseWheelMoved(MouseWheelEvent e)
    {
      // Scrolling is driven from the right pane, whose vertical bar model the left pane shares
      // when split, so both tables move together.
      if (_tableScrollPane.isWheelScrollingEnabled()
        && e.getScrollAmount() != 0)
      {
        JScrollBar toScroll = _tableScrollPane.getVerticalScrollBar();
        int direction = 0;
        // A missing or hidden bar means there is nothing to scroll, so the event is ignored.
        if (toScroll == null
          || !toScroll.isVisible())
          return;
        
        // Only the sign of the rotation is kept here; the distance comes from the scroll amount or
        // the block increment.
        direction = (e.getWheelRotation() < 0) ? -1 : 1;

        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
          scrollByUnits(toScroll, direction, e.getScrollAmount());
        else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
          scrollByBlock(toScroll, direction);
      }
    }
    
    /**
     * Scroll the scroll bar by one block in the given direction.
     */
    void scrollByBlock(JScrollBar scrollbar, int direction)
    {
      // For example, value 100 with block increment 50 and direction -1 gives 50. setValue keeps
      // the result within the bar's range.
      int oldValue = scrollbar.getValue();
      int blockIncrement = scrollbar.getBlockIncrement(direction);
      int delta = blockIncrement * ((direction > 0) ? +1 : -1);
      int newValue = oldValue + delta;

      scrollbar.setValue(newValue);
    }
    
    /**
     * Scroll the scroll bar by the given number of units in the given direction.
     */
    void scrollByUnits(JScrollBar scrollbar, int direction, int units)
    {
      // For example, unit increment 16, direction 1 and 3 units give a delta of 48.
      int delta;
      int oldValue = scrollbar.getValue();
      
      if (direction > 0)
      {
        delta = scrollbar.getUnitIncrement(direction);
      }
      else
      {
        delta = -scrollbar.getUnitIncrement(direction);
      }
      delta *= units;
      int newValue = oldValue + delta;
  
      // Check for overflow.
      if (delta > 0 && newValue < oldValue)
      {
        newValue = scrollbar.getMaximum();
      }
      else if (delta < 0 && newValue > oldValue)
      {
        newValue = scrollbar.getMinimum();
      }
      scrollbar.setValue(newValue);
    }
  }
  
  //----- TableModelListener -----------------------------------------

  /** {@inheritDoc} */
  public void tableChanged(TableModelEvent ev)
  {
    // A null event or a first row of -1, Swing's header-row marker for structure changes, triggers
    // a relayout. Ordinary row updates are left to the tables themselves.
    if (ev == null || ev.getFirstRow() == -1)
    {
      // The panel holds a single child, so child 0 shows which layout is current.
      Component c = getComponent(0);
      
      if (_model.getColumnCount() <= _range)
      {
        if (c == _splitPane)
        {
          // The lone pane needs its own vertical bar again. A fresh model detaches it from the
          // right pane's bar model.
          _fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
          _fixedScrollPane.getVerticalScrollBar().setModel(new DefaultBoundedRangeModel());
          removeAll();
          add(_fixedScrollPane, BorderLayout.CENTER);
          revalidate();
          repaint();
        }
      }
      else
      {
        if (c == _fixedScrollPane)
        {
          // This reverses the lone-pane setup: the left pane's own bar is hidden and driven by the
          // right pane's model, then both panes go into the split pane.
          _fixedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
          _fixedScrollPane.getVerticalScrollBar().setModel(_tableScrollPane.getVerticalScrollBar().getModel());
          _splitPane.setLeftComponent(_fixedScrollPane);
          _splitPane.setRightComponent(_tableScrollPane);
          removeAll();
          add(_splitPane, BorderLayout.CENTER);
        }
        
        // The divider sits at the fixed table's preferred width while that is under half the
        // panel, and otherwise at the midpoint. For a panel 800 wide, a preferred width of 300
        // puts the divider at 300, while 450 puts it at half.
        int width = getWidth();
        int pref = _fixed.getPreferredSize().width;
        
        if (pref < width / 2)
          _splitPane.setDividerLocation(pref);
        else
          _splitPane.setDividerLocation(0.5);
        
        _splitPane.resetToPreferredSizes();
        
        _splitPane.revalidate();
      }
    }
  }
  
  //----- Private methods --------------------------------------------
  
  private NBTable createTable(boolean start, int range, MouseHandler handler, boolean autoResize)
  {
    // start true gives the slice of the first range columns, and false gives the rest. The fixed
    // table resizes its later columns to fit, while the scrollable table keeps its widths and
    // scrolls sideways.
    NBTable table = new NBTable(new FixedColumnTableModel(_model, start, range),
      new FixedTableColumnModel(_headerRenderer));
    table.setAutoCreateColumnsFromModel(true);
    if (autoResize)
      table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    else
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // The same handler goes on both headers, so a click on either side sorts the shared model.
    table.getTableHeader().addMouseListener(handler);
    return table;
  }

  //----- Private variables ------------------------------------------

  private NBTable _table;
  private NBTable _fixed;
  private NBSortedTableModel _model;
  /**
   * This is how many leading wrapped columns the fixed table shows, and the boundary used by
   * getColumn and HeaderRenderer.
   */
  private int _range;
  private JSplitPane _splitPane;
  private JScrollPane _fixedScrollPane;
  private JScrollPane _tableScrollPane;
  private HeaderRenderer _headerRenderer;
}
