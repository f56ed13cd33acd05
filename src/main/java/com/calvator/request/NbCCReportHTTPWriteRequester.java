/*
 * Adds no variables beyond what the parent sets up, and cloneRequester returns null, so no copy is
 * produced for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class NbCCReportHTTPWriteRequester extends MassConfigWriteRequester
{
    /**
     * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
     */
    public MassConfigWriteRequester cloneRequester( Host host )
    {
        return null;
    }
    
    public NbCCReportHTTPWriteRequester( Host host )
    {
        super( host );
    }
}
