package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.usergroup.User;
import com.calvator.event.EventChannel;
import com.calvator.gui.AudioUtils;
import com.calvator.gui.NBApp;
import com.calvator.gui.PluginModule;
import com.calvator.model.alert.AlertEvent;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.events.ForceLogoutEvent;
import com.calvator.xfer.events.ServerEvent;
import com.calvator.xfer.events.ServerShutdownEvent;
import com.calvator.xfer.events.UserGroupEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Thread spawned at start-up to maintain a persistent connection to the event
 * stream on the appliance server.
 *
 */
public class ServerEventHandler implements Runnable {

    /** ServerEventHandler will be a single instance based on Singleton design pattern */
    private static ServerEventHandler _instance = null;

    private Host                      _host;
    private AtomicBoolean             _isRunning;
    private Thread                    _logoutThread;
    private AtomicReference<String>   _sessionId;

    /**
     * Constructs and starts a new ServerEventHandler.
     * 
     * @param host Starts an event listener on the given server
     */
    static synchronized ServerEventHandler start(Host host) {
        // Only the first call creates the handler and starts its thread. Later calls return the
        // existing instance and ignore their host argument.
        if (_instance == null) {
            _instance = new ServerEventHandler(host);
            Thread myThread = new Thread(_instance, "Server Event Handler");
            // As a daemon, the listener thread does not keep the JVM alive when the application
            // exits.
            myThread.setDaemon(true);
            myThread.start();
        }
        return _instance;
    }

    /**
     * Gets the current instance of the ServerEventHandler
     * 
     * @return ServerEventHandler
     */
    public static ServerEventHandler getInstance() {
        // Returns null before start() has run, and again after a CHANGED_USER event for the
        // current user.
        return _instance;
    }

    /**
     * Gets the current ServerEventHandler session Id
     * 
     * @return current session Id
     */
    public String getSessionId() {
        // Null until the first connection has returned its sessionId header.
        return _sessionId.get();
    }

    /**
     * Constructs a new ServerEventHandler.
     * 
     * @param host Starts an event listener on the given server
     */
    private ServerEventHandler(Host host) {
        _host = host;
        _isRunning = new AtomicBoolean(true);
        _sessionId = new AtomicReference<String>();
        // The logout hook is registered at construction, so a logout request goes out at JVM exit
        // unless removeLogoutHandler runs first.
        _logoutThread = new Thread(new ServerEventLogout(host), "ServerEvent Logout Handler");
        Runtime.getRuntime().addShutdownHook(_logoutThread);
    }


    /**
     * Only clears the loop flag. A readObject call that is blocked is not interrupted, so the loop
     * ends after the next read returns or fails.
     */
    protected void setLoggingOut(){
        _isRunning.set(false);
    }

    /**
     * Listens for server-side events
     */
    public void run() {
        HttpResult res = null;
        ObjectInputStream in = null;
        Decoder decoder = new Decoder();
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        while (_isRunning.get()) {
            try {
                // A null stream means a connection is needed. The previous HTTP result is closed
                // before a new one is opened.
                if (in == null) {
                    if (res != null) {
                        res.close();
                    }

                    // set classloader back to our own core nbc classloader
                    // before connecting
                    thread.setContextClassLoader(cl);

                    // connect to the event stream servlet
                    res = connect();
                    in = decoder.createObjectInputStream(res.getInputStream());

                    // grab the session id from the HTTP response
                    // this sessionId can now be used to track this session for this client 
                    _sessionId.set(res.getHeader("sessionId"));
                    BCApp app = (BCApp) BCApp.getInstance();

                    // inform the app about a new server session id
                    if(!app.getServerSessionId().equals(_sessionId.get())) {
                    	app.setServerSessionId(_sessionId.get());
                    }

                    // need a special classloader for reading objects in from
                    // the stream.  this classloader allows loading of plugin
                    // module classes, which is necessary in order for reading
                    // of plugin module events.
                    thread.setContextClassLoader(new DecoderClassLoader());
                }

                // Blocks until the server sends an object. A ClassNotFoundException ends this
                // thread with an Error rather than reconnecting.
                handleEvent(in.readObject());
            } catch (IOException e) {
                // While the app is closing, a read error is logged only at debug level and no
                // reconnect is started.
                if (NBApp.getInstance().isClosing()) {
                    if (Logger.getLogger(getClass()).isDebugEnabled()) {
                        Logger.getLogger(getClass()).debug("Error reading from server event stream", e);
                    }
                } else {
                    Logger.getLogger(getClass()).warn("Error reading from server event stream", e);
                    in = null; // this will trigger a reconnect
                }
            } catch (ClassNotFoundException e) {
                // this is bad
                throw new Error("Class not found reading from server event stream", e);
            }
        }
    }

    /**
     * A specialized classloader for loading classes for event objects being
     * read from the server event stream.  The class is implemented as a
     * plugin-module loader.
     */
    private static class DecoderClassLoader extends ClassLoader {

        /**
         * Tries the plugin module sub-classloaders.
         */
        public Class loadClass(String classname) throws ClassNotFoundException {
            // try the plugin module loaders
            ClassNotFoundException lastThrowable = null;
            // Plugin loaders are tried in order, and the first loader that finds the class wins.
            PluginModule[] pluginModules = BCApp.getInstance().getPluginModules();
            for (PluginModule element : pluginModules) {
                PluginModule module = element;
                try {
                    return module.getClassLoader().loadClass(classname);
                } catch (ClassNotFoundException e) {
                    lastThrowable = e;
                    // ignore
                }
            }

            // lastThrowable stays null only when no plugin modules exist. If plugins exist and
            // none has the class, the core loader is not tried and the last failure is thrown.
            if (lastThrowable == null) {
                // no plugin modules installed, use the core classloader
                return ServerEventHandler.class.getClassLoader().loadClass(classname);
            }
            throw lastThrowable;
        }
    }

    /**
     * Handles a single server event.
     */
    private void handleEvent(Object event) {
        // Handle shutdown events
        if (event instanceof ServerShutdownEvent || event instanceof ForceLogoutEvent) {
            // The server ended the session, so no logout request should go out at exit. The
            // listener loop is also stopped.
            removeLogoutHandler();
            setLoggingOut();
        } else if (event instanceof UserGroupEvent) {
            UserGroupEvent userEvent = (UserGroupEvent) event;
            short eventType = userEvent.getEventType();
            User user = userEvent.getUser();
            // Only a change to the logged-in user's own account clears the instance. This thread's
            // loop keeps running.
            if (eventType == UserGroupEvent.CHANGED_USER) {
                if (user.getUsername().equals(((BCApp) BCApp.getInstance()).getCurrentUser().getUsername())) {
                    removeLogoutHandler();
                    _instance = null;
                }
            } else if (eventType == UserGroupEvent.DELETED_USER) {
                // Any deleted user stops the listener. The username is not compared here.
                removeLogoutHandler();
                setLoggingOut();
                
            }
        } else if (event instanceof AlertEvent) {
            // Play a sound in case new alerts have been created
            UserPreferences prefs = UserPreferences.getInstance();
            // Sound is off unless the user has enabled it.
            boolean playAudio = prefs.getBoolean("sound.playOnAlert", false);
            if (playAudio) {
                Alert alert = ((AlertEvent) event).getAlert();
                if (alert.getSeverity().isAlert()) {
                    // Sound is only played for new alerts
                    if (!alert.isResolved())
                        AudioUtils.playAudioFile(UserPreferences.getInstance().getProperty("sound.alert", "error"));
                }

            }
        }

        // Initialize host object of ServerEvent and send event to all listeners
        if (event instanceof ServerEvent) {
            // Every ServerEvent, including shutdown and logout events, reaches listeners after the
            // handling above, with its host set to this server.
            ServerEvent se = (ServerEvent)event;
            se.setHost(_host);
            EventChannel.getInstance().send(se);
        }
    }

    /**
     * Connects to the server events stream.
     */
    private HttpResult connect() {
        URL url = null;
        try {
            url = _host.createURL("/nbc/event/login");
        } catch (MalformedURLException e) {
            // A URL that cannot be built is treated as fatal for the listener thread.
            throw new Error("Unable to create URL", e);
        }
        HttpHints hints = new HttpHints(url);
        HttpResult res = null;
        hints.setTimeout(0);
        // Retries immediately with no delay or limit until the server answers with success. This
        // blocks the listener thread while the server is unreachable.
        do {
            res = Http.execute(hints);
        } while (!res.isSuccess());
        return res;
    }

    private void removeLogoutHandler() {
        // Removing a hook that is not registered just returns false. Calling this during JVM
        // shutdown throws IllegalStateException.
        Runtime.getRuntime().removeShutdownHook(_logoutThread);
    }


    /**
     * Class to inform server to end the user's session when a user
     * exits the Commander.  This is to prevent an improper logout
     * where the server is unaware that the user has logged out.
     * 
     */
    private static class ServerEventLogout implements Runnable {

        private Host _host;

        protected ServerEventLogout(Host host) {
            _host = host;
        }

        /**
         * Logs out of the appliance server
         */
        public void run() {
            // Runs as a shutdown hook. The session id may still be null if no connection was ever
            // made.
            HttpResult res = null;
            // Inform the event listener thread that we are logging out.
            ServerEventHandler.getInstance().setLoggingOut();
            // A failed logout request is ignored, because the JVM is exiting anyway. The result is
            // always closed.
            try {
                URL url = _host.createURL("/nbc/event/logout");
                HttpHints hints = new HttpHints(url);
                hints.addParameter("sessionId", ServerEventHandler.getInstance().getSessionId());
                res = Http.execute(hints);                
            } catch (IOException e) {

            } finally {
                if (res != null) res.close();                
            }
        }
    }

}
