package com.calvator.widgets;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
  * Provided to simplify the rendering of a NBCanvas panel.
  */
public interface NBCanvasRenderer {
   public JComponent renderIcon(NBCanvasIcon icon);
   public String     getToolTipText(NBCanvasIcon icon);
   public Color      getSelectColor();
   public Dimension  getPreferredSize();
}
