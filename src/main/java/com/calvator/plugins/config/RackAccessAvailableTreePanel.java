/*
 * Shows a tree of racks, hosts and door sensors for rack-access setup and sends the selected doors
 * to the owning ConfigRackAccessDialog by button, popup menu or drag. The dialog fills the tree
 * through clearTree, addBaseNode and reloadTree. This panel switches between the full door list
 * and an unassigned-only view, and handles selection, popup and expand/collapse events from the
 * NBTree. Two flags hold shared state: _displayAvailable picks the view, and _isReloadingTree
 * stops expand/collapse events from overwriting the expanded state that each RackElementType keeps
 * across reloads. The private handlers named after a field and an event are not called directly
 * here; the only wiring step shown is the constructor's last call,
 * EventInitializer.addEventListeners(this).
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBObjectDataFlavor;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTree;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Also acts as the MouseListener for its own header buttons, but only to fill a button's
 * background while the pointer is over it.
 */
public class RackAccessAvailableTreePanel extends JPanel implements MouseListener  {
	private static final long serialVersionUID = 656750781912718848L;

	private NBTree _rackTree;
	private JButton _treeChooserButton;
	/**
	 * When false, reloadTree prunes assigned doors from the tree in place, so returning to true
	 * needs a fresh load from the dialog.
	 */
	private boolean _displayAvailable; // available/unassigned flag

	private JButton _assignDoorButton;
	private JButton _addHostButton;
	private JButton _removeHostButton;
	private NBMenuItem _assignDoorMenuItem;
	private NBMenuItem _expandMenuItem;
	private NBMenuItem _collapseMenuItem;
	private NBMenuItem _editHostMenuItem;
	private NBMenuItem _removeHostMenuItem;

	private NBMenuItem _selectAllDoor1MenuItem;
	private NBMenuItem _selectAllDoor2MenuItem;
	private NBMenuItem _selectAllDoorsMenuItem;

	private NBMenuItem _availableDoorsMenuItem;
	private NBMenuItem _unassignedDoorsMenuItem;

	/**
	 * Owning dialog, used for the current host and for loading, adding, editing and removing hosts
	 * and assigning doors.
	 */
	private ConfigRackAccessDialog _configPanel;

	// Set while the tree is being rebuilt so expand/collapse events are ignored
	private boolean _isReloadingTree;


	public RackAccessAvailableTreePanel(ConfigRackAccessDialog configPanel) {

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());

		_configPanel = configPanel;

		// RackTree
		_rackTree = new NBTree();
		// Drag starts off and stays off until the dialog calls enableDragDrop(true); the handler
		// then exports the selected door elements.
		_rackTree.setDragEnabled(false);
		_rackTree.setTransferHandler(new DragAndDropHandler());
		_rackTree.setCellRenderer(new RackTreeCellRenderer());

		// Default load the available doors
		_displayAvailable = true;

		_treeChooserButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/view_menu.gif"));
		_treeChooserButton.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
		_treeChooserButton.setFocusPainted(false);
		_treeChooserButton.setContentAreaFilled(false);
		_treeChooserButton.setText(NLS.getString("config.rackaccess.available.title"));
		_treeChooserButton.setIconTextGap(3);
		_treeChooserButton.setFont(GuiUtils.FONT_BOLD);
		_treeChooserButton.setHorizontalTextPosition(SwingConstants.LEFT);
		_treeChooserButton.setEnabled(true);
		// The listener only gives the hover effect; clicks come through action events.
		_treeChooserButton.addMouseListener(this);


		_assignDoorButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/moveup.gif"));
		_assignDoorButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.assign"));
		_assignDoorButton.setBorder(null);
		_assignDoorButton.setFocusPainted(false);
		_assignDoorButton.setContentAreaFilled(false);
		// Starts disabled; _rackTree_valueChanged enables it when an unassigned door is selected
		// and drag is on.
		_assignDoorButton.setEnabled(false);
		_assignDoorButton.addMouseListener(this);


		_addHostButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/add_appliance.png"));
		_addHostButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.addhost"));
		_addHostButton.setBorder(null);
		_addHostButton.setFocusPainted(false);
		_addHostButton.setContentAreaFilled(false);
		_addHostButton.setEnabled(false);
		_addHostButton.addMouseListener(this);

		_removeHostButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/remove_appliance.png"));
		_removeHostButton.setToolTipText(NLS.getString("config.rackaccess.tooltip.removehost"));
		_removeHostButton.setBorder(null);
		_removeHostButton.setFocusPainted(false);
		_removeHostButton.setContentAreaFilled(false);
		_removeHostButton.setEnabled(false);
		_removeHostButton.addMouseListener(this);



		JPanel treeButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		treeButtonsPanel.add(_assignDoorButton);
		treeButtonsPanel.add(new JSeparator(SwingConstants.VERTICAL));
		treeButtonsPanel.add(_addHostButton);
		treeButtonsPanel.add(_removeHostButton);


		JPanel headerPanel = new JPanel(new BorderLayout(5,0));
		headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
							BorderFactory.createEmptyBorder(0,5,0,0)));


		headerPanel.add(_treeChooserButton, BorderLayout.WEST);
		headerPanel.add(treeButtonsPanel, BorderLayout.EAST);

		// Creates the scroll pane and puts tree in it
		JScrollPane scrollPane = new JScrollPane(_rackTree);
		scrollPane.setBorder(null);

		add(headerPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);


		_assignDoorMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.assign"), 10);

		_expandMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.expand"), 10);
		_collapseMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.collapse"), 20);

		_editHostMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.editHost"), 40);
		_removeHostMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.removeHost"), 50);

		_selectAllDoor1MenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.door1"), 70);
		_selectAllDoor2MenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.door2"), 80);
		_selectAllDoorsMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.popup.alldoors"), 90);


		_availableDoorsMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.available.title"), 10);
		_availableDoorsMenuItem.setFont(GuiUtils.FONT_BOLD);

		_unassignedDoorsMenuItem = new NBMenuItem(NLS.getString("config.rackaccess.unassigned.title"), 20);
		_unassignedDoorsMenuItem.setFont(GuiUtils.FONT_BOLD);

		_isReloadingTree = false;

		// initialize the gui element for events
		// Let this be last
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Removes all components from the panel
	 */
	public void dispose() {
		// Only the panel's child components are dropped; the tree nodes and their RackElementType
		// objects are not touched.
		this.removeAll();
		super.removeAll();
	}

	protected void clearTree() {
		// Changes the root node directly without a reload, so the view shows the change only after
		// reloadTree calls _rackTree.reload().
		_rackTree.getRoot().removeAllChildren();
	}

	protected void enableDragDrop(boolean val) {
		// The selection handler enables assignment only while drag is enabled, so turning drag off
		// also disables the assign controls at once. Turning it back on re-enables them only at
		// the next selection change.
		_rackTree.setDragEnabled(val);

		if (val == false) {
			_assignDoorButton.setEnabled(false);
			_assignDoorMenuItem.setEnabled(false);
		}

	}

	/**
	 * The flag is raised around addNode so any expand events it fires do not reset the saved
	 * expanded state of existing elements.
	 */
	protected void addBaseNode(DefaultMutableTreeNode baseNode) {
		// Ignore event on tree
		_isReloadingTree = true;
		// New branch to my tree
		_rackTree.addNode(_rackTree.getRoot(), baseNode);
		// Resume event on tree
		_isReloadingTree = false;
	}

	/**
	 * Reload rack tree
	 */
	protected void reloadTree() {

		// Ignore event on tree
		_isReloadingTree = true;

		// Trim tree to contain only unassigned doors
		if (_displayAvailable == false) {
			// Remove all empty hosts/rack after doors removed
	    	removeAssignedNodes(_rackTree.getRoot());
		}

		 // Expand the nodes that were previously expanded
		Enumeration nodes = _rackTree.getRoot().postorderEnumeration();
		// Post-order visits children before their parents, so every saved-expanded node is
		// expanded before reload() runs.
		while (nodes.hasMoreElements()) {

		 	DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();

			// The root and any node without a RackElementType carry no saved state and are
			// skipped.
			if (node.getUserObject() instanceof RackElementType) {
				// Door leaves cannot expand, so only container nodes are checked.
				if (!node.getAllowsChildren())
					continue;

				RackElementType rack_element = (RackElementType)node.getUserObject();
				if (rack_element.getExpandedStateAvailable() == true) {
					// Expand the tree
					_rackTree.expand(node);
				}
			}
		}

		// These selection-dependent controls are reset because the rebuild can leave a stale
		// selection; the next selection event turns them back on.
		_removeHostButton.setEnabled(false);
		_assignDoorMenuItem.setEnabled(false);
		_editHostMenuItem.setEnabled(false);
		_removeHostMenuItem.setEnabled(false);

		// Reload
		_rackTree.reload();

		// Expand/collapse make sense only when the root has at least one branch.
		_expandMenuItem.setEnabled(_rackTree.getRoot().getChildCount() > 0);
		_collapseMenuItem.setEnabled(_rackTree.getRoot().getChildCount() > 0);

		// Resume event on tree
		_isReloadingTree = false;
	}


	protected DefaultMutableTreeNode getNodeByRackElement(DefaultMutableTreeNode rootNode, RackElementType element) {
		return _rackTree.findNode(rootNode, element);
	}

	protected boolean isDisplayAvailable() {
		return _displayAvailable;
	}

	protected void enableAddHostButton(boolean val) {
		_addHostButton.setEnabled(val);
	}

	/**
	 * Removes assigned doors and the branches left empty below the given node.
	 * @param parentNode The node whose children are trimmed.
	 */
	private void removeAssignedNodes(DefaultMutableTreeNode parentNode) {

		// Removing a child shifts the later ones down, so i is decremented to look at the same
		// index again. Example: with children [A assigned, B], A is removed at i=0, i becomes -1,
		// and the loop's increment brings it back to 0, which is now B.
		for (int i=0; i <parentNode.getChildCount(); i++) {

			DefaultMutableTreeNode child_node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
	        if (!(child_node.getUserObject() instanceof RackElementType))
	        	continue;

			RackElementType rack_element = (RackElementType)child_node.getUserObject();

	        // A non-null sensor id marks a door; any other RackElementType node is a container
	        // that is trimmed recursively.
	        if (rack_element.getSensorId() != null) {
				if (rack_element.isAssigned() == true) {
					_rackTree.removeNode(child_node);
	        	    i--;
				}

	        } else {
				removeAssignedNodes(child_node);
				// A container is removed only if it allows children and was left with none, so a
				// host or rack whose doors were all assigned disappears.
				if (child_node.getAllowsChildren()) {
					if (child_node.getChildCount() == 0) {
						_rackTree.removeNode(child_node);
	                	i--;
					}
				}
	        }
		}
	}

	/**
	 * Collapse all nodes of the tree
	 */
	private void _collapseAllButton_actionPerformed(ActionEvent ev) {
		_rackTree.collapseAll(_rackTree.getRoot());
	}

	/**
	 * Expand all nodes of the tree
	 */
	private void _expandAllButton_actionPerformed(ActionEvent ev) {
		_rackTree.expandAll(_rackTree.getRoot());
	}

	/**
	 * Update buttons states depending on which node is selected
	 *
	 * @param ev
	 */
	private void _rackTree_valueChanged(TreeSelectionEvent ev) {

		// Both buttons are cleared first and then re-enabled below only if the current selection
		// justifies it.
		_assignDoorButton.setEnabled(false);
		_removeHostButton.setEnabled(false);

		TreePath[] paths = _rackTree.getSelectionPaths();

		// No selection, nothing to do
		if (paths == null)
			return;

		// Single selection
		if (paths.length == 1) {

			Object node_object = _rackTree.getSelectedUserObject();
			if (node_object instanceof RackElementType) {

				RackElementType selected_element = (RackElementType)node_object;

				if (selected_element != null) {
	                // Removal is offered only for a host element whose Host is not the same object
	                // as the dialog's own host.
	                _removeHostButton.setEnabled( (selected_element.isHostElement()) && (selected_element.getHost() != _configPanel.getHost()) );
					_assignDoorMenuItem.setEnabled((selected_element.getSensor() != null) && (_rackTree.getDragEnabled()));
	                _removeHostMenuItem.setEnabled(_removeHostButton.isEnabled());
	                // Editing uses a host-string comparison rather than object identity. The
	                // isHostElement test is evaluated first, so getHost() is only reached for host
	                // elements.
	                _editHostMenuItem.setEnabled( (selected_element.isHostElement()) && (!selected_element.getHost().getHostString().equals(_configPanel.getHost().getHostString()) ) );
				}
			}
		}

    	// Assigned doors are unselected so they cannot be part of an assignment. The assign button
    	// ends up enabled if at least one unassigned door remains selected and drag is on.
    	for (int i=0; i < paths.length; i++) {

	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
	        if (node.getUserObject() instanceof RackElementType) {

	        	RackElementType rackElement = (RackElementType) node.getUserObject();

	        	if ((rackElement.isAssigned() == true) && (rackElement.getSensor() != null)) {
	            	_rackTree.unselect(node);
	        	} else if (rackElement.getSensor() != null) {
	        		_assignDoorButton.setEnabled(_rackTree.getDragEnabled());
	        	}
	        }
    	}
	}

	/**
	 * Display pop-up menu on tree when event happen
	 *
	 * @param ev The event that trigger pop-up menu display
	 */
	private void _rackTree_nbTreeEvent(NBTree.Event ev) {

		// Pop-up menu event
		if (ev.getType() == NBTree.Event.POPUP) {

			// Create the pop up menu
			NBPopupMenu popup = new NBPopupMenu();

			// A null path means the click was on empty space.
			TreePath path = ev.getPath();

			if (path != null) {

				// The menu is built for the selected node, not directly from the event path.
				DefaultMutableTreeNode node = _rackTree.getSelectedNode();

				if (node != null) {

			        if (node.getUserObject() instanceof RackElementType) {

			        	RackElementType selected_element = (RackElementType)node.getUserObject();
			        	if (selected_element != null) {

			        		// No sensor id: host or rack node
			        		if (selected_element.getSensorId() == null) {

			        			if (selected_element.isHostElement()) {
			        				popup.add(_expandMenuItem);
					    			popup.add(_collapseMenuItem);

					    			popup.add(new JSeparator());

			    					popup.add(_editHostMenuItem);
			    					popup.add(_removeHostMenuItem);

					    			popup.add(new JSeparator());
			        				popup.add(_selectAllDoor1MenuItem);
			        				popup.add(_selectAllDoor2MenuItem);
					    			// Door 1 uses the odd door numbers (isEven false) and door 2
					    			// the even ones. Each entry is enabled only if some door of
					    			// that parity below the host is unassigned.
					    			_selectAllDoor1MenuItem.setEnabled(isAvailableDoors(node, 0, 0, false));
					    			_selectAllDoor2MenuItem.setEnabled(isAvailableDoors(node, 0, 0, true));
			        			}

			        			popup.add(_selectAllDoorsMenuItem);
				    			_selectAllDoorsMenuItem.setEnabled(isAvailableDoors(node, 0, 0, true) ||
				    											   isAvailableDoors(node, 0, 0, false));

			        		} else {
			        			// Door sensor
			        			popup.add(_assignDoorMenuItem);
			        		}

						    // The popup is shown only for nodes holding a RackElementType; other
						    // nodes get no menu.
						    _rackTree.showPopupMenu(popup, ev.getX(), ev.getY());
			        	}

					}

				}
			} else {
				// Clearing the selection makes the expand/collapse handlers act on the whole tree,
				// since they fall back when no node is selected.
				_rackTree.setSelectionPath(null);

				popup.add(_expandMenuItem);
				popup.add(_collapseMenuItem);
				_rackTree.showPopupMenu(popup, ev.getX(), ev.getY());
			}

		} else if (!_isReloadingTree) {

			// If it is an collapse/expand event, save tree node expanded state
			if (ev.getType() == NBTree.Event.COLLAPSED) {

				TreePath path = ev.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

				if (!node.isRoot()) {
					// The cast assumes every non-root node carries a RackElementType.
					RackElementType rack_element = (RackElementType)node.getUserObject();
					rack_element.setExpandedStateAvailable(false);

					// Direct children are also marked collapsed, so they do not reopen on the next
					// reload when the parent is expanded again. Deeper descendants keep their
					// flags.
					Enumeration child_nodes = node.children();
					while (child_nodes.hasMoreElements()) {
						DefaultMutableTreeNode child_node = (DefaultMutableTreeNode)child_nodes.nextElement();

						RackElementType child_rack_element = (RackElementType)child_node.getUserObject();
						child_rack_element.setExpandedStateAvailable(false);
					}
				}

			} else if (ev.getType() == NBTree.Event.EXPANDED) {

				TreePath path = ev.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

				if (!node.isRoot()) {
					RackElementType rack_element = (RackElementType)node.getUserObject();
					rack_element.setExpandedStateAvailable(true);
				}
			}
		}
	}

	private void _treeChooserButton_actionPerformed(ActionEvent ev) {

		// Create the pop up menu
		NBPopupMenu popup = new NBPopupMenu();
		popup.setBorder(null);

		popup.add(_availableDoorsMenuItem);
		popup.add(_unassignedDoorsMenuItem);

		// The menu opens just below the button, placed from the button's position within its
		// parent.
		popup.show(this, _treeChooserButton.getX(), _treeChooserButton.getY() + _treeChooserButton.getHeight());

	}


    private void _addHostButton_actionPerformed(ActionEvent ev) {
    	// The dialog handles host creation and any tree refresh that follows.
    	_configPanel.addNewHost();
    }

    /**
     * Edit selected host from tree
     * @param ev
     */
    private void _editHostButton_actionPerformed(ActionEvent ev) {

		Object node_object = _rackTree.getSelectedUserObject();
		if (node_object instanceof RackElementType) {

			RackElementType selected_element = (RackElementType)node_object;

			if (selected_element != null) {
                if (selected_element.isHostElement()) {

                	Host selected_host = selected_element.getHost();
                    // Editing the host itself is left to the dialog.
                    _configPanel.editHost(selected_host);
                }
			}
		}

    }

    /**
     * Remove selected host from tree
     * @param ev
     */
    private void _removeHostButton_actionPerformed(ActionEvent ev) {

		Object node_object = _rackTree.getSelectedUserObject();
		if (node_object instanceof RackElementType) {

			RackElementType selected_element = (RackElementType)node_object;

			if (selected_element != null) {

                if (selected_element.isHostElement()) {

                    // Prompt confirmation
                	int rc = AlertDialog.remove(this, NLS.getString("config.rackaccess.alert.removehost"));
                    // Only an explicit Yes leads to removal; any other answer leaves the host in
                    // place.
                    if (rc == AlertDialog.YES_OPTION) {

                    	Host selected_host = selected_element.getHost();
                    	_rackTree.getSelectedNode();

    					// Remove host
                    	_configPanel.removeHost(selected_host);
                    }


                }

			}
		}

    }


    /**
     * Assign selected doors to the rack
     *
     * @param ev
     */
    private void _assignDoorButton_actionPerformed(ActionEvent ev) {

		// The list holds only selected elements with a sensor id and may be empty; it is passed on
		// as it is.
		List<RackElementType> rack_element_list = getSelectedDoorRackElements();

		// Assign this door to selected place in rack tree
		_configPanel.assignDoorRackElements(rack_element_list);

    }

    private void _assignDoorMenuItem_actionPerformed(ActionEvent ev) {
		_assignDoorButton_actionPerformed(ev);
	}

	private void _expandMenuItem_actionPerformed(ActionEvent ev) {

		// With a node selected, only its subtree expands; otherwise the whole tree does.
		DefaultMutableTreeNode node = _rackTree.getSelectedNode();
		if (node != null)
			_rackTree.expandAll(node);
		else
			_rackTree.expandAll();
	}


	private void _collapseMenuItem_actionPerformed(ActionEvent ev) {
		DefaultMutableTreeNode node = _rackTree.getSelectedNode();
		if (node != null)
			_rackTree.collapseAll(node);
		else
			_rackTree.collapseAll();
	}

	private void _availableDoorsMenuItem_actionPerformed(ActionEvent ev) {

		// The unassigned view deleted assigned nodes, so the full set has to be reloaded from the
		// dialog rather than rebuilt here.
		if (_displayAvailable == false) {
			_displayAvailable = true;
			_treeChooserButton.setText(NLS.getString("config.rackaccess.available.title"));
			_configPanel.loadAvailableDoors(false);
		}
	}

	private void _unassignedDoorsMenuItem_actionPerformed(ActionEvent ev) {

		// Switching to unassigned needs no new data: reloadTree prunes the current tree in place.
		if (_displayAvailable == true) {
			_displayAvailable = false;
			_treeChooserButton.setText(NLS.getString("config.rackaccess.unassigned.title"));
			reloadTree();
		}
	}

	private void _editHostMenuItem_actionPerformed(ActionEvent ev) {
		_editHostButton_actionPerformed(ev);
	}

	private void _removeHostMenuItem_actionPerformed(ActionEvent ev) {
		_removeHostButton_actionPerformed(ev);
	}

	private void _selectAllDoor1MenuItem_actionPerformed(ActionEvent ev) {

		// The selection is cleared first so that afterwards only the matching doors below the
		// chosen node are selected.
		TreePath path = _rackTree.getSelectionPath();

		if (path != null) {

			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Clear current selection
			_rackTree.clearSelection();

			// Select all doors
			selectDoors(selected_node, false);
		}
	}

	private void _selectAllDoor2MenuItem_actionPerformed(ActionEvent ev) {

		TreePath path = _rackTree.getSelectionPath();

		if (path != null) {

			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Clear current selection
			_rackTree.clearSelection();

			// Select all doors
			selectDoors(selected_node, true);

		}
	}

	private void _selectAllDoorsMenuItem_actionPerformed(ActionEvent ev) {

		TreePath path = _rackTree.getSelectionPath();

		if (path != null) {

			DefaultMutableTreeNode selected_node = (DefaultMutableTreeNode)path.getLastPathComponent();
			// Clear current selection
			_rackTree.clearSelection();

			// Select all doors
			selectDoors(selected_node, true);
			// Even doors and then odd doors together select every unassigned door below the node
			// whose number parses.
			selectDoors(selected_node, false);


		}

	}

	/*
	 * Recursively select the unassigned doors whose number has the given parity
	 */
	private void selectDoors(DefaultMutableTreeNode parentNode, boolean isEven) {

		// Nodes that cannot have children are not containers and have nothing to scan.
		if (!parentNode.getAllowsChildren())
			return;

	    Enumeration child_enum = parentNode.children();
        while (child_enum.hasMoreElements()) {

        	DefaultMutableTreeNode child = (DefaultMutableTreeNode)child_enum.nextElement();

	        // Every leaf is treated as a door and its user object is cast to RackElementType. An
	        // empty container is also a leaf, but it has no sensor id and is skipped.
	        if (child.isLeaf()) {

				RackElementType rack_element = (RackElementType) child.getUserObject();

				// Do not select assigned doors
				if (rack_element.isAssigned() == true)
					continue;

				String sensor_id = rack_element.getSensorId();

				if (sensor_id != null) {

					// Take the two characters following the enclosure id prefix
					String doorid = sensor_id.substring(rack_element.getEncId().length() + 1, sensor_id.length());
					doorid = doorid.substring(0, 2);
					int doorid_val = 0;
					try {

						doorid_val = Integer.parseInt(doorid);
						if ((doorid_val % 2 == 0) == isEven)
							_rackTree.addSelectionPath(new TreePath(child.getPath()));

					} catch (Exception e) {}
				}


	        } else {
	        	selectDoors(child, isEven);
	        }
        }
	}

	/**
	 * Recursively traverse the tree to find availability of doors
	 */
	private boolean isAvailableDoors(DefaultMutableTreeNode parentNode, int doorCount, int assignedCount, boolean isEven) {

		// Only a boolean comes back from the recursion. The counts are passed by value, so what a
		// child call adds is never seen by its caller.
		boolean is_available = false;

	    Enumeration child_enum = parentNode.children();
        while (child_enum.hasMoreElements()) {

        	DefaultMutableTreeNode child = (DefaultMutableTreeNode)child_enum.nextElement();

	        // Leaves are counted as doors when their number has the requested parity; branches are
	        // searched recursively.
	        if (child.isLeaf()) {

				RackElementType rack_element = (RackElementType) child.getUserObject();

				String sensor_id = rack_element.getSensorId();
				if (sensor_id != null) {

					// Take the two characters following the enclosure id prefix
					String doorid = sensor_id.substring(rack_element.getEncId().length() + 1, sensor_id.length());
					doorid = doorid.substring(0, 2);
					int doorid_val = 0;
					try {
						doorid_val = Integer.parseInt(doorid);
						if ((doorid_val % 2 == 0) == isEven) {
							doorCount++;
							if (rack_element.isAssigned() == true)
								assignedCount++;
						}
					} catch (Exception e) {}
				}


	        } else {
	        	// The child call starts from this level's running totals and returns true if its
	        	// own totals differ or a deeper branch had a free door.
	        	if (isAvailableDoors(child, doorCount, assignedCount, isEven) == true)
	        		is_available = true;
	        }
        }

        if (is_available)
        	return is_available;

		// True when some counted door is unassigned. Example: two odd doors with one assigned
		// gives 2 != 1, so true. Both assigned gives 2 == 2, and no matching doors gives 0 == 0,
		// so both are false.
		return (doorCount != assignedCount);
	}


    /**
     * Export-only handler: it provides the selected doors as a copy and defines no import.
     */
    public class DragAndDropHandler extends TransferHandler {

    	private static final long serialVersionUID = 96276296062173005L;

		@Override
    	protected Transferable createTransferable(JComponent c) {

			List<RackElementType> rack_element_list = getSelectedDoorRackElements();

            // The whole list of selected door elements travels as one payload.
            return new NBObjectDataFlavor(rack_element_list);
    	}

        @Override
        public int getSourceActions(JComponent c) {
            // Only COPY is offered, so the source tree is not changed by the drag.
            return TransferHandler.COPY;
        }
    }

    /**
     * Collects, in selection order, the RackElementType of every selected node that has a sensor
     * id, so containers are skipped. With no selection the result is an empty list, not null.
     * Assigned doors are normally absent because the selection handler unselects them.
     */
    private List<RackElementType> getSelectedDoorRackElements() {

		TreePath[] tp = _rackTree.getSelectionPaths();
	    List<RackElementType> rack_element_list = new ArrayList<RackElementType>();

	    if (tp != null) {
		    for (int i=0; i < tp.length; i++) {

		    	TreePath path = tp[i];
		        Object obj = path.getLastPathComponent();

		        if (obj instanceof DefaultMutableTreeNode) {

		            DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;

			        if (node.getUserObject() instanceof RackElementType) {
			            RackElementType rack_element = (RackElementType)node.getUserObject();

		                if (rack_element.getSensorId() != null)
		                	rack_element_list.add(rack_element);
			        }

		        }
		    }
	    }

    	return rack_element_list;
    }


	/**
	 * Fills the button background while hovered, which undoes the unfilled look set in the
	 * constructor.
	 */
	public void mouseEntered(MouseEvent ev) {
		if (ev.getSource() instanceof JButton) {
			JButton button = (JButton)ev.getSource();
			button.setContentAreaFilled(true);
		}
	}


	/**
	 * Restores the unfilled look when the pointer leaves.
	 */
	public void mouseExited(MouseEvent ev) {
		if (ev.getSource() instanceof JButton) {
			JButton button = (JButton)ev.getSource();
			button.setContentAreaFilled(false);
		}
	}

	/**
	 * The remaining mouse events are not needed; button clicks arrive as action events.
	 */
	public void mouseClicked(MouseEvent ev) {}

    public void mousePressed(MouseEvent ev) {}

    public void mouseReleased(MouseEvent ev) {}



}
