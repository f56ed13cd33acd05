package com.calvator.net.url;

import java.util.Iterator;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * HTTP state that can forget the credentials given for one host.
 */
class CommonsHttpState extends HttpState
{
    /**
     * Removes the credentials registered for the host and port, for any realm.
     */
    public synchronized void removeCredentials(String host, int port)
    {
        // credMap is HttpState's own map; this method is synchronized like HttpState's methods, so
        // removal cannot interleave with a credential lookup.
        for (Iterator it = credMap.keySet().iterator(); it.hasNext(); )
        {
            AuthScope scope = (AuthScope) it.next();
            // Drops every realm for the host, with the host compared case-insensitively and the
            // port exactly; scopes with no host never match.
            if (host.equalsIgnoreCase(scope.getHost()) && scope.getPort() == port)
                it.remove();
        }
    }
}
