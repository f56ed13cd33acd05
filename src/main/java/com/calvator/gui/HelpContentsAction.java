/*
 * Menu action that opens the "DEFAULT" help page, the same entry the F1 key opens.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpContentsAction
  extends AbstractAction
{
  public HelpContentsAction()
  {
    super(NLS.getString("menu.help.index"));
  }

  public void actionPerformed(ActionEvent ev)
  {
    HelpLauncher.showHelp("DEFAULT");
  }
}
