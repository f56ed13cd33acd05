package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.Variable;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * VariableSetRequester is a base class for getting a set of variables
 * from a Host and details about how successfully a request was made.
 *
 * The derived class should:
 *  override getXMLQuery to build the XML query to send to the device.
 */
public abstract class VariableSetRequester extends Requester {
  private static final Logger log = Logger.getLogger(VariableSetRequester.class);

    protected VariableSet _set;
    private boolean _ignoreBadClass;
    private boolean _ignoreBadVar;

    /**
     * Constructs a VariableSetRequester
     */
    public VariableSetRequester(Host host) {
        super(host);
    }

    /**
     * Sets whether a query for a class with no variables is successful.
     * If this is set, then VariableSetRequester will ignore a
     * nbVarQueryCGI_badclass query error and consider it a success.
     *
     * @param v true if the device returning this error is actually successful.
     */
    public void setIgnoreBadClassError(boolean v) {
        _ignoreBadClass = v;
    }

        /**
     * Sets whether a query for a variable that contains nothing is successful.
     * If this is set, then VariableSetRequester will ignore a
     * nbVarQueryCGI_badvar query error and consider it a success.
     *
     * This can be used in any circumstance where you are looking for
     * a specific variable but not sure that it exists for all types of systems
     * (e.g. nbGuid).
     *
     * @param v true if the device returning this error is actually successful.
     */
    public void setIgnoreBadVariableError(boolean v) {
        _ignoreBadVar = v;
    }

    /**
     * Main task: get variable set from the device.
     */
    public void run() {
        HttpResult result = null;

        try {
            // doXmlQuery also stores the result in _result, so the return code can be read after
            // it is closed here.
            result = doXmlQuery(getXMLQuery());
            if(result!=null && result.isSuccess()) {
                _set = RaptorParser.parseVariableSet(result.getInputStream());
                // A timestamp of 0 means the device sent none, so the local receive time is used.
                if(_set.getTimeStamp()==0) {
                    _set.setTimeStamp(System.currentTimeMillis());
                }
            }
        }
        catch( ParserException e ) {
            Throwable cause = e.getCause();
            if( cause instanceof SocketException )
            {
                // if the connection was terminated in the middle of a response, it was unsuccessful
                if(getURLReturnCode()==200) {
                    setURLReturnCode(400);
                }
            }
            else if( cause instanceof SocketTimeoutException )
            {
                // -1 is what getHttpError reports as a timeout.
                setURLReturnCode(-1);
            }
            else if( cause instanceof EOFException )
            {
                setURLReturnCode(-1);
            }
            if (cause != null) {
                cause.printStackTrace();
            }
        } finally {
            if (result!=null) {
              result.close();
            }
        }
    }

    /**
     * Test if the request was successful from server's perspective,
     * allowing for ignored query errors.
     *
     * @return whether the whole request was successful
     */
    public boolean isSuccess() {
        // Both a parsed set and an HTTP 200 are needed; a query error fails unless its ignore flag
        // was set.
        if(_set!=null && getURLReturnCode()==200) {
            String err = _set.getQueryErrorResponse();
            if(err==null ||
               (_ignoreBadClass && "nbVarQueryCGI_badclass".equals(err)) ||
               (_ignoreBadVar && "nbVarQueryCGI_badvar".equals(err)))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isBadVariable() {
        return "nbVarQueryCGI_badvar".equals(getQueryErrorResponse());
    }

    /**
     * Get _set.
     *
     * @return the VariableSet which was retrieved
     */
    public VariableSet getVariableSet() {
        return _set;
    }

    /**
     * Get the query that was sent
     */
    protected abstract String getXMLQuery();

    protected void setVariableSet(VariableSet set) {
        _set = set;
    }

    public <T extends Variable> T getVariable(Class<T> clazz) {
        T variable = null;
        VariableSet set = getVariableSet();
        if(set!=null) {
            variable = set.getVariable(clazz);
        }
        return variable;
    }

    public <T extends Variable> List<T> getVariableList(Class<T> clazz) {
        List<T> list = null;
        VariableSet set = getVariableSet();
        if(set!=null) {
            list = set.getVariableList(clazz);
        }
        return list;
    }

    public Variable[] getVariableArray(Class clazz) {
        Variable[] vars = null;
        VariableSet varSet = getVariableSet();
        if(varSet!=null) {
            vars = varSet.getVariableArray(clazz);
        }
        return vars;
    }

    public String getProblemDetailsForLog() {
        String error = getQueryErrorResponse();
        if(error!=null) {
            StringBuilder buf = new StringBuilder();
            buf.append(error);
            buf.append('\n');
            // Adds the query that was sent so the log shows what produced the error.
            buf.append(getXMLQuery());
            return buf.toString();
        }
        return null;
    }

    /**
     * Get the query error that occured with _set, if any
     */
    private String getQueryErrorResponse() {
        if(_set!=null) {
            return _set.getQueryErrorResponse();
        }
        return null;
    }
}
