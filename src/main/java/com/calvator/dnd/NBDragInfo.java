/*
 * Public holder for one drag: its source, cursor component, image, offset and transferable, plus a
 * shared drag-distance threshold.
 */
package com.calvator.dnd;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

import javax.swing.ImageIcon;

/**
 * Drag Info
 */
public class NBDragInfo {

  // Public Variables
  public NBDragSource dragSource = null;
  public Component cursorComp = null;
  public ImageIcon dragImage = null;
  public Point imageOffset = new Point(0,0);
  public Transferable tf = null;
    
  /**
   * Default Constructor
   *
   * @param ds - Drag source
   */
  public NBDragInfo(NBDragSource ds) {
    dragSource = ds;
  }
    
  /**
   * Drag Delta
   *
   * @return the drag delta
   */
  public static int getDragDelta() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // One percent of the screen width, with a floor of five pixels: 1920 wide gives 19, while 400
    // wide gives 4, which is raised to 5.
    int delta = screenSize.width/100;
    if (delta < 5) {
      delta = 5;
    }
    return delta;
  }
}
