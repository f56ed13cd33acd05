package com.calvator.net.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The result of an HTTP request: the return code, the response headers and body, or the
 * failure that stopped the request. The return code is an HTTP status, or a negative value
 * for a failure before any response: -1 timeout, -2 cannot connect, -3 SSL failure.
 */
public interface HttpResult
{
    /** Returns the URL that was requested. */
    URL getURL();

    /** Returns the HTTP status, or a negative failure code. */
    int getURLReturnCode();

    /** Returns a readable text for the return code. */
    String getURLReturnCodeString();

    /** Returns whether the request succeeded. */
    boolean isSuccess();

    /** Returns whether the host could not be reached. */
    boolean cannotConnect();

    /** Returns whether the request timed out. */
    boolean isTimeout();

    /** Returns whether the SSL connection failed, e.g. on an untrusted certificate. */
    boolean isBadCertificate();

    /** Returns whether the request was refused for want of authorization. */
    boolean isUnauthorized();

    /** Returns the exception that stopped the request, or null. */
    Throwable getThrowable();

    /** Returns the value of a response header, or null. */
    String getHeader(String name);

    /** Returns the response's content length, or -1 if not known. */
    int getContentLength();

    /** Returns the response body as a stream, or null if there is none. */
    InputStream getInputStream();

    /** Reads and returns the whole response body, or null if there is none. */
    byte[] getResult() throws IOException;

    /** Reads and returns the whole response body as text, or null if there is none. */
    String getResultString() throws IOException;

    /** Returns the user name sent with the request, or null. */
    String getUser();

    /** Closes the response body. */
    void close();
}
