package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.calvator.job.Job;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.request.Requester;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.EventListenerList;

/**
 * Base form that keeps the host, the property listeners and the FormListeners. load(Host) stores
 * the host and then calls reload().
 */
public abstract class AbstractForm implements Form {
    private EventListenerList _listeners = new EventListenerList();
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    private Host _host;

    /**
     * Loads the host.
     * @param host the host
     */
    public final void load(Host host) {
        _host = host;
        // The host is set before reload() so the subclass can read it through getHost().
        reload();
    }    
    
    /**
     * Help.
     */
    public void help() {
        HelpLauncher.showHelp(getControl());
    }
    
    /**
     * @return the host
     */
    public Host getHost() {
        return _host;
    }

    /**
     * @param h the host to set
     */
    public void setHost(Host h) {
        _host = h;
    }

    /**
     * Add a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property to listen on.
     * @param l  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, l);
     }

    /**
     * Remove a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property that was listened on.
     * @param l  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        _propertyChangeSupport.removePropertyChangeListener(propertyName, l);
    }

    /**
     * Adds a FormListener.
     * @param l the listener
     */
    public void addFormListener(FormListener l) {
        _listeners.add(FormListener.class, l);
    }
    
    /**
     * Removes a FormListener.
     * @param l the listener
     */
    public void removeFormListener(FormListener l) {
        _listeners.remove(FormListener.class, l);
    }
    
    /**
     * Creates the request job.
     * @param req the request
     * @param fireCancelOnError true to fire a cancel if the load fails
     * @return the job
     */
    protected RequestJob createLoadRequestJob(
            final Requester req,
            boolean fireCancelOnError) {
        RequestJob job = new RequestJob(req, getControl(), this);
        // When asked, a failed load that was not cancelled fires onCancel, so a dialog that waits
        // for onLoad is closed instead of never shown.
        if (fireCancelOnError) {
            JobListener l = new JobListener() {
                public void jobEvent(JobEvent ev) {
                    Job job = ev.getJob();
                    if (ev.isDone() && !job.isCancelled() && !req.isSuccess()) {
                        fireCancel();
                    }
                }
            };
            job.addJobListener(l);
        }
        return job;
    }
    
    protected RequestJob createSaveRequestJob(final Requester req) {
        RequestJob job = new RequestJob(req, getControl());
        JobListener l = new JobListener() {
            public void jobEvent(JobEvent ev) {
                Job job = ev.getJob();
                // onSave fires only on success without a cancel, so the dialog stays open after a
                // failed save.
                if (ev.isDone() && !job.isCancelled() && req.isSuccess()) {
                    fireSave();
                }
            }
        };
        job.addJobListener(l);
        return job;
    }

    /**
     * Fires a property change.
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        _propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Fires a property change.
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        _propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }    

    /**
     * Fires a load.
     */
    protected void fireLoad() {
        FormEvent event = null;
        Object[] listeners = _listeners.getListenerList();
        // EventListenerList stores pairs of class and listener. Walking backwards from length - 2
        // visits each pair and calls the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FormListener.class) {
                // The event is created lazily, so none is made when there are no listeners, and a
                // single event is shared by all of them.
                if (event == null) {
                    event = new FormEvent(this);
                }
                ((FormListener) listeners[i + 1]).onLoad(event);
            }
        }
    }

    /**
     * Fires a save.
     */
    protected void fireSave() {
        FormEvent event = null;
        Object[] listeners = _listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FormListener.class) {
                if (event == null) {
                    event = new FormEvent(this);
                }
                ((FormListener) listeners[i + 1]).onSave(event);
            }
        }
    }
    
    /**
     * Fires a cancel.
     */
    protected void fireCancel() {
        FormEvent event = null;
        Object[] listeners = _listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FormListener.class) {
                if (event == null) {
                    event = new FormEvent(this);
                }
                ((FormListener) listeners[i + 1]).onCancel(event);
            }
        }
    }
}
