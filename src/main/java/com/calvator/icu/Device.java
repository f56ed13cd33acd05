package com.calvator.icu;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Base class for a device reached over a serial port. Subclasses load, edit and save its
 * configuration.
 */
abstract class Device
{
	/**
	 * A string holding the single ESC character.
	 */
	protected static final String ESCAPE = new String(new byte[] { 0x1b });

	/**
	 * readUntil checks at most 50 lines. It reads 51, because the line read in the last pass is
	 * never checked.
	 */
	private static final int READ_UNTIL_LIMIT = 50;

	protected Logger         log;
	protected BufferedSerialPort port;

	private DeviceStatusListener _listener;
	private String _name;

	public Device(BufferedSerialPort port)
	{
		log       = Logger.getLogger(getClass());
		this.port = port;
	}

	/**
	 * Sets the device status listener.
	 *
	 * @param l the device listener.
	 */
	public void setDeviceStatusListener(DeviceStatusListener l)
	{
		_listener = l;
	}

	/** Returns the title of the device. */
	public abstract String getName();

	/** Closes the serial port. */
	public abstract void close();

	/**
	 * Determines if the user is logged in and loads device settings.
	 *
	 * @throws DeviceException if there is a problem loading the device.
	 */
	public boolean load()
		throws DeviceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("Loading " + port.getName());
		}

		// NOTE: This default implementation always returns true
		return true;
	}

	/**
	 * Returns the panel to display while loading, or null if one is not
	 * supported.
	 *
	 * @return the {@link JComponent} to displayed while loading, or null if
	 * one is not supported.
	 */
	public abstract JComponent getLoadPanel();

	/**
	 * Returns true if the user is done making modifications.
	 *
	 * @return true if the user is done making modifications, otherwise
	 * false is returned and the editor is still active.
	 */
	public abstract boolean doneEditing();

	/**
	 * Saves the configuration to the device.
	 *
	 * @throws DeviceException if there is a problem saving the device.
	 */
	public abstract void save()
		throws DeviceException;

	/**
	 * Returns the panel to display while saving, or null if one is not
	 * supported.
	 *
	 * @return the {@link JComponent} to displayed while saving, or null if
	 * one is not supported.
	 */
	public abstract JComponent getSavePanel();

	/**
	 * Returns the {@link CommPortIdentifier} of the device.
	 *
	 * @return the {@link CommPortIdentifier} of the device.
	 */
	public CommPortIdentifier getCommPortIdentifier()
	{
		return port.getCommPortIdentifier();
	}

	protected String getSetting(String expect, String line)
	{
		// Returns the text after the first occurrence of expect. If expect is absent, index is -1;
		// for a 4-character expect the result is then line.substring(3).
		int index = line.indexOf(expect);
		return line.substring(index + expect.length());
	}

	protected void readUntil(String value)
		throws IOException
	{
		readUntil(value,true);
	}

	protected void readUntil(String value, boolean startsWith)
		throws IOException
	{
		String  line = port.readLine();
		boolean found;

		if (log.isDebugEnabled())
		{
			if (startsWith)
				log.debug("readUntil: Starts with '" + value + "'");
			else
				log.debug("readUntil: Ends with '" + value + "'");
		}

		for (int i=0; i<READ_UNTIL_LIMIT; i++)
		{
			found = false;
			// Empty lines, returned on a read timeout, still count toward the limit.
			if (line.length() > 0)
			{
				if (startsWith)
				{
					found = line.startsWith(value);
				} else
				{
					found = line.endsWith(value);
				}

				if (log.isDebugEnabled())
				{
					if (found) { log.debug("\tfound: " + line); }
					else       { log.debug("\t nope: " + line); }
				}
				
				if (found)
				{
					return;
				}
			}
			line = port.readLine();
		}

		throw new IOException("Cannot find value: " + value);
	}

	protected void notifyListener(final String msg)
	{
		if (_listener != null)
		{
			// The listener is always called on the event dispatch thread.
			if (SwingUtilities.isEventDispatchThread())
			{
				_listener.deviceStatusUpdate(this,msg);

			} else
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						// Device.this is needed because plain this here refers to the Runnable.
						_listener.deviceStatusUpdate(Device.this,msg);
					}
				};
				SwingUtilities.invokeLater(r);
			}
		}
	}

	protected void debug(String header, String line)
	{
		if(log.isDebugEnabled() && line.length() > 0)
			log.debug(header + ": " + line);
	}
}
