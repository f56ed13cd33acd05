package com.calvator.plugins.config;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbRackAccessCardMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBObjectDataFlavor;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.TimeScheduleDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RackAccessAssignedTreePanel extends JPanel implements MouseListener
{
	private static final long serialVersionUID = 6454777539888589463L;

	private NBTree _rackTree;
	private JButton _scheduleButton;
	private JButton _removeDoorButton;
	private JButton _collapseAllButton;
	private JButton _expandAllButton;

	private NBMenuItem _expandMenuItem;
	private NBMenuItem _collapseMenuItem;
	private NBMenuItem _scheduleMenuItem;
	private NBMenuItem _removeDoorMenuItem;
	private NBMenuItem _selectAllDoor1MenuItem;
	private NBMenuItem _selectAllDoor2MenuItem;
	private NBMenuItem _selectAllDoorsMenuItem;

	private ConfigRackAccessDialog _configPanel;
	private boolean _isReloadingTree;

	/**
	 * Construct an empty rack access tree panel object
	 */
	protected RackAccessAssignedTreePanel(ConfigRackAccessDialog configPanel)
	{
		super();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());

		_configPanel = configPanel;

		// Construct the rack tree
		_rackTree = new NBTree();
		_rackTree.setDragEnabled(false);
		_rackTree.setDropMode(DropMode.ON);
		_rackTree.setTransferHandler(new DragAndDropHandler(_rackTree));
		_rackTree.setCellRenderer(new RackTreeCellRenderer());

		// Construct the Schedule Button
		_scheduleButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/schedule.gif"));
		_scheduleButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.schedule"));
		_scheduleButton.setBorder(null);
		_scheduleButton.setContentAreaFilled(false);
		_scheduleButton.setEnabled(false);
		_scheduleButton.addMouseListener(this);

		// Construct the Remove Door Button
		_removeDoorButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/delete.gif"));
		_removeDoorButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.unassign"));
		_removeDoorButton.setBorder(null);
		_removeDoorButton.setContentAreaFilled(false);
		_removeDoorButton.setEnabled(false);
		_removeDoorButton.addMouseListener(this);

		// Construct the Collapse All Button
		_collapseAllButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/collapseall.gif"));
		_collapseAllButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.collapseall"));
		_collapseAllButton.setBorder(null);
		_collapseAllButton.setContentAreaFilled(false);
		_collapseAllButton.setEnabled(false);
		_collapseAllButton.addMouseListener(this);

		// Construct the Expand All Button
		_expandAllButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/expandall.gif"));
		_expandAllButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.expandall"));
		_expandAllButton.setBorder(null);
		_expandAllButton.setContentAreaFilled(false);
		_expandAllButton.setEnabled(false);
		_expandAllButton.addMouseListener(this);

		// Construct the Tree Buttons Panel
		JPanel treeButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		treeButtonsPanel.add(_scheduleButton);
		treeButtonsPanel.add(_removeDoorButton);

		// Construct the Header Panel
		JPanel headerPanel = new JPanel(new BorderLayout(5, 0));
		headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
		BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		headerPanel.add(GuiUtils.createBoldLabel(NLS.getString("config.rackaccess.assigned.title")), BorderLayout.WEST);
		headerPanel.add(treeButtonsPanel, BorderLayout.EAST);

		// Construct the Rack Tree Scroll Pane
		JScrollPane scrollPane = new JScrollPane(_rackTree);
		scrollPane.setBorder(null);

		// Construct the main panel
		add(headerPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);

		//create the right click popup menuitems
		_expandMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.expand"), 10);
		_collapseMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.collapse"), 20);
		_scheduleMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.schedule"), 40);
		_removeDoorMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.unassign"), 50);
		_selectAllDoor1MenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.door1"), 70);
		_selectAllDoor2MenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.door2"), 80);
		_selectAllDoorsMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.alldoors"), 90);

		//register event listeners defined in this class
		EventInitializer.addEventListeners(this);
	}

	public void dispose()
	{
		removeAll();
		super.removeAll();
	}

	/**
	 * Clear the rack tree and reload
	 */
	protected void clearTree()
	{
		_rackTree.getRoot().removeAllChildren();
		reloadTree();
	}

	/**
	 * Add the specified base node to the rack tree
	 */
	protected void addBaseNode(DefaultMutableTreeNode baseNode)
	{
		// Adding a node can fire tree expansion events; the flag keeps them from changing the
		// elements' saved expanded state.
		_isReloadingTree = true;
		_rackTree.addNode(_rackTree.getRoot(), baseNode);
		_isReloadingTree = false;
	}

	/**
	 * Reload the tree to display any newly added nodes.
	 *
	 */
	protected void reloadTree()
	{
		// The flag stays set for the whole reload so that expand/collapse events fired by expand()
		// and reload() are not written back into the saved expanded state.
		_isReloadingTree = true;
		Enumeration nodes = _rackTree.getRoot().postorderEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			// Post-order visits children before parents, so inner nodes are expanded before their
			// ancestors and a saved expanded subtree stays open beneath an expanded parent.
			if (node.getUserObject() instanceof RackElementType && node.getAllowsChildren())
			{
				RackElementType rack_element = (RackElementType)node.getUserObject();
				if (rack_element.getExpandedStateAssigned())
				{
					_rackTree.expand(node);
				}
			}
		}
		_rackTree.reload();

		//enable/disable the right click expand/collapse menu
		_collapseMenuItem.setEnabled(_rackTree.getRoot().getChildCount()>0);
		_expandMenuItem.setEnabled(_rackTree.getRoot().getChildCount()>0);

		_isReloadingTree = false;
	}

	/**
	 * Search for the node in the tree that matches the
	 * specified rack element type.
	 *
	 */
	protected DefaultMutableTreeNode getNodeByRackElement(DefaultMutableTreeNode rootNode, RackElementType element)
	{
		return _rackTree.findNode(rootNode, element);
	}

	/**
	 * Enable drag & drop on the rack tree
	 */
	protected void enableDragDrop(boolean val)
	{
		_rackTree.setDragEnabled(val);
	}

	/**
	 * Removes a rack element from the rack tree.  Matches the node to remove
	 * against the specified rack element type.
	 *
	 */
	protected void removeNode(RackElementType element)
	{
		// The element is looked up from the whole tree before its node is removed.
		DefaultMutableTreeNode node = _rackTree.findNode(element);
		_rackTree.removeNode(node);
	}

	/**
	 * Prompts the user for a time schedule and then assigns
	 * the specified doors to the selected card.
	 *
	 * @return True if the doors were assigned; otherwise, false.
	 */
	protected boolean assignDoors(List<RackElementType> rackElementList)
	{
		boolean result = false;

		// Sort the rack element list
		Collections.sort(rackElementList);

		//open the schedule dialog
		String schedule = "FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF ";
		GuiUtils.findParentDialog(this);
		Dialog parent = GuiUtils.findParentDialog(this);
		// Without a parent dialog the user is not prompted and the default schedule is applied as
		// is.
		if (parent != null)
		{
			TimeScheduleDialog dialog = new TimeScheduleDialog(parent, NLS.getString("config.rackaccess.assign.schedule.title"));
			dialog.setSchedule(schedule);
			dialog.setHelpContext(getClass().getName());
			dialog.centerInFrame();
			dialog.setVisible(true);
			// Cancelling the dialog returns false before any assignment, so a dropped list changes
			// nothing.
			if (dialog.isCancelled()) return false;
			schedule = dialog.getSchedule();
		}

		// Fetch the selected card id, if any
		String cardId = null;
		Object selectedCard = _configPanel.getSelectedCard();
		if (selectedCard instanceof StructType)
		{
			StructType card = (StructType)selectedCard;
			cardId = card.getString("nbCardId");
		}

		// With no card selected nothing is assigned and false is returned, which tells the drop
		// handler the import failed.
		if (cardId != null)
		{
			// Iterate thru the list of rack elements and make the door assignments
			for (int i=0; i<rackElementList.size(); i++)
			{
				RackElementType rack_element = rackElementList.get(i);
				// Only door sensors are assigned; hosts and other rack elements in a dropped list
				// are passed over.
				if (rack_element.getSensorId() != null)
				{
					// This is door sensor
					_configPanel.assignRackElementToCard(cardId, rack_element, schedule);
				}
			}

			_configPanel.loadAssignedDoors();
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * Handles the Remove button action event.
	 *
	 */
	private void _removeDoorButton_actionPerformed(ActionEvent ev)
	{
		//get the selected rack elements if doors were selected by the user
		Vector<RackElementType> doors = new Vector<RackElementType>();
		TreePath[] paths = _rackTree.getSelectionPaths();
		for (int i=0; i<paths.length; i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			// Only leaf nodes are collected; parents stay out even when selected. A leaf with a
			// null user object is skipped.
			if (node.getChildCount() == 0)					//doors do not have children
			{
				//retrieve the node's rack element
				RackElementType element = (RackElementType)node.getUserObject();
				if (element != null)
				{
					doors.add(element);
				}
			}
		}

		//unassign the selected doors (confirm with the user first)
		if (doors.size()>0)
		{
			// This array is not used; the removal builds its own array from the vector.
			RackElementType[] element_array = new RackElementType[doors.size()];
			int rc = AlertDialog.remove(this, NLS.getString("config.rackaccess.alert.unassign"));
			// Removal runs only when the confirmation returns 1; any other answer leaves the doors
			// assigned.
			if (rc == AlertDialog.YES_OPTION)
			{
				_configPanel.unassignRackElementFromCard(doors.toArray(new RackElementType[doors.size()]));
			}
		}

		// The assigned view is redisplayed whether or not anything was removed.
		_configPanel.displayAssignedDoors();
	}

	/**
	 * Handles the Schedule button action event.
	 *
	 */
	private void _scheduleButton_actionPerformed(ActionEvent ev)
	{
		//get the selected rack elements if doors were selected by the user
		Vector<RackElementType> doors = new Vector<RackElementType>();
		TreePath[] paths = _rackTree.getSelectionPaths();
		for (int i=0; i<paths.length; i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			if (node.getChildCount() == 0)					//doors do not have children
			{
				//retrieve the node's rack element
				RackElementType element = (RackElementType)node.getUserObject();
				if (element != null)
				{
					doors.add(element);
				}
			}
		}

		//get the currently selected card
		String cardId = null;
		Object selectedCard = _configPanel.getSelectedCard();
		if (selectedCard instanceof StructType)
		{
			StructType card = (StructType)selectedCard;
			cardId = card.getString("nbCardId");
		}

		//display the schedule of the selected door (the shared one if multiple doors match)
		String schedule = "FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF ";
		boolean is_mixed = false;
		// A single door shows its own stored schedule; a door with no card map keeps the default.
		if (doors.size() == 1)
		{
			RackElementType door_element = doors.get(0);
			NbRackAccessCardMap map = _configPanel.findCardMapOfDoorSensor(door_element.getHost(), door_element.getSensorId(), cardId);
			if (map != null)
			{
				StructType entry = map.getSensorStruct(door_element.getSensorId());
				schedule = entry.getString("nbSchedule");
			}
		}
		else if (doors.size()>0)
		{
			//determine if schedules of all the selected doors match
			String temp_schedule = "";
			RackElementType door_element = doors.get(0);
			NbRackAccessCardMap map = _configPanel.findCardMapOfDoorSensor(door_element.getHost(), door_element.getSensorId(), cardId);
			if (map != null)
			{
				StructType entry = map.getSensorStruct(door_element.getSensorId());
				temp_schedule = entry.getString("nbSchedule");
			}

			boolean is_matching = true;
			for (int i=1; i<doors.size(); i++)
			{
				RackElementType current_door_element = doors.get(i);
				NbRackAccessCardMap current_map = _configPanel.findCardMapOfDoorSensor(current_door_element.getHost(), current_door_element.getSensorId(), cardId);
				if (current_map == null) continue;
				StructType current_entry = current_map.getSensorStruct(current_door_element.getSensorId());
				String current_sched = current_entry.getString("nbSchedule");
				if (!temp_schedule.equals(current_sched))
				{
					is_matching = false;
					break;
				}
			}

			if (is_matching)
			{
				schedule = temp_schedule;
			}
			else
			{
				//warn the user that the selected schedules do not match
				int rc = AlertDialog.ask(this, NLS.getString("config.rackaccess.alert.schedule"));
				if (rc != AlertDialog.YES_OPTION) return;
				is_mixed = true;
			}
		}

		Dialog parent = GuiUtils.findParentDialog(this);
		TimeScheduleDialog dialog = new TimeScheduleDialog(parent, NLS.getString("config.rackaccess.schedule"));
		dialog.setHelpContext(getClass().getName());
		dialog.setSchedule(schedule);
		dialog.centerInFrame();
		dialog.setVisible(true);
		// Nothing is written when the dialog is not OK or the schedule is unchanged, so an
		// unedited confirm makes no calls unless the selected doors had differing schedules.
		if (dialog.isOk() && (is_mixed || !schedule.equals(dialog.getSchedule())))
		{
			//apply the new schedule on the selected door sensors
			for (int i=0; i<doors.size(); i++)
			{
				_configPanel.assignRackElementToCard(cardId, doors.get(i), dialog.getSchedule());
			}
		}
	}

	/**
	 * Handles the Collapse All button action event
	 *
	 */
	private void _collapseAllButton_actionPerformed(ActionEvent ev)
	{
		_rackTree.collapseAll(_rackTree.getRoot());
	}

	/**
	 * Handles the Expand All button action event.
	 *
	 */
	private void _expandAllButton_actionPerformed(ActionEvent ev)
	{
		_rackTree.expandAll(_rackTree.getRoot());
	}

	/**
	 * Handles the tree value changed event.
	 *
	 */
	private void _rackTree_valueChanged(TreeSelectionEvent ev)
	{
		// Disable the TimeSchedule and Remove door buttons first
		_scheduleButton.setEnabled(false);
		_removeDoorButton.setEnabled(false);

		// Examine the selected rack element type
		TreePath[] paths = _rackTree.getSelectionPaths();
		// With no selection both buttons stay disabled.
		if (paths == null) return;

		for (int i=0; i<paths.length; i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			// The buttons are enabled if any one selected node is a door sensor, even when other
			// selected nodes are not doors.
			if (node.getUserObject() instanceof RackElementType)
			{
				RackElementType rackElement = (RackElementType)node.getUserObject();
				if (rackElement.getSensorId() != null)
				{
					_scheduleButton.setEnabled(true);
					_removeDoorButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Handle the mouse popup right click menu in the rack tree
	 *
	 */
	private void _rackTree_nbTreeEvent(NBTree.Event ev)
	{
		//handle the mouse popup menu event
		if (ev.getType() == NBTree.Event.POPUP)
		{
			//display the context-sensitive popup menu
			NBPopupMenu popup = new NBPopupMenu();

			//get the currently selected rack element if any
			TreePath path = ev.getPath();
			// A click off any node clears the selection, so the expand and collapse items act on
			// the whole tree.
			if (path == null)
			{
				_rackTree.setSelectionPath(null);
				popup.add(_expandMenuItem);
				popup.add(_collapseMenuItem);
				_rackTree.showPopupMenu(popup, ev.getX(), ev.getY());
				return;
			}

			DefaultMutableTreeNode node = _rackTree.getSelectedNode();
			if (node != null && node.getUserObject() instanceof RackElementType)
			{
				//add menu items specific to the selected rack element
				RackElementType selected_element = (RackElementType)node.getUserObject();
				// Doors get schedule and unassign items; hosts also get expand/collapse and the
				// door 1/door 2 selectors, and every non-door gets select-all-doors.
				if (selected_element.getSensorId() != null)				//door sensors do not have child elements
				{
					popup.add(_scheduleMenuItem);
					popup.add(_removeDoorMenuItem);
				}
				else
				{
					if (selected_element.isHostElement())
					{
						popup.add(_expandMenuItem);
						popup.add(_collapseMenuItem);
						popup.add(new JSeparator());

						popup.add(_selectAllDoor1MenuItem);
						popup.add(_selectAllDoor2MenuItem);
					}

					popup.add(_selectAllDoorsMenuItem);
				}

				//display the popup menu
				_rackTree.showPopupMenu(popup, ev.getX(), ev.getY());
			}
		}
		//capture the tree expand and collapse events made on the rack tree
		else if (!_isReloadingTree)
		{
			if (ev.getType() == NBTree.Event.COLLAPSED)
			{
				//remove the node's expand state
				TreePath path = ev.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				if (!node.isRoot())
				{
					RackElementType rack_element = (RackElementType)node.getUserObject();
					// Collapsing also clears the saved state of direct children, so a later reload
					// does not reopen them under a collapsed parent. Grandchildren keep their
					// state.
					rack_element.setExpandedStateAssigned(false);
					Enumeration child_nodes = node.children();
					while (child_nodes.hasMoreElements())
					{
						DefaultMutableTreeNode child_node = (DefaultMutableTreeNode)child_nodes.nextElement();
						RackElementType child_rack_element = (RackElementType)child_node.getUserObject();
						child_rack_element.setExpandedStateAssigned(false);
					}
				}
			}
			else if (ev.getType() == NBTree.Event.EXPANDED)
			{
				//save the node's expand state
				TreePath path = ev.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				if (!node.isRoot())
				{
					RackElementType rack_element = (RackElementType)node.getUserObject();
					rack_element.setExpandedStateAssigned(true);
				}
			}
		}
	}

	/**
	 * Expand the selected subtree, or the whole rack tree if nothing is selected
	 *
	 */
	private void _expandMenuItem_actionPerformed(ActionEvent ev)
	{
		DefaultMutableTreeNode node = _rackTree.getSelectedNode();
		if (node != null)
		{
			_rackTree.expandAll(node);
		}
		else
		{
			_rackTree.expandAll();
		}
	}

	/**
	 * Collapse the selected subtree, or the whole rack tree if nothing is selected
	 *
	 */
	private void _collapseMenuItem_actionPerformed(ActionEvent ev)
	{
		DefaultMutableTreeNode node = _rackTree.getSelectedNode();
		if (node != null)
		{
			_rackTree.collapseAll(node);
		}
		else
		{
			_rackTree.collapseAll();
		}
	}

	/**
	 * Open the door schedule dialog
	 *
	 */
	private void _scheduleMenuItem_actionPerformed(ActionEvent ev)
	{
		_scheduleButton_actionPerformed(ev);
	}

	/**
	 * Unassign the selected doors from the card
	 *
	 */
	private void _removeDoorMenuItem_actionPerformed(ActionEvent ev)
	{
		_removeDoorButton_actionPerformed(ev);
	}

	/**
	 * Select door 1 entry from those elements/elements below the parent rack element
	 *
	 */
	private void _selectAllDoor1MenuItem_actionPerformed(ActionEvent ev)
	{
		TreePath path = _rackTree.getSelectionPath();
		if (path != null)
		{
			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// The selection is cleared only after reading the anchor path, since selectDoors
			// replaces the selection with door leaves under that node.
			_rackTree.clearSelection();
			selectDoors(selected_node, false);
		}
	}

	/**
	 * Select door 2 entry from those elements/elements below the parent rack element
	 *
	 */
	private void _selectAllDoor2MenuItem_actionPerformed(ActionEvent ev)
	{
		TreePath path = _rackTree.getSelectionPath();
		if (path != null)
		{
			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			_rackTree.clearSelection();
			selectDoors(selected_node, true);
		}
	}

	/**
	 * Select all the door entries from those elements/elements below the parent rack element
	 *
	 */
	private void _selectAllDoorsMenuItem_actionPerformed(ActionEvent ev)
	{
		TreePath path = _rackTree.getSelectionPath();
		if (path != null)
		{
			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			_rackTree.clearSelection();
			// Both passes add to the selection and only one clearSelection runs beforehand, so the
			// union of odd and even doors stays selected.
			selectDoors(selected_node, true);
			selectDoors(selected_node, false);
		}
	}

	/**
	 * Helper method for _selectXXMenuItem_actionPerformed.
	 *
	 * @param parentNode
	 * @param isEven - true to select even number door ids only, false to select odd ones.
	 */
	private void selectDoors(DefaultMutableTreeNode parentNode, boolean isEven)
	{
		if (parentNode.getAllowsChildren())
		{
			Enumeration child_enum = parentNode.children();
			while (child_enum.hasMoreElements())
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)child_enum.nextElement();
				// Leaves are treated as doors and anything else is searched recursively, so doors
				// can sit at any depth below the chosen node.
				if (child.isLeaf())
				{
					RackElementType rack_element = (RackElementType)child.getUserObject();
					String sensor_id = rack_element.getSensorId();
					if (sensor_id != null)
					{
						// The sensor id is taken to be the enclosure id, one separator character,
						// then a two-digit door number; e.g. enc "A1" and sensor "A1_03" give
						// "03", so door 3 counts as odd. A short or non-numeric id throws, and the
						// catch below leaves that door unselected.
						String doorid = sensor_id.substring(rack_element.getEncId().length()+1, sensor_id.length());
						doorid = doorid.substring(0,2);
						int doorid_val = 0;
						try
						{
							doorid_val = Integer.parseInt(doorid);
							// Parity alone picks the door: isEven false selects 1, 3, 5..., true
							// selects 2, 4, 6..., so "door 1" and "door 2" map to odd and even
							// numbers.
							if ((doorid_val % 2 == 0) == isEven)
							{
								_rackTree.addSelectionPath(new TreePath(child.getPath()));
							}
						}
						catch (Exception e)
						{
							//skip this guy
						}
					}
				}
				else
				{
					selectDoors(child, isEven);				//recursion
				}
			}
		}
	}

	/**
	 * This class handles the drag and drop feature of the rack tree and
	 * allows dragging and dropping rack elements.
	 *
	 */
	public class DragAndDropHandler extends TransferHandler
	{
		private static final long serialVersionUID = -2373916733129012317L;

		private NBTree	_tree;

		/**
		 * Construct a drag & drop transfer handler for the rack tree.
		 *
		 * @param tree
		 */
		public DragAndDropHandler(NBTree tree)
		{
			super();
			_tree = tree;
		}

		/**
		 * Tests if the specified item can be imported into the rack tree
		 *
		 * @param info Information about the drag & drop operation
		 * @return True if the item can be imported; otherwise, false.
		 */
		public boolean canImport(TransferHandler.TransferSupport info)
		{
			boolean result = false;
			// A drop is refused while drag is disabled or no card is selected, since assignDoors
			// needs a card id.
			if (_tree.getDragEnabled() && _configPanel.getSelectedCard() != null)
			{
				try
				{
					// Validate if the drop object is a list of rack elements
					Object data = info.getTransferable().getTransferData(NBObjectDataFlavor.GENERIC_FLAVOR);
					if (data instanceof List)
					{
						// Iterate thru the list and accept it if any of the rack elements is a door sensor
						List<RackElementType> rack_element_list = (List)data;
						for (int i=0; i<rack_element_list.size(); i++)
						{
							RackElementType rack_element = rack_element_list.get(i);
							if (rack_element.getSensorId() != null)
							{
								result = true;
								break;
							}
						}
					}
				}
				catch (Exception e) {}
			}
			return result;
		}

		/**
		 * Assigns the specified dropped rack elements to the selected card.
		 *
		 * @param info Information about the drag & drop operation
		 * @return True if the elements were imported successfully; False otherwise.
		 */
		public boolean importData(TransferHandler.TransferSupport info)
		{
			boolean result = false;
			try
			{
				// Get the drop entry
				Object data = info.getTransferable().getTransferData(NBObjectDataFlavor.GENERIC_FLAVOR);
				if (data instanceof List)
				{
					List<RackElementType> rack_element_list = (List)data;
					// The result of assignDoors is returned, so a cancelled schedule dialog or a
					// missing card reports the import as failed.
					result = assignDoors(rack_element_list);
				}
			}
			catch (Exception e) { /* discard */ }
			return result;
		}
	}

	public void mouseEntered(MouseEvent ev)
	{
		// Set the content area to filled for JButton sources
		if (ev.getSource() instanceof JButton)
		{
			JButton button = (JButton)ev.getSource();
			button.setContentAreaFilled(true);
		}
	}

	public void mouseExited(MouseEvent ev)
	{
		// Set the content area to unfilled for JButton sources
		if (ev.getSource() instanceof JButton)
		{
			JButton button = (JButton)ev.getSource();
			button.setContentAreaFilled(false);
		}
	}

	public void mouseClicked(MouseEvent ev) {}

	public void mousePressed(MouseEvent ev) {}

	public void mouseReleased(MouseEvent ev) {}
}
