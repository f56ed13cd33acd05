package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.AbstractView;
import com.calvator.gui.RequestJob;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.request.nbc.inventory.GetDeviceGroupRequester;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.PopupTriggerEvent;
import com.calvator.widgets.PopupTriggerListener;
import com.calvator.widgets.SelectionEvent;
import com.calvator.widgets.SelectionListener;
import com.calvator.widgets.TreeUtils;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * View that shows the tree of device groups
 *
 */
public class DeviceGroupView extends AbstractView
{

	private JPanel _panel;
	private DeviceGroupTreeModel _model;
	private NBTree _tree;
	private EventListenerList _listeners;
	private Host _host;
	private Collection<DeviceGroup> _deviceGroups;
	private ConcurrentHashMap<String,Device> _devices;
	private boolean _showPopupMenu = true;
	private String _selectedGroupId;

	/**
	 * Constructor for the GUI.
	 */
	public DeviceGroupView()
	{
		super();
		_listeners = new EventListenerList();

		/* Setup the gui */
		_panel      = new JPanel(new BorderLayout());
		_model      = new DeviceGroupTreeModel();
		_tree       = new NBTree(_model);
		_tree.setCellRenderer(new DeviceGroupTreeRenderer());
		_tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		_panel.add(new JScrollPane(_tree));

		/* Setup the members */
		_devices = new ConcurrentHashMap<String,Device>();

		/* Listen for any events */
		EventInitializer.addEventListeners(this);
	}

	////////////////////////////////////////////////////////////////////////
	//	Event Methods
	////////////////////////////////////////////////////////////////////////

	public void addPopupTriggerListener(PopupTriggerListener l)
	{
		_listeners.add(PopupTriggerListener.class, l);
	}


	public void removePopupTriggerListener(PopupTriggerListener l)
	{
		_listeners.remove(PopupTriggerListener.class, l);
	}


	public void addSelectionListener(SelectionListener<DeviceGroup> l)
	{
		_listeners.add(SelectionListener.class, l);
	}


	public void removeSelectionListener(SelectionListener<DeviceGroup> l)
	{
		_listeners.remove(SelectionListener.class, l);
	}


	public void setShowPopupMenu(boolean show)
	{
		_showPopupMenu = show;
	}

	/**
	 * Loads the view by running the device groups request
	 * @param host -
	 */
	public void load(Host host)
	{
		_host = host;
		GetDeviceGroupRequester req = new GetDeviceGroupRequester(host);

		new RequestJob(req, getControl(), this).start();
	}

	/**
	 * Called when the request is completed.  In here we update the
	 * device groups and their alert status.
	 * 
	 * @param job - reference to the request job
	 * @param req - reference to the request
	 */
	private void handleRequest(RequestJob job, GetDeviceGroupRequester req)
	{
		// Zero rows before the reload means this is the first load, so everything is expanded and
		// a preselected id is applied; later loads restore the earlier state instead.
		boolean isFirstTime = _tree.getRowCount() == 0;

		// Saved before the model is rebuilt, since rebuilding replaces every node.
		Object selection = TreeUtils.saveExpansionAndSelection(_tree, _tree.getRoot());
		_model.setDeviceGroups(req.getHost(), req.getGroups());

		_deviceGroups = req.getGroups();
		_devices.clear();
		for (Device device : req.getDevices())
		{
			_devices.put(device.getId(), device);
		}
		updateGroupStatus(_deviceGroups, _devices);

		if (isFirstTime)
		{
			_tree.expandAll();
			
			DeviceGroup group = null;
			// A null id passes this check, and then g.getId().equals(null) is simply false.
			if (!"".equals(_selectedGroupId))
			{
				for (DeviceGroup g : _deviceGroups)
				{
					if (g.getId().equals(_selectedGroupId))
					{
						group = g;
					}
				}
			}
			
			if (group != null)
			{
				_tree.select(_tree.findNode(group));
			}
			else
			{
				// Row 0 is the first visible group, because the root node is not counted as a row.
				_tree.setSelectionRow(0);
			}
		}
		else
		{
			TreeUtils.restoreExpansionAndSelection(_tree, _tree.getRoot(), selection);
		}
	}

	////////////////////////////////////////////////////////////////////////
	//	Accessors
	////////////////////////////////////////////////////////////////////////

	public Collection<DeviceGroup> getDeviceGroups()
	{
		return _deviceGroups;
	}


	public Host getHostBySelectedDeviceGroup()
	{
		return _host;
	}


	public Host getHost(DeviceGroup group)
	{
		return _host;
	}

	public DeviceGroup getSelectedDeviceGroup()
	{
		DeviceGroup group = null;
		DefaultMutableTreeNode node = _tree.getSelectedNode();
		
		if ( node != null )
		{
			group = (DeviceGroup)node.getUserObject();
		}
		
		return group;
	}


	public void reloadSelectedDeviceGroup()
	{
		DefaultMutableTreeNode node = _tree.getSelectedNode();
		_tree.unselect(node);
		_tree.select(node);
	}


	public void selectParentDeviceGroup()
	{
		DefaultMutableTreeNode node = _tree.getSelectedNode();

		if (node != null)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if (parent != null)
			{
				_tree.unselect(node);
				_tree.select(parent);
			}
		}
	}
	
	@Override
	public JComponent getControl()
	{
		return _panel;
	}
	
	/**
	 * Notify all interested listeners when the user selects a
	 * device group.
	 */
	protected void fireSelectionEvent()
	{
		SelectionEvent event = null;
		Object[] listeners = _listeners.getListenerList();

		// EventListenerList keeps class and listener pairs; walking from the end notifies the
		// listeners added last first, and the event is built once, only when a listener exists.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == SelectionListener.class)
			{
				if (event == null)
				{
					DeviceGroup deviceGroup = getSelectedDeviceGroup();
					Collection<DeviceGroup> dg = new ArrayList<DeviceGroup>();
					if (deviceGroup != null)
					{
						dg.add(deviceGroup);
					}
					event = new SelectionEvent<DeviceGroup>(this, dg);
				}
				((SelectionListener)listeners[i+1]).selectionEvent(event);
			}
		}
	}


	////////////////////////////////////////////////////////////////////////
	//	GUI Events
	////////////////////////////////////////////////////////////////////////

	private void _tree_nbTreeEvent(NBTree.Event ev)
	{
		int type = ev.getType();
		
		switch (type)
		{
			// select / deselect
			case NBTree.Event.SELECT:
			case NBTree.Event.NOSELECT:
				fireSelectionEvent();
				break;

			// popup trigger
			case NBTree.Event.POPUP:
				if (_showPopupMenu)
				{
					// Moves the selection to the node under the pointer before the popup listeners
					// run.
					TreeUtils.updateSelectionForPopupMenu(_tree, ev.getX(), ev.getY());
					PopupTriggerEvent.firePopupTriggerEvent
						(_listeners, new PopupTriggerEvent(_tree, ev.getX(), ev.getY()));
					
				}
				break;
		}
	}

	/**
	 * When we get an event on the device, update out internal state and determine if we
	 * need to repaint the tree.
	 * 
	 * @param ev - state of the device
	 */
	public void update(DeviceEvent ev)
	{
		Device d = ev.getDevice();
		// Create and delete always recompute; an update recomputes only when the severity changed,
		// or when the device was not known before.
		boolean updateGroupStatus = true;
		
		if (ev.isCreate())
		{
			_devices.put(d.getId(), d);
		}
		else if (ev.isDelete())
		{
			_devices.remove(d.getId());
		} 
		else {
			Device oldDev = _devices.get(d.getId());
			_devices.put(d.getId(), d);
			if (oldDev != null)
			{
				// update group status for update events only
				// when the device severity changes.
				updateGroupStatus = !oldDev.getSeverity().equals(d.getSeverity());
			}
		}

		if (updateGroupStatus)
		{
			updateGroupStatus(_deviceGroups, _devices);
			_tree.invalidate();
			_tree.validate();
			_tree.repaint();
		}
	}

	/**
	 * Clears every alerting flag, then marks each group that holds a device in alert; a group
	 * already marked is not checked again.
	 */
	private void updateGroupStatus(Collection<DeviceGroup> groups, ConcurrentHashMap<String, Device> devices)
	{
		// Nothing to do until both the groups and the devices are known
		if(groups == null || devices == null) return;

		for (DeviceGroup group : groups)
		{
			group.setAlerting(false);
		}
		
		for (Device device : devices.values())
		{
			for (DeviceGroup group : groups)
			{
				// Group membership is checked against the device's bot
				boolean isDeviceInGrp = false;
				if (device instanceof Pod)
				{
					// obtain our bot from the pod device
					Bot bot = (Bot)devices.get(device.getBotId());
					isDeviceInGrp = group.contains(device, bot);
				}
				else if(device instanceof Bot)
				{
					// a bot is its own bot
					isDeviceInGrp = group.contains(device, (Bot)device);
				}
					
				if (!group.isAlerting() && device.getSeverity().isAlert() && isDeviceInGrp)
				{
					group.setAlerting(true);
					DefaultMutableTreeNode node = TreeUtils.findNode(_tree.getRoot(), group);
					if (node != null)
					{
						_model.nodeChanged(node);
					}
				}
			}	
		}
	}
	
	/**
	 * Selects a device group with the specified id
	 * 
	 * @param id
	 *            of the device group to select.
	 */
	public void selectDeviceGroup(String id)
	{
		DeviceGroup group = null;
		// Remembered so that the first load can select this group if the groups are not loaded
		// yet.
		_selectedGroupId = id;

		if (_deviceGroups != null)
		{
			for (DeviceGroup g : _deviceGroups)
			{
				if (g.getId().equals(id))
				{
					group = g;
				}
			}
	
			// If no group matches, findNode gets null; what select then does is up to NBTree.
			_tree.select(_tree.findNode(group));
		}
	}
	
}
