package com.calvator.net.url;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.NameValuePair;

/**
    Class for storing relevant values for HTTP requests.
    <p> Data to be submitted can be set by setting the query string,
    by passing the data as a parameter set, or by setting the target URL.
*/
public class HttpHints
{
    /**
     * Only these two values pass setMode; any other short is rejected there.
     */
    public static final short GET_MODE = 0;
    public static final short POST_MODE = 1;

    // Data elements.
    private URL target;
    private String query;
    private short mode;
    private HttpListener listener;
    private List<NameValuePair> parameters;

    // Timeout value.
    private int timeout;

	// User and password user for authentication.
	private String user;
	private String password;
	
    // Underlying HTTP request.
    private HttpRequest request;

    // Socket factory created by settings.
    private SSLSocketFactory sslFactory;

    /** 
        Constructs generic HTTP settings object with no target. The target
        has to be explicitly set before executing the request. Default mode is 
        GET_MODE, and by default no listener is set.
    */
    public HttpHints()
    {
		// Leaves the target null, and setURL refuses null, so getURL returns null only until a URL
		// is set.
		this(null);
    }
    
    /** 
        Constructs generic HTTP settings object with the url as the target.
        Default mode is GET_MODE, and by default no listener is set.
    */
    public HttpHints(URL url)
    {
        target = url;
        mode = GET_MODE;
        listener = null;
        // -1 selects the system default timeout, while 0 would wait forever.
        timeout = -1;
    }

    /** Returns the target URL. */
    public URL getURL()
    {
        return target;
    }

    /** Returns the query portion of the URL. */
    public String getQuery()
    {
        return query;
    }

    /** Returns the current HTTP mode. */
    public short getMode()
    {
        return mode;
    }

    /** Returns the current Listener. */
    public HttpListener getListener()
    {
        return listener;
    }
	
    /** Returns the list of HTTP parameters, or null if none were added. */
    public NameValuePair[] getParameters()
    {
		// Returns null rather than an empty array when no non-null value was ever added, so
		// callers must check for null.
		NameValuePair[] result = null;

        if (parameters != null)
    		result = parameters.toArray(new NameValuePair[parameters.size()]);
			
		return result;
	}

    /** Set the target URL.
        @param url New value. The value can not be null; only a valid URL can be set.
        @throws IllegalArgumentException if the url is null.
    */
    public void setURL(URL url)
    {
        // The constructor accepts a null target, but once set it cannot be cleared back to null
        // here.
        if (url == null)
            throw new IllegalArgumentException("Cannot set HttpHints target to null");

        target = url;
    }

    /** Sets the query string.
        @param query New value.
    */
    public void setQuery(String query)
    {
        this.query = query;
    }

    /** Adds an HTTP parameter to the list of parameters. If the parameter
		already exists, another NameValuePair is created for it - duplicate
		parameters are allowed.
		@param name The parameter name.
		@param value The parameter value. If null, the name/value pair is
			IGNORED.
	*/
	public void addParameter(String name, String value)
	{
		// Null values are dropped silently, so the list is created only by the first non-null
		// value.
		if (value != null)
		{
			if (parameters == null)
				parameters = new ArrayList<NameValuePair>();

        	// Duplicates are kept in insertion order; adding "a"="1" twice yields two pairs.
        	parameters.add(new NameValuePair(name, value));
		}
	}

    /** Adds a boolean parameter for the given name. */
    public void addParameter(String name, boolean value)
    {
        addParameter(name, Boolean.toString(value));
    }

    /** Adds an int parameter for the given name. */
    public void addParameter(String name, int value)
    {
        // Values are stored as decimal text, for example 42 becomes "42" and true becomes "true".
        addParameter(name, Integer.toString(value));
    }

    /** Adds a long parameter for the given name. */
    public void addParameter(String name, long value)
    {
        addParameter(name, Long.toString(value));
    }

    /** Sets the HTTP mode. Values can be either GET_MODE or POST_MODE.
        @param mode The new mode.
        @throws IllegalArgumentException if mode is not valid.
    */
    public void setMode(short mode)
    {
        // Any value other than 0 or 1 throws, and the current mode stays unchanged.
        if ((mode != GET_MODE) && (mode != POST_MODE))
            throw new IllegalArgumentException("Mode must be 0 or 1");

        this.mode = mode;
    }

    /** Sets the callback interface for this object. If a listener is set,
        the request is run on the worker thread pool.
        @param listener The new listener.
    */
    public void setListener(HttpListener listener)
    {
        // Passing null makes start run the request inline on the calling thread.
        this.listener = listener;
    }
    
    /** Returns the connection timeout length.
      * @return The connection timeout in msec.
    */
	public int getTimeout() { return timeout; }
	
    /** Sets the connection timeout length.
      * @param msec The connection timeout in msec. 0 means wait forever,
          while -1 means use the default system timeout value.
    */
	public void setTimeout(int msec) { timeout = msec; }

	/** Returns the user name used for the request. */
	public String getUser() { return user; }

	/** Sets the user name used for the request. */
	public void setUser(String user) { this.user = user; }

	/** Returns the password used for the request. */
	public String getPassword() { return password; }

	/** Sets the password used for the request. */
	public void setPassword(String password) { this.password = password; }
    
    /** Gets the underlying HTTP request. Used internally. */
    HttpRequest getHttpRequest() { return request; }
    
    /** Sets the underlying HTTP request. Used internally. */
    public void setHttpRequest(HttpRequest request) { this.request = request; }
    
    /** Sets the SSL Socket factory. */
    public void setSSLSocketFactory(SSLSocketFactory factory) { sslFactory = factory; }
    
    /** Gets the SSL Socket factory. */
    SSLSocketFactory getSSLSocketFactory() { return sslFactory; }
}
