/*
 * Connects to the remote end of a pod's link. Camera enclosures open the link URL in a browser,
 * and other enclosures make the application frame jump to that URL. isAvailable also renames the
 * action with the remote hostname.
 */
package com.calvator.plugins.av;

import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Allows remote connection to a pod: cameras open in a browser,
 * other pods are opened in the application frame.
 */
public class ConnectToPodAction extends AVPluginAction {

    public ConnectToPodAction() {

        super(NLS.getString("av.pod.connect"));
    }

    public void actionPerformed(ActionEvent ev) {

        // The frame is cast to AVAppFrame because non-camera pods need its jumpToBotz method.
        AVAppFrame appFrame = (AVAppFrame)
            GuiUtils.findParentFrame((Component) ev.getSource());
        NbRmtLinkStatus linkStatus = getRmtLinkStatus();
        NbEnclosure enc = getEnclosure();

        // A case-sensitive substring test: any class path containing "Camera" anywhere takes the
        // browser branch.
        if (enc.getClassPath().indexOf("Camera") != -1) {
            // camera pods are opened in a browser
            new BrowserLauncher(linkStatus.getURL()).start();

        } else {
            appFrame.jumpToBotz(linkStatus.getURL());
        }
    }

    public boolean isAvailable() {

        NbRmtLinkStatus linkStatus = getRmtLinkStatus();
        if (linkStatus != null) {
            // The rename happens on every availability check that has a link status, even when the
            // method then returns false.
            putValue(Action.NAME, NLS.getString("av.pod.connect", linkStatus.getRemoteHostname()));

            AVBotz bot = getBotz();
            if (bot != null) {
                AVUser user = bot.getUser();
                if (user != null) {
                    // Availability equals the user's admin flag; with no link status, bot or user,
                    // the method falls through to false.
                    return user.isAdmin();
                }
            }
        }
        return false;
    }
}
