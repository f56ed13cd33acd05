/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API, of which no registry serves
 * the classes: an open serial port, here a TCP connection to the device's address (see
 * CommPortIdentifier). Line settings are checked as a serial driver checks them; the connection
 * carries the bytes only.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SerialPort
{
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;
    public static final int FLOWCONTROL_NONE = 0;

    private final CommPortIdentifier _id;
    /** The connection to the device, or null if no device is attached. */
    private final Socket _socket;
    private final InputStream _in;
    private final OutputStream _out;
    private boolean _open = true;

    SerialPort(CommPortIdentifier id, Socket socket)
    {
        _id = id;
        _socket = socket;
        InputStream in = InputStream.nullInputStream();
        OutputStream out = OutputStream.nullOutputStream();
        if (socket != null) {
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                // a connection closed at once: no device
            }
        }
        _in = in;
        _out = out;
    }

    public InputStream getInputStream() throws IOException
    {
        return _in;
    }

    public OutputStream getOutputStream() throws IOException
    {
        return _out;
    }

    /**
     * Makes a read wait at most <code>timeout</code> milliseconds for input.
     */
    public void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException
    {
        if (_socket != null) {
            try {
                _socket.setSoTimeout(timeout);
            } catch (SocketException e) {
                throw new UnsupportedCommOperationException(e.toString());
            }
        }
    }

    /**
     * Checks the line settings: a positive baud rate, 5 to 8 data bits, 1, 2 or 1.5 (3) stop bits
     * and a parity from none (0) to space (4).
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
        throws UnsupportedCommOperationException
    {
        if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3 || parity < 0 || parity > 4) {
            throw new UnsupportedCommOperationException("Unsupported parameters: " + baudRate + " baud, " + dataBits
                    + " data bits, stop bits " + stopBits + ", parity " + parity);
        }
    }

    /**
     * Checks the flow control mode, a combination of RTS/CTS and XON/XOFF in and out (bits 0-3).
     */
    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException
    {
        if ((flowcontrol & ~0xF) != 0) {
            throw new UnsupportedCommOperationException("Unsupported flow control mode: " + flowcontrol);
        }
    }

    /** Data Terminal Ready: raised by this end while the port is open. */
    public boolean isDTR()
    {
        // DTR here follows the open state only, while javax.comm lets setDTR change it.
        return _open;
    }

    /** Data Set Ready: raised by the device while one is connected. */
    public boolean isDSR()
    {
        return _open && _socket != null && !_socket.isClosed();
    }

    public void close()
    {
        if (!_open) {
            return;
        }
        _open = false;
        try {
            if (_socket != null) {
                _socket.close();
            }
        } catch (IOException e) {
            // closed anyway
        } finally {
            _id.release();
        }
    }
}
