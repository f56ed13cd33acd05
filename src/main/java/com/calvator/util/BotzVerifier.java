package com.calvator.util;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * BotzVerifier verifies connectivity between a given network
 * device (probe, appliance, etc.) by checking to see if the correct FORM/XML
 * information is returned.  If not, perhaps it is a device that is currently
 * rebooting or is in another condition.
 */
public class BotzVerifier {
    public static final int SUCCESS             = 0;
    public static final int LEGACY              = 1;
    public static final int ERROR               = 2;
    public static final int CANNOT_CONNECT      = 3;
    public static final int TIMEOUT             = 4;
    public static final int BAD_CERTIFICATE     = 5;
    public static final int BAD_AUTHENTICATION  = 6;

    /**
     * Connects to a device at the given address, and verifies the connectivity
     * by returning the possible states above.
     * Generally SUCCESS or LEGACY means it is ready to be wrapped.
     * So this method first tries /xmlQuery, then if that fails, tries
     * pageaccesslist.txt
     * @param host   The Host to be tested
     * @return particular status code (such as SUCCESS, LEGACY, etc.)
     */
    public static int verify(final Host host) {
        return verify(host, false);
    }
    
    /**
     * Connects to a device at the given address, and verifies the connectivity
     * by returning the possible states above.
     * @param host      The Host of device to be verified
     * @param noLegacy  If true, will not return LEGACY if the device is a
     *                  legacy device (that cannot communicate with XML and
     *                  command are needed).
     * @return particular status code (such as SUCCESS, LEGACY, etc.)
     */
    public static int verify(final Host host, final boolean noLegacy) {
        
        return verify(host, noLegacy, Http.getDefaultTimeout());
    }
    


    /**
     * Connects to a device at the given address, and verifies the connectivity
     * by returning the possible states above.
     * @param host      The Host of device to be verified
     * @param noLegacy  If true, will not return LEGACY if the device is a
     *                  legacy device (that cannot communicate with XML and
     *                  command are needed).
     * @param timeout   Timeout to use for each attempted communication
     * @return particular status code (such as SUCCESS, LEGACY, etc.)
     */
    public static int verify(final Host host, final boolean noLegacy, final int timeout) {
        
        int rc = doTest(host, "/xmlQuery", timeout); //$NON-NLS-1$

        
        // An authentication failure still proves an XML-capable device answered, so the legacy
        // page is not tried in that case.
        if ((rc != SUCCESS) && (rc != BAD_AUTHENTICATION)) {
            // With noLegacy set, a failed XML probe returns its own failure code and the legacy
            // page is never requested.
            if (!noLegacy) {
                final int legacy = doTest(host, "/pageaccesslist.txt", timeout); //$NON-NLS-1$

                // A failed legacy probe leaves the original XML failure code in rc rather than the
                // legacy result.
                if (legacy == SUCCESS) {
                    rc = LEGACY;
                }
            }
        }
        
        return rc;
    }
    
    /**
     * Look up a code and return the corresponding string value
     * @param rc    The value returned from a verify method
     * @return corresponding String value
     */
    public static String getReturnCodeString(final int rc) {
        switch (rc) {
            case SUCCESS:           return "SUCCESS"; //$NON-NLS-1$
            case LEGACY:            return "LEGACY"; //$NON-NLS-1$
            case ERROR:             return "ERROR"; //$NON-NLS-1$
            case CANNOT_CONNECT:    return "CANNOT_CONNECT"; //$NON-NLS-1$
            case TIMEOUT:           return "TIMEOUT"; //$NON-NLS-1$
            case BAD_CERTIFICATE:   return "BAD_CERTIFICATE"; //$NON-NLS-1$
            case BAD_AUTHENTICATION:return "BAD_AUTHENTICATION"; //$NON-NLS-1$
        }
        return "Unknown"; //$NON-NLS-1$
    }
    
    /**
     * Executes the actual verification, by connecting to a given device,
     * and getting a response.
     * @param host      The Host of device to test
     * @param page      The page to verify connectivity with 
     * @param timeout   Timeout to use to fail the attempted communication
     * @return particular status code (such as SUCCESS, ERROR, etc.)
     */
    private static int doTest(final Host host, final String page, final int timeout) {
        
        HttpResult result = null;
        try {
            final URL url = host.createURL(page);
            HttpHints hints = null;
            
            hints = new HttpHints(url);
            hints.setTimeout(timeout);
            result = Http.execute(hints);
            // The result is closed before its code and flags are read, so those values must remain
            // readable after close.
            result.close();

            // The checks are ordered: HTTP 200 wins, then connection, timeout and certificate
            // failures, then any code other than 401 is ERROR, leaving 401 as BAD_AUTHENTICATION.
            if (result.getURLReturnCode() == 200) {
                return SUCCESS;
            } else if (result.cannotConnect()) {     
                return CANNOT_CONNECT;
            } else if (result.isTimeout()) {   
                return TIMEOUT;
            } else if (result.isBadCertificate()) {  
                return BAD_CERTIFICATE;
            } else if (result.getURLReturnCode() != 401) {
                return ERROR;
            } else {
                return BAD_AUTHENTICATION;
            }
            
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return ERROR;
        }
    }
}
