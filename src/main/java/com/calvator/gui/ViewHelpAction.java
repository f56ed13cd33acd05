/*
 * Help action that opens help for the component given at construction, or otherwise for the
 * component that fired the event.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ViewHelpAction extends PluginAction {
  Component comp = null;

  public ViewHelpAction() {
    super(NLS.getString("menu.help"));
  }

  public ViewHelpAction(Component comp) {
    super(NLS.getString("menu.help"));
    this.comp = comp;
  }

  public void actionPerformed(ActionEvent ev) {
    if (this.comp != null) {
      HelpLauncher.showHelp(this.comp);
    } else {
      // The event source must be a Component, or this cast fails.
      HelpLauncher.showHelp((Component) ev.getSource());
    }
  }
}
