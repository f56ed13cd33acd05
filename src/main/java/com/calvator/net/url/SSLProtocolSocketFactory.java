/*
 * Supplies SSL sockets to the commons HttpClient by handing every call to the wrapped
 * SSLSocketFactory. The variant that takes connection params honours the connect timeout. With no
 * timeout, the factory connects directly. Otherwise it creates an unconnected socket, binds it to
 * the local address and connects with the timeout. Remote addresses for literal IP hosts are kept
 * in one cache shared by all instances.
 */
package com.calvator.net.url;

import com.apc.isxc.util.IPAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.WeakHashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Secure protocol socket factory that delegates to the given
 * SSL socket factory.
 */
public class SSLProtocolSocketFactory implements SecureProtocolSocketFactory {
    /**
     * Holds one remote address per IP, so a request to another port replaces the entry; every
     * access synchronizes on the map itself.
     */
    private static WeakHashMap<InetAddress, SocketAddress> hostcache = new WeakHashMap<InetAddress, SocketAddress>();
    private SSLSocketFactory _socketFactory;
    
    public SSLProtocolSocketFactory(SSLSocketFactory factory) throws SSLException {
        _socketFactory = factory;
    }
    
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException, UnknownHostException {
        SSLSocket socket = (SSLSocket)_socketFactory.createSocket(host, port, localAddr, localPort);
        return socket;
    }
    
    /**
     * {@inheritDoc}
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        if (params == null)
            throw new IllegalArgumentException("Parameters may not be null");
        
        int timeout = params.getConnectionTimeout();
        Socket socket = null;
        // A timeout of 0 means wait forever, so the factory's own connecting call is used and no
        // bind or timed connect is needed.
        if (timeout == 0)
            socket = _socketFactory.createSocket(host, port, clientHost, clientPort);
        else {
            socket = _socketFactory.createSocket();
            SocketAddress localaddr = new InetSocketAddress(clientHost, clientPort);
            SocketAddress remoteaddr = null;
            // Literal IPs are turned into bytes so getByAddress builds the InetAddress without a
            // name lookup.
            if (IPAddress.isIpAddress(host)) {
                InetAddress hostIp = InetAddress.getByAddress (new IPAddress(host).getAsByteArray());
                synchronized (hostcache) {
                    SocketAddress cachedaddr = hostcache.get(hostIp);
                    if (cachedaddr != null && ((InetSocketAddress)cachedaddr).getPort() == port)
                        remoteaddr = cachedaddr;
                    else {
                        remoteaddr = new InetSocketAddress(hostIp, port);
                        hostcache.put(hostIp, remoteaddr);
                    }
                }
            }
            else
                remoteaddr = new InetSocketAddress(host, port);
            
            try {
                // Binding first makes the connection leave from the requested local address and
                // port.
                socket.bind(localaddr);
                socket.connect(remoteaddr, timeout);
            } catch (IOException e) {
                // The half-set-up socket is closed so it is not leaked, then the original error is
                // rethrown.
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
        }
        return socket;
    }
    
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        SSLSocket socket = (SSLSocket)_socketFactory.createSocket(host, port);
        return socket;
    }
    
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket secureSocket = (SSLSocket)_socketFactory.createSocket(socket, host, port, autoClose);
        return secureSocket;
    }
    
    public boolean equals(Object obj) {
        return (this == obj);
    }
    
    /**
     * Returns the same constant for every instance, which stays consistent with the identity-based
     * equals.
     */
    public int hashCode() {
        return SSLProtocolSocketFactory.class.hashCode();
    }

}
