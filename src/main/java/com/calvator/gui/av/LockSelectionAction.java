/*
 * Check-box menu action that locks or unlocks selection in the enclosing AVAppFrame.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class LockSelectionAction extends AVPluginAction {

	public LockSelectionAction() {
		super( NLS.getString("av.popup.lockSelection") );
	}

	public void actionPerformed(ActionEvent ev) {
		AVAppFrame frame = (AVAppFrame)getAppFrame( ev );
		JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem)ev.getSource();
		// Passes the slot 1 action variable with the new state, so the action must carry its
		// enclosure or enclosure set as a parameter.
		frame.setSelectionLocked( getActionVariable(), checkBox.isSelected());
	}

	protected void initialize( Component invoker, JMenuItem mi ) {   
        AVAppFrame frame = (AVAppFrame)GuiUtils.findParentFrame( invoker );
        mi.setSelected( frame.isSelectionLocked() );
    }

}
