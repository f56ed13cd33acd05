/*
 * Saves edited network settings to a device and shows the progress and the outcome. start(device)
 * registers the page as the device's status listener, so each status message is appended as a new
 * line in a read-only text area. It then lays out the header and status and starts the save worker
 * only if device.doneEditing() returns true. On success the content pane is replaced by
 * device.getSavePanel(); on failure the cause's message is shown and Finish is disabled. The
 * device stays set after the page is hidden, so getHostName and getIpAddress can still be called
 * afterwards.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.SwingWorker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

class SaveNetworkPage extends Page
	implements DeviceStatusListener
{
	private Device _device;
	private JLabel _header;
	private JTextArea _status;

	public SaveNetworkPage()
	{
		super(NLS.getString("icu.save.title"));

		_header  = new JLabel();
		_status  = new JTextArea("", 10, 10);
		// The text area takes the label background and font and is neither editable nor focusable,
		// so the multi-line status reads like plain label text.
		_status.setBackground(UIManager.getColor("Label.background"));
		_status.setFont(UIManager.getFont("Label.font"));
		_status.setEditable(false);
		_status.setFocusable(false);
	}

	/**
	 * @return The hostname of the device we just saved settings to.
	 */
	public String getHostName()
	{
		// Only DeviceBot20 and DeviceBot30 supply a host name; for any other device, or before
		// start has run, the result is null.
		String hostname = null;

		if (_device instanceof DeviceBot20)
		{
			DeviceBot20 bot = (DeviceBot20)_device;
			hostname = bot.getHostName();
		}
		else if (_device instanceof DeviceBot30)
		{
			DeviceBot30 bot = (DeviceBot30)_device;
			hostname = bot.getHostName();
		}

		return hostname;
	}

	/**
	 * @return The IP address of the device we just saved settings to.
	 */
	public String getIpAddress()
	{
		// As with getHostName, only the two bot device types give a value; any other device gives
		// null.
		String ip_address = null;

		if (_device instanceof DeviceBot20)
		{
			DeviceBot20 bot = (DeviceBot20)_device;
			ip_address = bot.getIpAddress();
		}
		else if (_device instanceof DeviceBot30)
		{
			DeviceBot30 bot = (DeviceBot30)_device;
			ip_address = bot.getIpAddress();
		}

		return ip_address;
	}

	public void start(Device device)
	{
		_device = device;
		_device.setDeviceStatusListener(this);

		// Cleared because deviceStatusUpdate appends, and a reused page would otherwise keep the
		// messages from an earlier save.
		_status.setText("");
		_header.setText(NLS.getString("icu.save.saving"));

		JPanel pane = getContentPane();
		pane.removeAll();
		pane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Header Label
		gbc.anchor    = GridBagConstraints.WEST;
		gbc.fill      = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx   = 1;
		pane.add(_header, gbc);

		// Status text area
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridx  = 0;
		gbc.gridy  = 0;
		pane.add(_status, gbc);

		pane.revalidate();

		// start the saving
		if (device.doneEditing())
			new SaveNetworkWorker(device).start();
	}

	public void willBecomeInvisible()
	{
		// Only the listener is detached, so later status messages are no longer appended; the
		// device reference stays.
		_device.setDeviceStatusListener(null);
	}

	public void deviceStatusUpdate(Device device, String msg)
	{
		_status.append(msg);
		_status.append("\n");
	}

	private class SaveNetworkWorker extends SwingWorker
	{
		private Device _device;

		public SaveNetworkWorker(Device device)
		{
			super(SaveNetworkPage.this);
			_device = device;
		}

		protected Object construct()
			throws Exception
		{
			_device.save();
			return null;
		}

		protected void finished()
		{
			try
			{
				get();

				// Reached only when the save completed without throwing, so the progress view is
				// swapped for the device's own result panel.
				JPanel pane = SaveNetworkPage.this.getContentPane();
				pane.removeAll();
				pane.setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();

				// Device save result panel
				gbc.anchor    = GridBagConstraints.WEST;
				gbc.fill      = GridBagConstraints.BOTH;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.weightx   = 1;
				gbc.insets    = new Insets(0, 0, 0, 10);
				pane.add(_device.getSavePanel(), gbc);

				pane.revalidate();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				// The header is set to a single space rather than emptied, and the cause's message
				// replaces all the accumulated status lines.
				_header.setText(" ");
				_status.setText(e.getCause().getMessage());
				Main.getWizard().setFinishEnabled(false);
				warn(e.getCause().getMessage(), e);
			}
		}
	}

}
