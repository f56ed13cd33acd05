/*
 * Runs a local HTTP server at the heartbeat path whose reply depends on _serverStart. Through
 * reflection it installs a BCApp logged in to that server, then attaches a status updater bound to
 * a label and subscribes a shutdown listener. It calls the private checkPulse directly and reads
 * the label after each call. The start times 1000, 0, 1000 and 2000 cover an answering server, a
 * silent one, the same run answering again, and a new run.
 */
package com.calvator.gui.nbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.apc.isxc.util.HostImpl;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.NBApp;
import com.calvator.nls.NLS;
import com.calvator.xfer.Encoder;
import com.calvator.xfer.events.ServerShutdownEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The heartbeat's connection status: a server that answers shows its host, one that stops
 * answering shows the console disconnected, and one that answers again as a new run of the
 * server (another start time) makes the console shut down.
 */
class HeartbeatMonitorTest {

    /** The start time the server reports, or 0 for a server that answers 404. */
    private volatile long _serverStart;

    /**
     * Set by the listener; stays null until a ServerShutdownEvent arrives through the event
     * channel.
     */
    private ServerShutdownEvent _shutdown;

    /**
     * Keeps the last ServerShutdownEvent it receives, so the test can read the event's message
     * key.
     */
    public class ShutdownListener implements EventChannelListener {
        public void handleEventChannel(ServerShutdownEvent ev) {
            _shutdown = ev;
        }
    }

    /**
     * Runs one heartbeat check on the calling thread, then reads the label through invokeAndWait.
     * Any label update the check has already queued on the event dispatch thread runs first.
     */
    private String pulse(Method checkPulse, JLabel indicator) throws Exception {
        checkPulse.invoke(HeartbeatMonitor.getInstance());
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = indicator.getText());
        return text[0];
    }

    @Test
    void theStatusFollowsTheServerAndANewServerRunShutsTheConsoleDown() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nbc/compress/timeout/heartbeat", exchange -> {
            // A start time of 0 makes the server answer 404 with no body, which the monitor sees
            // as no answer.
            if (_serverStart == 0) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The body is two encoded longs: the current time, then the start time of this server
            // run.
            StringWriter xml = new StringWriter();
            ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
            out.writeLong(System.currentTimeMillis());
            out.writeLong(_serverStart);
            out.close();
            byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            // the console logged in to that server
            BCApp app = new BCApp(".", null, false);
            Field instance = NBApp.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, app);
            Field current = BCApp.class.getDeclaredField("currentServer");
            current.setAccessible(true);
            current.set(app, new HostImpl("127.0.0.1", "central", server.getAddress().getPort(), false, false));
            JLabel indicator = new JLabel();
            // The updater writes the status into this label, which pulse reads after each check.
            HeartbeatMonitor.getInstance().addListener(new HeartbeatStatusUpdater(indicator));
            EventChannel.getInstance().subscribe(new ShutdownListener());
            Method checkPulse = HeartbeatMonitor.class.getDeclaredMethod("checkPulse");
            checkPulse.setAccessible(true);

            // First answer with start time 1000: the label shows the host label text followed by
            // the server name central.
            _serverStart = 1000;
            assertEquals(NLS.tr("nbc.server.hostlabel") + " central", pulse(checkPulse, indicator));
            _serverStart = 0;
            // A 404 turns the label to disconnected, but a silent server must not trigger a
            // shutdown.
            assertEquals(NLS.tr("nbc.connection.status.disconnect"), pulse(checkPulse, indicator));
            assertNull(_shutdown);

            // the same run of the server answers again: the console goes on
            _serverStart = 1000;
            assertEquals(NLS.tr("nbc.server.hostlabel") + " central", pulse(checkPulse, indicator));
            assertNull(_shutdown);

            // A start time different from the one seen before (2000 against 1000) means a new run,
            // and the event carries the restart key.
            _serverStart = 2000;
            pulse(checkPulse, indicator);
            assertEquals("nbc.heartbeat.shutdownOnRestart", _shutdown.getNlsMsgKey());
        } finally {
            server.stop(0);
        }
    }
}
