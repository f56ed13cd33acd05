/*
 * Each of the three createSocket forms funnels into connect, which opens a socket through the one
 * SOCKS proxy, binds the local side and connects to the target. When the wrapped factory is a
 * secure one, it is layered over that connected socket; otherwise the plain proxied socket is
 * returned.
 */
package com.calvator.net.url;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Socket factory that connects through a SOCKS proxy, then hands the connection to the
 * given factory (an SSL one for https, which layers itself over the proxied socket).
 * The SOCKS user and password come from the default Authenticator that
 * {@link Http#setCredentialsProvider} installs.
 */
class SocksProtocolSocketFactory implements ProtocolSocketFactory
{
    /**
     * Built once in the constructor and shared by every socket this factory opens.
     */
    private Proxy _proxy;
    private ProtocolSocketFactory _factory;

    public SocksProtocolSocketFactory(String socksHost, int socksPort, ProtocolSocketFactory factory)
    {
        _proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksHost, socksPort));
        _factory = factory;
    }

    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort)
        throws IOException, UnknownHostException
    {
        // A timeout of 0 makes the connect wait without limit.
        return connect(host, port, localAddr, localPort, 0);
    }

    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort,
                               HttpConnectionParams params)
        throws IOException, UnknownHostException, ConnectTimeoutException
    {
        // The connect timeout is taken from the HttpClient connection parameters.
        return connect(host, port, localAddr, localPort, params.getConnectionTimeout());
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        // A null local address with port 0 lets the system choose the local address and an
        // ephemeral port.
        return connect(host, port, null, 0, 0);
    }

    private Socket connect(String host, int port, InetAddress localAddr, int localPort, int timeout)
        throws IOException
    {
        Socket socket = new Socket(_proxy);
        try {
            socket.bind(new InetSocketAddress(localAddr, localPort));
            // The address is left unresolved, so the host name is passed to the SOCKS proxy rather
            // than looked up locally.
            socket.connect(InetSocketAddress.createUnresolved(host, port), timeout);
        } catch (IOException e) {
            // Closes the socket so that a failed bind or connect does not leak it, then rethrows
            // the original error.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        // For https, the secure factory wraps the already connected socket; the true flag makes
        // closing the wrapper also close the proxied socket.
        if (_factory instanceof SecureProtocolSocketFactory)
            return ((SecureProtocolSocketFactory) _factory).createSocket(socket, host, port, true);
        return socket;
    }
}
