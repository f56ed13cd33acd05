package com.calvator.util.mail;

import com.calvator.ssl.SSL;

import javax.net.SocketFactory;

/**
 * The socket factory that JavaMail uses for SMTP over SSL (named in the
 * mail.smtps.socketFactory.class property by {@link SendMail}). JavaMail calls its static
 * getDefault(); the sockets it makes trust the application's key store.
 */
public class MailSSLSocketFactory {
    /**
     * Never instantiated; JavaMail needs only the static getDefault below.
     */
    private MailSSLSocketFactory() {
    }

    public static SocketFactory getDefault() {
        return SSL.getDefaultSocketFactory();
    }
}
