/*
 * Modal dialog that edits one IP interface through a NetworkSettingsPanel and either writes it to
 * the host or, in mass-config mode, only hands it back to the caller. On ok the panel input is
 * checked first. A RequesterWorker then runs the request from getWriteRequester, and
 * requestFinished closes the dialog only if the write succeeded. In mass-config mode no status
 * polling or write happens, and the built interface is read back through getInterface.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDefaultRouteCls;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.request.NetworkRequester;
import com.calvator.request.NetworkWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

public class IPEditDialog extends NBDialog implements RequesterWorker.Listener
{
	private Host						_host;
	/**
	 * Raw list expected to hold NbIPInterface entries, since verify casts each one.
	 */
	private List						_interfaces;
	private NbDefaultRouteCls			_defaultRoute;
	private NbIPInterface				_nbIPInterface;
	private NetworkRequester			_req;
	private NetworkSettingsPanel		_netSettingsPanel;
	private boolean						_massConfigMode;

	public IPEditDialog(Frame owner, Host host, NbIPInterface nbIPIntf,
					NbIPInterfaceStatus nbIPIntfStatus,
					NetworkRequester req, List interfaces, boolean isMassConfigMode)
	{
		super(owner, NLS.getString("config.ip.edit.title"), true);
		_massConfigMode = isMassConfigMode;
		// init creates _netSettingsPanel, so it must run before the status poll below uses it.
		init(host, nbIPIntf, nbIPIntfStatus, req, interfaces);

		if (!_massConfigMode)
			_netSettingsPanel.pollHostForStatus(host);
	}

	public IPEditDialog(Dialog owner, Host host, NbIPInterface nbIPIntf,
					NbIPInterfaceStatus nbIPIntfStatus,
					NetworkRequester req, List interfaces, boolean isMassConfigMode)
	{
		super(owner, NLS.getString("config.ip.edit.title"), true);
		_massConfigMode = isMassConfigMode;
		init(host, nbIPIntf, nbIPIntfStatus, req, interfaces);

		if (!_massConfigMode)
			_netSettingsPanel.pollHostForStatus(host);
	}

	public NbIPInterface getInterface()
	{
		// Set from the panel input by ok or getWriteRequester; null until one of them runs.
		return _nbIPInterface;
	}

	public void setDefaultRoute(NbDefaultRouteCls defaultRoute)
	{
		_defaultRoute = defaultRoute;
	}

	@Override
	public void ok()
	{
		if (verify())
		{
			// defer until requestFinished is called.
			if(!_massConfigMode)
				new RequesterWorker(this, getWriteRequester(), this).start();
			else
			{
				_nbIPInterface = _netSettingsPanel.createInterface();
				super.ok();
			}
		}
	}

	public NetworkWriteRequester getWriteRequester()
	{
		_nbIPInterface = _netSettingsPanel.createInterface();

		NetworkWriteRequester req = new NetworkWriteRequester(_host);
		req.addNbIPInterface(_nbIPInterface);

		// if the interface being disabled is set as the default route
		// then clear the default route
		if (_defaultRoute != null && _defaultRoute.getDefaultRouteId() != null &&
			!_nbIPInterface.isEnabled() && _defaultRoute.getDefaultRouteId()
			.equals(_nbIPInterface.getId()))
		{
			// E.g. route id equals this interface's id and the interface is now disabled: the id
			// is nulled and the route update goes out in the same write request.
			_defaultRoute.setDefaultRouteId(null);
			req.updateDefaultRoute(_defaultRoute);
		}

		return req;
	}

	@Override
	public void requestFinished(Requester req, Throwable exception)
	{
		// The request comes from getWriteRequester via ok, so the cast holds; on failure the error
		// is shown and the dialog stays open.
		NetworkWriteRequester write = (NetworkWriteRequester)req;

		if (write.isSuccess())
		{
			super.ok();
		}
		else
		{
			error(NLS.getString("config.ip.error.save"), exception);
		}
	}

	private boolean verify()
	{
		if (!_netSettingsPanel.verify())
			return false;

		// A disabled interface passes only if some entry of _interfaces reports enabled; an empty
		// list fails with an alert.
		if (!_netSettingsPanel.isInterfaceEnabled())
		{
			boolean enabled = false;
			for (int i = 0; i < _interfaces.size(); i++)
			{
				NbIPInterface ip = (NbIPInterface)_interfaces.get(i);
				if (ip.isEnabled())
				{
					enabled = true;
					break;
				}
			}

			if (!enabled)
			{
				AlertDialog.error(this, NLS.getString("config.ip.error.noInterfaceEnabled"));
				return false;
			}
		}

		return true;
	}


	private void init(Host host, NbIPInterface nbIPIntf, NbIPInterfaceStatus nbIPIntfStatus,
					NetworkRequester req, List interfaces)
	{
		_host = host;
		_interfaces = interfaces;

		_netSettingsPanel = new NetworkSettingsPanel(nbIPIntf, nbIPIntfStatus, req, true);

		getContentPane().add(_netSettingsPanel);

		// Sizes the dialog to the panel before centering it.
		pack();
		centerInFrame();
	}
}
