package com.calvator.util.mail;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public abstract class SendMail
{

    private static final String SSL_FACTORY = "com.calvator.util.mail.MailSSLSocketFactory";
    private static final Logger log = Logger.getLogger( SendMail.class );

    /**
     * This class does not contain state so lock on its static methods.
     * Return only a clone of properties
     */
    private static Properties getSystemProperties() {
        // Copy into a fresh Properties so the mail keys set by send never reach the JVM-wide
        // system properties, which other callers share.
        Properties props = System.getProperties();
        Properties cloneP = new Properties();
        cloneP.putAll(props);
        return cloneP;
    }
    
    /**
     * @param to list of destination email addresses
     * @param fromAddr from email address
     * @param smtp Internet address of smtp server
     * @param subject E-Mail subject
     * @param messageBody E-mail body
     * @throws Exception
     */
    public synchronized static void send(String[] to, String fromAddr, 
        String smtp, String subject, String messageBody, boolean useSSL,
        String[] attachments)
        throws Exception
    {
        // No port, user or password, so there is no SMTP authentication and the protocol's default
        // port is used.
        send(to, fromAddr, smtp, null, subject, messageBody, null, null,
            useSSL, attachments);
    }

    /**
     * @param to list of destination email addresses
     * @param fromAddr from email address
     * @param smtp Internet address of smtp server
     * @param port port number
     * @param subject E-Mail subject
     * @param messageBody E-mail body
     * @throws Exception
     */
    public synchronized static void send(String[] to, String fromAddr, 
        String smtp, String port, String subject, String messageBody,
        String user, String password, boolean useSSL, String[] attachments)
        throws Exception
    {
        // No reply-to address; the message gets only a From header.
        send(to, fromAddr,  null, smtp, port, subject, messageBody,
            user, password, useSSL, attachments);
    }

    /**
     * @param to list of destination email addresses
     * @param fromAddr from email address
     * @param replyTo reply to email address
     * @param smtp Internet address of smtp server
     * @param port port number
     * @param subject E-Mail subject
     * @param messageBody E-mail body
     * @param userId the userId for SMTP after authentication
     * @param password the password for SMTP after authentication
     * @param useSSL whether to use ssl or not
     * @throws Exception
     */
    public synchronized static void send(String[] to, String fromAddr,
        String replyTo, String smtp, String port, String subject,
        String messageBody, String userId, String password, boolean useSSL,
        String[] attachments)
        throws Exception
    {
        Logger logger = Logger.getLogger(SendMail.class);
        // Format SMTP log portion of the log
        String debug = "Sending email to " + to[0] + " from=" + fromAddr +
            " smtp=" + smtp;

        // get a copy of the System Properties
        Properties props = getSystemProperties();
        
        // JavaMail reads settings under "mail.<protocol>.", so this prefix must match the protocol
        // that mySend picks from the same useSSL flag.
        if (useSSL)
        {
            if( log.isDebugEnabled() ) log.debug( "Using SSL" );
            props.put("mail.smtps.host", smtp);
            if (port != null)
            {
                props.put("mail.smtps.port", port);
                debug += " port=" + port;
            }

            // An empty userId counts as no userId: no auth property is set, and mySend takes the
            // unauthenticated path.
            if (userId != null && userId.length() > 0)
            {
                props.put("mail.smtps.auth", "true");
                props.put("mail.smtps.user", userId);
                debug += " userId=" + userId;
            }
            // JavaMail builds the smtps sockets with the class named here.
            props.setProperty("mail.smtps.socketFactory.class", SSL_FACTORY);
            // With fallback off, a failing socket factory ends the send; JavaMail does not retry
            // with a plain socket.
            props.setProperty("mail.smtps.socketFactory.fallback", "false");
            if (port != null)
            {
                props.setProperty("mail.imaps.socketFactory.port", port);
            }
            debug += " SSL=TRUE";
        }
        else
        {
            props.put("mail.smtp.host", smtp);
            if (port != null)
            {
                props.put("mail.smtp.port", port);
                debug += " port=" + port;
            }

            if (userId != null && userId.length() > 0)
            {
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.user", userId); 
                debug += " userId=" + userId;
            }
        }
        
        //Get a Session object
        Session session = Session.getInstance(props);

        // The debug text never holds the password, only host, port and userId.
        try
        {
            logger.debug(debug);
            mySend(session, to, fromAddr, replyTo, subject, messageBody,
                userId, password, useSSL, attachments);
        }
        catch(Exception e)
        {
            logger.error("SendMail got exception: " + e.getMessage());
            // Rethrow after logging so callers still see the failure.
            throw e;
        }
    }
    
    private static void mySend(Session session, String[] to, String fromAddr,
        String replyTo, String subject, String messageBody, String userId,
        String password, boolean useSSL, String[] attachments)
        throws Exception
    {
        try
        {
            // Must agree with the property prefix chosen in send, because the host is read back
            // under it below.
            String protocol = (useSSL) ? "smtps" : "smtp";
            //Construct the mail message
            Message msg = new MimeMessage(session);
            MimeMultipart multipart = new MimeMultipart();
            msg.setSubject(subject);
            msg.setFrom(new InternetAddress(fromAddr));
            if (replyTo != null && replyTo.length() > 0)
            {
                InternetAddress[] replyToAddress = new InternetAddress[1];
                replyToAddress[0] = new InternetAddress(replyTo);
                msg.setReplyTo(replyToAddress);
            }
            // A malformed recipient throws AddressException here, before any connection is made;
            // it has no nested exception, so it is rethrown as is.
            InternetAddress[] address = new InternetAddress[to.length];
            for( int cnt = 0; cnt < to.length; cnt++ )
            {
                address[cnt] = new InternetAddress(to[cnt]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            
            // Create the message part 
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(messageBody);
            multipart.addBodyPart(messageBodyPart);
            
            // With null attachments the message carries only the text part.
            if (attachments != null)
            {
                for (String attachment : attachments)
                {
                    // Part 2 is attachment
                    MimeBodyPart attachmentBodyPart = new MimeBodyPart();
                    attachmentBodyPart = new MimeBodyPart();
                    // FileDataSource reads the file only when the message is written out, so a
                    // missing file fails during the send, not here.
                    DataSource source = new FileDataSource(attachment);
                    attachmentBodyPart.setDataHandler(new DataHandler(source));
                    // Only the last path component is used as the attachment name, e.g.
                    // "/tmp/r/report.pdf" gives "report.pdf".
                    attachmentBodyPart.setFileName(
                        new File(attachment).getName());
                    multipart.addBodyPart(attachmentBodyPart);
                }
            }
            
            // Put parts in message
            msg.setContent(multipart);
    
            if (userId != null && userId.length() > 0)
            {
                // The host is read back from the session properties that send filled in.
                String host = session.getProperty(
                    "mail." + protocol + ".host");
                URLName url = new URLName("smtp", host, -1, "",
                    userId, password);
                // The URL is logged without its password, and the password only as a mask or
                // "null".
                if( log.isDebugEnabled() )
                {
                    // log the URL without the password
                    log.debug( new URLName("smtp", host, -1, "",
                        userId, null).toString() );
                    log.debug( "user - " + userId );
                    log.debug( "pw - " + ( ( password == null ) ?
                                           "null" : "********" ) );
                }
                PasswordAuthentication pa = new PasswordAuthentication(
                    userId, password);
                session.setPasswordAuthentication(url, pa);
                Transport trans = session.getTransport(protocol);
                if (log.isDebugEnabled())
                {
                    log.debug("trans - " + trans.getClass().getName());
                }
                // Port -1 lets the transport use the configured port property or the protocol
                // default.
                trans.connect(host, -1, userId, password);
                // sendMessage does not update headers by itself, unlike Transport.send, so
                // saveChanges must come first.
                msg.saveChanges();
                trans.sendMessage(msg, msg.getAllRecipients());
                trans.close();
            }
            else if (useSSL)
            {
                String host = session.getProperty(
                    "mail." + protocol + ".host");
                Transport trans = session.getTransport(protocol);
                if (log.isDebugEnabled())
                {
                    log.debug("trans - " + trans.getClass().getName());
                    log.debug("smtp host: " + host);
                }
                // SSL without a userId connects with null credentials, so no authentication is
                // attempted.
                trans.connect(host, null, null);
                msg.saveChanges();
                trans.sendMessage(msg, msg.getAllRecipients());
                trans.close();
            }
            else
            {
                // The static Transport.send calls saveChanges itself, connects with the session
                // properties and closes the connection.
                Transport.send(msg);
            }
        }
        catch (MessagingException mex)
        {
            // Callers get the nested cause, such as a socket error, in place of the
            // MessagingException wrapper when there is one.
            Exception next = mex.getNextException();
            if( next != null )
                throw next;
            else
                throw mex;
        }
    }
}
