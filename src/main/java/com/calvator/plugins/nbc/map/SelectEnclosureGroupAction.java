/*
 * Menu action that selects in the bot view every pod sharing the bot of the clicked pod icon. The
 * constructor enables it only for an icon showing a non-base pod. actionPerformed collects the ids
 * of pods from allDevices with the same bot id and passes a membership predicate to the frame's
 * bot view.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Predicate;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

class SelectEnclosureGroupAction extends NBAction
{
	private MapPluginView _view;
	private MapIcon _icon;
	private Iterable<Device> _allDevices;

	public SelectEnclosureGroupAction(
				MapPluginView view, MapIcon icon, Iterable<Device> allDevices)
	{
		super(NLS.getString("plugin.map.menu.selectEncGroup"));
		_icon = icon;
		_view = view;
		_allDevices = allDevices;
		
		// A null icon, a non-pod device or a base pod leaves the action disabled.
		boolean enabled = false;
		if( icon != null )
		{
			Device device = icon.getDevice();
			if( device instanceof Pod ) 
			{
				Pod pod = (Pod)device;
				if( pod.isBase() == false )
				{
					enabled = true;
				}
			}
		}
		
		setEnabled( enabled );
	}

	public void actionPerformed( ActionEvent ev )
	{
		// The cast relies on the constructor enabling the action only for pod icons.
		String botId = ((Pod)_icon.getDevice()).getBotId();
		
		final ArrayList<String> ids = new ArrayList<String>();
		for(Device d: _allDevices)
		{
			if( (d instanceof Pod) && (((Pod)d).getBotId().equals(botId)) )
			{
				ids.add(d.getId());
			}
		}

		// When no pod matches, the bot view's selection is left untouched.
		if( ids.size() > 0 ) {
			Predicate p = new Predicate<Device>()
			{
				@Override
			    public boolean evaluate(Device d)
			    {
					// Marks a device as selected when its id is among the collected pod ids.
					return ids.contains(d.getId());
				}
			};
			((BCAppFrame)getFrame(ev))
							.getBotView().select(p);
		}
	}
}
