package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.net.url.HttpUtils;
import com.calvator.nls.NLS;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A class derived from Requester should:
 *  1. override run, where it should do its work.
 *  2. override isSuccess, to check results for success.
 *
 * XML requests go through the bot service transport when one is set,
 * the request is not forced to run direct and the host is a remote host.
 * Otherwise the request goes direct.
 */
public abstract class Requester implements Runnable {
    protected static final Logger LOG = Logger.getLogger(Requester.class);

    /**
     * Shared by every requester; used whenever a request does not go through the bot service
     * transport.
     */
    private static RequestTransport _directTransport = new DirectRequestTransport();
    /**
     * Static, so setting it switches every requester in the process into server mode; null means
     * requests go direct.
     */
    private static RequestTransport _botServiceTransport;

    private boolean _runDirect;
    private int _timeout;
    private Host _host;
    private boolean _forceAuth;

    public static RequestTransport getBotServiceRequestTransport() {
        return _botServiceTransport;
    }

    public static void setBotServiceRequestTransport(RequestTransport transport) {
        _botServiceTransport = transport;
    }

    /**
     * A process counts as a server only once a bot service transport has been installed.
     */
    public static boolean isServer() {
        return (_botServiceTransport!=null);
    }

    // -72799 marks a return code that has not been read from the result yet
    private int _urlReturnCode = -72799;

    private String _requestKey = null;
    private String _requestGroup = null;
    protected int _botJobId;
    protected int _parentJobId;
    private boolean _isClosed;
    private boolean _queueConfigJob;
    private boolean _willReboot;
    private boolean _reportResults;
    private List<Pair<String, byte[]>> _extraArgs;

    protected transient HttpResult _result;

    protected Throwable problem;

    /**
     * Constructs a Requester with a Host.
     *
     * @param host the Host or server on which to make this request
     */
    protected Requester(Host host) {
        _host = host;
        _isClosed = false;
        _runDirect = false;
        _timeout = 0;
        _forceAuth = false;
        // -1 means no parent job.
        _parentJobId = -1;
        _queueConfigJob = false;
        // Results are reported unless a caller turns it off.
        _reportResults = true;
    }

    /**
     * Force this Requester to close the HttpResult object.
     */
    public void close() {
        // Marked closed even when no result exists yet, so isClosed reflects the caller's intent
        // rather than the result's state.
        _isClosed = true;
        if(_result!=null) {
            _result.close();
        }
    }

    public boolean isClosed() {
        return _isClosed;
    }

    public Host getHost() {
        return _host;
    }

    public void setHost(Host host) {
        _host = host;
    }

    /**
     * This is the main task implemented by derived classes.
     * inherited from java.lang.Runnable
     */
    public abstract void run();


    /**
     * Test if the request was successful from server's perspective.
     * Derived classes should call HttpResult.isSuccess, and possibly check
     * a response from the server.
     *
     * @return whether the whole request was successful
     */
    public abstract boolean isSuccess();

    /**
     * Test if the request was successful from the device's
     * perspective, i.e. a result exists and the HTTP return code is 200.
     *
     * @return whether the request was successful from the device's perspective
     */
    public boolean isHttpOk() {
        // A result that exists but has no cached code reads its code from the result here; with no
        // result this is false without looking at the code.
        return (_result!=null && getURLReturnCode() == 200);
    }

    /**
     * Get problem that occurred from server perspective.
     *
     * Use the getHttpError method to get the error as reported by the device.
     *
     * @return a problem
     */
    public Throwable getProblem() {
        return problem;
    }

    protected void setProblem(Exception e) {
        problem = e;
    }

    /**
     * Get HTTP error containing message about the request and error.
     * The message is the NLS text for the class name if there is one,
     * otherwise a generic requester error.
     *
     * @return an HTTP error with an UnresolvedMemo for a message.
     */
    public HttpError getHttpError() {
        // The class name doubles as the NLS key, so each subclass can supply its own message text.
        String className  = this.getClass().getName();
        String msg  = NLS.tr(className);
        Object[] msgArgs = null;
        String info       = null;
        Object[] infoArgs = null;
        // NLS.tr returns the key unchanged when no text exists, which is how a missing translation
        // is detected.
        if(msg.equals(className)) {
            msg = "requester.error";
            msgArgs = new Object[] {
                    className
            };
        }
        // -1 is the code set on socket timeouts and end-of-stream errors, so it is reported as a
        // timeout instead of an HTTP status.
        if(getURLReturnCode()==-1) {
            info = "requester.error.timeout";
        }
        else {
            info = "requester.error.http";
            infoArgs = new Object[] { new Integer(getURLReturnCode()),
                                         HttpUtils.getURLReturnCodeString(getURLReturnCode())
                                       };
        }
        return new HttpError(new UnresolvedMemo(msg,msgArgs,info,infoArgs));
    }

    public String getProblemDetailsForLog() {
        return null;
    }

    public String getHttpUser() {
        return (_result != null ? _result.getUser() : null);
    }

    /**
     * Returns the URL return code, read from the result on first use
     * (-2 when there is no result).
     *
     * @return the URL return code
     */
    public int getURLReturnCode() {
        // The code is cached after the first read; a later change to _result is not seen unless
        // setURLReturnCode resets it.
        if(_urlReturnCode==-72799) {
			// -2 marks that no result existed when the code was first asked for.
			_urlReturnCode = (_result!=null) ? _result.getURLReturnCode() : -2;
		}
        return _urlReturnCode;
    }

    public void setURLReturnCode(int v) {
        _urlReturnCode = v;
    }

    public boolean isForceAuthentication() { return _forceAuth; }
    public void setForceAuthentication(boolean forceAuth) { _forceAuth = forceAuth; }

    /**
     * Derived classes call this method to make an HTTP request.
     * Sets _result.
     *
     * @param page the page to load
     *
     * @return an HttpResult for what was returned
     */
    protected HttpResult doRequest(String page) {
		try {
		// A malformed URL yields null rather than an exception, so callers must check for a null
		// result.
		return doRequest(false,page,null,true);
		}
		catch( MalformedURLException e ) {
		return null;
		}
	}

    /**
     * Derived classes call this method to make an HTTP request.
     * Sets _result.
     *
     * @param page the page to load
     * @param direct true to run direct
     *
     * @return an HttpResult for what was returned
     */
    protected HttpResult doRequest(String page, boolean direct) {
		try {
		return doRequest(false,page,null,direct);
		}
		catch( MalformedURLException e ) {
		return null;
		}
	}

    /**
     * Derived classes call this method to make an HTTP request.
     * Sets _result.
     *
     * @param post whether this will be a POST request as opposed to GET
     * @param page the page to load
     * @param args arguments passed to POST request
     * @return an HttpResult for what was returned
     */
    protected HttpResult doRequest(boolean post, String page, String args)
        throws MalformedURLException
    {
        return doRequest( post, page, args, true );
    }

    /**
     * Derived classes call this method to make an HTTP request.
     * Sets _result.
     *
     * @param post whether this will be a POST request as opposed to GET
     * @param page the page to load
     * @param args arguments passed to POST request
     * @param direct true to run direct, false to go through the bot service
     * @return an HttpResult for what was returned
     */
    protected HttpResult doRequest(boolean post, String page, String args, boolean direct)
        throws MalformedURLException
    {
        if (direct) {
            _result = _directTransport.doRequest(this, post, page, args);
        } else {
            // Throws NullPointerException if direct is false and no bot service transport has been
            // set.
            _result = _botServiceTransport.doRequest(this, post, page, args);
        }

        return _result;
    }

    protected HttpResult doXmlQuery(String request) {
        // Assigned here and in doXmlRequest, so _result always holds the latest XML result.
        return _result = doXmlRequest(true,request);
    }

    protected HttpResult doXmlWrite(String request) {
        return _result = doXmlRequest(false,request);
    }

    private HttpResult doXmlRequest(boolean query, String request) {
        RequestTransport transport = getRequestTransport();

        return _result = transport.doXmlRequest(this, query, request);
    }

    /**
     * Any one of these conditions forces direct; the bot service is used only for a remote, known
     * host in server mode.
     */
    public RequestTransport getRequestTransport() {
        if (_botServiceTransport == null        // not running in a server
            || _runDirect                       // specifically forced to run direct
            || _host == null                    // no host
            || _host.isLocalHost())             // host is localhost
        {
            return _directTransport;
        } else {
            return _botServiceTransport;
        }
    }

    protected HttpHints createHttpHintsForXmlRequest(boolean query, String request) {
        String cgi = null;
        HttpHints hints = null;
        // Forced authentication uses the .priv variants of the CGI names.
        if(_forceAuth) {
            cgi = query ? "/xmlQuery.priv" : "/xmlWrite.priv";
        }
        else {
            cgi = query ? "/xmlQuery" : "/xmlWrite";
        }
    	// If the URL cannot be built, the warning is logged by createURL and null hints are
    	// returned.
    	try {
            hints = new HttpHints(createURL(cgi));
            hints.setTimeout(_timeout);
            hints.setMode(HttpHints.POST_MODE);
            if(query) {
                hints.addParameter("QUERY", request);
            }
            else {
                hints.addParameter("WRITE", request);
            }
    	}
    	catch( MalformedURLException e ) {
    	}
    	return hints;
    }

    protected HttpResult doRequest(HttpHints hints) {
        return _result = Http.execute(hints);
    }

    /**
     * Creates an appropriate URL for this Host.
     *
     * @param page the page to retrieve from the Host
     * @return a URL
     * @exception java.net.MalformedURLException if this page cannot be made into a URL for this Host
     */
    protected URL createURL(String page) throws MalformedURLException {
        // Logs the offending URL text before rethrowing, so callers see the failure and the log
        // shows what was built.
        try {
            return _host.createURL(page);
        }
        catch(MalformedURLException e) {
            LOG.warn(NLS.getString("requester.badURL", _host.createURLAsString(page)), e);
            throw e;
        }
    }

    /**
     * Bit 1 means queue a config job and bit 2 means the device will reboot; both can be set,
     * giving 3.
     */
    public int getFlags() {
        int flags = 0;
        if(_queueConfigJob) {
            flags |= 1;
        }
        if(_willReboot) {
            flags |= 2;
        }
        return flags;
    }

    /**
     * Gets the timeout value which should/was used for this request.
     */
    public int getTimeout() {
        return _timeout;
    }

    /**
     * Sets the timeout value which should/was used for this request.
     */
    public void setTimeout(int timeout) {
        _timeout = timeout;
    }

    public HttpResult getHttpResult() {
        return _result;
    }

    /**
     * Sets whether this request should run directly to the devices or
     * through the Bot service
     */
    public void setRunDirect(boolean runDirect) {
        _runDirect = runDirect;
    }

    public boolean isRunDirect() {
        return _runDirect;
    }

    /**
     * Sets a string that identifies this Requester.
     * The default is the host's bot id.
     */
    public void setRequestKey(String requestKey) {
        _requestKey = requestKey;
    }

    public String getRequestKey() {
        // Defaults lazily to the host's bot id; throws NullPointerException if no host was set.
        if (_requestKey == null) {
            _requestKey = _host.getBotId();
        }

        return _requestKey;
    }

    /**
     * Set a string identifying the group that this Requester is a member of.
     */

    public void setRequestGroup(String requestGroup) {
        _requestGroup = requestGroup;
    }

    /**
     * Get the string identifying the group that this Requester is a member of.
     */

    public String getRequestGroup() {
        return _requestGroup;
    }

    public int getJobId() {
        return _botJobId;
    }

    public void setJobId(int id) {
        _botJobId = id;
    }

    public int getParentJobId() {
        return _parentJobId;
    }

    public void setParentJobId(int parentJobId) {
        _parentJobId = parentJobId;
    }

    public void setQueueConfigJob(boolean queueConfigJob) {
        _queueConfigJob = queueConfigJob;
    }

    public boolean willQueueConfigJob() {
        return _queueConfigJob;
    }

    public void setWillReboot(boolean willReboot) {
        _willReboot = willReboot;
    }

    public boolean reportResults() {
        return _reportResults;
    }

    public void setReportResults(boolean reportResults) {
        _reportResults = reportResults;
    }

    public void addExtraJobArg(String argName, byte[] argValue) {
        if (_extraArgs == null) {
            _extraArgs = new ArrayList<Pair<String, byte[]>>();
        }

        _extraArgs.add(new Pair<String, byte[]>(argName, argValue));
    }

    public Pair<String, byte[]>[] getExtraArgs() {
        if (_extraArgs != null) {
            // Returns a fresh array each call; null, not an empty array, when no argument was ever
            // added.
            return (Pair<String, byte[]>[])_extraArgs.toArray(new Pair[_extraArgs.size()]);
        }

        return null;
    }
}
