package com.calvator.widgets;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * NBCanvas provides a map-like facility for displaying and arranging images. This container can have
 * a background image or just paint the icons over the container's background. Image layout is handled
 * by NBCanvasLayout. Each icon will always be displayed as its preferred size. 
 *
 */
public class NBCanvas<T extends NBCanvasIcon> extends JLayeredPane implements MouseListener, MouseMotionListener, Scrollable
{
	public static final Integer ICON_LAYER = new Integer(125);
	
	/**
	 * Inset kept between dragged icons and the right or bottom edge of the canvas, and the least x
	 * or y a drag moving left or up is pushed back to.
	 */
	private static final int BUFFER = 2;	// so that no object moves outside of the component area
	
	/**
	 * Smallest rubber-band step and size, in pixels: a drag step below this on both axes is
	 * ignored, and a released rectangle under this on either axis fires no list-select event.
	 */
	private static final int PIXEL_PAD = 5;
	
	/**
	 * Event kinds passed to notifyListeners; each value chooses which Listener method is called.
	 */
	private static final short DOUBLE_CLICK_EVT = 1;
	private static final short SELECT_EVT = 2;
	private static final short UNSELECT_EVT = 3;
	private static final short LIST_SELECT_EVT = 4;
	private static final short LIST_UNSELECT_EVT = 5;
	
	// store data for drag operations
	private Rectangle dragArea;
	/**
	 * Cells being moved in the current drag; non-null only between a drag-starting press and the
	 * left-button release.
	 */
	private List dragCells;
	private Point dragPoint;
	private boolean allowDrag = false;
	/**
	 * Has an effect only through sort(), which reorders the model only while dragging is
	 * disallowed.
	 */
	private boolean autoSort = false;
	private Rectangle snapCell;
	private boolean snapToGrid;
	
	// stores begin and end point of drawn rectangle for selection
	private Point selectStart;
	private Point selectEnd;
	
	private NBCanvasRenderer iconRenderer;
	private CellRendererPane paintHelper;

	private NBCanvasModel model;
	private JToolTip toolTip;
	private T toolTipIcon;
	
	private ImageIcon backgroundIcon;
	private Image backgroundImage;
	
	/*
	 * -------------------------------------------------------------------------
	 * Constructors
	 *
	 */
	
	/**
	 * Constructs with the specified Component that will be used to draw icons, and the
	 * intended icon size. Sets the following defaults:
	 * <ul>
	 * <li>layout manager
	 * <li>dragging allowed
	 * <li>snap to grid disabled
	 * </ul>
	 */
	public NBCanvas(NBCanvasRenderer renderer, Dimension iconSize) {
		if (renderer == null)
			throw new IllegalArgumentException("renderer cannot be null");
			
		// The model is created before the layout and the renderer pane, so the layout and painting
		// always find a model.
		model = new NBCanvasModel<T>();

		// Calls super because setLayout is overridden here to ignore every layout manager.
		super.setLayout(new NBCanvasLayout(iconSize));
		super.setDoubleBuffered(false);
		
		this.iconRenderer = renderer;
		this.allowDrag = true;
		this.snapToGrid = false;
		
		paintHelper = new CellRendererPane();
		// The renderer is kept inside a CellRendererPane so that it can stamp icon images without
		// becoming a live child of the canvas.
		paintHelper.add((JComponent)iconRenderer);
		setLayer(paintHelper, ICON_LAYER.intValue());
		// The renderer pane is a real child on ICON_LAYER; removeAll keeps it so icons can still
		// be painted.
		super.add(paintHelper, ICON_LAYER);

		addMouseMotionListener(this);
		addMouseListener(this);
		
		// register for tool tip events
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * Public methods
	 *
	 */
	
	/**
	 * Sets a background image for this container
	 */
	public void setBackgroundImage(Image image)
	{
		// A null image is not passed through; the ImageIcon made here is never null, so the
		// overload below always replaces the background.
		setBackgroundImage(new ImageIcon(image));
	}
	
	/**
	 * Sets a background image for this container
	 */
	public void setBackgroundImage(ImageIcon imageIcon)
	{
		// A null icon leaves the current background in place instead of clearing it.
		if (imageIcon != null)
		{
			this.backgroundIcon = imageIcon;
			this.backgroundImage = imageIcon.getImage();
			
			repaint();
		}
	}
	
	/**
	 * Sets the horizontal gap between icons
	 */
	public void setHGap(int gap) {
		((NBCanvasLayout)getLayout()).setHGap(gap);
	}
	
	/**
	 * Sets the vertical gap between icons
	 */
	public void setVGap(int gap) {
		((NBCanvasLayout)getLayout()).setVGap(gap);
	}
	
	/**
	 * Adds an NBCanvasListener to this bean.
	 */
	public void addNBCanvasListener(Listener l) {
		listenerList.add(Listener.class, l);
	}
	
	/**
	 * Removes an NBCanvasListener from this bean.
	 */
	public void removeNBCanvasListener(Listener l) {
		listenerList.remove(Listener.class, l);
	}
	
	/**
	 * Fires an iconDoubleClicked, iconSelected, iconUnselected, iconsSelected or
	 * iconsUnselected event to all listeners. 
	 */
	private void notifyListeners(Event ev, short args) {
		// Does nothing when no listener of any type is registered.
		if (listenerList.getListenerCount() == 0)
			return;
			
		Object listeners[] = listenerList.getListenerList();
		
		if (args == DOUBLE_CLICK_EVT) {
			// The listener list stores class and listener in pairs, so the loop steps by two and
			// walks from last to first, calling the newest listener first.
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == Listener.class) {
					Listener l = (Listener)listeners[i+1];
			  		l.iconDoubleClicked(ev);
				}
			}
		}
		else if (args == SELECT_EVT) {
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == Listener.class) {
					Listener l = (Listener)listeners[i+1];
			  		l.iconSelected(ev);
				}
			}
		}
		else if (args == UNSELECT_EVT) {
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == Listener.class) {
					Listener l = (Listener)listeners[i+1];
			  		l.iconUnselected(ev);
				}
			}
		}
		else if (args == LIST_SELECT_EVT) {
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == Listener.class) {
					Listener l = (Listener)listeners[i+1];
			  		l.iconsSelected(ev);
				}
			}
		}
		else if (args == LIST_UNSELECT_EVT) {
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i] == Listener.class) {
					Listener l = (Listener)listeners[i+1];
			  		l.iconsUnselected(ev);
				}
			}
		}
	}
	
	/**
	 * Right-clicking an unselected icon makes it the whole selection and scrolls it into view;
	 * right-clicking a selected icon keeps the current multi-selection; right-clicking empty space
	 * clears it. popupTriggered is fired in every case, and its event carries the mouse point but
	 * may carry a null icon.
	 */
	private void notifyPopupListeners(Cell<T> cell, MouseEvent e) {
		T icon = null;
		if (cell != null)
			icon = cell.item;
			
		// If the icon being selected isn't part of the current selection, select only that icon.
		// Otherwise, don't do anything to the selection.
		if (icon != null && !icon.isSelected()) {
			unselectAllIcons();
			icon.setSelected(true);
			iconChanged(icon);
			this.notifyListeners(new Event<T>(this, cell.item), SELECT_EVT);
			Rectangle rect = getRectangleForIcon(icon);
			if (rect != null)
				scrollRectToVisible(rect);
		}
		else if (icon == null) {
			// no icon under the mouse, so unselect all other icons
			this.unselectAllIcons();
		}
			
		// Only this event has a point set; calling getX or getY on the other events throws
		// NullPointerException.
		Event ev = new Event<T>(this, icon, e.getPoint());
		
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == Listener.class) {
				Listener l = (Listener)listeners[i+1];
		  		l.popupTriggered(ev);
			}
		}
	}
	
	/**
	 * Sets the Component that will be used to draw icons.
	 */
	public void setRenderer(NBCanvasRenderer rend) {
		if (rend == null)
			throw new IllegalArgumentException("Renderer cannot be null");
			
		if (rend == iconRenderer)
			return;
			
		// Only the renderer child is swapped, so the pane keeps its place and its layer in the
		// canvas.
		paintHelper.remove((JComponent)iconRenderer);
		this.iconRenderer = rend;
		paintHelper.add((JComponent)iconRenderer);
	}
	
	/**
	 * Returns true if drag-n-drop operations are allowed.
	 */
	public boolean isAllowDrag() {
		return allowDrag;
	}
	
	/**
	 * Allows or disallows drag-n-drop operations.
	 */
	public void setAllowDrag(boolean flag) {
		allowDrag = flag;
	}
	
	public boolean getSnapToGrid()
	{
		return snapToGrid;
	}
	
	public void setSnapToGrid(boolean flag)
	{
		this.snapToGrid = flag;
	}
	
	/**
	 * Returns true if autosorting is enabled.
	 */
	public boolean isAutoSort() {
		return autoSort;
	}
	
	/**
	 * Enables autosorting
	 */
	public void setAutoSort(boolean flag) {
		if (flag != autoSort) {
			autoSort = flag;
			if (autoSort)
				sort();
		}
	}
	
	/**
	 * Sets a comparator object used for sorting, rather than the default comparison
	 */
	public void setComparator(Comparator comparator) {
		model.setComparator(comparator);
	}
	
	/**
	 * Sorts the icons in display using the default comparison or the specified external 
	 * comparator object.
	 */
	public void sort() {
		// Sorting only applies while dragging is disallowed: when icons can be dragged by hand,
		// their order is left alone and the call just repaints.
		if (!isAllowDrag()) {
			model.sort();
			this.doLayout();
		}
		
		repaint();
	}
	
	/**
	 * Returns the icon size used by the layout.
	 */
	public Dimension getIconSize() {
		return getCanvasLayout().getIconSize();
	}
	
	/**
	 * Sets the size of an icon.
	 */
	public void setIconSize(Dimension size) {
		getCanvasLayout().setIconSize(size);
	}
	
	/**
	 * Adds an icon to the end of the list.
	 */
	public void addIcon(T icon) {
		model.add(icon);
	}
	
	/**
	 * Removes the specified icon from the container.
	 */
	public void removeIcon(T icon) {
		// The rectangle is looked up before the model removes the icon; after that, find would not
		// locate it.
		Rectangle r = getRectangleForIcon(icon);
		model.remove(icon);

		// find out where all of the rest of the icons go
		sort();
	}
	
	/**
	 * Removes all icons from the container.
	 */
	public void removeAllIcons() {
		model.clear();
		repaint();
	}
	
	public NBCanvasModel getModel()
	{
		return model;
	}
	
	/**
	 * Returns the icon at the specified location, or null if not found.
	 */
	public T getIconForLocation(int x, int y) {
		Cell<T> cell = model.find(x, y);
		if (cell == null)
			return null;
		else
			return cell.item;
	}
		
	/**
	 * Returns the rectangle that the specified icon occupies.
	 */
	public Rectangle getRectangleForIcon(T icon)
	{
		Cell cell = model.find(icon);
		if (cell != null)
		{
			return cell.size;
		}
		return null;
	}
	
	/**
	 * Returns the list of selected icons.
	 */
	public List<T> getSelectedIcons() {
		// Built in model order, so the returned list follows display order rather than the order
		// icons were selected.
		ArrayList<T> list = new ArrayList();
		
		int count = model.size();
		for (int i = 0; i < count; i++) {
			Cell<T> curr = model.getCell(i);
			if (curr.item.isSelected())
				list.add(curr.item);
		}
		return list;
	}
	
	/**
	 * Selects all icons in the container.
	 */
	public void selectAllIcons() {
		ArrayList list = new ArrayList();
		
		int count = model.size();
		for (int i = 0; i < count; i++) {
			Cell curr = model.getCell(i);
			curr.item.setSelected(true);
			list.add(curr.item);
		}
		
		// No event or repaint when the model is empty.
		if (list.size() > 0) {
			notifyListeners(new Event<T>(this, list), LIST_SELECT_EVT);
			repaint();
		}
	}
	
	/**
	 * Unselect all icons in the container.
	 */
	public void unselectAllIcons() {
		ArrayList list = new ArrayList();
		
		int count = model.size();
		for (int i = 0; i < count; i++) {
			Cell curr = model.getCell(i);
			if (curr.item.isSelected()) {
				curr.item.setSelected(false);
				list.add(curr.item);
			}
		}
		
		// Only icons that were selected are reported, so the event is skipped when nothing was
		// selected.
		if (list.size() > 0) {
			notifyListeners(new Event<T>(this, list), LIST_UNSELECT_EVT);
			repaint();
		}
	}
	
	/**
	 * Returns the custom layout manager for this container
	 */
	public NBCanvasLayout getCanvasLayout() {
		return (NBCanvasLayout)super.getLayout();
	}

	/**
	 * Returns the preferred size for this cell.
	 */
	protected Dimension getPreferredSize(Cell cell) {
		JComponent c = iconRenderer.renderIcon(cell.item);
		return c.getPreferredSize();
	}
	
	/**
	 * Returns the minimum size for this cell.
	 */
	protected Dimension getMinimumSize(Cell cell) {
		JComponent c = iconRenderer.renderIcon(cell.item);
		return c.getMinimumSize();
	}
	
	/**
	 * Repaints a specific icon
	 */
	public void iconChanged(T icon) {
		Cell cell = model.find(icon);
		if (cell != null) {
			// A zero-sized cell has never been laid out, so a layout pass runs first to give it
			// bounds to repaint.
			if (!cell.hasSize()) {
				invalidate();
				doLayout();
			}
			paintCell(cell);
		}
	}

	/**
	 * Repaints a specific cell.
	 */
	private void paintCell(Cell cell) {
		Rectangle rec = cell.size;
		repaint(0, rec.x, rec.y, rec.width, rec.height);
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * Internal methods
	 *
	 */
	
	/**
	 * Overriden to provide customized painting
	 */
	public void paint(Graphics g) {
		if (!isShowing())
			return;

		// Children and the canvas background are painted first, then the background image, then
		// the icons, so the icons end up on top.
		super.paint(g);
		
		Rectangle paintArea = g.getClipBounds();

		if(backgroundIcon != null)
			g.drawImage(backgroundImage, 0, 0, this);
		
		int count = model.size();
		for (int i = 0; i < count; i++) {
			Cell curr = model.getCell(i);
			// Cells that are being dragged are skipped here and drawn after all the others, so
			// they stay on top of any icon they pass over.
			if (curr != null && 
				(dragCells == null || !dragCells.contains(curr)) &&
				curr.within(paintArea))
			{
				paintCell(g, curr);
			}
		}

		if (dragCells != null) {
			int size = dragCells.size();
			for (int i = 0; i < size; i++) {
				Cell curr = (Cell)dragCells.get(i);
				paintCell(g, curr);
			}
		}

		// if performing a selection operation, draw the rectangle to insinuate which icons will
		// be selected
		if (selectStart != null) {
			g.setColor(iconRenderer.getSelectColor());
			Rectangle rect = figureSelectArea();
			// The width and height are reduced by one because drawRect draws one pixel wider and
			// taller than its arguments.
			g.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);
		}
	}
	
	/**
	 * Paints this cell - doesn't need to check for visibility
	 */
	private void paintCell(Graphics g, Cell cell) {
		Rectangle rect = cell.size;
		JComponent c = iconRenderer.renderIcon(cell.item);
		
		// make the bounds of the icon bound box the same as the preferred size
		// would be used as the bounds of the rect uses the intended size for
		// the icon. This doesn't have to be the case for every icon.
		
		Dimension dim = c.getPreferredSize();
		
		Point pref = cell.item.getMapPosition();
		
		if (pref != null)
		{
			// The saved map position wins over the layout position, and the bounds always take the
			// renderer's preferred size. Since rect is the same object, the paint call below uses
			// these updated bounds.
			cell.setBounds(pref.x, pref.y, dim.width, dim.height);
		}
		else
		{
			cell.setBounds(rect.x, rect.y, dim.width, dim.height);
		}
		
		// An exception thrown by the renderer is swallowed, so one faulty icon cannot stop the
		// others from painting.
		try {
			paintHelper.paintComponent(g, c, this, rect.x, rect.y, rect.width, rect.height, true);
		}
		catch (Exception e) {
			// painting errors are ignored
		}
	}
	
	private Rectangle figureSelectArea() {
		return figureRectangle(selectStart, selectEnd);
	}
	
	/**
	 * Creates a rectangle with the Points as the corners of the rectangle. The points can be 
	 * in random order.
	 */
	private Rectangle figureRectangle(Point a, Point b) {
		// If both points are null, this throws NullPointerException.
		if (a == null)
			return new Rectangle(b.x, b.y, 0, 0);
		else if (b == null)
			return new Rectangle(a.x, a.y, 0, 0);
			
		int leftX = Math.min(a.x, b.x);
		int topY = Math.min(a.y, b.y);
		int rightX = Math.max(a.x, b.x);
		int bottomY = Math.max(a.y, b.y);
		
		int w = rightX - leftX;
		int h = bottomY - topY;
		
		// The extent is inclusive: points (10,10) and (12,15) give a 3x6 rectangle.
		return new Rectangle(leftX, topY, w+1, h+1);
	}
	
	/**
	 * Figures the entire area of a list of cells.
	 */
	private Rectangle figureRectangle(List cells) {
		// Starts from the canvas size as the upper bound for the minimums; an empty list gives a
		// rectangle with negative width and height.
		Dimension tmpDim = getSize();
		int leftX = tmpDim.width;
		int topY = tmpDim.height;
		int rightX = 0;
		int bottomY = 0;

		int count = cells.size();
		for (int i = 0; i < count; i++) {
			Cell curr = (Cell)cells.get(i);
			Rectangle tmp = curr.size;
			leftX = Math.min(leftX, tmp.x);
			topY = Math.min(topY, tmp.y);
			// Extra padding of one pixel here and one more on line 625, so the repaint area goes
			// about two pixels past the cells.
			rightX = Math.max(rightX, tmp.x + tmp.width + 1);
			bottomY = Math.max(bottomY, tmp.y + tmp.height + 1);
		}
		
		return new Rectangle(leftX, topY, rightX-leftX+1, bottomY-topY+1);
	}
	
	/**
	 * Returns a list of selected cells
	 */
	private List getSelectedCells() {
		ArrayList list = new ArrayList();
		
		int count = model.size();
		for (int i = 0; i < count; i++) {
			Cell curr = model.getCell(i);
			if (curr.item.isSelected())
				list.add(curr);
		}
		return list;
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * Tool tip methods
	 *
	 */
	/**
	 * Creates tool tip on demand.
	 */
	public JToolTip createToolTip() {
		// The last tooltip created is kept so repaintToolTip can update its text while it is
		// showing.
		return toolTip = super.createToolTip();
	}
	
	/**
	 * If mouse if hovering over a icon, returns the result of the icon renderers
	 * getToolTipText, otherwise returns null;
	 */
	public String getToolTipText(MouseEvent e) {
		Cell<T> cell = model.find(e.getX(), e.getY());
		if (cell != null) {
			// Remembers which icon the tooltip is for, so repaintToolTip can ask the renderer for
			// fresh text.
			toolTipIcon = cell.item;
			return iconRenderer.getToolTipText(cell.item);
		}
		return null;
	}
	
	/**
	 * Forces the JToolTip display to be redrawn.
	 */
	public void repaintToolTip() {
		if (toolTip != null) {
			toolTip.setTipText(iconRenderer.getToolTipText(toolTipIcon));
			toolTip.repaint();
		}
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * Scrollable methods
	 *
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// Returning null leaves the viewport to choose its size from the default.
		return null;
	}
	
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// increment by a certain number of pixels, since this is essentially
		// being used a a standard iconlist
		return 15;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 15;
	}
	
	public boolean getScrollableTracksViewportWidth() {
		// The canvas stretches to fill the viewport only when the viewport is larger than the
		// canvas needs; otherwise scrollbars take over.
		if (getParent() instanceof JViewport)
			return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
		else
			return false;
	}
	
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport)
			return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
		else
			return false;
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * MouseListener methods
	 *
	 */
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	public void mouseMoved(MouseEvent e) {
		Cell cell = model.find(e.getX(), e.getY());
		if (cell == null)
			// outside icon area
			setCursor(Cursor.getDefaultCursor());
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	/**
	 * If mouse is clicked on a icon, notifies listeners that a icon has
	 * been selected. Uses SwingUtilities to determine if the first mouse
	 * button was clicked. 
	 */
	public void mouseClicked(MouseEvent e) {
		// Only left-button clicks with a nonzero click count are handled.
		if (e.getClickCount() != 0 && SwingUtilities.isLeftMouseButton(e)) {
			Cell<T> cell = model.find(e.getX(), e.getY());
			
			if (cell == null) {
				// clicked empty space
				unselectAllIcons();
				return;
			}
			
			// A double click fires only the double-click event. The first click of the pair has
			// already made the selection.
			if (e.getClickCount() > 1) {
				// fire a double-click event
				notifyListeners(new Event<T>(this, cell.item), DOUBLE_CLICK_EVT);
			}
			else {
				// support multi-select when holding shift or control
				if (e.isShiftDown() || e.isControlDown()) {
					// Shift and Control act alike here: both toggle this one icon without touching
					// the others, rather than selecting a range.
					boolean flag = cell.item.isSelected();
					
					cell.item.setSelected(!flag);
					paintCell(cell);
	
					if (flag)
						notifyListeners(new Event<T>(this, cell.item), UNSELECT_EVT);
					else
						notifyListeners(new Event<T>(this, cell.item), SELECT_EVT);
				}
				else {
					this.unselectAllIcons();

					cell.item.setSelected(true);
					paintCell(cell);
					notifyListeners(new Event<T>(this, cell.item), SELECT_EVT);
				}
			}
		}
	}
	
	/**
	 * At mouse press down on a icon, start the d-n-d process. Supports drag-n-drop of multiple
	 * items. If mouse is pressed somewhere besides a icon, starts the rectangle selection
	 * process.
	 */
	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		
		Cell cell = model.find(x, y);
		
		// Popup triggers are checked on both press and release, because platforms differ on which
		// of the two raises them.
		if (e.isPopupTrigger())
			this.notifyPopupListeners(cell, e);
		else if (SwingUtilities.isLeftMouseButton(e))
		{
			if (cell == null) {
				// dragging starts with clicking on empty space, so select an area
				unselectAllIcons();
				selectStart = new Point(x, y);
				return;
			}
			
			// Pressing a locked icon starts neither a drag nor a rubber-band selection.
			if (!allowDrag || cell.item.isLocked())
				return;
				
			// drag operation will start, set proper cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			
			dragPoint = new Point(x, y);
			
			// fetch all selected cells and add to dragging bag
			dragCells = getSelectedCells();
			// The pressed icon is always dragged, along with the whole current selection, even if
			// the pressed icon was not selected.
			if (!dragCells.contains(cell))
				dragCells.add(cell);
			
			// remove any locked cells from the dragged cells
			for (int i = dragCells.size()-1; i >= 0; i--) {
				Cell curr = (Cell)dragCells.get(i);
				if (curr.item.isLocked())
					dragCells.remove(curr);
			}
			
			// figure the area that is being dragged - used to know what area 
			// of the container needs to be repainted
			dragArea = figureRectangle(dragCells);
			
			repaint(dragArea);
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		{
			Cell cell = model.find(e.getX(), e.getY());
			this.notifyPopupListeners(cell, e);
		}
		else if (SwingUtilities.isLeftMouseButton(e))
		{
		
			if (selectStart != null) {
				Rectangle rect = figureSelectArea();
	
				// don't bother with the area if it's pretty small (user miss-click?)
				if (rect.width >= PIXEL_PAD && rect.height >= PIXEL_PAD) {
					// notify listeners of the icons selected by the area
					List list = getSelectedIcons();
					if (list.size() > 0)
						notifyListeners(new Event<T>(this, list), LIST_SELECT_EVT);
				}
	
				selectStart = null;
				selectEnd = null;
				// Uses the final rectangle, computed before the points are cleared, to wipe the
				// drawn outline.
				repaint(rect);
			}
	
			if (dragPoint != null) {
				setCursor(Cursor.getDefaultCursor());
	
				dragArea = null;
				dragPoint = null;
				dragCells = null;
				// Clearing dragCells lets painting go back to normal model order.
				snapCell = null;
			}
		}
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * MouseMotionListener methods
	 *
	 */
	
	/**
	 * Determines if the drag operation is a move, or a rectangle selection 
	 * operation.
	 */
	public void mouseDragged(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		if (dragPoint == null && selectStart == null) {
			// clicked on a portion of the container that is outside the drag area
			return;
		}
		
		if (selectStart != null) {
			// make sure the rectangle is at least PIXEL_PAD px before actually drawing it,
			// otherwise if many selectable cells are in the container, the selection will
			// be slow after just the slightest move of the mouse
			if (selectEnd != null) {
				Point p = new Point(x, y);
				Rectangle tmp = figureRectangle(selectEnd, p);
				// Measured from the last accepted end point, so the rectangle only updates after
				// the mouse moves at least PIXEL_PAD on one axis.
				if (tmp.width < PIXEL_PAD && tmp.height < PIXEL_PAD)
					return;
			}
			
			Rectangle orig = figureSelectArea();

			selectEnd = new Point(x, y);
			Rectangle rect = figureSelectArea();
			ArrayList refresh = new ArrayList();
			
			int count = model.size();
			for (int i = 0; i < count; i++) {
				Cell curr = model.getCell(i);
				// Selection follows the rectangle exactly: icons it touches become selected, and
				// icons outside it are deselected.
				boolean select = curr.within(rect);
				if (curr.item.isSelected() != select) {
					refresh.add(curr);
					curr.item.setSelected(select);
				}
			}
			
			// need to repaint the area where the rectangle was previously, in case selected icons 
			// were deselected because they weren't directly inside the rectangle
			rect = rect.union(orig);
			repaint(rect);
			
			// repaint each cell whose selection changed
			count = refresh.size();
			for (int i = 0; i < count; i++) {
				Cell curr = (Cell)refresh.get(i);
				paintCell(curr);
			}
		}
		else if (dragPoint != null && allowDrag) {
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
				
			// Drag events forwarded from other components carry coordinates in a different space,
			// so they are ignored.
			if (e.getSource() != this)
				return;
				
			if (snapToGrid)
			{
				snapCellsTo(e);
			}
			else
			{
				moveCellsTo(e);
			}
		}
	}
	
	/**
	 * Handles all logic and rendering for moving cells.
	 */
	private void moveCellsTo(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		
		// Moves by the change since the last event rather than since the press, so the clamping
		// below does not build up.
		int diffX = x - dragPoint.x;
		int diffY = y - dragPoint.y;
		
		dragPoint.x = x;
		dragPoint.y = y;
		
		Dimension mySize = getSize();
		// make sure none of the movement pushes any of the icons outside of the
		// displayable area of the container
		if (diffX + (dragArea.x + dragArea.width) > mySize.width)
			diffX = mySize.width - (dragArea.x + dragArea.width) - BUFFER;
		else if (diffX + dragArea.x < BUFFER)
			diffX = BUFFER - dragArea.x;
			
		if (diffY + (dragArea.y + dragArea.height) > mySize.height)
			diffY = mySize.height - (dragArea.y + dragArea.height) - BUFFER;
		else if (diffY + dragArea.y < BUFFER)
			diffY = BUFFER - dragArea.y;
		
		int size = dragCells.size();
		for (int i = 0; i < size; i++) {
			Cell curr = (Cell)dragCells.get(i);
			curr.moveBy(diffX, diffY);
		}
		
		// the -1/+1 in the new rect is just to make sure the deltas are accounted for
		Rectangle area = new Rectangle(dragArea.x-1, dragArea.y-1, dragArea.width+1, dragArea.height+1);
		dragArea.x += diffX;
		dragArea.y += diffY;
		area = area.union(dragArea);
		
		// only repaint the dragged area (from where the icons are at now, 
		// and from where they were)
		repaint(area);
		scrollRectToVisible(area);
	}
	
	private void snapCellsTo(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		
		NBCanvasLayout layout = getCanvasLayout();
		Rectangle tmp = layout.closestRectangle(this, x, y);
		
		// On the first snap only the current grid cell is recorded; icons start moving once the
		// pointer reaches a different grid rectangle.
		if (snapCell == null || tmp.equals(snapCell))
		{
			dragArea = tmp;
			snapCell = tmp;
		}
		else
		{
			int diffX = tmp.x - snapCell.x;
			int diffY = tmp.y - snapCell.y;
			
			// Bounds before moving; each move is rejected if it would push any dragged cell past
			// the left or top edge. There is no such check against the right or bottom edge.
			Rectangle origSpot = figureRectangle(dragCells);
			
			// check to ensure that the left-most cell is greater than the parent X bound
			if (diffX + origSpot.x < 0)
				return;
			
			// ensure top-most cell is bellow the top-most bound
			if (diffY + origSpot.y < 0)
				return;
			
			snapCell = tmp;
			
			int size = dragCells.size();
			for (int i = 0; i < size; i++) {
				Cell curr = (Cell)dragCells.get(i);
				curr.moveBy(diffX, diffY);
				dragArea = dragArea.union(curr.size);
			}
			
			dragArea = dragArea.union(origSpot);
			
			repaint(dragArea);
			scrollRectToVisible(dragArea);
		}
	}
	
	/**
	 * Blocked by NBCanvas - use the custom layout only
	 */
	public void setLayout(LayoutManager mgr) {}
	
	public void removeAll() {
		removeAllIcons();
		
		// remove every child except the renderer pane
		
		int count = getComponentCount();
		// Goes backwards so indices stay valid as children are removed.
		for (int i = count - 1; i >= 0; i--) {
			Component child = getComponent(i);
			if (child != paintHelper)
				super.remove(child);
		}
	}
	
	/*
	 * -------------------------------------------------------------------------
	 * Inner classes
	 *
	 */
	/**
	 * Helper class, wraps the icon so relevant information can be kept about it,  
	 * such as the current position and size.
	 */
	public static class Cell<T extends NBCanvasIcon> implements Comparable {
		/** The containment area (the bounds within this container) for the cell */
		Rectangle size;
		/** The icon that this cell houses */
		T item;
		
		/**
		 * Constructs a Cell for the specified icon. The icon size is not known or
		 * reflected in the properties.
		 */
		public Cell(T obj) {
			this.item = obj;
			this.size = new Rectangle(0,0,0,0);
		}

		public T getIcon()
		{
			return item;
		}
		
		public void setBounds(int x, int y, int w, int h) {
			size.x = x;
			size.y = y;
			size.width = w;
			size.height = h;
		}
		
		public void setSize(Dimension dim) {
			size.width = dim.width;
			size.height = dim.height;
		}
		
		public void setLocation(Point p)
		{
			size.x = p.x;
			size.y = p.y;
		}
		
		public void setLocation(int x, int y)
		{
			size.x = x;
			size.y = y;
		}
		
		/**
		 * Moves the size of this location a certain distance. 
		 */
		protected void moveBy(int lr, int ud) {
			size.x += lr;
			size.y += ud;
			
			// Moving a cell also stores its new position in the icon, which then takes priority
			// over the layout when painting.
			item.setMapPosition(size.getLocation());
		}
		
		/**
		 * Moves the location to a certain position. 
		 */
		protected void moveTo(int x, int y) {
			size.x = x;
			size.y = y;
			
			item.setMapPosition(size.getLocation());
		}
		
		public boolean inside(int x, int y) {
			return size.contains(x,y);
		}
		
		/**
		 * Returns true if this cell is at all within the rectangle area
		 */
		public boolean within(Rectangle rect) {
			return size.intersects(rect);
		}
		
		public boolean hasSize() {
			// True only when both dimensions are nonzero; a new cell starts at 0x0.
			return size.width != 0 && size.height != 0;
		}
		
		/**
		 * Uses the icon's compareTo method to compare the two objects. Any object that 
		 * is not a Cell will return 1 immediately.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof Cell) {
				Cell other = (Cell)obj;
				// Order is delegated to the icons themselves; comparing with something that is not
				// a Cell puts this cell after it.
				return item.compareTo(other.item);
			}
			else
				return 1;
		}
	}
	
	/**
	 * Event object that is passed to listener objects when icon events are fired. 
	 */
	public static class Event<T extends NBCanvasIcon> extends EventObject {
		private T _icon;
		private List _icons;
		private Point _point;
		
		public Event(Object src, T icon) {
			super(src);
			_icon = icon;
		}
		
		public Event(Object src, List icons) {
			super(src);
			_icons = icons;
		}
		
		public Event(Object src, T icon, Point pt) {
			this(src, icon);
			_point = pt;
		}
		
		public T getIcon() {
			return _icon;
		}
		
		public List<T> getIcons() {
			return _icons;
		}
		
		public int getX() {
			return _point.x;
		}
		
		public int getY() {
			return _point.y;
		}
	}
	
	/**
	 * Receives the icon events fired by NBCanvas.
	 */
	public static interface Listener extends EventListener {
		public void iconDoubleClicked(Event event);
		public void iconSelected(Event event);
		public void iconUnselected(Event event);
		public void iconsSelected(Event event);
		/**
		 * Fired when the mouse press or release is the platform's popup trigger. 
		 */
		public void popupTriggered(Event event);
		public void iconsUnselected(Event event);
	}
}
