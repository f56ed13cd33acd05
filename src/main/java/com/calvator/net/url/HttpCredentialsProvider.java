package com.calvator.net.url;

import java.net.PasswordAuthentication;

/**
 * Supplies the user and password for a host that asks for authentication.
 */
public interface HttpCredentialsProvider
{
    /**
     * @param realm the realm the host asks credentials for.
     * @param host the host.
     * @param port the port.
     * @param isSSL whether the connection is https.
     * @return the credentials, or null if there are none (e.g. the user cancelled).
     */
    PasswordAuthentication getCredentials(String realm, String host, int port, boolean isSSL);
}
