package com.calvator.widgets;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.gui.nbc.DeviceTreeModel;
import com.calvator.gui.nbc.DeviceTreeNode;
import com.calvator.gui.nbc.DeviceTreeRenderer;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * This widget encapsulates two device trees.
 * The user can move devices between the two trees.
 * This is typically used in a dialog that allows
 * the user to select and deselect a group of related devices.
 * The allowed items are displayed int the left tree and the selected items
 * are display in the right tree.
 */
public class DualDeviceListPanel<T> extends JPanel implements ToolTipProvider {
    private DeviceTreeModel _availModel;
    private DeviceTreeModel _selectedModel;
    private NBTree _availTree;
    private NBTree _selectedTree;
    private NBButton _leftToRightButton;
    private NBButton _rightToLeftButton;
    private boolean _readOnly = false;

    /**
     * Constructs an instance of the panel witht he specified column names and instructions.
     * @param availColumnName name of the column with all objects
     * @param appliedColumnName name of the column with selected objects
     * @param instr instructions for what to do
     */
    public DualDeviceListPanel(String availColumnName,
                               String appliedColumnName,
                               String instr) {
        super(new BorderLayout(5, 5));
        _availModel = new DeviceTreeModel(new DeviceTreeNode(null, true), true);
        _availTree = new NBTree(_availModel);

        _selectedModel = new DeviceTreeModel(new DeviceTreeNode(null, true), true);
        _selectedTree = new NBTree(_selectedModel);

        _availTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        _selectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        setRenderer(new DeviceTreeRenderer());

        _leftToRightButton = new NBButton(new ArrowIcon(SwingConstants.EAST));
        _leftToRightButton.setEnabled(false);
        // The right arrow moves from the available tree to the selected tree, the left arrow the
        // other way; both start disabled until a node is selected.
        _rightToLeftButton = new NBButton(new ArrowIcon(SwingConstants.WEST));
        _rightToLeftButton.setEnabled(false);

        Box buttons = Box.createVerticalBox();
        buttons.add(Box.createVerticalGlue());
        buttons.add(_leftToRightButton);
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(_rightToLeftButton);
        buttons.add(Box.createVerticalGlue());

        // The buttons column sits between the two trees and takes no extra width, so both trees
        // share the spare width equally.
        JPanel centerPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        centerPanel.add(new JScrollPane(_availTree), gbc);

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.weightx = 0;
        centerPanel.add(buttons, gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 3;
        gbc.gridx = 4;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 1;
        centerPanel.add(new JScrollPane(_selectedTree), gbc);

        // sets the instructions the top
        if (instr != null && instr.length() > 0) {
            // Text that already starts with an html tag is used as is; anything else is wrapped
            // into html lines of about 80 characters so the label does not grow one long row.
            if (instr.indexOf("<html>") == 0) {
                add(new JLabel(instr), BorderLayout.NORTH);
            } else {
                add(new JLabel("<html>" +
                                GuiUtils.breakIntoHtmlLines(
                                instr, 80) +
                                "</html>"), BorderLayout.NORTH);
            }
        }

        add(centerPanel, BorderLayout.CENTER);
        // Hooks up the private methods named after fields, such as the tree event and button
        // handlers below, as listeners.
        EventInitializer.addEventListeners(this);
    }


    /**
     * Sets the renderer to be used by the trees.
     * @param renderer the cell renderer used by the trees
     */
    public void setRenderer(TreeCellRenderer renderer) {
        _availTree.setCellRenderer(renderer);
        _selectedTree.setCellRenderer(renderer);
    }


    /**
     * Keeps the arrow buttons in step with the selection in either tree, and moves nodes back on
     * event type 7.
     */
    private void _selectedTree_nbTreeEvent(NBTree.Event ev) {
        switch(ev.getType()) {

            // Event type 1 enables both arrows, since either tree now has something that can be
            // moved; in read only mode the arrows stay disabled.
            case NBTree.Event.SELECT: {
                if(!_readOnly) {
                    _rightToLeftButton.setEnabled(true);
                    _leftToRightButton.setEnabled(true);
                }
                break;
            }

            // Event type 2 disables the arrows only when the other tree has no selection either.
            case NBTree.Event.NOSELECT: {
                if(_availTree.getSelectedNode() == null) {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            }

            case NBTree.Event.OPEN: {
                if(!_readOnly) {
                    _rightToLeftButton_actionPerformed(null);
                }
                break;
            }
        }
    }

    /**
     * Mirror of the selected tree handler; event type 7 here moves nodes to the selected tree.
     */
    private void _availTree_nbTreeEvent(NBTree.Event ev) {
        switch(ev.getType()) {

            case NBTree.Event.SELECT: {
                if(!_readOnly) {
                    _rightToLeftButton.setEnabled(true);
                    _leftToRightButton.setEnabled(true);
                }
                break;
            }

            case NBTree.Event.NOSELECT: {
                if(_selectedTree.getSelectedNode() == null) {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            }

            case NBTree.Event.OPEN: {
                if(!_readOnly) {
                    _leftToRightButton_actionPerformed(null);
                }
                break;
            }
        }
    }
   
    /**
     * Walks the subtree depth first and adds every descendant's device, so children of a bot are
     * returned along with the bot; the node passed in is not itself added.
     */
    private ArrayList<Device> addTreeObjects(ArrayList<Device> list, DefaultMutableTreeNode node) {
    	if(list == null) {
    		list = new ArrayList<Device>();
    	}
    	Enumeration children = node.children();
    	while(children.hasMoreElements()) {
    		DefaultMutableTreeNode n = (DefaultMutableTreeNode)children.nextElement();
    		list.add((Device)n.getUserObject());
    		addTreeObjects(list, n);
    	}
    	
    	return list;
    }

    /**
     * Returns a copy of all the selected objets.
     */
    public Collection<Device> getSelected() {
    	ArrayList<Device> rc = new ArrayList<Device>();
    	DefaultMutableTreeNode root = _selectedTree.getRoot();
    	// The root is skipped, so only device nodes are returned; an empty tree gives an empty
    	// list.
    	rc = addTreeObjects(rc, root);
        return rc;
    }

    /**
     * Sets the selected objects to the specified collection of objects.
     * @param selected collection of devices to should be set to selected
     */
    
    public void setSelected(Collection<Device> selected) {
    	// Clearing first drops any nodes left from an earlier call before the new devices are
    	// loaded.
    	_selectedModel.setDevices(null);
        _selectedModel.setDevices(selected);
        // Pods are then moved under their parent, and only after that is the tree sorted and
        // redrawn, so the sort sees the final shape.
        fixChildren(_selectedTree);
        _selectedModel.sort((DeviceTreeNode)_selectedModel.getRoot());
        _selectedModel.nodeStructureChanged((DefaultMutableTreeNode)_selectedModel.getRoot());
    }

    /**
     * Sets the available objects to the specified collection of objects.
     * @param available collection of devices that should be set to available
     */
    
    public void setAvailable(Collection<Device> available) {
    	_availModel.setDevices(null);
        _availModel.setDevices(available);
        fixChildren(_availTree);
        _availModel.sort((DeviceTreeNode)_availModel.getRoot());
        _availModel.nodeStructureChanged((DefaultMutableTreeNode)_availModel.getRoot());
    }
    
    /**
     * Removes all objects from the panel.
     */
    public void clear() {
    	_availModel.setDevices(null);
        _selectedModel.setDevices(null);
    }
    
    /**
     * Moves one node with its subtree into toTree, placing it under its parent device when that
     * parent is already there, else under the root. A null node, or a device already in toTree,
     * leaves both trees unchanged.
     */
    private void moveNode(DefaultMutableTreeNode node, NBTree fromTree, NBTree toTree) {
    	if(node == null) {
    		return;
    	}
    	
    	// Check to see if node is already in toTree, if it is, just return.
    	if(toTree.findNode(node.getUserObject()) != null) {
    		return;
    	}
    	
    	// create the node in the toTree and move into it and remove the node
    	// from the fromTree
    	
    	Device userObject = (Device)node.getUserObject();

		String devParentId = "";
		DefaultMutableTreeNode toParentNode = null;

		/*
		 * First check to see if the device's original parent has been moved over
		 * to the to tree. If it has, then move the node into that parent. If it
		 * has not, then move into root.
		 */

		devParentId = userObject.getParentId();
		if (devParentId != null && !"".equals(devParentId)) {
			toParentNode = ((DeviceTreeModel) toTree.getModel())
					.getNodeByDeviceId(devParentId);
			// A pod whose parent is missing is placed under its bot when that bot is in toTree.
			if (toParentNode == null && userObject instanceof Pod) {
				// check to see if the pod's Bot has been moved over
				devParentId = ((Pod) userObject).getBotId();
				if (devParentId != null && !"".equals(devParentId)) {
					toParentNode = ((DeviceTreeModel) toTree.getModel())
							.getNodeByDeviceId(devParentId);
				}
			}
			if (toParentNode == null) {
				toParentNode = toTree.getRoot();
			}
		} else {
			toParentNode = toTree.getRoot();
		}
		
		// Removal must come before adding, since a node can have only one parent.
		fromTree.removeNode(node);
		toTree.addNode(toParentNode, node, true);
    }
    
    // This is used to fix up pod relationships in the trees. Because pods
    // can be moved seperate from the bot, they need to be linked up to their
    // parent in the newly inhabited tree. This code fixes up those pod
    // relationships.
    private void fixChildren(NBTree toTree) {
        // Moves are collected first and done after the walk, because moving nodes while looping
        // over child indexes would skip or repeat children.
        HashMap<DefaultMutableTreeNode, DefaultMutableTreeNode> moveMap = 
            new HashMap<DefaultMutableTreeNode, DefaultMutableTreeNode>();

        DefaultMutableTreeNode currNode = toTree.getRoot();
        recurseChildFixes(currNode, toTree, moveMap);

        Set<DefaultMutableTreeNode> keySet = moveMap.keySet();
        for (DefaultMutableTreeNode errantChild : keySet) {
            // Remove the badly placed pod in the tree
            toTree.removeNode(errantChild);
            toTree.addNode(moveMap.get(errantChild), errantChild, true);
        }
    }
    
    /**
     * Records, for every node whose device has a parent id that matches a node in toTree, that
     * node as its new parent. A null parent id would throw here, as only the empty string is
     * checked.
     */
    private void recurseChildFixes(DefaultMutableTreeNode currNode, NBTree toTree, 
                                   HashMap<DefaultMutableTreeNode, DefaultMutableTreeNode> moveMap) {
        for(int i = 0; i < currNode.getChildCount(); i++) {
            DefaultMutableTreeNode cNode = (DefaultMutableTreeNode)currNode.getChildAt(i);
            Device child = (Device)cNode.getUserObject();
            // If this is a Pod that should have a parent
            if(!child.getParentId().equals("")) {
                // Get the correct parent
                DefaultMutableTreeNode p = ((DeviceTreeModel)toTree.getModel()).
                                             getNodeByDeviceId(child.getParentId());
                if(p != null) {
                    // If the parent exists, add it to the move map
                    moveMap.put(cNode, p);
                }
            }
            if(cNode.getChildCount() > 0) {
                recurseChildFixes(cNode, toTree, moveMap);    
            }
        }        
    }

    //called when the user presses the left to right button
    private void _leftToRightButton_actionPerformed(ActionEvent ev) {
        // for each selected object,
    	// move the object from availTree to _selectedTree
        while(_availTree.getSelectedNode() != null) {
        	// The loop stops only once moveNode clears the selection; if the selected node stays
        	// selected, for example when it is already in the other tree, this loop does not end.
        	DefaultMutableTreeNode node = _availTree.getSelectedNode();
        	moveNode(node, _availTree, _selectedTree);
        	node = _availTree.getSelectedNode();
        }
        // Pods moved on their own are attached under their bot if it arrived in a separate move.
        fixChildren(_selectedTree);
        _availModel.nodeStructureChanged(_availTree.getRoot());
        _selectedModel.sort((DeviceTreeNode)_selectedModel.getRoot());
        _selectedModel.nodeStructureChanged((DefaultMutableTreeNode)_selectedModel.getRoot());        
    }

    //called when the user presses the right to left button
    private void _rightToLeftButton_actionPerformed(ActionEvent ev) {
        // for each selected object,
    	// move the object from _selectedTree to availTree
        while(_selectedTree.getSelectedNode() != null) {
        	DefaultMutableTreeNode node = null;
        	node = _selectedTree.getSelectedNode();
        	TreeNode[] nodePath = _selectedModel.getPathToRoot(node);
        	// Index 1 of the path is the top level node under the root; a path shorter than 2
        	// means the root or nothing, so the move stops.
        	if ((nodePath != null) && (nodePath.length >= 2)) {
				DefaultMutableTreeNode primaryNode = (DefaultMutableTreeNode) nodePath[1];
				Device primaryObject = (Device) primaryNode.getUserObject();
				Device nodeObject = (Device) node.getUserObject();
				// if the node user object is a pod and its parent in tree is a BotImpl, and has the same botID as the pod indicates
                                    if (primaryNode != node && primaryObject instanceof BotImpl && nodeObject instanceof Pod
                                        && primaryObject.getId().equals(((Pod) nodeObject).getBotId())) {
					// A pod still under its own bot cannot be moved out alone; the warning stops
					// the whole move, and nodes already moved stay moved.
					AlertDialog.warn(this,
									NLS.tr("nbc.deviceGroup.move.error"),
									NLS.tr("nbc.deviceGroup.selected.movefrom.botParent"));
					return;
				}
        	} else {
        		return;
        	}
        	
        	moveNode(node, _selectedTree, _availTree);
        }
        fixChildren(_availTree);
        _selectedModel.nodeStructureChanged(_selectedTree.getRoot());
        _availModel.sort((DeviceTreeNode)_availModel.getRoot());
        _availModel.nodeStructureChanged((DefaultMutableTreeNode)_availModel.getRoot());                
    }

    /**
     * Returns the string form of the object as its tooltip.
     * @param o to object to perform the tooltip lookup on
     * @param source the component to which the tooltip is attached to
     */
    public String getToolTipText(Object o, JComponent source) {
        // Null gives no tooltip.
        return o != null ? o.toString() : null;
    }
    
	public void setReadOnly(boolean isReadOnly) {
		_readOnly = isReadOnly;
	}
}
