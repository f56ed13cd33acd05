package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Saves a device group on the server, a new one (id ending in "_*") or a changed one; the server
 * answers with the group as saved, with its id.
 */
public class SaveDeviceGroupRequester extends AbstractXmlServerRequester
{
	private DeviceGroup _group;

	public SaveDeviceGroupRequester(Host host, DeviceGroup group)
	{
		super(host, "/nbc/compress/devicegroup/save");
		_group = group;
	}

	public DeviceGroup getDeviceGroup()
	{
		return _group;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);
		// The whole group goes to the server as XML under devicegroup.
		hints.addParameter("devicegroup", objectToXml(_group));
		return hints;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// The server's copy replaces the group passed in, so getDeviceGroup returns the saved
		// version only after the reply is handled.
		_group = (DeviceGroup)input.readObject();
	}
}
