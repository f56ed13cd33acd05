package com.calvator.net.url;

import com.apc.isxc.util.IPAddress;
import com.calvator.ssl.KeyStoreEvent;
import com.calvator.ssl.KeyStoreListener;
import com.calvator.ssl.SSL;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Http implementation on Commons HttpClient; all instances share one static client, connection
 * pool and credential state.
 */
public class CommonsHttpClient extends HttpImpl {
    
    private static HttpClient _client = null;
    private static int _defaultTimeout = 30 * 1000;
    
    private HttpResult _result;
    
    
    static {
        
      // Built before the client so the pool limits and connection timeout cover every request.
      MultiThreadedHttpConnectionManager _connectionManager = new MultiThreadedHttpConnectionManager();
        
        // Limit the number of connections per host and in total.
        _connectionManager.getParams().setDefaultMaxConnectionsPerHost(32);
        _connectionManager.getParams().setMaxTotalConnections(256);
        // Reads the initial 30000 ms default; setDefaultTimeout updates the pool later.
        _connectionManager.getParams().setConnectionTimeout(_defaultTimeout);
        
        _client = new HttpClient(_connectionManager);
        _client.getParams().setContentCharset("UTF-8");
        // The state must be a CommonsHttpState, because removeAuthentication casts to it.
        _client.setState(new CommonsHttpState());
        // Credentials are sent with the first request instead of waiting for a challenge.
        _client.getParams().setAuthenticationPreemptive(true);

        try {
            registerProtocol();
            KeyStoreListener listener = new KeyStoreListener() {
                public void keyStoreEvent(KeyStoreEvent event) {
                    try {
                        // A key store change re-registers https so new connections get the new
                        // socket factory; a failure here only prints the stack trace and keeps the
                        // old one.
                        registerProtocol();
                    }
                    catch(SSLException e) {
                        // Failed to re-register the https protocol after a key store change.
                        e.printStackTrace();
                    }
                }
            };
            SSL.addKeyStoreListener(listener);
        }
        catch(SSLException ex) {
            // Failing the first https registration fails class loading, so the class cannot be
            // used without it.
            throw new Error(ex);
        }
        
    }


    /**
     * Sets the provider used when the hints carry no user.
     */
    static void setCredentialsProvider(CredentialsProvider provider) {
    
        _client.getParams().setParameter(CredentialsProvider.PROVIDER, provider);
    }
    
    
    /**
     * In the GUI, https uses a GuiTrustManager factory; otherwise it uses the SSL default factory.
     */
    private static void registerProtocol()  throws SSLException { 

        SSLSocketFactory factory = null;
        if (Http.isGUI()) {
            factory = SSL.createSocketFactory(new GuiTrustManager());
        }
        else {
            factory = SSL.getDefaultSocketFactory();
        }
        
        Protocol.registerProtocol("https", 
                new Protocol("https",
                             new SSLProtocolSocketFactory(factory), 
                             443));
    }
    
    public static int getDefaultTimeout() {
        
        return _defaultTimeout;
    }
    
    
    /**
     * Changes the connect timeout for the shared pool and the read timeout for later requests that
     * give no timeout of their own.
     */
    public static void setDefaultTimeout(int timeout) {
        
        _defaultTimeout = timeout;
        _client.getHttpConnectionManager().getParams().setConnectionTimeout(_defaultTimeout);
    }
    
        
    /**
     * Registers user/password credentials for the given host, port and realm.
     */
    
    public static void addAuthentication(String host, int port, String realm, String user, String password) {
        
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        _client.getState().setCredentials(new AuthScope(host, port, realm), creds);
    }


    /**
     * Casts the state, which holds only because the static block installs a CommonsHttpState.
     */
    public static void removeAuthentication(String host, int port) {

        CommonsHttpState state = (CommonsHttpState)_client.getState();
        state.removeCredentials(host, port);
    }    


    public HttpResult getResult() {

        return _result;
    }
    
    
    /**
     * Create an HTTP object based on the hints describing what will be done with it.
     * @param h The HttpHints object that describes the significant parameters.
     */
    protected CommonsHttpClient(HttpHints h) {
        
        super(h);
    }
    
    
    /**
     * Runs the request and always stores a result and notifies the listener, even on failure.
     */
    protected void performExec() {
        
        // Stays -2 (cannot connect) if an exception is neither a timeout nor an SSL error.
        int rc = -2;
        try {
            URL urlRequest = hints.getURL();
            String host = urlRequest.getHost();
            HttpMethodBase method = createHttpMethod("https".equals(urlRequest.getProtocol()));
            
            HostConfiguration config = new HostConfiguration();
            Protocol protocol = null;
            
            // A socket factory given in the hints is used for this request
            // instead of the one in the protocol registry.
            SSLSocketFactory sf = hints.getSSLSocketFactory();
            if (sf != null) {
                protocol = new Protocol("https", new SSLProtocolSocketFactory(sf), 
                                        urlRequest.getPort() != -1 ? urlRequest.getPort() : urlRequest.getDefaultPort());
            }

            // Use an HTTP proxy if one is configured, otherwise wrap the
            // socket factory for SOCKS proxying.
            if (Http.isProxied(host)) {
                // An empty proxy host means SOCKS is used instead of an HTTP proxy.
                if (!Http.getProxyHost().equals("")) {
                    config.setProxy(Http.getProxyHost(), Http.getProxyPort());
                }
                else {
                    if (protocol == null) {
                        protocol = new Protocol(urlRequest.getProtocol(), 
                                                new SocksProtocolSocketFactory(Http.getSocksHost(), 
                                                                               Http.getSocksPort(), 
                                                                               Protocol.getProtocol(urlRequest.getProtocol()).getSocketFactory()),
                                                (urlRequest.getPort() != -1 ? urlRequest.getPort() : urlRequest.getDefaultPort()));
                    }
                    else {
                        // SOCKS wraps the per-request SSL factory so that factory is still used
                        // through the proxy.
                        protocol = new Protocol(urlRequest.getProtocol(), 
                                                new SocksProtocolSocketFactory(Http.getSocksHost(), 
                                                                               Http.getSocksPort(), 
                                                                               protocol.getSocketFactory()),
                                                (urlRequest.getPort() != -1 ? urlRequest.getPort() : urlRequest.getDefaultPort()));
                    }
                }
            }
            
            // If not set earlier, use the global registry info.
            if (protocol == null) {
                protocol = Protocol.getProtocol(urlRequest.getProtocol());
            }
            // Passes the raw URL port, which may be -1; the protocol supplies the default in that
            // case.
            config.setHost(host, urlRequest.getPort(), protocol);

            // Scope the host name to this request for SSL in the GUI.
            if ("https".equals(urlRequest.getProtocol()) && Http.isGUI()) {
                // Set only for GUI https requests and cleared in finally so the thread keeps no
                // stale host.
                CommonsHostNameHolder.setHostName(host);
                try {
                    rc = _client.executeMethod(config, method);
                }
                finally {
                    CommonsHostNameHolder.setHostName(null);
                }
            }
            else {
                rc = _client.executeMethod(config, method);
            }
            
            _result = new CommonsHttpResult(hints, rc, method, getUser(method, host));
        }
        catch(Exception e) {
            
            // InterruptedIOException covers socket timeouts, hence -1.
            if (e instanceof InterruptedIOException) {
                rc = -1;
            }
            else if (e instanceof SSLException) {
                rc = -3;
            }
            // The exception result has no method, so headers and body read as null.
            _result = new CommonsHttpResult(hints, rc, e);
        }
        
        notifyListener();
    }


    /**
     * Returns the user name of the credentials registered for the host, if any.
     */
    private String getUser(HttpMethodBase method, String host) {
        
        String user = null;
        
        AuthScope scope = new AuthScope(host, -1);
        Credentials creds = _client.getState().getCredentials(scope);
        if (creds instanceof UsernamePasswordCredentials) {
            user = ((UsernamePasswordCredentials)creds).getUserName();
        }
        return user;
    }
    
    
    /**
     * Method to create the correct kinds of HTTP method and populate with parameters or 
     * a query.
     * 
     */
    private HttpMethodBase createHttpMethod(boolean isSSL) {

        URL url = hints.getURL();
        HttpRequest request = hints.getHttpRequest();
        HttpMethodBase method = null;

        if (request != null) {
            PostMethod postMethod = new CustomPostMethod(url.getPath());
            postMethod.setRequestEntity(new FileUploadRequestEntity(request));
            method = postMethod;
        } else {
            // Parameters are passed as name-value pairs.
            // They may be encoded in the URL (in which case hints.getQuery() gives the
            // encoded string) or they are passed in a parameter block (in which case 
            // getParameters() returns an array of name-value pairs, and the encoded string
            // is constructed by Commons HttpClient).
            NameValuePair[] parameters = hints.getParameters();
            String query = hints.getQuery();

            // Mode 0 means GET; any other mode is POST.
            if(hints.getMode() == HttpHints.GET_MODE) {
                method = new CustomGetMethod(url.getPath());
                if (parameters != null) {
                    // URL-encode name-value pairs into a query string.
                    query = EncodingUtil.formUrlEncode(parameters, "UTF-8");
                } else {
                    if (query == null) {
                        // Is parameters encoded into URL?
                        query = url.getQuery();
                    }
                }
                // At this point, query is a string with URL-encoded name-value pairs,
                // or null if it was not given in the URL and no parameter array is present.
                method.setQueryString(query);
            } else {
                method = new CustomPostMethod(url.getPath());
                if (parameters != null) {
                    PostMethod postMethod = (PostMethod) method;
                    for (NameValuePair nvp : parameters) {
                        postMethod.addParameter(nvp);
                    }
                } else {
                    // A query from the hints is sent for POST; without one the URL query is
                    // forwarded.
                    if (query == null) {
                        // Is parameters encoded into URL?
                        query = url.getQuery();
                    }
                    // Forward the request exactly as given (i.e. don't re-encode name-value pairs).
                    method.setQueryString(query);
                }
            }
        }
        
        method.getParams().setCredentialCharset("UTF-8");
        addAuthentication(method);
        addLocale(method);
        addTimeout(method, hints);
        
        // Local host requests drop gzip.
        if (!IPAddress.isLocalHost(hints.getURL().getHost())) {
            method.setRequestHeader("Accept-Encoding", "gzip");
        } else {
            method.removeRequestHeader("Accept-Encoding");
        }
        
        return method;
    }
    
    
    /**
     * Sets the credentials provider for the method, either from the
     * user in the hints or the registered provider. Outside the GUI
     * the provider is asked only once.
     */
    private void addAuthentication(HttpMethodBase method) {
        
        CredentialsProvider provider = null;
        if (hints.getUser() != null) {
            provider = new CustomCredentialsProvider(hints);
        }
        else {
            provider = (CredentialsProvider)_client.getParams().getParameter(CredentialsProvider.PROVIDER);
        }
        
        if (provider != null) {
            if (!Http.isGUI()) {
                provider = new RememberUseCredentialsProvider(provider);
            }
            method.getParams().setParameter(CredentialsProvider.PROVIDER, provider);
        }
    }


    /**
     * The default locale is read but not used; the header is always en-US.
     */
    private void addLocale(HttpMethodBase method) {
        
        // Responses are always requested in en-US.
        @SuppressWarnings("unused")
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        String tag = null;
        
        method.setRequestHeader("Accept-Language", "en-US");
    }
    
    
    /**
     * A timeout of zero or less means the default, e.g. 0 gives 30000 ms unless it was changed.
     */
    private void addTimeout(HttpMethodBase method, HttpHints hints) {
        
        int timeout = hints.getTimeout();
        if (timeout > 0) {
            method.getParams().setSoTimeout(timeout);
        } else {
            method.getParams().setSoTimeout(_defaultTimeout);
        }
    }
    
  
    /**
     * A RequestEntity that represents an HttpRequest.
     */
    private static class FileUploadRequestEntity implements RequestEntity {
        
        private HttpRequest _request;
        
        
        public FileUploadRequestEntity(HttpRequest request) {
            
            _request = request;
        }
        
        
        /* (non-Javadoc)
         * @see org.apache.commons.httpclient.methods.RequestEntity#writeRequest(java.io.OutputStream)
         */
        public void writeRequest(OutputStream out) throws IOException {

            _request.write(out);            
        }

        
        /* (non-Javadoc)
         * @see org.apache.commons.httpclient.methods.RequestEntity#isRepeatable()
         */
        public boolean isRepeatable() {

            // Repeatable so the body can be sent again after an auth challenge, which needs
            // HttpRequest.write to give the same bytes on each call.
            return true;
        }

        
        /* (non-Javadoc)
         * @see org.apache.commons.httpclient.methods.RequestEntity#getContentLength()
         */
        public long getContentLength() {
            
            return _request.getContentLength();
        }
        
        
        /* (non-Javadoc)
         * @see org.apache.commons.httpclient.methods.RequestEntity#getContentType()
         */
        public String getContentType() {

            return _request.getContentType();
        }
        
    }

    
    private static class CustomCredentialsProvider implements CredentialsProvider {
        
        private HttpHints _hints;
        
        public CustomCredentialsProvider(HttpHints hints) {
            
            _hints = hints;
        }

        
        public Credentials getCredentials(AuthScheme authscheme, String host, int port,
                                          boolean proxy) throws CredentialsNotAvailableException {
            
            return new UsernamePasswordCredentials(_hints.getUser(), _hints.getPassword());
        }
    }

    
    /**
     * Asks the delegate only once; later calls return null, so HttpClient stops retrying auth.
     */
    private static class RememberUseCredentialsProvider implements CredentialsProvider {
        
        private CredentialsProvider _delegate;
        /**
         * Per instance, and a new instance is made for each method.
         */
        private boolean             _attempted;
        
        
        public RememberUseCredentialsProvider(CredentialsProvider delegate) {
            
            _delegate = delegate;
        }
        
        
        public Credentials getCredentials(AuthScheme authscheme, String host, int port, boolean proxy) 
                throws CredentialsNotAvailableException {

            Credentials ret = null;
            if (!_attempted) {
                _attempted = true;
                ret = _delegate.getCredentials(authscheme, host, port, proxy);
            }
            return ret;
        }
        
    }
    

    private static class CustomPostMethod extends PostMethod {

        public CustomPostMethod(String uri) {
            super(uri);
        }

        /**
         * A read error after a 401 is swallowed so the status and headers still reach the caller.
         */
        protected void readResponse(HttpState state, HttpConnection connection) throws IOException, HttpException {
            
            try {
                super.readResponse(state, connection);
            }
            catch(IOException ex) {
                // If return code is 401, Just get the headers and forget about the body.
                // Otherwise throw the exception.

                if (getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
                    throw ex;
                }
            }
        }
        

        @Override
        protected void readResponseBody(HttpState state, HttpConnection conn) throws IOException, HttpException {

            super.readResponseBody(state, conn);

            // Decompress a gzip encoded response body.
            Header encoding = getResponseHeader("Content-Encoding");
            if (encoding != null && "gzip".equals(encoding.getValue())) {
              	// Wraps the body so callers read decompressed bytes; any Content-Length header is
              	// still the compressed size.
              	setResponseStream(new GZIPInputStream(getResponseStream()));
            }
        }
    }


    private static class CustomGetMethod extends GetMethod {

        public CustomGetMethod(String uri) {
            super(uri);
        }

        protected void readResponse(HttpState state, HttpConnection connection) throws IOException, HttpException {

            try {
                super.readResponse(state, connection);
            }
            catch(IOException ex) {
                // If return code is 401, Just get the headers and forget about the body.
                // Otherwise throw the exception.

                if (getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
                    throw ex;
                }
            }
        }


        @Override
        protected void readResponseBody(HttpState state, HttpConnection conn) throws IOException, HttpException {

            super.readResponseBody(state, conn);

            // Decompress a gzip encoded response body.
            Header encoding = getResponseHeader("Content-Encoding");
            if (encoding != null && "gzip".equals(encoding.getValue())) {
                setResponseStream(new GZIPInputStream(getResponseStream()));
            }
        }
    }

}
