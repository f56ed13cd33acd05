/*
 * Shows a TreeTableModel as a JTable whose tree-class column is drawn by a JTree renderer kept in
 * step with the table. The adapter maps each table row to the tree's visible row, and setRowHeight
 * keeps both row heights equal. One ListToTreeSelectionModelWrapper is the tree's selection model
 * and, through its list selection model, the table's as well, so selecting table rows rebuilds the
 * selected tree paths. Mouse events in the tree column reach the tree through the editor's
 * isCellEditable, which translates and redispatches them. Selection changes and double-click opens
 * are reported as Event objects to registered Listeners unless notification is switched off.
 */
package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A JTable that renders the TreeTableModel column as a tree, backed by a
 * TreeTableModel.
 */
public class TreeTable extends JTable
{
	/**
	 * Renderer for the tree column; it is also returned as the editor component and owns the
	 * shared selection model.
	 */
	private TreeTableCellRenderer _tree;
	private TreeTableModel _treeModel;
	/**
	 * When false, notifyListeners drops every event, while tree and table state still change.
	 */
	private boolean _notifyListeners = true;
	
	public TreeTable(TreeTableModel model)
	{
		// The tree must exist before setModel, because the adapter's constructor registers its
		// listeners through getTree().
		_tree = new TreeTableCellRenderer(this, model);
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
  		_treeModel = model;
		super.setModel(new TreeTableModelAdapter(this, model));
		
		// Install a ListToTreeSelectionModelWrapper...
 		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		// Both components share one selection model, so table row selection and tree path
		// selection are the same state.
		_tree.setSelectionModel(selectionWrapper);
  		setSelectionModel(selectionWrapper.getListSelectionModel());
		setShowGrid(false);
		setDefaultRenderer(TreeTableModel.class, _tree); 

 		// The editor never edits anything; it exists so that mouse events in the tree column pass
 		// through isCellEditable to the tree.
 		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		setIntercellSpacing(new Dimension(0, 0));
 
		// Rows are at least 24 pixels high; setRowHeight also copies the height to the tree.
		if(_tree.getRowHeight() < 24) setRowHeight(24);

		// Events
		EventInitializer.addEventListeners(this);
	}

	public void addTreeTableListener(Listener l) 
	{
		listenerList.add(Listener.class, l);
	}

	public void removeTreeTableListener(Listener l) 
	{
		listenerList.remove(Listener.class, l);
	}

	public void expand(NBTreeNode node)
	{
		_tree.expandPath(new TreePath(_treeModel.getPathToRoot(node)));
	}
	
	public void collapse(NBTreeNode node)
	{
		_tree.collapsePath(new TreePath(_treeModel.getPathToRoot(node)));
	}

	/**
	 * Expands every node reachable from the root; JTree ignores an expand request for a leaf.
	 */
	public void expandAll()
	{
		NBTreeNode root = (NBTreeNode)_treeModel.getRoot();
		Enumeration<?> nodes =  root.depthFirstEnumeration();
		while(nodes.hasMoreElements()) {
			expand((NBTreeNode)nodes.nextElement());
		}
	}
	
	/**
	 * A null node returns false; otherwise the node's path from the root is checked against the
	 * shared selection.
	 */
	public boolean isSelected(NBTreeNode node)
	{
		if(node != null) {
			return _tree.isPathSelected(new TreePath(_treeModel.getPathToRoot(node)));
		} else {
			return false;
		}
	}

	public TreePath[] getSelectionPaths()
	{
		return _tree.getSelectionPaths();
	}

	public TreePath getSelectionPath()
	{
		return _tree.getSelectionPath();
	}

	public boolean isNotifyListeners()
	{
		return _notifyListeners;
	}

	public void setNotifyListeners(boolean flag)
	{
		_notifyListeners = flag;
	}

	public void setTreeRenderer(TreeCellRenderer renderer)
	{
		_tree.setCellRenderer(renderer);
	}

	/**
	 * The JTable constructor calls this before _tree is assigned, hence the null check; a fresh
	 * editor is installed after the tree's UI changes.
	 */
	public void updateUI()
	{
		super.updateUI();
		if(_tree != null) {
			_tree.updateUI();
			setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		}
		LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
	}
	
	/**
	 * Reports -1 while the tree column is the editing column, so code using this method treats the
	 * tree cell as not being edited; getRealEditingRow returns the actual row.
	 */
	public int getEditingRow()
	{
		return(getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	}

	int getRealEditingRow()
	{
		return editingRow;
	}

	/**
	 * While the tree column is being edited, the tree component is moved to the cell's new bounds
	 * so that it follows column width changes.
	 */
	public void sizeColumnsToFit(int resizingColumn) 
	{
		super.sizeColumnsToFit(resizingColumn);
		if(getEditingColumn() != -1 && getColumnClass(editingColumn) == TreeTableModel.class) {
			Rectangle cellRect = getCellRect(getRealEditingRow(), getEditingColumn(), false);
			Component component = getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		}
	}


	/**
	 * Also runs during superclass construction, before _tree exists; after that, each change is
	 * copied to the tree so tree rows line up with table rows.
	 */
	public void setRowHeight(int rowHeight)
	{
		super.setRowHeight(rowHeight);
 		if(_tree != null && _tree.getRowHeight() != rowHeight) {
			_tree.setRowHeight(getRowHeight());
 		} 
	}

	public JTree getTree()
	{
		return(_tree);
	}

	/**
	 * Repaints the tree cell once editing has started in it.
	 */
	public boolean editCellAt(int row, int column, EventObject e)
	{
		boolean retValue = super.editCellAt(row, column, e);
   		if (retValue && getColumnClass(column) == TreeTableModel.class) { 
 			repaint(getCellRect(row, column, false));
		}
		return retValue;
	}


	//
	// Cell editors
	//
	private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor 
	{
 		public TreeTableCellEditor() 
		{
		}

		/**
		 * Returns the shared tree whatever the row and column.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) 
		{
			return _tree;
		}

		/**
		 * Forwards plain mouse events to the tree so that it can handle
		 * expansion and selection. Mouse events never start editing; only
		 * a null event does.
		 */
		public boolean isCellEditable(EventObject e) 
		{
			if(e instanceof MouseEvent) {
				// Re-dispatch the event to the tree, translated into its coordinates.
				MouseEvent me = (MouseEvent)e;
				// Only events with no modifiers, or with button 1 alone, are forwarded; all others
				// are dropped.
				if(me.getModifiers() == 0 || me.getModifiers() == InputEvent.BUTTON1_MASK) {
					// The last column of tree class is used, and x is shifted by that column's
					// left edge: with a 100-pixel column before it, a click at x=130 reaches the
					// tree at x=30. Y is unchanged because the tree spans every row from row 0.
					for(int counter = getColumnCount() - 1; counter >= 0; counter--) {
						if(getColumnClass(counter) == TreeTableModel.class) {
							MouseEvent newME = new MouseEvent
								(_tree, me.getID(),
								 me.getWhen(), me.getModifiers(),
								 me.getX() - getCellRect(0, counter, true).x,
								 me.getY(), me.getClickCount(),
								 me.isPopupTrigger());
							_tree.dispatchEvent(newME);
							break;
						}
					}
				}
				// Returning false keeps the table from installing the tree as an editor when a
				// cell is clicked.
				return false;
 			} 
			return e == null; 
		}

		public Object getCellEditorValue() 
		{
			return(null);
 		}
	}

	/**
	 * ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
	 * to listen for changes in the ListSelectionModel it maintains. Once
	 * a change in the ListSelectionModel happens, the paths are updated
	 * in the DefaultTreeSelectionModel.
	 */
	private class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel 
	{
		/**
		 * Guards against re-entry between rebuilding paths from rows and the superclass syncing
		 * rows from paths.
		 */
		private boolean _updatingListSelectionModel;
		/**
		 * While false, fireValueChanged swallows tree selection events.
		 */
		private boolean _fireValueChanged = true;

		public ListToTreeSelectionModelWrapper() 
		{
			super();
			getListSelectionModel().addListSelectionListener(new ListSelectionHandler());
		}

		/**
		 * Returns the list selection model. ListToTreeSelectionModelWrapper
		 * listens for changes to this model and updates the selected paths accordingly.
		 */
		ListSelectionModel getListSelectionModel() 
		{
			return(listSelectionModel);
		}

		/**
		 * This is overriden to set <code>updatingListSelectionModel</code>
		 * and message super.
		 */
		public void resetRowSelection() 
		{
			// The superclass calls this to rewrite the list selection from the paths; skipping it
			// while paths are rebuilt from rows stops that rebuild from rewriting the rows it is
			// reading, and events stay muted during the reset.
			if(!_updatingListSelectionModel) {
				_updatingListSelectionModel = true;
				_fireValueChanged = false;
				try {
      					super.resetRowSelection();
				}
				finally {
					_fireValueChanged = true;
					_updatingListSelectionModel = false;
				}
			}
			// Notice how we don't message super if
			// updatingListSelectionModel is true.
		}

		/**
		 * Updates the selected paths, based on the selected rows in the table.
		 */
		protected void updateSelectedPathsFromSelectedRows() 
		{
			if(! _updatingListSelectionModel) {
				_updatingListSelectionModel = true;
				_fireValueChanged = false;
				try {
					// With rows 2 and 4 selected, min is 2, max is 4 and rows is 2. Neither
					// clearSelection nor the add for row 2 fires anything, row 3 is skipped, and
					// the add for row 4 brings rows to 0 and fires the one event. Rows with no
					// tree path are skipped without counting down.
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					// getSelectedRowCount belongs to the table and reads this same list model.
					int rows = getSelectedRowCount();

					// Only the clear (when nothing is selected) or the last
					// path added fires a selection event.
					if(rows == 0) {
						_fireValueChanged = true;
					}					
					clearSelection();
					if((min != -1) && (max != -1)) {
						for(int counter = min; counter <= max; counter++) {
							if(listSelectionModel.isSelectedIndex(counter)) {
								TreePath selPath = _tree.getPathForRow
									(counter);
								if(selPath != null) {
									if(--rows == 0) {
										_fireValueChanged = true;
									}
									addSelectionPath(selPath);
								}
							}
						}
					}
				}
				finally {
					_fireValueChanged = true;
					_updatingListSelectionModel = false;
				}
			}
		}

		protected void fireValueChanged(TreeSelectionEvent e) 
		{
			if(_fireValueChanged) {
				super.fireValueChanged(e);
			}
		}


		class ListSelectionHandler implements ListSelectionListener 
		{
			public void valueChanged(ListSelectionEvent ev) 
			{
				// Adjusting events are ignored, so a drag rebuilds the paths once, when it ends.
				if(!ev.getValueIsAdjusting()) {
					updateSelectedPathsFromSelectedRows();
				}
			}
		}
	}

	protected void notifyListeners(Event ev) 
	{
		if(_notifyListeners) {
			Object[] listeners = listenerList.getListenerList();
			// The listener array holds class and listener in pairs; walking from the end in steps
			// of two notifies the most recently added listener first.
			for(int i = listeners.length - 2; i >= 0; i-=2) {
				if (listeners[i] == Listener.class) {
					((Listener)listeners[i+1]).
						treeTableEvent(ev);
				}
			}
		}
	}

	private void this_mousePressed(MouseEvent e) 
	{
		handlePopup(e);
	}

	private void this_mouseReleased(MouseEvent e) 
	{
		handlePopup(e);
	}

	private void this_mouseClicked(MouseEvent e) 
	{
		// A left double click on a row sends OPEN with that view row; a click below the last row
		// gives -1 and sends nothing.
		if(SwingUtilities.isLeftMouseButton(e) &&
		   (e.getClickCount() == 2)) {
			int row = rowAtPoint(e.getPoint());
			if(row != -1) {
				notifyListeners(new Event(this, Event.OPEN, row));
			}
		}
	}

	private void handlePopup(MouseEvent e) 
	{
	}


	private void _tree_valueChanged(TreeSelectionEvent e) 
	{
		TreePath path = e.getNewLeadSelectionPath();
		// A null new lead path means the selection became empty.
		int type = (path == null) ? Event.NOSELECT : Event.SELECT;
		notifyListeners(new Event(this, type, e));
	}


	/**
	 * Which fields are set depends on the type: the row only for OPEN (otherwise -1), the point
	 * only for POPUP, and the selection event for SELECT and NOSELECT.
	 */
	public static class Event extends EventObject
	{
		public static final int POPUP = 0;
		public static final int SELECT = 1;
		public static final int NOSELECT = 2;
		public static final int OPEN = 3;

		private Point _point;
		private int _type;
		private TreeSelectionEvent _selectionEvent;
		private int _row;
		
		protected Event(Object source, int type, TreeSelectionEvent ev)
		{
			this(source, type, -1);
			_selectionEvent = ev;
		}

		protected Event(Object source, Point point)
		{
			this(source, POPUP, -1);
			_point = point;
		}
		
		protected Event(Object source, int type, int row)
		{
			super(source);
			_type = type;
			_row = row;
		}

		public int getRow()
		{
			return _row;
		}
		
		public int getX()
		{
			return _point.x;
		}

		public int getY()
		{
			return _point.y;
		}

		public TreeSelectionEvent getSelectionEvent()
		{
			return _selectionEvent;
		}
		
		public TreeTable getTable()
		{
			return (TreeTable)getSource();
		}

		public int getType()
		{
			return _type;
		}
		
		public String toString()
		{
			switch(_type) {
			case POPUP:
				return "POPUP: " + _point;
			case SELECT:
				return "SELECT: " + _selectionEvent.getNewLeadSelectionPath();
			case NOSELECT:
				return "NOSELECT";
			case OPEN:
				return "OPEN: " + _row;
			}
			// Reached only when _type is none of the four constants.
			throw new IllegalArgumentException("Unknown TreeTable.Event: " + _type);
		}
	}

	public static interface Listener extends EventListener
	{
		public void treeTableEvent(Event ev);
	}
}
