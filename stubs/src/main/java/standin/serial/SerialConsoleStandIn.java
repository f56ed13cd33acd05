/*
 * Stand-in for appliances on the serial ports that the setup wizard (com.calvator.icu) scans,
 * which can't be had here: each is a console (Bot13Console, Bot20Console) at the end of a serial
 * line, which the javax.comm stand-in carries over TCP. The appliance listens on 127.0.0.1 at the
 * port that javax.comm.ports names for its serial port (e.g. -Djavax.comm.ports=COM1=127.0.0.1:7001);
 * one connection at a time, as a serial port has one user. The device runs on whether a line is
 * connected or not; its output goes nowhere while none is. Its settings are seeded from
 * standin/serial/KIND.properties on the class path, or from the file given, and kept in memory.
 *
 * Usage: java standin.serial.SerialConsoleStandIn KIND:PORT[:FILE] ...   (KIND bot13 or bot20)
 */
package standin.serial;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class SerialConsoleStandIn
{
    private final Console _console;
    private final ServerSocket _server;
    private Socket _line;

    public static void main(String[] args) throws IOException
    {
        for (String arg : args) {
            String[] parts = arg.split(":", 3);
            SerialConsoleStandIn device = start(parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : null);
            System.out.println(parts[0] + " console on 127.0.0.1:" + device.getPort());
        }
    }

    /**
     * Starts an appliance of the kind, listening at the port (0: any free port), with the settings
     * of the file (null: the kind's own).
     */
    public static SerialConsoleStandIn start(String kind, int port, String file) throws IOException
    {
        Properties settings = new Properties();
        try (InputStream in = file != null ? new FileInputStream(file)
                : SerialConsoleStandIn.class.getResourceAsStream(kind + ".properties")) {
            if (in == null) {
                throw new IOException("Unknown console kind " + kind);
            }
            settings.load(in);
        }
        Console console = kind.equals("bot13") ? new Bot13Console(settings) : new Bot20Console(settings);
        return new SerialConsoleStandIn(console, new ServerSocket(port, 1, InetAddress.getLoopbackAddress()));
    }

    private SerialConsoleStandIn(Console console, ServerSocket server)
    {
        _console = console;
        _server = server;
        Thread t = new Thread(this::accept, "serial line " + getPort());
        t.setDaemon(false);
        t.start();
    }

    public int getPort()
    {
        return _server.getLocalPort();
    }

    /** The setting as the appliance holds it now. */
    public String getSetting(String key)
    {
        return _console.getSetting(key);
    }

    public void stop() throws IOException
    {
        _server.close();
    }

    private void accept()
    {
        while (!_server.isClosed()) {
            try {
                Socket line = _server.accept();
                synchronized (this) {
                    if (_line != null) {
                        _line.close();
                    }
                    _line = line;
                }
                Thread t = new Thread(() -> serve(line), "serial line " + getPort() + " in");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket line)
    {
        OutputStream out = null;
        try {
            out = line.getOutputStream();
            _console.attach(out);
            InputStream in = line.getInputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                _console.receive(b);
            }
        } catch (IOException e) {
            // the line was dropped
        } finally {
            _console.detach(out);
            try {
                line.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
