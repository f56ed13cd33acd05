/*
 * Single shared menu action that ends the application with status 0 through NBApp's exit.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExitAction
  extends AbstractAction
{
  private static ExitAction _instance = new ExitAction();

  public static ExitAction getInstance()
  {
    return _instance;
  }

  private ExitAction()
  {
    super(NLS.getString("menu.file.exit"));
  }

  public void actionPerformed(ActionEvent ev)
  {
    NBApp.getInstance().exit(0);
  }
}
