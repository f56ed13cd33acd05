package com.calvator.icu;

import com.calvator.nls.NLS;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * Wraps a javax.comm serial port with a character reader and writer, set up as 38400 baud, 8 data
 * bits, no parity, 1 stop bit and no flow control.
 */
class BufferedSerialPort
{
	private static final Logger LOG = Logger.getLogger(DeviceFactory.class);

	private static final int BAUD_RATE    = 38400;
	private static final int DATA_BITS    = 8;
	private static final int PARITY       = SerialPort.PARITY_NONE;
	private static final int STOP_BITS    = SerialPort.STOPBITS_1;
	private static final int FLOW_CONTROL = SerialPort.FLOWCONTROL_NONE;
	/**
	 * Milliseconds that open waits to obtain the port.
	 */
	private static final int CONN_TIMEOUT = 1000;	// 1s
	private static final int READ_TIMEOUT = 5000;	// 5s

	private CommPortIdentifier _comm;
	private SerialPort _port;
	private Reader     _in;
	private Writer     _out;
	private char       _buf[];

	public BufferedSerialPort(CommPortIdentifier comm)
	{
		_comm = comm;
		// Lines longer than 256 characters keep only their first 256. Reading still goes on until
		// a terminator arrives.
		_buf  = new char[256];
	}

	/**
	 * Returns the {@link CommPortIdentifier} for the serial port.
	 *
	 * @return the {@link CommPortIdentifier} for the serial port.
	 */
	public CommPortIdentifier getCommPortIdentifier()
	{
		return _comm;
	}

	/**
	 * Returns the name of the port.
	 *
	 * @return the name of the port.
	 */
	public String getName()
	{
		return _comm.getName();
	}

	/**
	 * Returns true if the port is open.
	 *
	 * @return true if the port is open, otherwise false is returned.
	 */
	public boolean isConnected()
	{
		return (_port != null);
	}

	/**
	 * Opens the port.
	 *
	 * @throws IOException if an I/O error occurs.
	 * @throws PortInUseException if the port is already in use.
	 */
	public void open() throws IOException, PortInUseException,
		UnsupportedCommOperationException
	{
		_port = _comm.open(NLS.getString("icu"), CONN_TIMEOUT);
		_port.enableReceiveTimeout(READ_TIMEOUT);
		_port.setSerialPortParams(BAUD_RATE,DATA_BITS,STOP_BITS,PARITY);
		_port.setFlowControlMode(FLOW_CONTROL);

		_in  = new InputStreamReader(_port.getInputStream());
		// One byte per character, so that control bytes such as the reset byte reach the device.
		_out = new OutputStreamWriter(_port.getOutputStream(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Closes the port.
	 */
	public void close()
	{
		try
		{
			if (_in != null)
			{
				_in.close();
			}

			if (_out != null)
			{
				_out.close();
			}

			if (_port != null)
			{
				_port.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();

		} finally
		{
			// Cleared even if a close throws, so isConnected reports false afterwards.
			_in   = null;
			_out  = null;
			_port = null;
		}
	}

	/**
	 * Reads a single character from the device. This method is non-blocking
	 * and if no bytes are available it will immediately return a value of zero.
	 *
	 * @return a character or a zero if no characters are read.
	 */
	public char read()
		throws IOException
	{
		if(_port.isDTR())
		{
			if (waitForReadReady(50))
			{
				return (char)_in.read();
			}
		}
		return 0;
	}

	/**
	 * Reads a line of input from the serial port.
	 *
	 * @return a line of input from the serial port.
	 */
	public String readLine()
		throws IOException
	{
		return readLine(1000);
	}

	/**
	 * Reads a line of input from the serial port.
	 *
	 * @param timeout the amount of time to wait for each character to
	 * 	become available.
	 *
	 * @return a line of input from the serial port.
	 */
	public String readLine(long timeout)
		throws IOException
	{
		char ch = 0;
		int  i  = 0;

		Arrays.fill(_buf,(char)0);

		// A line ends at '\n' or ']'. The final trim drops a trailing newline but leaves the ']'
		// in place.
		while (ch != '\n' && ch != ']')
		{
			if (waitForReadReady(timeout))
			{
				ch = (char)_in.read();

				// Pause briefly every few characters
				try
				{
					// Sleeps when i is 0, 5, 10 and so on. Once the buffer is full, i stays at 256
					// and, since 256 % 5 is 1, no further pauses happen.
					if (i % 5 == 0)
					{
						Thread.sleep(10);
					}
				} catch (Exception e) { }

				if (i < _buf.length)
				{
					_buf[i++] = ch;
				}

				// Login prompts end without a newline, so they are returned as soon as they appear
				// and are not trimmed.
				if (ch == ':')
				{
					String str = new String(_buf,0,i);
					if (str.endsWith("login:") ||
						str.endsWith("Password:"))
					{
						return str;
					}
				}

			} else
			{
				// A timeout returns an empty string and discards any partial input.
				return "";
			}
		}

		return new String(_buf,0,i).trim();
	}


	/**
	 * Sends characters to the serial port.
	 *
	 * @param str the string to send.
	 * @throws IOException if an I/O error occurs.
	 */
	public void send(String str)
		throws IOException
	{
		// When DSR is not set, the text is dropped and only a debug message is logged.
		if(_port.isDSR())
		{
			_out.write(str);
			_out.flush();
		}else
		{
			debug("DSR (Data Set Ready) is not set");
		}
	}

	/**
	 * Sends a single newline.
	 */
	public void sendLine()
		throws IOException
	{
		sendLine("");
	}

	/**
	 * Sends a string to the ICU followed by a newline.
	 *
	 * @param str the string to send.
	 *
	 * @throws IOException if an I/O error occurs.
	 */
	public void sendLine(String str)
		throws IOException
	{
		// Send a line
		if (str.length() < 10)
		{
			_out.write(str);

		} else
		{
			for (int i=0; i<str.length(); i++)
			{
				_out.write(str.charAt(i));

				if (i % 5 == 4)
				{
					// Send chunks of text to the ICU or else loosing data
					try
					{
						Thread.sleep(50);
					} catch (Exception e) { }

					_out.flush();
				}
			}
		}

		_out.write('\n');
		_out.flush();
	}

	/**
	 * Waits the specified amount of time for there to be ready to be read.
	 *
	 * @param timeout timeout in milliseconds to wait for input.
	 *
	 * @return true if the reader is ready, otherwise false is returned.
	 *
	 * @throws IOException if an I/O error occurs.
	 */
	private boolean waitForReadReady(long timeout)
		throws IOException
	{
		// Sleeps once for the full timeout rather than polling, so a wait always lasts the whole
		// period even if data arrives sooner.
		if (!_in.ready())
		{
			try
			{
				Thread.sleep(timeout);
			} catch (InterruptedException e) { }

			if (!_in.ready())
			{
				return false;
			}
		}

		return true;
	}

	private void debug(String msg)
	{
		Logger.getLogger(getClass()).debug(msg);
	}
}
