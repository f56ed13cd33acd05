/*
 * Swing tree fixed to a DefaultTreeModel, with helpers to add, remove, find, select, expand and
 * collapse DefaultMutableTreeNode nodes. Mouse, selection and expansion activity is turned into a
 * single NBTree.Event type with a kind code; notifyListeners delivers it to registered Listener
 * objects unless notification is switched off. A popup trigger selects the node under the pointer
 * and remembers its path, so callers can show a menu with showPopupMenu and query getPopupNode
 * while it is open. A custom model listener re-expands previously open branches after a structure
 * change.
 */
package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class NBTree extends JTree implements PopupComponent
{
	/**
	 * Applied by the constructor through setRowHeight.
	 */
	public static final int						DEFAULT_ROW_HEIGHT		= 18;
	private DefaultTreeModel					_model;
	private TreePath							_popupPath;
	private JPopupMenu							_popup;
	/**
	 * When false, notifyListeners drops every event, while Swing's own listeners still run.
	 */
	private boolean								_notifyListeners		= true;

	/**
	 * A popup event carries a point and a path, a selection event carries the Swing
	 * TreeSelectionEvent, and the other kinds carry only a path. getX and getY read the point, so
	 * they apply only to POPUP events.
	 */
	public static class Event extends EventObject
	{
		public static final int					POPUP					= 0;
		public static final int					SELECT					= 1;
		public static final int					NOSELECT				= 2;
		public static final int					EXPANDED				= 3;
		public static final int					COLLAPSED				= 4;
		public static final int					WILL_EXPAND				= 5;
		public static final int					WILL_COLLAPSE			= 6;
		public static final int					OPEN					= 7;

		private Point							_point;
		private int								_type;
		private TreeSelectionEvent				_selectionEvent;
		private TreePath						_path;

		protected Event(Object src, int type, TreePath path)
		{
			super(src);
			_type = type;
			_path = path;
		}

		protected Event(Object src, int type, TreeSelectionEvent ev)
		{
			super(src);
			_type = type;
			_selectionEvent = ev;
		}

		protected Event(Object src, Point pt, TreePath path)
		{
			super(src);
			_type = POPUP;
			_point = pt;
			_path = path;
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

		public TreePath getPath()
		{
			// For selection kinds the path is the new lead path, which is null for NOSELECT.
			return (_type == SELECT || _type == NOSELECT) ? _selectionEvent.getNewLeadSelectionPath() : _path;
		}

		public NBTree getTree()
		{
			return (NBTree) getSource();
		}

		public int getType()
		{
			return _type;
		}

		public String toString()
		{
			switch (_type)
			{
				case POPUP:
					return "POPUP";
				case SELECT:
					return "SELECT";
				case NOSELECT:
					return "NOSELECT";
				case EXPANDED:
					return "EXPANDED";
				case COLLAPSED:
					return "COLLAPSED";
				case WILL_COLLAPSE:
					return "WILL_COLLAPSE";
				case WILL_EXPAND:
					return "WILL_EXPAND";
				case OPEN:
					return "OPEN";
				default:
					throw new IllegalArgumentException("Unknown NBTree.Event: " + _type);
			}
		}
	}

	public interface Listener extends EventListener
	{
		public void nbTreeEvent(Event ev);
	}

	public NBTree()
	{
		// The true flag makes the model decide leaf status from getAllowsChildren, so an empty
		// node that allows children still shows as a folder.
		this(new DefaultTreeModel(new DefaultMutableTreeNode("NBTree.RootNode"), true));
	}

	public NBTree(DefaultTreeModel model)
	{
		super(model);
		// JTree's constructor already routes through the overridden setModel, so a model that is
		// not a DefaultTreeModel is rejected there.
		_model = (DefaultTreeModel) getModel();
		this.setRootVisible(false);
		this.setRowHeight(DEFAULT_ROW_HEIGHT);
		this.setShowsRootHandles(true);
		// The private this_ handlers below have no caller in this file besides what this library
		// registers.
		EventInitializer.addEventListeners(this);
	}

	public void addNBTreeListener(Listener l)
	{
		listenerList.add(Listener.class, l);
	}

	public void removeNBTreeListener(Listener l)
	{
		listenerList.remove(Listener.class, l);
	}

	public void setModel(TreeModel model)
	{
		if (model instanceof DefaultTreeModel)
		{
			super.setModel(model);
			_model = (DefaultTreeModel) model;
		}
		else
			throw new IllegalArgumentException("NBTree only works with DefaultTreeModel");
	}

	public boolean isNotifyListeners()
	{
		return _notifyListeners;
	}

	public void setNotifyListeners(boolean n)
	{
		_notifyListeners = n;
	}

	public DefaultMutableTreeNode getRoot()
	{
		return (DefaultMutableTreeNode) _model.getRoot();
	}

	public DefaultMutableTreeNode getSelectedNode()
	{
		TreePath path = this.getSelectionPath();
		if (path != null)
			return (DefaultMutableTreeNode) path.getLastPathComponent();
		else
			return null;
	}

	public Object getSelectedUserObject()
	{
		DefaultMutableTreeNode node = getSelectedNode();
		return node != null ? node.getUserObject() : null;
	}

	public void expand(DefaultMutableTreeNode node)
	{
		this.expandPath(new TreePath(_model.getPathToRoot(node)));
	}

	public void collapse(DefaultMutableTreeNode node)
	{
		this.collapsePath(new TreePath(_model.getPathToRoot(node)));
	}

	public boolean isExpanded(DefaultMutableTreeNode node)
	{
		// A leaf always counts as not expanded, even if its path is in the expanded set.
		if (node.isLeaf())
			return false;
		else
			return !isCollapsed(new TreePath(_model.getPathToRoot(node)));
	}

	public void expandAll(DefaultMutableTreeNode parentNode)
	{
		// Each node is expanded through its full root path, so its ancestors open as well.
		Enumeration nodes = parentNode.depthFirstEnumeration();
		while (nodes.hasMoreElements())
			expand((DefaultMutableTreeNode) nodes.nextElement());
	}

	public void collapseAll(DefaultMutableTreeNode parentNode)
	{
		// Postorder visits children before their parent, so every descendant gets collapsed, not
		// only the top level.
		Enumeration nodes = parentNode.postorderEnumeration();
		while (nodes.hasMoreElements())
			collapse((DefaultMutableTreeNode) nodes.nextElement());
		expand(getRoot()); // always show the top level nodes
	}

	public void expandAll()
	{
		expandAll(getRoot());
	}

	public void collapseAll()
	{
		collapseAll(getRoot());
	}

	public void select(DefaultMutableTreeNode node)
	{
		select(node, true);
	}

	public void select(DefaultMutableTreeNode node, boolean clear)
	{
		TreePath path = new TreePath(_model.getPathToRoot(node));
		if (clear)
			this.setSelectionPath(path);
		else
			this.addSelectionPath(path);
	}

	public void unselect(DefaultMutableTreeNode node)
	{
		this.removeSelectionPath(new TreePath(_model.getPathToRoot(node)));
	}

	public void reload()
	{
		_model.reload();
	}

	public void addNode(DefaultMutableTreeNode node)
	{
		addNode(getRoot(), node);
	}

	public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
	{
		addNode(parent, node, false);
	}

	public void addNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode node, boolean forceAllowsChildren)
	{
		if (forceAllowsChildren)
			parent.setAllowsChildren(true);
		// Inserts at index 0, but the child's actual index is looked up afterwards because a node
		// subclass may place it elsewhere, as NBTreeNode does.
		parent.insert(node, 0);
		int[] indexes = new int[] { parent.getIndex(node) };
		_model.nodesWereInserted(parent, indexes);
	}

	public void removeNode(DefaultMutableTreeNode node)
	{
		// Null nodes and parentless nodes (the root or detached nodes) are ignored.
		if (node != null && node.getParent() != null)
			_model.removeNodeFromParent(node);
	}

	public void removeAllNodes()
	{
		this.getRoot().removeAllChildren();
		// Fires a structure change, which the model handler answers by re-expanding any branches
		// that were open.
		_model.nodeStructureChanged(this.getRoot());
	}

	public void removeAllNodes(DefaultMutableTreeNode node)
	{
		node.removeAllChildren();
		_model.nodeStructureChanged(node);
	}

	public void updateNode(DefaultMutableTreeNode node)
	{
		_model.nodeChanged(node);
	}

	public void showPopupMenu(JPopupMenu popup, int x, int y)
	{
		_popup = popup;
		// A new handler is added on each call; it clears _popup only when the closing menu is the
		// one stored.
		_popup.addPopupMenuListener(new PopupHandler());
		_popup.show(this, x, y);
		// Redraws the popup node's row, since isPopupNode now returns true for it.
		repaintPopupPath();
	}

	public DefaultMutableTreeNode getPopupNode()
	{
		// Requires an earlier popup trigger over a node; _popupPath is null when the trigger hit
		// empty space.
		return (DefaultMutableTreeNode) _popupPath.getLastPathComponent();
	}

	public DefaultMutableTreeNode findNode(Object userObject)
	{
		Enumeration nodes = getRoot().breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// Breadth-first, so the match nearest the root wins. userObject must be non-null
			// because equals is called on it.
			if (userObject.equals(node.getUserObject()))
				return node;
		}
		return null;
	}

	public DefaultMutableTreeNode findNode(DefaultMutableTreeNode rootNode, Object userObject)
	{
		Enumeration nodes = rootNode.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (userObject.equals(node.getUserObject()))
				return node;
		}
		return null;
	}

	protected boolean isPopupNode(Object value)
	{
		// True only while a popup menu is open and its trigger landed on exactly this node object.
		return (_popup != null) && (_popupPath != null) && (_popupPath.getLastPathComponent() == value);
	}

	protected void notifyListeners(Event ev)
	{
		if (_notifyListeners)
		{
			Object[] listeners = listenerList.getListenerList();
			// listenerList stores class and listener in pairs, so the loop steps by two from the
			// last pair, calling the most recently added listener first.
			for (int i = listeners.length - 2; i >= 0; i -= 2)
				if (listeners[i] == Listener.class)
					((Listener) listeners[i + 1]).nbTreeEvent(ev);
		}
	}

	private void repaintPopupPath()
	{
		if (_popup != null && _popupPath != null)
		{
			Rectangle rect = getPathBounds(_popupPath);
			if (rect != null)
				repaint(rect);
		}
	}

	/*
	 * A special TreeModelListener to remember which nodes have been expanded so
	 * they can be re-expanded after a treeStructureChanged event.
	 */
	protected TreeModelListener createTreeModelListener()
	{
		return new NBTreeModelHandler();
	}

	protected class NBTreeModelHandler extends TreeModelHandler
	{
		protected NBTreeModelHandler()
		{
		}

		public void treeStructureChanged(TreeModelEvent ev)
		{
			// The expanded descendants must be captured before the superclass handler drops that
			// state.
			Enumeration expanded = getExpandedDescendants(ev.getTreePath());
			super.treeStructureChanged(ev);
			if (expanded != null)
				while (expanded.hasMoreElements())
					expandPath((TreePath) expanded.nextElement());
		}
	}

	// -----------------------------------------------------------------------------
	private class PopupHandler implements PopupMenuListener
	{
		public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
		{
			if (_popup == ev.getSource())
			{
				repaintPopupPath();
				_popup = null;
			}
		}
		public void popupMenuCanceled(PopupMenuEvent ev)
		{
		}
		public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
		{
		}
	}

	private void this_mouseClicked(MouseEvent ev)
	{
		// The path is null when the double click misses every row, and listeners still receive
		// that OPEN event.
		if(SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() == 2)
		{
			TreePath path = getPathForLocation(ev.getX(), ev.getY());
			notifyListeners(new Event(this, Event.OPEN, path));
		}
	}

	private void this_mousePressed(MouseEvent ev)
	{
		handlePopup(ev);
	}

	private void this_mouseReleased(MouseEvent ev)
	{
		handlePopup(ev);
	}

	private void handlePopup(MouseEvent ev)
	{
		if (isEnabled() && ev.isPopupTrigger())
		{
			// Repaints the old popup row before the path is replaced.
			repaintPopupPath();
			_popupPath = getPathForLocation(ev.getX(), ev.getY());

			// on right-click, select the thing under the event
			if (_popupPath != null)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) _popupPath.getLastPathComponent();
				// The clicked node replaces the current selection, so a SELECT event reaches
				// listeners before the POPUP event.
				select(node);
			}
			notifyListeners(new Event(this, ev.getPoint(), _popupPath));
		}
	}

	private void this_valueChanged(TreeSelectionEvent ev)
	{
		TreePath path = ev.getNewLeadSelectionPath();
		// A null lead path means the selection was cleared.
		int type = path == null ? Event.NOSELECT : Event.SELECT;
		notifyListeners(new Event(this, type, ev));
	}

	private void this_treeExpanded(TreeExpansionEvent ev)
	{
		notifyListeners(new Event(this, Event.EXPANDED, ev.getPath()));
	}

	private void this_treeCollapsed(TreeExpansionEvent ev)
	{
		notifyListeners(new Event(this, Event.COLLAPSED, ev.getPath()));
	}

	private void this_treeWillExpand(TreeExpansionEvent ev) throws ExpandVetoException
	{
		notifyListeners(new Event(this, Event.WILL_EXPAND, ev.getPath()));
	}

	private void this_treeWillCollapse(TreeExpansionEvent ev) throws ExpandVetoException
	{
		notifyListeners(new Event(this, Event.WILL_COLLAPSE, ev.getPath()));
	}
}
