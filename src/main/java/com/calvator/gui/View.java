/*
 * A view built on a Swing component that can be opened and closed and notifies registered
 * listeners.
 */
package com.calvator.gui;

import javax.swing.JComponent;

public interface View {
  public void addViewListener(ViewListener listener);

  public void removeViewListener(ViewListener listener);

  public JComponent getControl();

  public void open();

  public boolean close();
}
