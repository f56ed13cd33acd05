package com.calvator.net.url;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Holds results from an HTTP request.
 *
 */
public class CommonsHttpResult extends AbstractHttpResult {

    /**
     * Null when the request failed with an exception.
     */
    private HttpMethod _method;
    private String _user;
    private Throwable _throwable;


    /**
     * Create result representing a completed request.
     * 
     * @param hints
     * @param urlRC
     * @param method
     * @param user
     */
    protected CommonsHttpResult(HttpHints hints, int urlRC, 
                                HttpMethod method, String user) {

        // For a finished request; the exception stays null.
        super(hints.getURL(), urlRC);
        _method = method;
        _user = user;
    }
    
    
    /**
     * Create result resulting in an exception.
     * 
     * @param hints
     * @param urlRC
     * @param throwable
     */
    protected CommonsHttpResult(HttpHints hints, int urlRC, Throwable throwable) {

        // For a failed request; there is no method, so the header, stream and body getters return
        // null.
        super(hints.getURL(), urlRC);
        _throwable = throwable;
    }
    
    
    /* (non-Javadoc)
     * @see com.calvator.net.url.HttpResult#getThrowable()
     */
    public Throwable getThrowable() {

        return _throwable;
    }


    /* (non-Javadoc)
     * @see com.calvator.net.url.HttpResult#getHeader(java.lang.String)
     */
    public String getHeader(String name) {
        
        String ret = null;
        if (_method != null) {
            Header header = _method.getResponseHeader(name);
            if (header != null) {
                ret = header.getValue();
            }
        }
        return ret;
    }


    /* (non-Javadoc)
     * @see com.calvator.net.url.HttpResult#getInputStream()
     */
    public InputStream getInputStream() {
        
        try {
            return (_method != null) ? _method.getResponseBodyAsStream() : null;
        }
        catch(IOException e) {
            // An IOException here becomes an Error, which callers do not expect.
            throw new Error("HTTPResponse.getInputStream() threw an Exception which it should not have");
        }
    }


    /* (non-Javadoc)
     * @see com.calvator.net.url.HttpResult#getResult()
     */
    public byte[] getResult() throws IOException {
        
        // Reads the whole body into memory.
        return (_method != null) ? _method.getResponseBody() : null;
    }


    /* (non-Javadoc)
     * @see com.calvator.net.url.HttpResult#getUser()
     */
    public String getUser() {
        
        return _user;
    }
    
}
