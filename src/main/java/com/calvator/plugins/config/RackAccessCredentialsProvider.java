/*
 * Supplies user name and password for HTTP connections to rack access hosts. When both values were
 * given to the constructor they are returned as they are; otherwise a saved authentication for the
 * host is used, or a login dialog asks the user and its answer is saved. _currentHostString
 * records the host of the previous request, and a second request for the same host in a row is
 * treated as a sign that the last credentials did not work.
 */
package com.calvator.plugins.config;

import com.calvator.gui.av.RackAccessLoginDialog;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpCredentialsProvider;

import java.net.PasswordAuthentication;

public class RackAccessCredentialsProvider implements HttpCredentialsProvider
{
    private String _user;
    private String _pass;
    
    /**
     * Starts empty so that the first request with a real host name does not match it.
     */
    private String _currentHostString = "";
    
    public RackAccessCredentialsProvider(String user, String pass)
    {
        _user = user;
        _pass = pass;
    }

    public PasswordAuthentication getCredentials(
        String realm, String hostString, int port, boolean isSSL)
    {
        PasswordAuthentication passAuth = null;
        String user = _user;
        String pass = _pass;
        
        // Both values are needed for the fixed pair; if either is missing, saved or user-entered
        // credentials are used instead.
        if(_user == null || _pass == null)
        {
            synchronized(this)
            {        
                // check to see if there's a saved value
                passAuth = Http.loadAuthentication(hostString);
                
            }

            /*
             * if there's no saved password, or if the dialog
             * is being invoked because a saved password failed,
             * get the credentials from the user.
             */
            if(passAuth == null || _currentHostString.equals(hostString))
            {
                // A saved pair prefills the dialog when it is being shown again for the same host.
                if(passAuth != null)
                {
                    user = passAuth.getUserName();
                    pass = new String(passAuth.getPassword());
                }
                
                RackAccessLoginDialog login = new RackAccessLoginDialog(
                    hostString, port, isSSL, user, pass);

                login.setVisible(true);
                passAuth = login.getAuthentication();

                // Only a confirmed dialog replaces the stored entry; if it returns null nothing is
                // saved and null is returned.
                if(passAuth != null)
                {
                    // Remove any existing authentication
                    Http.removeAuthentication(hostString, port);
                    Http.saveAuthentication(
                        hostString, passAuth.getUserName(), passAuth.getPassword(), true);
                }
            }
        }

        else if(!_currentHostString.equals(hostString))
        {
            // With fixed credentials, a repeated request for the same host returns null, so the
            // pair is offered once each time the host changes.
            passAuth = new PasswordAuthentication(_user, _pass.toCharArray());
        }

        // Updated on every path, so the next call compares against this host.
        _currentHostString = hostString;

        return passAuth;
    }
}
