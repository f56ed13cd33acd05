/*
 * Shows server log messages: the constructor builds a ServerMessageAppender and requests the
 * current server's time zone, and only when that request is handled does the appender get the zone
 * and start streaming. Disposing the frame also disposes the appender.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.MessageFrame;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.time.GetTimeZoneRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A message frame that logs messages received from the server.
 */
public class ServerMessageFrame extends MessageFrame {
    
    public ServerMessageFrame() {
        super(NLS.getString("servermessages.title"), new ServerMessageAppender());
        
        // _browserButton is declared below, but field initializers run right after super(), so it
        // is already set here.
        addButton(_browserButton);
        EventInitializer.addEventListeners(this);
        GetTimeZoneRequester req = new GetTimeZoneRequester(((BCApp)BCApp.getInstance()).getCurrentServer());
        new RequestJob(req, getOwner(), this).start();
    }
    
    /**
     * RequestJob calls this back; the zone is set before start() so every Message is built with
     * the server's zone.
     */
    private void handleRequest(RequestJob job, GetTimeZoneRequester req) {
        ServerMessageAppender appender = (ServerMessageAppender)getMessageAppender();
        appender.setTimeZone(req.getCurrentTimeZone());
        appender.start();
    }

    public void dispose() {
        super.dispose();
        ServerMessageAppender appender = (ServerMessageAppender)getMessageAppender();
        // Stops the appender's read loop and sends login=false so the server ends that log
        // session.
        appender.dispose();
    }

    public void _browserButton_actionPerformed(ActionEvent ev) {
        Host server = ((BCApp)BCApp.getInstance()).getCurrentServer();
        try {
            URL serverLogUrl = server.createURL("/nbc/Logs");
            new BrowserLauncher(serverLogUrl).start();
        } catch (MalformedURLException e) {
            AlertDialog.error(this, NLS.getString("error.cannotLaunchBrowser", "", e.getMessage()));
        }
    }
    
    private NBButton _browserButton = new NBButton(NLS.getString("nbc.admin.viewMsgBrowser"));
}
