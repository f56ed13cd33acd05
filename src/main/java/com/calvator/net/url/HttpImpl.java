package com.calvator.net.url;

import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;

/**
    Class that performs HTTP URL connections, asynchronously if a listener is set.
    The proper way to use this class is to construct a subclass object, and then
    immediately call start to kick off the request:

    HttpImpl impl = new CommonsHttpClient(hints);
    impl.start();
*/
public abstract class HttpImpl implements ThreadJob
{
    /** The HTTP settings used for the request.
    */
    protected HttpHints hints;

    /**
        Constructs the thread with the given settings.
        @param hints The settings used for the HTTP request.
    */
    protected HttpImpl(HttpHints hints)
    {
        this.hints = hints;
    }

    /** 
        Retrieves the HTTP return results, including the data.
        @return The results of the HTTP request.
    */
    public abstract HttpResult getResult();

    /**
        Launches the HTTP GET/POST request specified by the given HTTP settings. If 
        a HTTP callback function is specified, this function will immediately return.
    */
    protected final void start()
    {
        // Without a listener the caller blocks until performExec returns, and then reads getResult
        // itself.
        if (hints.getListener() == null)
            doJob(); // If there is no listener, then do it inline
        else
            // IFF a listener is specified, launch it do the HTTP request in another thread
            ThreadPool.getInstance().scheduleJob(this);
    }

    /** Performs the data exchange between the application and the
        HTTP server */
    protected abstract void performExec();

    /** Notifies the HTTP listener of the completion. */
    protected void notifyListener()
    {
        // The listener is read at notification time, so a listener set after start is the one
        // called.
        HttpListener listener = hints.getListener();
        if (listener != null)
            listener.httpComplete(getResult());
    }
    
    /** 
      * Performs the HTTP request. This is what is placed on the
      * worker thread pool.
    */
    public final void doJob()
    {
        // Only performExec runs here; implementations must call notifyListener themselves for the
        // callback to fire.
        performExec();
    }
    
    public String getKey()
    {
        // Throws NullPointerException if no target URL was ever set.
        return hints.getURL().toString();
    }
}
