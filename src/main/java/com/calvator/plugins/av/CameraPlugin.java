package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.AVUser;

import java.util.Properties;

public class CameraPlugin extends Plugin {


    /**
     *  Creates the plugin.
     *
     *  @param      initProps Initialization parameters
     */
    public CameraPlugin(Properties initProps) {
        super(initProps);
    }

    /**
     *  Creates a view for the plugin.
     *
     *  @return     The view.
     */
    public PluginView createView() {
        return new CameraPluginView(this);
    }


    /**
     *  Returns true if this plugin should be shown as available for the
     *  given selection event.
     *
     *  @param  selEvent Event with information about the current user
     *          selections.
     *
     *  @return true if the plugin should be shown as available.
     */
    public boolean isAvailable(SelectionEvent selEvent) {

        // With no selection event the plugin is always shown as available; otherwise it is hidden
        // only for users flagged as sensor-no-camera.
        if (selEvent != null) {

            // Any non-null event is assumed to be an AVSelectionEvent, so another subtype fails
            // here with a ClassCastException.
            AVSelectionEvent ev = (AVSelectionEvent) selEvent;

            AVBotz botz = ev.getBotz();
            AVUser user = botz.getUser();

            return (!user.isSensorNoCamera());
        }

        return true;
    }


}
