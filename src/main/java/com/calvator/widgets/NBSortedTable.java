package com.calvator.widgets;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * This class is an enhancement to the JTable Swing class. This enhanced table
 * uses an NBSortedTableModel to perform two tasks:
 *
 * <ul>
 * <li>Provide table cell value-based sorting when the table header is clicked.
 * <li>Displays an arrow in the header that indicates the column which is
 * being sorted.
 * </ul>
 */
public class NBSortedTable extends NBTable {

   /**
    * Constructs this table from the specified table model, which is wrapped
    * in an NBSortedTableModel.
    */
   public NBSortedTable(NBTableModel model) {
      // The plain model is wrapped so that sorting sits between the table and the data.
      this(new NBSortedTableModel(model));
   }

   /**
    * Constructs this table from the specified sorted table model. This should
    * be called when you have an NBSortedTableModel already in hand and do not
    * want this table to wrap it again.
    */
   public NBSortedTable(NBSortedTableModel model) {
      super(model);

      // Add the mouse listener to the header
      NBSortedTableModel sorter = (NBSortedTableModel) getModel();
      sorter.addMouseListenerToTableHeader(this);

      // Set a renderer for the header of this table that shows the column sorted arrow
      getTableHeader().setDefaultRenderer(new HeaderRenderer());
   }

   /**
    * Returns the sorted model for the table.
    */
   public NBSortedTableModel getSortedModel() {
      return (NBSortedTableModel) getModel();
   }

   /**
    * The header renderer class indicates the column currently being used to
    * sort the contents of the table. The column being sorted by is indicated
    * in the header with arrow graphics.
    */
   private static class HeaderRenderer extends JPanel implements TableCellRenderer {

      /**
       * The label painted in the header.
       */
      private JLabel _label;

      /**
       * The arrow painted in the header.
       */
      private TableHeaderArrow _arrow;

      /**
       * Creates the header panel.
       */
      public HeaderRenderer() {
         super(new GridBagLayout());

         // Set border
         setBorder(UIManager.getBorder("TableHeader.cellBorder"));

         // Text label painted to the left
         _label = new JLabel("", SwingConstants.LEFT);
         _arrow = new TableHeaderArrow();

         // Align label and arrow in the header
         GridBagConstraints gc = new GridBagConstraints();
         // The label takes all spare width (weightx 1) and the arrow keeps its preferred size at
         // the right, 4 pixels in from the edge.
         gc.anchor = GridBagConstraints.WEST;
         gc.weightx = 1.0;
         add(_label, gc);
         gc.anchor = GridBagConstraints.EAST;
         gc.insets = new Insets(0, 0, 0, 4);
         gc.weightx = 0.0;
         add(_arrow, gc);
      }

      /**
       * Implementation of the TableCellRenderer API.
       */
      public Component getTableCellRendererComponent(
                                    JTable table, Object value, boolean selected,
                                    boolean focused, int viewRow, int viewColumn) {
         JTableHeader header = table.getTableHeader();

         // Set header panel color
         setBackground(header.getBackground());
         setForeground(header.getForeground());

         // Set label and arrow attributes
         _label.setFont(header.getFont());
         // A null header value would throw here, so every column needs a non-null header value.
         _label.setText(value.toString());

         // Show arrow only on column being sorted
         NBSortedTableModel sorted = (NBSortedTableModel) table.getModel();
         // The sorting column is held as a model index and is converted to a view index, so the
         // arrow follows the column after it is reordered; an unsorted column that maps to -1
         // matches no column, so no arrow is shown.
         if (viewColumn == table.convertColumnIndexToView(sorted.getSortingColumn())) {
            _arrow.setAscending(sorted.isAscending());
            _arrow.setVisible(true);
         }
         else {
            _arrow.setVisible(false);
         }

         // Really just a panel
         return this;
      }
   }
}
