/*
 * Asks the user for a text value and, unless the prompt is cancelled or left empty, selects the
 * matching devices in the main frame's bot view.
 */
package com.calvator.gui.nbc;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class FindDeviceAction extends NBAction {

    public FindDeviceAction() {
        super (NLS.getString ("nbc.action.findDevice.name"));
    }

    public void actionPerformed (ActionEvent ev) {
        String value = JOptionPane.showInputDialog (getComponent (ev), NLS.getString ("nbc.action.findDevice.msg"));

        // showInputDialog returns null on cancel; an empty string is skipped as well.
        if (value != null && value.length() > 0) {
            BCAppFrame frame = (BCAppFrame) getFrame (ev);
            frame.getBotView().selectByDeviceProperties (null, value);
        }
    }

}
