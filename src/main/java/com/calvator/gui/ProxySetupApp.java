/*
 * Standalone window for editing proxy settings. main sets up logging, the localized text bundles
 * and the look and feel, loads the saved proxy settings from the home directory, then builds and
 * centers the frame. The constructor puts the proxy panel above an apply button and an exit
 * button, and EventInitializer connects those buttons to the private handlers below.
 */
package com.calvator.gui;

import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.BasicConfigurator;

public class ProxySetupApp extends JFrame {
    private PrefProxyPanel panel;
    private NBButton okButton;
    private NBButton cancelButton;

    public static void main(String[] args) {
        BasicConfigurator.configure();
        NLS.addBundle("com.calvator.widgets.widgets");
        NLS.addBundle("com.calvator.gui.gui");
        GuiUtils.setLookAndFeel(GuiUtils.getDefaultLookAndFeelClassName());
        // Loaded before the frame is built, so the settings are in place before the panel's load
        // runs.
        Http.loadProxySettings(NBConstants.getHomeDirectory());
        ProxySetupApp frame = new ProxySetupApp();
        frame.pack();
        GuiUtils.centerInScreen(frame);
        frame.setVisible(true);
    }

    private ProxySetupApp() {
        // Closing the window ends the process, just as the exit button does.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        setTitle(NLS.getString("proxy.app.title"));
        ImageIcon image = ImageMgr.getImage("/com/calvator/gui/images/pool_icon.gif");
        // When the image can't be found, the default window icon stays.
        if (image != null) {
            setIconImage(image.getImage());
        }
        panel = new PrefProxyPanel();
        panel.load();
        getContentPane().add(panel, BorderLayout.CENTER);
        okButton = new NBButton(NLS.getString("nbc.admin.apply"));
        cancelButton = new NBButton(NLS.getString("menu.file.exit"));
        JPanel lower = new JPanel(new FlowLayout(FlowLayout.CENTER));
        lower.add(okButton);
        lower.add(cancelButton);
        getContentPane().add(lower, BorderLayout.SOUTH);
        // Runs after both buttons exist so their handlers can be attached.
        EventInitializer.addEventListeners(this);
    }

    ///////////////////////////////////////////////////////////////
    // EVENT HANDLING
    // Handlers are bound by name through EventInitializer.
    ///////////////////////////////////////////////////////////////

    /**
     * Saves the proxy settings.
     * 
     * @param ev
     *            ActionEvent
     */
    private void okButton_actionPerformed(ActionEvent ev) {
        // Applies the panel's settings and leaves the window open.
        panel.save();
    }

    /**
     * Exits the application.
     * 
     * @param ev
     *            ActionEvent
     */
    private void cancelButton_actionPerformed(ActionEvent ev) {
        // Exits without saving, so unapplied edits in the panel are lost.
        System.exit(0);
    }
}
