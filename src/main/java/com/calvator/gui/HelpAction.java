/*
 * Action labelled with the localized help text that opens help for the component given at
 * construction.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction {
    private Component _component;
    
    public HelpAction(Component component) {
        super(NLS.getString("menu.help"));
        _component = component;
    }

    public void actionPerformed(ActionEvent ev) {
        HelpLauncher.showHelp(_component);
    }
}
