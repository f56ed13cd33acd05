/*
 * Builds a Swing tree of devices, nesting each device under the device named by its parent id.
 * setDevices clears the root, sorts the non-null devices and adds each one under its parent's
 * node; a parent not yet in the tree is added first. The lookup methods search the tree
 * depth-first by device id. The default constructor passes true for asksAllowsChildren, so a node
 * shows as a leaf according to its allowsChildren flag, which add sets on every parent.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Device;
import com.calvator.model.common.PersistentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DeviceTreeModel extends DefaultTreeModel
{

	public DeviceTreeModel() {
		super(new DeviceTreeNode((Device)null, true), true);
	}
			
	public DeviceTreeModel(DeviceTreeNode node, boolean b) {
		super(node, b);
	}

	private DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode)getRoot();
	}

	public DefaultMutableTreeNode getNodeByDeviceId(String uid)
	{
		return getNodeByDeviceId(uid, getRootNode());
	}
	
	public DefaultMutableTreeNode getNodeByDeviceId(String uid, DefaultMutableTreeNode node)
	{
		// Pre-order depth-first search: each child is checked before its own descendants and
		// before later siblings, and the first match wins. The starting node itself is never
		// matched. uid must not be null once any child holds a Device.
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(i);
			if(n.getUserObject() instanceof Device)
			{
				Device d = (Device)n.getUserObject();
				if(uid.equals(d.getId())){
					return n;
				}
			}
			if (n.getChildCount() > 0) {
				DefaultMutableTreeNode found =  getNodeByDeviceId(uid, n);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}		

	public Device getDeviceById(String luid) {
		return getDeviceById(getRootNode(), luid);
	}

	private Device getDeviceById(DefaultMutableTreeNode node, String luid) {
		// The same search as getNodeByDeviceId, but it returns the device instead of its node.
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(i);
			if(n.getUserObject() instanceof Device)
			{
				Device d = (Device)n.getUserObject();
				if(luid.equals(d.getId())){
					return d;
				}
			}
			if (n.getChildCount() > 0) {
				Device found =  getDeviceById(n, luid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	

	public void setDevices(Collection<Device> devices)
	{
		DefaultMutableTreeNode root = getRootNode();
		// The tree is rebuilt from scratch, and listeners are told only once, by
		// nodeStructureChanged at the end.
		root.removeAllChildren();
		if (devices != null)
		{
		    List<Device> list = new ArrayList<Device>();
			for (Device d : devices)
			{
				if(d != null) list.add(d);
			}
			// Uses Device's natural order. A parent can still be added ahead of its sorted turn:
			// for sorted [A, B, P] where B's parent is P, adding B puts P under the root first, so
			// the root's children are A then P.
			Collections.sort(list);
			for (Device d : list)
			{
				add(list, d);
			}
		}
		nodeStructureChanged(root);
	}

	private DefaultMutableTreeNode add(List<Device> deviceList, Device bg)
	{
		DefaultMutableTreeNode leaf = null;
		DefaultMutableTreeNode parent = null;

		// grandParent holds bg's own parent device, found by id in the list. A parent id missing
		// from the list gives null, and bg goes under the root.
		Device grandParent = getParentDevice(bg, deviceList);
		if (grandParent != null)
		{
			// If the parent's node has not been added yet, the parent device is added first.
			parent = getNodeByDeviceId(grandParent.getId());
			if (parent == null)
			{
				// Recursion climbs through ancestors until one is already in the tree or has no
				// parent.
				parent = add(deviceList, grandParent);
			}
		}
		else
		{
			parent = getRootNode();
		}
		if (parent == null)
		{
			parent = getRootNode();
		}
		// When equals matches a device already under this parent, its node is reused. For example,
		// a parent added early while handling its child is not added a second time when its own
		// turn comes.
		for (int i=0;i<parent.getChildCount();i++) 
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
			if (bg.equals(child.getUserObject()))
			{
				leaf = child;
				break;
			}
		}
		if (leaf == null)
		{
			leaf = new DeviceTreeNode(bg, false);
			// New nodes are created with allowsChildren false, so each parent is switched to true
			// before it receives a child.
			parent.setAllowsChildren(true);
			parent.add(leaf);
		}

        return leaf;
	}

	private Device getParentDevice(Device node, Collection<Device> deviceList)
	{
		// Null for a null device or for a null or empty parent id, which puts the device at the
		// root.
		if (node == null) { return null; }

		String id = node.getParentId();
		if (id == null || id.length() == 0) { return null; }

		return PersistentUtils.getById(deviceList, id);
	}

	public void sort(DefaultMutableTreeNode dmtn) {
		// Only DeviceTreeNode nodes are sorted. The recursion casts every child to DeviceTreeNode,
		// so each child must be one.
		if (dmtn instanceof DeviceTreeNode) {
			DeviceTreeNode dtn = (DeviceTreeNode)dmtn;
			dtn.sort();
			for (int i = 0; i < dtn.getChildCount(); i++) {
				DeviceTreeNode child = (DeviceTreeNode)dtn.getChildAt(i);
				sort(child);
			}
		}
	}


}
