/*
 * Fetches a unit's syslog as text over HTTP and keeps it for getMessages, acting as a
 * mass-configuration row with no visible columns. run builds a fresh buffer, reads /syslog.txt in
 * 2048-byte chunks when the response succeeds, stores an empty VariableSet, and records the HTTP
 * return code. Post-only hosts skip the fetch: run records return code 0, isSuccess reports true,
 * and isRowSelectable returns false so the localized reason from getRowUnallowedReason applies
 * instead.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MassConfigViewLogsRequester extends MassConfigSetRequester
{
    /**
     * Replaced by a new buffer on each fetching run, so getMessages returns only the latest log; a
     * post-only host never fills it.
     */
    private StringBuffer _messageBuffer = new StringBuffer();
    
    /**
     * Constructor for <code>MassConfigViewLogsRequester</code>.
     * 
     * @param host
     */
    public MassConfigViewLogsRequester( Host host )
    {
        super( host );
    }

    /**
     * Gets the syslog file as text.
     * 
     * @return Syslogs.
     */
    public String getMessages()
    {
        return _messageBuffer.toString();
    }

    /**
     * @see com.calvator.request.MassConfigRequester#getColumnValue(int,
     *      boolean)
     */
    public Object getColumnValue( int column, boolean complete )
    {
        // No cell data is supplied; with getVisibleColumnCount returning 0 this row shows no
        // columns.
        return null;
    }

    public Class getColumnClass( int col )
    {
        return MassConfigSetRequester.CenteredString.class;
    }

    public int getVisibleColumnCount()
    {
        return 0;
    }

    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        return null;
    }

    /**
     * @see com.calvator.request.AbstractRequester#run()
     */
    public void run()
    {
        // Post-only hosts are never fetched from; the else branch records return code 0 for them
        // instead.
        if ( !getHost().isPostOnly() )
        {
            int returnCode = -1;
            URL url = null;
            try
            {
                url = getHost().createURL( "/syslog.txt" );
            }
            catch ( MalformedURLException burl )
            {}
            HttpHints hints = new HttpHints( url );
            hints.setTimeout( getTimeout() );
            HttpResult result = Http.execute( hints );
            returnCode = result.getURLReturnCode();
            InputStream input = null;
            // Reset before reading so an unsuccessful response leaves getMessages empty rather
            // than showing an earlier log.
            _messageBuffer = new StringBuffer();

            try
            {
                if ( result.isSuccess() )
                {
                    input = result.getInputStream();
                    int num = 0;
                    byte[] buf = new byte[2048];
                    while ( ( num = input.read( buf ) ) != -1 )
                        _messageBuffer.append( new String( buf, 0, num ) );
                    // Stored only after the whole stream has been read without an IOException.
                    setVariableSet( new VariableSet() );
                }
            }
            catch ( IOException e )
            {}
            finally
            {
                // In finally so the return code is recorded even when reading the stream throws.
                setURLReturnCode( returnCode );

                try
                {
                    if ( input != null )
                        input.close();
                }
                catch ( IOException e1 )
                {
                }

            }
        }
        else
            setURLReturnCode( 0 );
    }
    
    public boolean isSuccess()
    {
        // A post-only host counts as successful whatever the parent reports, because run never
        // fetched for it.
        boolean success = super.isSuccess();
        if ( getHost().isPostOnly() )
            success = true;
        return success;
    }
    
    public String getRowUnallowedReason()
    {
        return NLS.getString( "massconfig.postonly.noViewLogs" );
    }
    
    public boolean isRowSelectable()
    {
        return !getHost().isPostOnly();
    }
}
