/*
 * Starts RequesterWorkers from the Swing event thread and keeps one entry per running worker,
 * recording the listener the worker was created with. Each worker's listener is replaced by this
 * manager, so requestFinished receives every result, drops the matching entry and then forwards
 * the event to the recorded listener. Interrupting through this manager removes entries too, so a
 * result from a worker interrupted here is dropped rather than forwarded. hasPendingRequests
 * reports whether any entry remains.
 */
package com.calvator.gui;

import com.calvator.request.Requester;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

public class RequestManager implements RequesterWorker.Listener2
{
    private List _entries = new LinkedList();

    public void runRequest
    (
        Component owner,
        Requester req,
        RequesterWorker.Listener2 listener
    )
    {
        runRequest(owner, req, listener, null);
    }

    public void runRequest
    (
        Component owner,
        Requester req,
        RequesterWorker.Listener2 listener,
        Object userObject
    )
    {
        RequesterWorker worker;

        worker = new RequesterWorker(owner, req, listener);
        worker.setUserObject(userObject);
        runRequest(worker);
    }

    public void runRequest(RequesterWorker worker)
    {
        if ( !SwingUtilities.isEventDispatchThread() )
        {
            throw new IllegalStateException("Can only call runRequest() from the event thread");
        }

        // The original listener must be captured before setListener replaces it; a null listener
        // is allowed and simply gets no callback.
        _entries.add(new Entry(worker, worker.getListener()));
        worker.setListener(this); // NOTE: This overrides the default result handler. //
        // The entry is recorded before start, so the worker is tracked before it can finish.
        worker.start();
    }

    public void interrupt()
    {
        Iterator it;
        Entry entry;

        if ( !SwingUtilities.isEventDispatchThread() )
        {
        }

        it = _entries.iterator();
        while ( it.hasNext() )
        {
            entry = (Entry)it.next();
            entry.interrupt();
        }

        _entries.clear();
    }

    public void interrupt(Class clazz)
    {
        Iterator it;
        Entry entry;

        if ( !SwingUtilities.isEventDispatchThread() )
        {
            throw new IllegalStateException("Can only call interrupt() from the event thread");
        }

        it = _entries.iterator();
        while ( it.hasNext() )
        {
            entry = (Entry)it.next();
            if ( entry.isRequesterClass(clazz) )
            {
                entry.interrupt();
                // Removed through the iterator so the list can shrink during the loop.
                it.remove();
            }
        }
    }

    public final void requestFinished(RequesterWorker.Event ev)
    {
        Entry tmp;
        Entry entry;
        int i;

        entry = null;
        // Matched by worker identity, since the event carries the worker that finished.
        for ( i = 0; i < _entries.size(); i++ )
        {
            tmp = (Entry)_entries.get(i);
            if ( tmp.isEntry(ev) )
            {
                entry = tmp;
                break;
            }
        }

        if ( entry != null )
        {
            // Removed before notifying, so a listener that checks hasPendingRequests or starts a
            // new request no longer sees this one.
            _entries.remove(entry);
            entry.notifyListener(ev);
        }
    }

    public boolean hasPendingRequests()
    {
        return !_entries.isEmpty();
    }

    private static class Entry
    {
        private RequesterWorker _worker;
        private RequesterWorker.Listener2 _listener;

        public Entry(RequesterWorker worker, RequesterWorker.Listener2 listener)
        {
            _worker = worker;
            _listener = listener;
        }

        public void interrupt()
        {
            _worker.interrupt();
        }

        public void notifyListener(RequesterWorker.Event ev)
        {
            if ( _listener != null )
            {
                _listener.requestFinished(ev);
            }
        }

        public boolean isEntry(RequesterWorker.Event ev)
        {
            return ( _worker == ev.getWorker() );
        }

        public boolean isRequesterClass(Class clazz)
        {
            Requester req;

            req = _worker.getRequester();
            // True when the requester's class is clazz or a subclass of it, not the other way
            // round.
            return clazz.isAssignableFrom(req.getClass());
        }
    }

}
