package com.calvator.dnd;

import java.awt.Point;

/**
 * Drag Source
 */
public interface NBDragSource {
  /**
   * Drag Has Started
   *
   * @param info - NBDragInfo 
   * @param p    - Starting point
   */
  public void dragBegin(NBDragInfo info, Point p);

  /**
   * Drag Over
   *
   * @param p - Drop point
   */
  public void dragOver(Point p);
  
  /**
   * Drag Finished
   */
  public void dragEnd();
  
  /**
   * Drag Cancelled
   */
  public void dragCancel();
}
