/*
 * Check-box menu action that switches the enclosing AVAppFrame between large and small icons.
 * initialize sets the check mark from the frame's current setting, and actionPerformed writes the
 * new check state back to the frame.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class IconSizeSelectionAction extends AVPluginAction {

	public IconSizeSelectionAction() {
		super( NLS.getString("av.popup.iconSize") );
	}

	public void actionPerformed(ActionEvent ev) {
		AVAppFrame frame = (AVAppFrame)getAppFrame( ev );
		JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem)ev.getSource();
		frame.setShowLargeIcons( checkBox.isSelected() );
	}

	protected void initialize( Component invoker, JMenuItem mi ) {   
        AVAppFrame frame = (AVAppFrame)GuiUtils.findParentFrame( invoker );
        JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem)mi;
        checkBox.setSelected( frame.showLargeIcons() );
    }

}
