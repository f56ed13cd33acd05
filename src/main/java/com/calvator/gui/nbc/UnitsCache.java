package com.calvator.gui.nbc;

import com.apc.varlib.model.sensors.Units;
import com.calvator.gui.RequestJob;
import com.calvator.request.nbc.sensor.GetUnitsRequester;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * A Cache for units on this system.  This cache does not allow
 * callers to add new elements since there is only supposed to be one
 * cache per JVM.  However, there is a method <code>initialize()</code>
 * to populate the cache.  It is not a requirement for the
 * <code>initialize()</code> method to be called.
 *
 */
public class UnitsCache implements Map<String,Units> {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static UnitsCache _instance = new UnitsCache();
    /**
     * Guarded by the class lock of initialize(). It is set before the request runs, so repeated
     * calls issue at most one request, even if that request fails.
     */
    private static boolean    _initialized;
    
    /**
     * Concurrent map because it is filled from the request handler while other threads read it. It
     * rejects null keys and values.
     */
    private ConcurrentHashMap<String,Units> _cache = new ConcurrentHashMap<String,Units>();

    public static UnitsCache getInstance() {
        return _instance;
    }

    /**
     * Initializes the cache.  This requests all available units and
     * caches them.  The resulting requester will be handled through the
     * method <code>handleRequest()</code> which is connected to a
     * <code>RequestJob</code>. 
     */
    public static synchronized void initialize() {
        if (!_initialized) {
            _initialized = true;

            // The initialization may be called from any thread, so make
            // sure the request job is constructed in the Swing event thread.

            if (SwingUtilities.isEventDispatchThread()) {
                // Already on the event thread, so the job is built directly.
                new RequestJob(new GetUnitsRequester(), null, _instance).start();
            } else {
                Runnable r = new Runnable() {
                    public void run() {
                        new RequestJob(new GetUnitsRequester(), null, _instance).start();
                    }
                };
                // Returns before the request starts. The cache stays empty until handleRequest()
                // runs, so callers must tolerate misses.
                SwingUtilities.invokeLater(r);
            }
        }
    }

    /**
     * Handles static units calls.  This will populate the internal
     * units cache.  It is used by <code>RequestJob</code> to handle the
     * <code>GetUnitsRequester</code>.
     */
    private void handleRequest(RequestJob job, GetUnitsRequester req) {
        Collection<Units> units = req.getUnits();
        for (Iterator<Units> it = units.iterator(); it.hasNext();) {
            Units u = it.next();
            // Keyed by uid: a later unit with the same uid replaces the earlier one, and a null
            // uid throws.
            _cache.put(u.getUid(), u);
        }
    }

    private UnitsCache() {
        // singleton
    }

    /* Map methods */

    public void clear() {
        // Clearing does not reset _initialized, so initialize() will not repopulate the cache
        // afterwards.
        _cache.clear();
    }

    public boolean containsKey(Object key) {
        return _cache.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return _cache.containsValue(value);
    }

    public Set entrySet() {
        return _cache.entrySet();
    }

    public boolean equals(Object o) {
        return _cache.equals(o);
    }

    public Units get(Object key) {
        return _cache.get(key);
    }

    public int hashCode() {
        return _cache.hashCode();
    }

    public boolean isEmpty() {
        return _cache.isEmpty();
    }

    public Set keySet() {
        return _cache.keySet();
    }

    /**
     * The cache is filled only by handleRequest(), never through the Map interface.
     */
    public Units put(String key, Units value) {
        throw new UnsupportedOperationException("UnitsCache does not allow callers to add new units");
    }

    public void putAll(Map map) {
        throw new UnsupportedOperationException("UnitsCache does not allow callers to add new units");
    }

    public Units remove(Object key) {
        throw new UnsupportedOperationException("UnitsCache does not allow callers to remove units");
    }

    public int size() {
        return _cache.size();
    }

    public Collection values() {
        return _cache.values();
    }
}
