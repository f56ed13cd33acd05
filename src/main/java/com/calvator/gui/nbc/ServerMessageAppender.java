package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.Message;
import com.calvator.gui.MessageAppender;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.util.Disposable;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.events.KeepAliveEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An event appender that will fetch log events from the server log stream.
 */
public class ServerMessageAppender extends MessageAppender implements Disposable, Runnable {
    
    /** 
     * Used to increment the session id of each instance of this appender.
     * Used by the server to keep this server message logging distinct
     * from the server event handler session id   */
    public static long SESSION_ID = -1;
    
    private Host _server;
    private String _sessionId;
    private AtomicBoolean _running = new AtomicBoolean(true);
    private TimeZone _timeZone;

    /**
     * Constructs a new ServerMessageAppender.
     */
    protected ServerMessageAppender() {
        // Pre-increment on the shared counter, so the first instance gets "0" and each later one
        // the next number. The same id is sent on login and logout so the server can pair them.
        _sessionId = new Long(++SESSION_ID).toString();
        _server = ((BCApp)BCApp.getInstance()).getCurrentServer();
    }

    public void setTimeZone(TimeZone tz) {
        _timeZone = tz;// since this is set once in lifetime of this appender, we need not worry about syncing with UI updates.
    }

    /**
     * Disconnects from the server log stream so that another connection can be
     * established.  Disconnecting is done by sending a logout to the server.
     * 
     * This also sets the _running flag to false, so the listening loop stops.
     */
    public void dispose() {
        // Cleared before the logout request, so the read loop exits at its next check instead of
        // opening a new connection.
        _running.set(false);

        try {
            URL url = _server.createURL("/nbc/LogEvent");
            HttpHints hints = new HttpHints(url);
            hints.addParameter("sessionId", _sessionId);
            // "false" ends the session that connect() opened with "true" under the same sessionId.
            hints.addParameter("login", "false");
            HttpResult res = Http.execute(hints);
            res.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts us up and starts listening for server log events.
     */
    public void start() {
        Thread thread = new Thread(this, "ServerLogEvent");
        // Daemon, so a blocked read on the log stream does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Listens for server log events.
     */
    public void run() {
        // this is called from its own thread;
        HttpResult res = null;
        Object logEvent = null;
        Decoder decoder = new Decoder();
        ObjectInputStream in = null;
        while (_running.get()) {
            try {
                // A null here means there is no stream yet, the last read failed, or the server
                // sent a null object. In each case the old result is closed and a fresh connection
                // is made.
                if (logEvent == null) {
                    if (res != null) {
                        res.close();
                    }

                    res = connect();
                    in = decoder.createObjectInputStream(res.getInputStream());
                }

                logEvent = in.readObject();
                if (logEvent instanceof LoggingEvent) {
                    LoggingEvent ev = (LoggingEvent) logEvent;
                    append(ev);
                } else if (logEvent == null || logEvent instanceof KeepAliveEvent) {
                    // ignore, this is normal
                } else {
                    Logger log = Logger.getLogger(this.getClass());
                    log.warn(NLS.getString("recvdUnknownLogObj", logEvent.getClass().getName()));
                }
            } catch (IOException e) {
                Logger log = Logger.getLogger(this.getClass());
                log.warn("Error reading from server log", e);
                // Resetting to null makes the next pass reconnect rather than read from the broken
                // stream.
                logEvent = null;
            } catch (ClassNotFoundException e) {
                // this is all bad
                throw new Error("Class not found reading from server log", e);
            }
        }

        // Releases the last connection once dispose() has stopped the loop.
        if (res != null) {
            res.close();
        }
    }

    /**
     * Caps the model at 200 entries by dropping the oldest first. At 200 entries, index 0 is
     * removed and the new message added, so the size stays 200.
     */
    protected void addLoggingEvent(LoggingEvent ev) {
        // keep at most 200 messages
        if (_model.size() == 200)
            _model.remove(0);
        Message msg = new Message(ev, _timeZone);
        _model.add(msg);
    }

    /**
     * Connects to the server log stream and returns the HTTP result.
     */
    private HttpResult connect() {
        URL url = null;
        try {
            url = _server.createURL("/nbc/LogEvent");
        } catch (MalformedURLException e) {
            // Returns null only when the URL cannot be built; otherwise the result is always
            // successful.
            return null;
        }
        HttpHints hints = new HttpHints(url);
        HttpResult res = null;
        hints.addParameter("sessionId", _sessionId);
        hints.addParameter("login", "true");

        hints.setTimeout(0);
        // Retries immediately, with no delay, until the server accepts the login.
        do {
            res = Http.execute(hints);
        } while (!res.isSuccess());

        return res;
    }

}
