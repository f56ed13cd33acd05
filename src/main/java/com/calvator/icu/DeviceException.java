package com.calvator.icu;

/**
 * Thrown when the settings of a device on the serial console cannot be loaded or saved.
 */
public class DeviceException extends Exception
{
	public DeviceException(String msg)
	{
		super(msg);
	}

	/**
	 * The cause keeps the underlying serial or I/O failure attached to the message.
	 */
	public DeviceException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
