/*
 * Holds the URL and return code of one HTTP request and derives the common result queries from
 * them, leaving headers, body, stream and throwable to subclasses through getHeader,
 * getInputStream, getResult and getThrowable. Negative codes mark requests that got no response:
 * -1 timeout, -2 no connection, -3 certificate failure.
 */
package com.calvator.net.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractHttpResult implements HttpResult {

    private URL _url;
    private int _urlRC;
    

    public AbstractHttpResult(URL url, int urlRC) {
        
        _url = url;
        _urlRC = urlRC;
    }
    

    public int getURLReturnCode() {
        
        return _urlRC;
    }
    
    
    public int getContentLength() {
        
        // The result is -1 when the length is unknown, meaning the header is absent or not an
        // integer, such as "12a".
        int ret = -1;
        String length = getHeader("Content-Length");
        if (length != null) {
            try {
                ret = Integer.parseInt(length);
            }
            catch(NumberFormatException ex) {
                ret = -1;
            }
        }
        return ret;
    }
    

    public URL getURL() {

        return _url;
    }
    

    public void close() {
        
        // Only the response stream is closed. A null stream, as on a failed request, is skipped,
        // and close errors are ignored.
        InputStream content = getInputStream();
        try {
            if (content != null) {
                content.close();
            }
        }
        catch(IOException e) {
        }
    }
    

    public String getResultString() throws IOException {
        
        byte[] result = getResult();
        // The bytes are decoded with the platform default charset.
        return (result != null) ? new String(result) : null;
    }


    public boolean isSuccess() {

        int rc = getURLReturnCode();
        // Success needs code 200 or 4000 and no recorded throwable.
        return (rc == HttpURLConnection.HTTP_OK || rc == 4000) &&
               getThrowable() == null;
    }


    public boolean cannotConnect() {
        
        return getURLReturnCode() == -2;
    }
    
    
    public boolean isTimeout() {
        
        return getURLReturnCode() == -1;
    }
    

    public boolean isBadCertificate() {
        
        return getURLReturnCode() == -3; 
    }
    
    
    public boolean isUnauthorized() {
        
        // A 403 (forbidden) is treated as unauthorized as well as 401 and 407.
        int rc = getURLReturnCode();
        return rc == HttpURLConnection.HTTP_PROXY_AUTH ||
               rc == HttpURLConnection.HTTP_UNAUTHORIZED ||
               rc == HttpURLConnection.HTTP_FORBIDDEN;
    }
    

    public String getURLReturnCodeString() {
        
        return HttpUtils.getURLReturnCodeString(getURLReturnCode());
    }
    
}
