package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;

import java.io.IOException;

/**
 * A Requester which runs the testperiodic CGI to get a CalvaTor to send
 * out a periodic report.
 *
 */
public class TestPeriodicReportRequester extends Requester {
    private String _reportId;
    private boolean _isSuccess;

    /**
     * Constructs this Requester sending a specific periodic report.
     *
     * @param host the host
     * @param reportId the report ID to send on run
     */
    public TestPeriodicReportRequester(Host host, String reportId) {
        super(host);
        _reportId = reportId;
    }

    /**
     * main task: executes testperiodic CGI with report ID
     */
    public void run() {
        HttpResult result = null;

        try {
            HttpHints hints = new HttpHints(createURL("/testperiodic"));
            hints.addParameter("ACT_ID", _reportId);
            // Runs outside the transports, so it always goes direct and does not set _result.
            result = Http.execute(hints);
            if(result!=null) {
                if(result.isSuccess()) {
                    _isSuccess = true;
                }
                else {
                    LOG.warn(NLS.getString("requester.badReturnCode",new Object[] {result.getURL(),new Integer(result.getURLReturnCode()),result.getURLReturnCodeString()}));
                }
            }
        }
        catch(IOException e) {
            setProblem(e);
        } finally {
            // Closed in every case, since this requester keeps no result for later use.
            if(result!=null) {
                result.close();
            }
        }
    }

    public boolean isSuccess() {
        return _isSuccess;
    }
}
