package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This widget encapsulates two NBTableModel's that contain a list of objects.
 * The text of each object from the DualListMember's getListValue method, or
 * else the object itself, is displayed in the table.  The user can move
 * objects between the two lists.  This is typically used in a dialog that allows
 * the user to select and deselect a group of related objects.
 * The allowed items are displayed int the left table and the selected items
 * are display in the right table.
 */
public class DualListPanel<T> extends JPanel implements ToolTipProvider {
    private ListTableModel _availModel;
    private ListTableModel _selectedModel;
    private NBTable _availTable;
    private NBTable _selectedTable;
    private NBButton _leftToRightButton;
    private NBButton _rightToLeftButton;
    private boolean _sorted;
    private boolean _readOnly = false;
    private boolean _hasChanged = false;
    
    /**
	 * Creates dual table, sorting table
	 * @param availColumnName
	 * @param appliedColumnName
	 * @param instr (instructions)
	 */

    public DualListPanel(String availColumnName,
                         String appliedColumnName,
                         String instr) {
    	this(availColumnName, appliedColumnName, instr, true);
    }
    
    /**
     * Constructs an instance of the panel witht he specified column names and instructions.
     * @param availColumnName name of the column with all objects
     * @param appliedColumnName name of the column with selected objects
     * @param instr instructions for what to do
     * @param sorted Use a sorted table model
     */
    public DualListPanel(String availColumnName,
                         String appliedColumnName,
                         String instr,
                         boolean sorted) {
        super(new BorderLayout(5, 5));
        _sorted = sorted;
        _availModel = new ListTableModel(availColumnName);
        if (_sorted) {
            _availTable = new NBSortedTable(_availModel);
        } else {
            _availTable = new NBTable(_availModel);
        }
        _availTable.setToolTipProvider(this);

        _selectedModel = new ListTableModel(appliedColumnName);
        if (_sorted) {
            _selectedTable = new NBSortedTable(_selectedModel);
        } else {
            _selectedTable = new NBTable(_selectedModel);
        }
        _selectedTable.setToolTipProvider(this);

        setRenderer(new DefaultTableCellRenderer());

        _leftToRightButton = new NBButton(new ArrowIcon(SwingConstants.EAST));
        _leftToRightButton.setEnabled(false);
        _rightToLeftButton = new NBButton(new ArrowIcon(SwingConstants.WEST));
        _rightToLeftButton.setEnabled(false);

        Box buttons = Box.createVerticalBox();
        buttons.add(Box.createVerticalGlue());
        buttons.add(_leftToRightButton);
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(_rightToLeftButton);
        buttons.add(Box.createVerticalGlue());

        JPanel centerPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        centerPanel.add(new JScrollPane(_availTable), gbc);

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 4;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.weightx = 0;
        centerPanel.add(buttons, gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 3;
        gbc.gridx = 5;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 1;
        centerPanel.add(new JScrollPane(_selectedTable), gbc);

        // sets the instructions the top
        if(instr != null && instr.length() > 0) {
            if (instr.indexOf("<html>") == 0) {
                add(new JLabel(instr), BorderLayout.NORTH);
            }
            else {
                add(new JLabel("<html>" +
                               GuiUtils.breakIntoHtmlLines(
                                       instr, 80) +
                               "</html>"), BorderLayout.NORTH);
            }
        }

        add(centerPanel, BorderLayout.CENTER);
        EventInitializer.addEventListeners(this);
    }
    
    public Dimension getPreferredSize() {
    	Dimension d = super.getPreferredSize();
    	if(_sorted) {
    		// Sorted tables get five percent more width, for example 400 pixels becomes 420.
    		d.width *= 1.05;
		}
    	return d;
    }

    /**
     * This method sets the comparator that is used to sort the
     * list.  The comparator should be a comparator for the objects
     * in the list models.   For example if a DualListPanel is created
     * with a list of File objects, the comparator should implement
     * Comparator<File>
     * @param c
     */
    public void setComparator(Comparator c) {
        // Has no effect on unsorted panels; column 0 is the only column.
        if(_sorted) {
            ((NBSortedTable)_availTable).getSortedModel().setComparator(0, c);
            ((NBSortedTable)_selectedTable).getSortedModel().setComparator(0, c);
        }
    }

    /**
     * Sets the renderer to be used by the tables.
     * @param renderer the cell renderer used by the tables
     */
    public void setRenderer(TableCellRenderer renderer) {
        _availTable.setDefaultRenderer(Object.class, renderer);
        _selectedTable.setDefaultRenderer(Object.class, renderer);
    }


    /**
     * Event type 3 moves the selected rows back; read only mode ignores every event. Any event,
     * including a plain selection, marks the panel as changed.
     */
    private void _selectedTable_nbTableEvent(NBTable.Event ev) {
        if(!_readOnly) {
            switch(ev.getType()) {

            case NBTable.Event.SELECT: {
                _rightToLeftButton.setEnabled(true);
                _leftToRightButton.setEnabled(true);
                break;
            }

            case NBTable.Event.NOSELECT: {
                // The arrows are disabled only when neither table has a selection.
                if(_availTable.getSelectedRowCount() == 0) {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            }

            case NBTable.Event.OPEN: {
                _rightToLeftButton_actionPerformed(null);
                break;
            }
        }
        _hasChanged = true;
      }
    }

    public void _selectedModel_tableChanged(TableModelEvent ev) {
    }
    


    private void _availTable_nbTableEvent(NBTable.Event ev) {
        if(!_readOnly) {
            switch(ev.getType()) {
                
            case NBTable.Event.SELECT: {
                _rightToLeftButton.setEnabled(true);
                _leftToRightButton.setEnabled(true);
                break;
            }

            case NBTable.Event.NOSELECT: {
                if(_selectedTable.getSelectedRowCount() == 0) {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            }

            case NBTable.Event.OPEN: {
                _leftToRightButton_actionPerformed(null);
                break;
            }
        }
            _hasChanged = true;
	  }
    }



    
    /**
     * Returns a copy of all the unselected objects.
     */
    public Collection<T> getAvailable() {
    	// Callers get a new list, so changing it does not change the table.
    	Collection<T> rc = new ArrayList<T>(_availModel.size());
        rc.addAll(_availModel);
        return rc;
    }
    
    /**
     * Sets the available objects to the specified collection of objects.
     * @param available collection of objects that should be set to available
     */
    public void setAvailable(Collection<T> available) {
        _availModel.clear();
        _availModel.addAll(available);
    }

    /**
     * Returns a copy of all the selected objects.
     */
    public Collection<T> getSelected() {
    	Collection<T> rc = new ArrayList<T>(_selectedModel.size());
        rc.addAll(_selectedModel);
        return rc;
    }

    /**
     * Sets the selected objects to the specified collection of objects.
     * @param selected collection of objects that should be set to selected
     */    
    public void setSelected(Collection<T> selected) {
        _selectedModel.clear();
        _selectedModel.addAll(selected);
    }

    /**
     * Adds a single object to the selected objects.
     */    
    public void addToSelected(T obj) {
        // Ensures the object ends up in the selected list once and is no longer in the available
        // list.
        if(_availModel.contains(obj)) {
            _availModel.remove(obj);
        }
        if(!_selectedModel.contains(obj)) {
            _selectedModel.add(obj);
        }
    }

    /**
     * Removes all objects from the panel.
     */
    public void clear() {
    	_availModel.clear();
        _selectedModel.clear();
    }    

    //called when the user presses the left to right button
    private void _leftToRightButton_actionPerformed(ActionEvent ev) {
        // for each selected object,
        // remove it from the availModel, add it to the selectedModel
        int[] rows = _availTable.getSelectedRows();
        if(rows == null || rows.length == 0) {
            return;
        }
        ArrayList objsToMove = new ArrayList();

        for(int cnt = 0; cnt < rows.length; cnt++) {
            Object obj;
            if(_sorted) {
                obj = ((NBSortedTable)_availTable).getSortedModel().get(rows[cnt]);
            } else {
                obj = _availModel.get(rows[cnt]);
            }
            objsToMove.add(obj);
        }

        // All objects are collected before any removal, because removing shifts the later row
        // numbers.
        _availModel.removeAll(objsToMove);
        _selectedModel.addAll(objsToMove);
    }

    //called when the user presses the right to left button
    private void _rightToLeftButton_actionPerformed(ActionEvent ev) {
        // for each selected object,
        // remove it from the appliedModel, add it to the availModel.
        int[] rows = _selectedTable.getSelectedRows();
        if(rows == null || rows.length == 0) {
            return;
        }
        ArrayList objsToMove = new ArrayList();

        for(int cnt = 0; cnt < rows.length; cnt++) {
            Object obj;
            if(_sorted) {
                obj = ((NBSortedTable)_selectedTable).getSortedModel().get(rows[cnt]);
            } else {
                obj = _selectedModel.get(rows[cnt]);
            }
            objsToMove.add(obj);
        }

        _selectedModel.removeAll(objsToMove);
        _availModel.addAll(objsToMove);
    }

    /**
     * Returns the list value of a DualListMember, or else the string form of
     * the object, as its tooltip. The NBTable uses this to show tooltips on the tables cells.
     * @param o to object to perform the tooltip lookup on
     * @param source the component to which the tooltip is attached to
     */
    public String getToolTipText(Object o, JComponent source) {
        // The tooltip matches the text shown in the cell.
        if( o instanceof DualListMember) {
            return ((DualListMember)o).getListValue();
        }
        return o != null ? o.toString() : null;
    }

    private static class ListTableModel extends NBTableModel {
        ListTableModel(String columnName) {
           super(new String[]{columnName});
        }
              
        /**
         * Shows a DualListMember by its list value; other objects are passed to the renderer
         * unchanged.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
           Object obj = get(rowIndex);
           if(obj instanceof DualListMember) {
               DualListMember member = (DualListMember)obj;
               return member.getListValue();
           } else {
               return obj;
           }
        }
    }
    
	public void setReadOnly(boolean isReadOnly) {
		_readOnly = isReadOnly;
	}
	
	public boolean hasChanged() {
		return _hasChanged;
	}
	
	public void setHasChanged(boolean changed) {
		_hasChanged = changed;
	}

	public void addNBTableListener(NBTable.Listener l) {
		_availTable.addNBTableListener(l);
		_selectedTable.addNBTableListener(l);
		
	}	
	public void removeNBTableListener(NBTable.Listener l) {
		_availTable.removeNBTableListener(l);
		_selectedTable.removeNBTableListener(l);
		
	}
}
