package com.calvator.net.url;

import com.calvator.nls.NLS;

import org.apache.commons.httpclient.HttpStatus;

/**
 * Static helpers for HTTP results.
 */
public class HttpUtils
{
    private HttpUtils()
    {
    }

    /**
     * Returns a readable text for a return code as given by
     * {@link HttpResult#getURLReturnCode()}: the failure for a negative code, else the HTTP
     * status text, e.g. "Not Found" for 404.
     */
    public static String getURLReturnCodeString(int rc)
    {
        // These negative codes are the failure codes of HttpResult; HTTP statuses are positive, so
        // the two never collide.
        switch (rc)
        {
            case -1: return NLS.tr("http.rc.timeout");
            case -2: return NLS.tr("http.rc.cannotConnect");
            case -3: return NLS.tr("http.rc.badCertificate");
        }
        String text = HttpStatus.getStatusText(rc);
        // This method never returns null: a status with no known text, e.g. 599, gets a generic
        // text that carries the number.
        return (text != null) ? text : NLS.tr("http.rc.unknown", Integer.valueOf(rc));
    }
}
