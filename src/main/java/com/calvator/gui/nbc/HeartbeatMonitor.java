package com.calvator.gui.nbc;

import com.calvator.event.EventChannel;
import com.calvator.request.nbc.connectivity.HeartbeatRequester;
import com.calvator.xfer.events.ServerShutdownEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Heartbeat class which will run a request to the server
 * and parse out the returned code to determine the
 * status of the connection of the client
 *     
 *
 */
public final class HeartbeatMonitor implements Runnable {

    /**
     * Lazily created singleton. getInstance() is not synchronized, so the first call should come
     * from a single thread.
     */
    private static HeartbeatMonitor theMonitor = null;

    /** The listeners who want to know the client's heartbeat status*/
    private java.util.List<HeartbeatStatusUpdater> updaterList = new java.util.ArrayList<HeartbeatStatusUpdater>();

    /** Used as the logger for object output */
    private Logger log = Logger.getLogger(getClass());

    /** Various statues that the client can be in */
    public static final int OFF = -1;

    public static final int STOPPED = 0;

    public static final int WARNING = 1;

    public static final int RUNNING = 2;

    /** The interval in which a heartbeat is sent */
    private static long INTERVAL = 5000;

    /** The number of milliseconds to determine an acceptable response time for requests */
    private static long RESPONSE_THRESHOLD = 10000;

    /** The flag to tell the thread to stop running */
    private boolean stopThread = false;

    private boolean running = false;

    /** The current status of the client */
    private int status = OFF;

    /** The uniqueTimestamp of the Server that the client is connecting to */
    private long uniqueTimestamp = 0;

    /** The message that the client should display */
    private String message;

    private Object obj = new Object();

    private static Timer _timer;

    private HeartbeatMonitor() {
    }

    public static HeartbeatMonitor getInstance() {
        if (theMonitor == null) {
            theMonitor = new HeartbeatMonitor();
            // While the status is STOPPED, this 1 s Swing timer re-sends the current status to
            // listeners.
            _timer = new Timer(1000, theMonitor.new TimerHandler());
        }
        return theMonitor;
    }

    /**
     * Adds a custom heartbeat listener to the listener list
     * @param updater The new listener
     */
    public void addListener(HeartbeatStatusUpdater updater) {
        if (updater != null) {
            synchronized (updaterList) {
                if (!updaterList.contains(updater)) {
                    updaterList.add(updater);
                    if (log.isDebugEnabled()) {
                        log.debug("Adding updater to Heartbeat listener list: " + updater.toString());
                        log.debug("Updater list length: " + updaterList.size());
                    }
                }
            }
        }
    }

    /**
     * Removes a custom heartbeat listener from the listener list
     * @param updater The listener to remove
     */
    public void removeListener(HeartbeatStatusUpdater updater) {
        if (updater != null) {
            synchronized (updaterList) {
                updaterList.remove(updater);
                if (log.isDebugEnabled()) {
                    log.debug("Removing updater from Heartbeat listener list: " + updater.toString());
                    log.debug("Updater list length: " + updaterList.size());
                }
            }
        }
    }

    /**
     * Tells the heartbeat thread to stop
     */
    public void stopThread() {
        // Setting the flag and then notifying wakes run() from its interval wait, so it stops
        // without waiting out the rest of the 5 s.
        stopThread = true;
        if (log.isDebugEnabled()) {
            log.debug("Stopping the HeartbeatMonitor.");
        }
        synchronized (obj) {
            obj.notifyAll();
        }
        status = OFF;
    }

    /** 
     * Sends heartbeat requests at a fixed interval until stopped
     */
    public void run() {
        log.info("Heartbeat thread Started.");
        running = true;
        // Checks once, then waits INTERVAL ms or until notified. An interrupt is treated as a stop
        // request.
        while (!stopThread) {
            checkPulse();
            try {
                if (INTERVAL > 0) {
                    synchronized (obj) {
                        obj.wait(INTERVAL);
                    }
                }
            } catch (java.lang.InterruptedException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Stopping HeartbeatMonitor due to: " + e.getMessage() + "\n Caused by: "
                            + (e.getCause() != null ? e.getCause().getMessage() : null));
                }
                stopThread();
            }
        }
        running = false;
        log.info("Heartbeat Stopped.");
        // shutting down the client so force the status to off, 
        //let the rest of the world know they can decide what to do
        status = OFF;
        message = com.calvator.nls.NLS.tr("nbc.server.disconnected");
        updateStatus();
        updaterList.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     *  The initial method that will ping the server for connectivity
     */
    private void checkPulse() {
        // create the request to see if the client and server are connected
        HeartbeatRequester req = new HeartbeatRequester(System.currentTimeMillis());
        // make the request and wait for the response
        req.run();
        if (log.isDebugEnabled()) {
            log.debug("Heartbeat Request has been run.");
        }
        // now check the request if we have a connection and determine status
        handleRequest(req);
    }

    /** 
     * This method will handle the request result and set the status accordingly  
     * @param req the heartbeat request which has been made
     */
    private void handleRequest(HeartbeatRequester req) {
        if (log.isDebugEnabled()) {
            log.debug("Handling Heartbeat Request results.");
        }
        int rc = req.getURLReturnCode();
        // Other return codes keep the current status.
        int newStatus = status;

        switch (rc) {
            case HttpURLConnection.HTTP_OK: /* 200 */
                newStatus = RUNNING;
                break;
            case HttpURLConnection.HTTP_BAD_METHOD: /* 405 */
                newStatus = WARNING;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: /* 500 */
            case HttpURLConnection.HTTP_NOT_FOUND: /* 404 */
                newStatus = STOPPED;
                break;
            default:
                break;
        }

        if (log.isDebugEnabled()) {
            log.debug("New Status is: " + newStatus);
        }

        long elapsedTime = req.getResponseTime();
        if (log.isDebugEnabled()) {
            log.debug("Elapsed time for request(ms): " + elapsedTime);
        }

        // A 200 response slower than 10000 ms counts as WARNING rather than RUNNING.
        if ((elapsedTime > RESPONSE_THRESHOLD) && (newStatus == RUNNING)) {
            newStatus = WARNING;
            if (log.isDebugEnabled()) {
                log.debug("Response Threshold exceeded, New Status: " + newStatus);
            }
        }

        // A negative response time means no response at all, and the status is forced to STOPPED
        // whatever the code was.
        if (elapsedTime >= 0) {
            if (newStatus != status) {
                // Going up to WARNING or RUNNING shows the host name. Going down from RUNNING to
                // STOPPED shows the disconnected text. Other changes keep the old message.
                switch (status) {
                    case OFF:
                        if (newStatus >= WARNING) {
                            message = getHostMessage(req);
                        }
                        status = newStatus;
                        break;
                    case STOPPED:
                        if (newStatus >= WARNING) {
                            message = getHostMessage(req);
                        }
                        status = newStatus;
                        break;
                    case WARNING:
                        if (newStatus >= WARNING) {
                            message = getHostMessage(req);
                        }
                        status = newStatus;
                        break;
                    case RUNNING:
                        if (newStatus <= STOPPED) {
                            message = com.calvator.nls.NLS.tr("nbc.server.disconnected");
                        }
                        status = newStatus;
                        break;
                }
            }
        } else {
            // if no response, set status to disconnect
            message = com.calvator.nls.NLS.tr("nbc.connection.status.disconnect");
            status = STOPPED;
            if (log.isDebugEnabled()) {
                log.debug("New Status is: " + newStatus);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Heartbeat Message: " + message);
        }

        // Write to Client log regarding the status for connectivity.
        if (status == STOPPED) {
            log.warn("Client Connection has been lost to host: " + req.getHost());
        } else if (status == WARNING) {
            log.info("Client Connection response time is greater than 10 sec from host: " + req.getHost());
        }
        // The first non-zero server timestamp is remembered. A different non-zero value later
        // means the server restarted, which triggers a client shutdown event. Zero values are
        // ignored.
        if (uniqueTimestamp == 0) {
            uniqueTimestamp = req.getUniqueTimestamp();
        } else {
            // only compare if the timestamp is valid from the server request
            if (req.getUniqueTimestamp() == 0) {
                // a zero timestamp is not compared
            } else if (uniqueTimestamp != req.getUniqueTimestamp()) {
                // the server has restarted, restart the client
                uniqueTimestamp = 0;
                log.warn("Server has restarted.  Client must be restarted.");
                EventChannel.getInstance().send(new ServerShutdownEvent("nbc.heartbeat.shutdownOnRestart", null));
            }
        }
        updateStatus();
    }

    /**
     * Simple method to update all listeners of the status
     */
    private void updateStatus() {
        synchronized (updaterList) {
            // The retry timer is stopped before notifying and runs again only while STOPPED. Timer
            // ticks call back in here, so the synchronized block keeps them from overlapping with
            // heartbeat updates.
            Timer timer = _timer;
            if (timer != null) {
                timer.stop();
            }
            for (HeartbeatStatusUpdater updater : updaterList) {
                updater.updateStatus(status, message);
            }
            if (status == STOPPED && timer != null && timer == _timer) {
                timer.start();
            }
        }

    }

    private String getHostMessage(HeartbeatRequester req) {
        StringBuilder b = new StringBuilder();
        b.append(com.calvator.nls.NLS.tr("nbc.server.hostlabel"));
        b.append(" ");
        b.append(req.getHost().getHostName());

        return b.toString();
    }

    private class TimerHandler implements ActionListener {
        public TimerHandler() {
        }

        public void actionPerformed(ActionEvent ev) {
            // Skips the update after dispose() has cleared the shared timer.
            if (_timer != null) {
                updateStatus();
            }
        }
    }

    public void dispose() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }
}
