/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API, of which no registry
 * serves the classes. The serial ports are those named by the system property javax.comm.ports,
 * a comma-separated list of NAME=HOST:PORT entries (for example COM1=127.0.0.1:7001). Opening a
 * port connects it over TCP to that address, where the serial device, or a stand-in for it,
 * listens; the socket's two streams are the port's. With nothing listening there, the port opens
 * as a line with no device attached.
 */
package javax.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    private static final String PORTS = "javax.comm.ports";

    /** The identifiers handed out so far, by entry of the setting, so that owners are kept. */
    private static final Map<String, CommPortIdentifier> IDENTIFIERS = new HashMap<>();

    private final String _name;
    private final String _host;
    private final int _port;
    /** The application that has the port open, or null. */
    private String _owner;

    private CommPortIdentifier(String name, String host, int port)
    {
        _name = name;
        _host = host;
        _port = port;
    }

    /**
     * Returns the identifiers of the ports named by the setting, in its order.
     */
    public static Enumeration getPortIdentifiers()
    {
        List<CommPortIdentifier> ports = new ArrayList<>();
        synchronized (IDENTIFIERS) {
            for (String entry : System.getProperty(PORTS, "").split(",")) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                CommPortIdentifier id = IDENTIFIERS.get(entry);
                if (id == null) {
                    int eq = entry.indexOf('=');
                    int colon = entry.lastIndexOf(':');
                    id = new CommPortIdentifier(entry.substring(0, eq).trim(), entry.substring(eq + 1, colon).trim(),
                            Integer.parseInt(entry.substring(colon + 1).trim()));
                    IDENTIFIERS.put(entry, id);
                }
                ports.add(id);
            }
        }
        return Collections.enumeration(ports);
    }

    public String getName()
    {
        return _name;
    }

    public int getPortType()
    {
        // Always serial in this stub, while javax.comm also reports PORT_PARALLEL for parallel
        // ports.
        return PORT_SERIAL;
    }

    /**
     * Opens the port for the application, waiting up to <code>timeout</code> milliseconds for
     * another owner to close it.
     *
     * @throws PortInUseException if the port is still owned after the timeout
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException
    {
        synchronized (this) {
            long end = System.currentTimeMillis() + timeout;
            // This stub only waits for the owner, while javax.comm also asks it, through its
            // ownership listeners, to give the port up.
            while (_owner != null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new PortInUseException(_owner);
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new PortInUseException(_owner);
                }
            }
            _owner = appName;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(_host, _port), timeout);
        } catch (IOException e) {
            // no device on the line
            socket = null;
        }
        return new SerialPort(this, socket);
    }

    /** Called by the port when it is closed. */
    synchronized void release()
    {
        _owner = null;
        notifyAll();
    }
}
