/*
 * Builds Swing forms row by row on a JGoodies FormLayout, driving a PanelBuilder whose cursor
 * walks across the columns. Each addRow or addSeparator call appends a row, places its components
 * at fixed columns, then calls finishRow. finishRow resets the cursor's span and alignment, moves
 * to the next line and, unless told not to, appends a line-gap row. State carries between calls
 * through the builder's cursor and the _isSeparator flag.
 */
package com.calvator.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormPanel extends JPanel {

    /**
     * Pixel width given to column 1 on every row added after a separator, so rows sit indented
     * under the separator title.
     */
    private static final int SEPARATOR_INDENT = 15;
    private boolean _anchorEast;
    private PanelBuilder _builder;
    /**
     * Set by addSeparator and never cleared, so every later row re-applies the indent to column 1.
     */
    private boolean _isSeparator;

    public FormPanel() {
        this(true);
    }

    public FormPanel(boolean addBottomGlue) {
        this(addBottomGlue, true);
    }

    public FormPanel(boolean addBottomGlue, boolean anchorFirstEast) {
        super(null);
        // Column 1 is an empty indent column, column 2 a right-aligned label column and column 4
        // the only growing column. Columns 6 and 8 hold extra components, with 4dlu gap columns 3,
        // 5 and 7 between them.
        FormLayout layout = new FormLayout("p, r:p, 4dlu, l:p:g, 4dlu, l:p, 4dlu, l:p",  "");
        _anchorEast = anchorFirstEast;
        _builder = new PanelBuilder(layout, this);
    }

    public FormPanel(boolean addBottomGlue, boolean anchorFirstEast, FormLayout layout) {
        super(null);
        _anchorEast = anchorFirstEast;
        _builder = new PanelBuilder(layout, this);
    }

    public void addRow(Component c1, boolean fillRow) {
        addRow(c1, fillRow, false); 
    }
    
    public void addRow(Component c1, boolean fillRow, boolean skipGap) {
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        if (_isSeparator) {
            _builder.getLayout().setColumnSpec(1, new ColumnSpec("" + SEPARATOR_INDENT + "px"));
        }
        _builder.nextColumn();     
        // The cursor sits at column 2 after nextColumn. With the default eight-column layout the
        // span is 7, covering columns 2 through 8.
        _builder.setColumnSpan(_builder.getColumnCount() - 1);
        if (fillRow) {
            _builder.setHAlignment(CellConstraints.FILL);
        } else {
            _builder.setHAlignment(CellConstraints.LEFT);
        }        
        _builder.add(c1);
        finishRow(skipGap);
    }

    public void addRow(String text, Component component) {
        addRow(new JLabel(text), component, false, false);
    }

    public void addRow(String text, Component component, boolean fillRow) {
        addRow(new JLabel(text), component, fillRow, false);
    }

    public void addRow(Component left, Component right, boolean fillRow) {
        addRow(left, right, fillRow, false);
    }

    public void addRow(Component c1, Component c2, boolean fillRow, boolean anchorNorth) {
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        if (anchorNorth) {
            _builder.setVAlignment(CellConstraints.TOP);
        }
        if (_isSeparator) {
            _builder.getLayout().setColumnSpec(1, new ColumnSpec("" + SEPARATOR_INDENT + "px"));
        }
        _builder.nextColumn();
        // The first component goes in column 2: right-aligned when anchoring east, otherwise the
        // column's own left/right default applies.
        _builder.setHAlignment(_anchorEast ? CellConstraints.RIGHT : CellConstraints.DEFAULT);
        _builder.add(c1);
        // A step of 2 skips the gap column, moving the cursor from column 2 to column 4.
        _builder.nextColumn(2);
        if (fillRow) {
            _builder.setHAlignment(CellConstraints.FILL);
        } else {
            _builder.setHAlignment(CellConstraints.DEFAULT);
        }        
        _builder.add(c2);
        finishRow();        
    }

    public void addRow(Component c1, Component c2, Component c3, Component c4) {
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        if (_isSeparator) {
            _builder.getLayout().setColumnSpec(1, new ColumnSpec("" + SEPARATOR_INDENT + "px"));
        }
        _builder.nextColumn();
        _builder.setHAlignment(_anchorEast ? CellConstraints.RIGHT : CellConstraints.DEFAULT);
        _builder.add(c1);
        _builder.nextColumn(2);
        _builder.setHAlignment(CellConstraints.DEFAULT);
        _builder.add(c2);
        _builder.nextColumn(2);
        _builder.add(c3);  
        _builder.nextColumn(2);
        // A null c4 leaves column 8 empty for this row.
        if (c4 != null) {
            _builder.add(c4);
        }
        finishRow();        
    }

    public void addRow(Component[] list) {
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        if (_isSeparator) {
            _builder.getLayout().setColumnSpec(1, new ColumnSpec("" + SEPARATOR_INDENT + "px"));
        }
        _builder.nextColumn();
        _builder.setHAlignment(_anchorEast ? CellConstraints.RIGHT : CellConstraints.DEFAULT);
        for (int i = 0; i < list.length; i++) {
            try{
                _builder.add(list[i]);
                _builder.nextColumn(2);     
                
            }
            catch(Exception e){}            
        
        }
        
        finishRow();        
    }

    
    public JComponent addSeparator(String title) {
        _isSeparator = true;
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        // The span covers all columns, including the indent column, so the separator starts flush
        // left while later rows are indented.
        _builder.setColumnSpan(_builder.getColumnCount());
        JComponent sep = _builder.addSeparator(title);
        finishRow();
        return sep;
    }
    
    /**
     * Add an empty row.
     * @param height is in pixels
     */
    public void addRow(int height) {
        addRow(javax.swing.Box.createVerticalStrut(height), true);
    }
    
    private void finishRow() {
        finishRow(false);
    }

    /**
     * Resetting span and both alignments keeps settings from this row, such as anchorNorth's TOP,
     * out of the next one. Without skipGap, two rows produce layout rows 1 content, 2 gap, 3
     * content, 4 gap.
     */
    private void finishRow(boolean skipGap) {
        _builder.setColumnSpan(1);
        _builder.setHAlignment(CellConstraints.DEFAULT);
        _builder.setVAlignment(CellConstraints.DEFAULT);
        _builder.nextLine();        
        if (!skipGap) {
            _builder.appendRow(FormFactory.LINE_GAP_ROWSPEC);
            _builder.nextLine();
        }
    }
}
