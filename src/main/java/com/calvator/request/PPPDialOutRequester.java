/*
 * Sends a PPP dial-out or cancel command to one host as a queued configuration write. When the
 * HTTP reply is not a success, it logs the URL and return code. cloneRequester builds the same
 * command for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;

import java.net.MalformedURLException;

public class PPPDialOutRequester extends MassConfigWriteRequester
{
    /**
     * True sends the "dialout" action; false sends "cancel".
     */
    private       boolean _dialOut;

    public PPPDialOutRequester( Host target, boolean dialOut )
    {
        super( target );
        _dialOut = dialOut;
        setQueueConfigJob( true );
    }

    public boolean isSuccess() {
        return( isHttpOk() );
    }

    public void run()
    {
        HttpResult result = null;

        try
        {
            // Send the dial-out request
            String action = _dialOut ? "dialout" : "cancel";
            result = doRequest( false, "/cgi-bin/nbPPPDialoutNowCGI", "action=" + action, !isServer() );

            // Get the reason for the failure
            if( result != null && !result.isSuccess() ) {
                // Only a non-null result whose reply is not a success is logged; the requester's
                // own failure state is set only for a malformed URL.
                LOG.warn( NLS.getString( "requester.badReturnCode",
                    result.getURL(),
                    new Integer( result.getURLReturnCode() ),
                    result.getURLReturnCodeString() ));
            }
        }
        catch( MalformedURLException ex ) {
            setProblem( ex );
        }
        finally 
        {
            // Closing in finally releases the result whether the request succeeded, failed or
            // threw.
            if( result != null )
                result.close();
        }
    }

    public MassConfigWriteRequester cloneRequester( Host target ) 
    {
        PPPDialOutRequester req = new PPPDialOutRequester( target, _dialOut );
        req.setQueueConfigJob( true );
        return( req );
    }
}
