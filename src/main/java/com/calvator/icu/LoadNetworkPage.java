/*
 * Shows a loading page while a background worker reads the network settings from a device, then
 * replaces it with the device's own panel. start(device) records the device and registers the page
 * as its status listener, so each status message replaces the status label. It then lays out the
 * header and status and launches the worker. On a true result the content pane holds
 * device.getLoadPanel(), on false the wizard steps back, and on a failure the message is shown and
 * Next is disabled. exiting closes the device through the same field that willBecomeInvisible
 * clears.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.SwingWorker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JPanel;

class LoadNetworkPage extends Page
	implements DeviceStatusListener
{
	private ICUWizard _wizard;
	private Device _device;

	private JLabel _header;
	private JLabel _status;

	public LoadNetworkPage(ICUWizard wizard)
	{
		super(NLS.getString("icu.load.title"));
		_wizard = wizard;

		_status = new JLabel();
		_header = new JLabel();
	}

	public void start(Device device)
	{
		_device = device;
		_device.setDeviceStatusListener(this);

		_status.setText(" ");
		_header.setText(NLS.getString("icu.load.loading"));

		JPanel pane = getContentPane();
		// Clearing first lets start run again on a reused page without stacking labels from an
		// earlier run.
		pane.removeAll();
		pane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Header Label
		gbc.anchor    = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx   = 1;
		pane.add(_header, gbc);

		// Status Label
		gbc.insets = new Insets(5, 0, 0, 0);
		pane.add(_status, gbc);

		pane.revalidate();

		// start the loading
		new LoadNetworkWorker(device).start();
	}

	public void exiting()
	{
		_device.close();
	}

	public void willBecomeInvisible()
	{
		_device.setDeviceStatusListener(null);
		_device = null;
	}

	public void deviceStatusUpdate(Device device, String msg)
	{
		_status.setText(msg);
	}

	private class LoadNetworkWorker extends SwingWorker
	{
		/**
		 * The worker keeps its own reference, so clearing the page's device in willBecomeInvisible
		 * does not affect a load still in progress.
		 */
		private Device _device;

		public LoadNetworkWorker(Device device)
		{
			super(LoadNetworkPage.this);
			_device = device;
		}

		protected Object construct()
			throws Exception
		{
			return _device.load();
		}

		protected void finished()
		{
			try
			{
				// The result of device.load() must be a Boolean: true shows the device's load
				// panel and false returns to the previous wizard page.
				Boolean value = (Boolean)get();
				if (value.booleanValue())
				{
					getContentPane().removeAll();
					getContentPane().setLayout(new BorderLayout());
					getContentPane().add(_device.getLoadPanel());
					getContentPane().revalidate();
				}
				else
				{
					_wizard.back();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				// A failed load reaches here. The header is blanked, the cause's message replaces
				// the status text, and Next is disabled before the warning is raised.
				_header.setText("");
				_status.setText(e.getCause().getMessage());
				Main.getWizard().setNextEnabled(false);
				warn(e.getCause().getMessage(), e);
			}
		}
	}

}
