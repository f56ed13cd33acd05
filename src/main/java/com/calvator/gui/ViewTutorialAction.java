/*
 * Action that shows a new tutorial wizard owned by the frame containing the component that fired
 * the event.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ViewTutorialAction extends PluginAction {
  public ViewTutorialAction() {
    super(NLS.getString("menu.help.tutorial"));
  }

  public void actionPerformed(ActionEvent ev) {
    Component src = (Component) ev.getSource();

    new TutorialWizard(GuiUtils.findParentFrame(src)).setVisible(true);
  }
}
