package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.model.common.PersistentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree of device groups under a hidden "ROOT" node; asksAllowsChildren is on, so a group shows as
 * a leaf until a child is added.
 */
public class DeviceGroupTreeModel 
				extends DefaultTreeModel
{

	public DeviceGroupTreeModel()
	{
		super(new DefaultMutableTreeNode("ROOT"), true);
	}
	
	/**
	 * Returns the device group specified by the luid
	 * @param luid -
	 * @return - returns either a DeviceGroup or null
	 */
	public DeviceGroup getDeviceGroupById( String luid) 
	{
		return getDeviceGroupById( getRootNode(), luid );
	}
	
	/**
	 * Recursive method to find the device group specified by the luid
	 * @param parentNode -
	 * @param luid -
	 * @return - returns either a DeviceGroup or null
	 */
	private DeviceGroup getDeviceGroupById( DefaultMutableTreeNode parentNode, String luid ) 
	{
		DeviceGroup group = null;
		
		for ( int i = 0; i < parentNode.getChildCount(); i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt( i );
			if (node.getUserObject() instanceof DeviceGroup )
			{
				group = (DeviceGroup)node.getUserObject();
				if ( luid.equals( group.getId() ) )
				{
					return group;
				}
			}
			// Depth-first search: descends into a child's subtree before trying its next sibling.
			if ( node.getChildCount() > 0 )
			{
				group = getDeviceGroupById( node, luid );
				if ( group != null )
				{
					return group;
				}	
			}
		}
		
		return null;
	}
	
	public void setDeviceGroups(Host host, Collection<DeviceGroup> groups)
	{
		// Copies groups only when present; a null collection takes the null branch below.
		List<DeviceGroup> list = groups == null ? null : new ArrayList<DeviceGroup>(groups);
		
		DefaultMutableTreeNode root = getRootNode();
		
		if (groups == null)
		{
			root.removeAllChildren();
		}
		else
		{
			// Sorting fixes the order siblings are added in; add() builds any missing ancestor
			// chain first.
			Collections.sort(list);
			
			root.removeAllChildren();
			for (DeviceGroup group : list)
			{
				add(list, group);
			}
		}
		
		nodeStructureChanged(root);
	}
	
	/**
	 * Returns the group's node, creating it and its ancestors as needed; a node that already
	 * exists under its parent is reused, so no duplicates appear.
	 */
	private DefaultMutableTreeNode add(List<DeviceGroup> groups, DeviceGroup group)
	{
		DefaultMutableTreeNode parent = null;
		DefaultMutableTreeNode node = null;
		
		if (group.isRoot() || group.isMyRoot())
		{
			parent = getRootNode();
		}
		else
		{
			// Recursion ends at a root or "my root" group; a group with no resolvable parent is
			// placed under the hidden root node.
			DeviceGroup parentGroup = getParentGroup(group, groups);
			parent = parentGroup == null ? getRootNode() : add(groups, parentGroup);
		}
		
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
			if (group.equals(child.getUserObject()))
			{
				node = child;
				break;
			}
		}
		
		if (node == null)
		{
			node = new DefaultMutableTreeNode(group, false);
			// Turns a leaf into a branch once it gains its first child.
			parent.setAllowsChildren(true);
			parent.add(node);
		}
		return node;
	}

	private DefaultMutableTreeNode getRootNode()
	{
		return (DefaultMutableTreeNode)getRoot();
	}
	
	private DeviceGroup getParentGroup(DeviceGroup group, Collection<DeviceGroup> groups) {
		DeviceGroup parentGroup = PersistentUtils.getById(groups, group.getParentId());
		if (parentGroup == null) {
			// The parent is not among the groups, so fall back
			// to the user's own root group.
			for (DeviceGroup dg : groups) {
				if (dg.isMyRoot()) {
					parentGroup = dg;
					break;
				}
			}
		}
		return parentGroup;
	}
}
