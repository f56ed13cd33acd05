/*
 * Sends the writes collected in a VariableWrite to a host as an XML write, parses the per-variable
 * results, and judges success from the return code and from every result.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.VariableWriteResults;

public class VariableWriteRequester extends Requester {
    protected VariableWrite _varWrite;
    private VariableWriteResults _results;

    /**
     * Constructs a VariableWriteRequester for a Host.
     *
     * @param host the host
     */
    public VariableWriteRequester(Host host) {
        super(host);
        _varWrite = new VariableWrite();
    }

    /**
     * Main task: sends variable writes to device.
     */
    public void run() {
        HttpResult result = null;

        try {
            // The XML is built from _varWrite at run time, so changes made before run are sent.
            result = doXmlWrite(_varWrite.toXml());
            if(result!=null && result.isSuccess()) {
                _results = RaptorParser.parseVariableWriteResults(result.getInputStream());
                // Overwrites the return code that getURLReturnCode caches, so isSuccess sees this
                // result's code even if an earlier read cached -2.
                setURLReturnCode(result.getURLReturnCode());
            }
        }
        catch(ParserException e) {
            LOG.warn(NLS.getString("requester.parserException",result.getURL(),_varWrite.toXml()),e);
        } finally {
            if(result!=null) {
                result.close();
            }
        }
    }

    public boolean isSuccess() {
        // Both 200 and 4000 are accepted as return codes.
        if(_results!=null && (
            getURLReturnCode()==200 ||
            getURLReturnCode()==4000))
        {
            // Any failed entry makes the whole write fail; an empty results list counts as
            // success.
            for(int i=0; i<_results.size(); i++) {
                if(!_results.get(i).isSuccess()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getProblemDetailsForLog() {
        if(_results!=null) {
            return _results.toString();
        }
        return null;
    }

    public VariableWriteResults getVariableWriteResults() {
        return _results;
    }

    public String getVariableId() {
        if(_results!=null) {
            return _results.getVariableId();
        }
        else {
            return null;
        }
    }

    /**
     * Gets the query string sent to the device
     */
    public String toString() {
        // Returns the write XML itself, not the results.
        return _varWrite.toXml();
    }

    public VariableWrite getVariableWrite() {
        return _varWrite;
    }

    public void setVariableWrite(VariableWrite varWrite) {
        _varWrite = varWrite;
    }

    protected void setVariableWriteResults(VariableWriteResults results) {
        _results = results;
    }

    protected void clearResults() {
        // Forgets parsed results so that isSuccess returns false until results are set again.
        _results = null;
    }
}
