package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Extension of JTable with popup menu, tooltip and column width support.<p>
 * <p>
 * NBTable uses an NBTableCellRenderer as its default renderer. Alternating
 * row colors are controlled by the static method
 * {@link #setAlternatingRowColors(boolean)}; when they are off, grid lines
 * are shown instead.<p>
 * <p>
 * To receive notification of popup, selection and open events,
 * add a {@link NBTable.Listener} using {@link #addNBTableListener(NBTable.Listener)}.
 * Listeners may also be removed.<p>
 * <p>
 * {@link #showPopupMenu(JPopupMenu, int, int)} adds a listener to the popup
 * menu which repaints the popup cell and nulls out the popup menu after the
 * menu hides.
 */
public class NBTable extends JTable implements PopupComponent
{
	private static final int DEFAULT_VISIBLE_ROW_COUNT = 10;


	private static boolean _altRowColors = true;

	public static boolean isAlternatingRowColors() { return _altRowColors; }
	public static void setAlternatingRowColors(boolean altRowColors) { _altRowColors = altRowColors; }


	/**
	 * Creates a NBTable with a default model, no rows, and no columns.
	 */
	public NBTable() {
		super();
		init();
	}

	/**
	 * Creates a NBTable with a default model and the specified number of rows
	 * and columns.
	 * 
	 * @param numRows the number of rows the table holds
	 * @param numColumns the number of columns the table holds
	 */
	public NBTable(
		int numRows,
		int numColumns)
	{
		super(numRows, numColumns);
		init();
	}

	/**
	 * Creates a NBTable to display a two-dimensional array of objects with the
	 * specified column names.
	 * 
	 * @param rowData the data for the new table
	 * @param columnNames names of each column
	 */
	public NBTable(
		Object[][] rowData,
		Object[] columnNames)
	{
		super(rowData, columnNames);
		init();
	}

	/**
	 * Creates a NBTable with the specified tableModel, and null for the
	 * columnModel and selectionModel.
	 * 
	 * @param tableModel
	 */
	public NBTable(TableModel tableModel) {
		super(tableModel);
		init();
	}

	/**
	 * Creates a NBTable with the specified tableModel and columnModel, and
	 * null for the selectionModel.
	 * 
	 * @param tableModel
	 * @param columnModel
	 */
	public NBTable(
		TableModel tableModel,
		TableColumnModel columnModel)
	{
		super(tableModel, columnModel);
		init();
	}

	/**
	 * Creates a NBTable specified tableModel, columnModel, and selectionModel.
	 * 
	 * @param tableModel
	 * @param columnModel
	 * @param selectionModel
	 */
	public NBTable(
		TableModel tableModel,
		TableColumnModel columnModel,
		ListSelectionModel selectionModel)
	{
		super(tableModel, columnModel, selectionModel);
		init();
	}

	/**
	 * Creates a NBTable to display the values in the Vector of rows, with the
	 * specified column names. Each row in the data vector is itself a vector of
	 * values that correspond to that row.
	 * 
	 * @param rowData The data for the new table
	 * @param columnNames Names of each column
	 */
	public NBTable(
		Vector rowData,
		Vector columnNames)
	{
		super(rowData, columnNames);
		init();
	}

	/**
	 * Called when this table becomes displayable. Updates the column widths.
	 */
	public void addNotify() {
		super.addNotify();

		updateColumnWidths();
	}


	/**
	 * Updates the preferred column widths from the prototype column values of
	 * the table's NBTableModel (directly or wrapped in an NBSortedTableModel),
	 * if the model defines them and the table is displayable.
	 */
	private void updateColumnWidths() {
		if (!isDisplayable())
			return;

		NBTableModel nbTableModel = null;
		if (getModel() instanceof NBTableModel) {
			nbTableModel = (NBTableModel) getModel();
		} else if (getModel() instanceof NBSortedTableModel) {
			NBSortedTableModel sorted = (NBSortedTableModel) getModel();
			if (sorted.getWrappedModel() instanceof NBTableModel)
				nbTableModel = sorted.getWrappedModel();
		}

		if (nbTableModel != null) {
			String[] values = nbTableModel.getPrototypeColumnValues();
			if (values != null)
				setColumnPreferredWidthsByString(values);
		}
	}

	/**
	 * Adds an NBTable listener, which will receive UI events.
	 * 
	 * @param l
	 * @see #removeNBTableListener(Listener)
	 * @see #isNotifyListeners()
	 */
	public void addNBTableListener(Listener l) {
		listenerList.add(Listener.class, l);
	}

	/**
	 * Removes an NBTable listener from this component, so it will not receive any
	 * more events.
	 * 
	 * @param l
	 * @see #addNBTableListener(Listener)
	 * @see #isNotifyListeners()
	 */
	public void removeNBTableListener(Listener l) {
		listenerList.remove(Listener.class, l);
	}

	/**
	 * Returns whether or not listeners are notified of events.
	 * 
	 * @return
	 */
	public boolean isNotifyListeners() {
		return _notifyListeners;
	}

	/**
	 * Indicates whether or not listeners are notified of events. Default
	 * value is true.
	 * 
	 * @param b
	 */
	public void setNotifyListeners(boolean b) {
		_notifyListeners = b;
	}

	public int getVisibleRowCount() {
		return _visibleRowCount;
	}

	public void setVisibleRowCount(int rowCount) {
		_visibleRowCount = rowCount;
	}

	/**
	 * NBTable only - enables selecting the popup row when a popup is shown.
	 * Default to off.
	 * 
	 * @param b
	 */
	public void setSelectRowOnPopup(boolean b) {
		_isSelectOnPopup = b;
	}

	/**
	 * Shows the given popup menu at the given location and marks the popup
	 * cell until the menu hides.
	 * 
	 * @param popup
	 * @param popupX
	 * @param popupY
	 * @see #isPopupNode(int,int)
	 * @see #getPopupRow()
	 */
	public void showPopupMenu(JPopupMenu popup, int popupX, int popupY) {
		_popup = popup;

		// The handler clears _popup only if the hiding menu is still the current one, so an older
		// menu hiding cannot clear a newer popup.
		popup.addPopupMenuListener(new PopupHandler());
		popup.show(this, popupX, popupY);

		// Repaints after _popup is set so the renderer can draw the popup cell through
		// isPopupNode.
		repaintPopupCell();
	}

	/**
	 * Returns the row at which the last popup trigger occurred, or -1 if it
	 * was not over a row.
	 * 
	 * @return
	 * @see #isPopupNode(int,int)
	 * @see #showPopupMenu(JPopupMenu,int,int)
	 */
	public int getPopupRow() {
		return _popupRow;
	}

	/**
	 * Tracks the viewport height when the viewport is taller than the table's
	 * preferred height, so that the table fills the viewport.
	 */
	public boolean getScrollableTracksViewportHeight() {
		// Tracking the viewport only when it is taller lets the table stretch to fill empty space
		// but still scroll when rows overflow.
		if (getParent() instanceof JViewport)
			return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
		else
			return false;
	}

	/**
	 * Overriden to support {@link #setVisibleRowCount(int)}.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// Example: with the default 10 visible rows and a row height of 16, the preferred viewport
		// height is 160.
		return new Dimension(getPreferredSize().width, getRowHeight()
			* _visibleRowCount);
	}

	/**
	 * Sets the preferred width for the columns as a fraction of the 
	 * {@link JTable#getWidth()}. The widths are applied with
	 * {@link TableColumn#setPreferredWidth(int)} on the next {@link #doLayout()}.
	 * 
	 * @param widthPercents array of floats, one per column
	 */
	public void setColumnWidthPercentages(float[] widthPercents) {
		_colWidthPercents = widthPercents;
	}

	/**
	 * Sets the preferred widths for the columns as FontMetrics widths given the
	 * array of strings that represent the column's prototype's.
	 * 
	 * @param prototypes array of strings with length >= the number of columns 
	 *        in the table.
	 */
	public void setColumnPreferredWidthsByString(String[] prototypes) {
		TableColumnModel colModel = getColumnModel();
		TableColumn col;
		FontMetrics fm = getFontMetrics(getFont());

		// Throws if prototypes has fewer entries than the table has columns.
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			col = colModel.getColumn(i);
			col.setPreferredWidth(fm.stringWidth(prototypes[i]));
		}
	}

	public void doLayout() {
		// Percentages are skipped while a column edge is being dragged, so the user's drag is not
		// overwritten; once applied they are cleared, so later layouts keep the user's widths. For
		// example, 0.25 of a 400 pixel table gives a preferred width of 100.
		if (_colWidthPercents != null && getResizingColumn() == null) {
			int width = getWidth();
			int cols = Math.min(_colWidthPercents.length, columnModel
				.getColumnCount());
			TableColumn col;

			for (int i = 0; i < cols; i++) {
				col = columnModel.getColumn(i);
				col.setPreferredWidth((int) (_colWidthPercents[i] * width));
			}

			// the percentages are only applied once
			_colWidthPercents = null;
		}

		super.doLayout();

		// while the user drags a column edge with AUTO_RESIZE_OFF, remember
		// the column's new preferred width
		TableColumn col = getResizingColumn();
		// Recording the dragged width in _colPrefWidth makes later viewport resizes spread extra
		// space from the user's chosen width instead of the original one.
		if (col != null && autoResizeMode == AUTO_RESIZE_OFF) {
			TableColumnModel colModel = getColumnModel();

			for (int i = 0; i < colModel.getColumnCount(); i++) {
				if (colModel.getColumn(i) == col) {
					// The array may be shorter than the column count if columns were added after
					// it was sized, so out-of-range columns are simply not remembered.
					if (_colPrefWidth != null && i < _colPrefWidth.length)
						_colPrefWidth[i] = col.getPreferredWidth();
					break;
				}
			}
		}
	}

	private TableColumn getResizingColumn() {
		return ((tableHeader == null) ? null : tableHeader.getResizingColumn());
	}

	/**
	 * With AUTO_RESIZE_OFF, also listens for resizes of the enclosing viewport
	 * so the columns can be resized to fill it.
	 * 
	 * @see javax.swing.JTable#configureEnclosingScrollPane()
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();

		// if the mode is AUTO_RESIZE_OFF, install a ComponentListener so that
		// we can handle resizing ourself from the columns' preferred widths
		// and the JViewport's width
		if ((autoResizeMode == AUTO_RESIZE_OFF) && (getParent() instanceof JViewport)) {
			// A new ResizeHandler is added each time this runs while AUTO_RESIZE_OFF, and the
			// width cache is reset to zeros so it is reloaded on the next resize.
			getParent().addComponentListener(new ResizeHandler());
			_colPrefWidth = new int[getColumnCount()];
		}
	}

	protected boolean isPopupNode(int row, int col) {
		return (_popup != null && _popupRow == row && _popupCol == col);
	}

	/**
	 * Notifies all registered NBTable listeners of the specified event. This method
	 * only notifies listeners if {@link #isNotifyListeners()} returns true.
	 * 
	 * @param ev
	 */
	protected void notifyListeners(Event ev) {
		if (_notifyListeners) {
			Object[] listeners = listenerList.getListenerList();

			// Walks the listener list backwards in type/listener pairs, so later-added listeners
			// are notified first.
			for (int i = listeners.length - 2; i >= 0; i -= 2)
				if (listeners[i] == Listener.class)
					((Listener) listeners[i + 1]).nbTableEvent(ev);
		}
	}

	private int _colPrefWidth[];

	private float[] _colWidthPercents;

	private int _visibleRowCount;
	private boolean _notifyListeners;
	private int _popupRow;
	private int _popupCol;

	private JPopupMenu _popup;

	private ToolTipProvider _toolTipProvider;

	private boolean _isSelectOnPopup;

	private void init() {
		_notifyListeners = true;
		_visibleRowCount = DEFAULT_VISIBLE_ROW_COUNT;

		setDefaultRenderer(Object.class, new NBTableCellRenderer());
		// A null tooltip keeps the table unregistered with the tooltip manager until a provider is
		// set.
		setToolTipText(null);

		// if using alternating background colors, remove grid lines
		if (_altRowColors) {
			setShowGrid(false);
			getColumnModel().setColumnMargin(0);
		}
		// otherwise, use grid lines and a one-pixel margin
		else {
			setBackground(UIManager.getColor("Table.background"));
			setShowGrid(true);
			getColumnModel().setColumnMargin(1);
		}

		getSelectionModel().addListSelectionListener(new SelectionHandler());

		EventInitializer.addEventListeners(this);
	}

	/**
	 * Sets the <code>ToolTipProvider</code> to be used. If
	 * <code>toolTipProvider</code> is null, no tooltips are shown.
	 * 
	 * @param toolTipProvider
	 */
	public void setToolTipProvider(ToolTipProvider toolTipProvider) {
		_toolTipProvider = toolTipProvider;

		// turn on tooltip functionality for JTable by setting it to a
		// non-null value
		setToolTipText("");
	}

	/**
	 * Overrides <code>JComponent.getToolTipText()</code>. Asks the
	 * <code>ToolTipProvider</code> (if any exists) for the tooltip
	 * string of the row under the mouse.
	 * 
	 * @param ev
	 */
	public String getToolTipText(MouseEvent ev) {
		String text = null;

		if (_toolTipProvider != null) {
			int row = rowAtPoint(ev.getPoint());

			if (row != -1) {
				TableModel tm = getModel();

				// For a FixedColumnTableModel the row object is read from its wrapped model; if
				// neither check matches, no tooltip is shown.
				if (tm instanceof FixedColumnTableModel) {
					if (((FixedColumnTableModel) tm).getWrappedModel() instanceof NBTableModel)
						text = _toolTipProvider.getToolTipText(((NBTableModel) ((FixedColumnTableModel) tm)
							.getWrappedModel()).get(row), this);

					if (((FixedColumnTableModel) tm).getWrappedModel() instanceof NBSortedTableModel)
						text = _toolTipProvider
							.getToolTipText(((NBSortedTableModel) ((FixedColumnTableModel) tm)
								.getWrappedModel()).get(row), this);
				}

				else if (tm instanceof NBTableModel)
					text = _toolTipProvider.getToolTipText(((NBTableModel) tm).get(row),
						this);

				else if (tm instanceof NBSortedTableModel)
					text = _toolTipProvider
						.getToolTipText(((NBSortedTableModel) tm).get(row), this);
			}
		}
		return text;
	}

	private void repaintPopupCell() {
		if (_popup != null && _popupRow != -1)
			repaint(getCellRect(_popupRow, _popupCol, true));
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// A null event or a first row of -1 signals a whole-table or structure change, the only
		// cases where column widths are recomputed.
		if (e == null || e.getFirstRow() == -1) {
			updateColumnWidths();

			if (autoResizeMode == AUTO_RESIZE_OFF && getParent() instanceof JViewport)
				resizeColumns();
		}
	}

	private void resizeColumns() {
		if (!(getParent() instanceof JViewport))
			return;

		TableColumnModel colModel = getColumnModel();
		JViewport view = (JViewport) getParent();

		int avail = view.getWidth();
		int sum = 0;

		int max = colModel.getColumnCount();

		// The cached widths are rebuilt whenever the column count changes; a fresh array is all
		// zeros, which triggers the reload from the columns below.
		if (_colPrefWidth == null || _colPrefWidth.length != max)
			_colPrefWidth = new int[max];

		if (_colPrefWidth.length == 0)
			return;

		// A zero in the first slot is taken to mean the widths were never captured, so all columns
		// are read from their current preferred widths.
		if (_colPrefWidth[0] == 0) {
			for (int i = 0; i < max; ++i)
				_colPrefWidth[i] = colModel.getColumn(i).getPreferredWidth();
		}

		for (int i = 0; i < max; ++i)
			sum += _colPrefWidth[i];

		TableColumn col = null;

		// if the preferred widths don't fill the viewport, spread the extra
		// width over the columns in proportion to their preferred widths
		if (sum < avail) {
			int extra = avail - sum;

			int total = 0;
			int width;

			for (int i = 0; i < max; ++i) {
				col = colModel.getColumn(i);
				// If every preferred width is zero, sum is zero and this division yields NaN,
				// which the int cast turns into zero extra width.
				float weight = (float) _colPrefWidth[i] / (float) sum;
				// Example: preferred widths 100 and 300 in a 600 pixel viewport give 200 extra,
				// split as 50 and 150, for widths 150 and 450.
				width = _colPrefWidth[i] + (int) (weight * extra);

				// give the last column any pixels lost to rounding
				if (i == max - 1) {
					// Truncation can leave the total a few pixels short of the viewport; the last
					// column takes up the remainder so the columns exactly fill it.
					if (total + width < avail)
						width = avail - total;
				}

				total += width;
				col.setPreferredWidth(width);
			}
		}

		// if not, then set them to their preferred widths (no room to
		// remove pixels... we either match the total preferred width or else
		// we'd lose data in the cells)
		else {
			for (int i = 0; i < max; ++i) {
				col = colModel.getColumn(i);
				col.setPreferredWidth(_colPrefWidth[i]);
			}
		}
	}

	/* UIEvent Handlers */
	private void this_mousePressed(MouseEvent ev) {
		handlePopup(ev);
	}

	private void this_mouseReleased(MouseEvent ev) {
		handlePopup(ev);
	}

	private void this_mouseClicked(MouseEvent ev) {
		// a double left-click on a row opens it
		if (!SwingUtilities.isLeftMouseButton(ev))
			return;

		if (ev.getClickCount() == 2) {
			int row = rowAtPoint(ev.getPoint());
			if (row != -1)
				notifyListeners(new Event(this));
		}
	}

	private void handlePopup(MouseEvent ev) {
		// forward the Popup trigger to the listener
		if (isEnabled() && ev.isPopupTrigger()) {
			Point pt = ev.getPoint();
			// Repaints the previous popup cell before moving the row and column, so its highlight
			// is cleared.
			repaintPopupCell();
			_popupRow = rowAtPoint(pt);
			_popupCol = columnAtPoint(pt);

			// The row is selected only if not already selected, keeping an existing multi-row
			// selection intact.
			if (_isSelectOnPopup && _popupRow != -1
				&& !isRowSelected(_popupRow))
				setRowSelectionInterval(_popupRow, _popupRow);

			notifyListeners(new Event(this, pt));
		}
	}

	private class SelectionHandler implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Listeners get one event per completed selection change, not one per intermediate
			// drag step.
			if (e.getValueIsAdjusting())
				return;

			ListSelectionModel sm = (ListSelectionModel) e.getSource();

			if (sm.isSelectionEmpty())
				notifyListeners(new Event(NBTable.this, Event.NOSELECT, e));
			else
				notifyListeners(new Event(NBTable.this, Event.SELECT, e));
		}
	}

	private class PopupHandler implements PopupMenuListener {
		public void popupMenuCanceled(PopupMenuEvent e) {}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			if (_popup == e.getSource()) {
				repaintPopupCell();
				_popup = null;
			}
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
	}

	private class ResizeHandler extends ComponentAdapter {
		public void componentResized(ComponentEvent ev) {
			// Resizing is skipped while the user drags a column edge, so the drag is not fought by
			// proportional resizing.
			if (getResizingColumn() != null)
				return;

			resizeColumns();
		}
	}

	/**
	 * Event fired by an NBTable; the source is the table. Only POPUP events
	 * carry the point of the popup trigger, and only SELECT and NOSELECT
	 * events carry the underlying selection event.
	 */
	public static class Event extends EventObject {
		public static final int POPUP = 0;
		public static final int SELECT = 1;
		public static final int NOSELECT = 2;
		public static final int OPEN = 3;

		protected Event(
			Object source,
			int type,
			ListSelectionEvent selectionEvent)
		{
			super(source);
			_type = type;
			_selectionEvent = selectionEvent;
		}

		protected Event(
			Object source,
			Point pt)
		{
			super(source);
			_type = POPUP;
			_point = pt;
		}

		protected Event(Object source) {
			super(source);
			_type = OPEN;
		}

		/**
		 * For events without a point, the row is the table's current selected row, or -1 if none.
		 */
		public int getRow() {
			if (_point != null)
				return getTable().rowAtPoint(_point);
			else
				return getTable().getSelectedRow();
		}

		/**
		 * Only POPUP events carry a point; calling this on other events throws
		 * NullPointerException.
		 */
		public int getX() {
			return _point.x;
		}

		public int getY() {
			return _point.y;
		}

		public Point getPoint() {
			return _point;
		}

		public ListSelectionEvent getSelectionEvent() {
			return _selectionEvent;
		}

		public NBTable getTable() {
			return (NBTable) getSource();
		}

		public int getType() {
			return _type;
		}

		public String toString() {
			switch (_type) {
				case POPUP:
					return "POPUP";
				case SELECT:
					return "SELECT";
				case NOSELECT:
					return "NOSELECT";
				case OPEN:
					return "OPEN";
			}
			// Reached only if _type is outside the four constants, which no constructor here sets.
			throw new IllegalArgumentException("Unknown NBTable.Event: " + _type);
		}

		private Point _point;
		private int _type;
		private ListSelectionEvent _selectionEvent;
	}

	public interface Listener extends EventListener {
		/**
		 * Called for popup, selection and open events.
		 */
		public void nbTableEvent(Event ev);
	}
}
