package com.calvator.net.url;

/**
 * Called when a request run on the worker thread pool completes.
 */
public interface HttpListener
{
    void httpComplete(HttpResult result);
}
