package com.calvator.gui;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.event.KeyEvent;

public class HelpKeyboardFocusManager
  extends DefaultKeyboardFocusManager
{
  /***************************************************************************
   * DefaultKeyboardFocusManager Methods
   ***************************************************************************/

  /**
   * Override this to trap F1 key presses so that we can bring up the
   * default help.
   */
  public boolean dispatchKeyEvent(KeyEvent e)
  {
    // F1 presses anywhere open the default help. Returning true consumes the press, so components
    // never receive it, although KEY_RELEASED still passes through.
    if (e.getID() == KeyEvent.KEY_PRESSED &&
        e.getKeyCode() == KeyEvent.VK_F1)
    {
      HelpLauncher.showHelp("DEFAULT");
      return true;
    }

    return super.dispatchKeyEvent(e);
  }
}
