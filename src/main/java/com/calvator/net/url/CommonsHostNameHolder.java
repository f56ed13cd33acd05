package com.calvator.net.url;

/**
 * Scopes a host name to the http request running on the current thread.
 */
class CommonsHostNameHolder {

    /**
     *  Holds the host name for the current thread.
     */ 
    private static ThreadLocal<String> _holder = new ThreadLocal<String>(); 

    /**
     * Callers must reset this to null when the request ends, or the name leaks to the next request
     * on a pooled thread.
     */
    public static void setHostName(String hostname) {

        _holder.set(hostname);
    }


    public static String getHostName() {

        return _holder.get();
    }

}
