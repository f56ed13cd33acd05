/*
 * Abstract icon base that reports a padded size and keeps a Windows-style flag, which the
 * constructor sets from the ButtonUI name.
 */
package com.calvator.widgets;

import javax.swing.Icon;
import javax.swing.UIManager;

public abstract class BaseIcon implements Icon {

  protected int width = 10;
  protected int height = 10;

  protected boolean isWin = true;

  public BaseIcon() {
    String name = (String) UIManager.get("ButtonUI");

    if ( name.indexOf( "motif") > 0 ) {
      isWin = false;
    }
  }

  public void setIsWindows( boolean flag ) {
    isWin = flag;
  }

  /**
   * Reported size pads the drawing area, so the default 10 by 10 gives a 14 wide, 12 high icon.
   */
  public int getIconHeight() {
    return height + 2;
  }

  public int getIconWidth() {
    return width + 4;
  }

}
