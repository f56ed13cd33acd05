package com.calvator.dnd;

import java.awt.Point;

/**
 * Drop Target
 */
public interface NBDropTarget {
  /**
   * Drop Data
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public void drop(NBDragInfo info, Point p);

  /**
   * Drag Has Entered
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public void dropEnter(NBDragInfo info, Point p);

  /**
   * Drag Has Left
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public void dropLeave(NBDragInfo info, Point p);

  /**
   * Drop Has Cancelled
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public void dropCancel(NBDragInfo info, Point p);

  /**
   * Drag Is Over
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public void dropOver(NBDragInfo info, Point p);
  
  /**
   * Did this pass accept the drop object
   *
   * @param info - NBDragInfo 
   * @param p    - Drop point
   */
  public boolean dropAccept(NBDragInfo info, Point p);

  /**
   * Does the component contain the point
   *
   * @param p - Drop point
   */
  public boolean contained(Point p);

  /**
   * Get drop point
   *
   * @param p    - Drop point
   */
  public Point getRelativePosition(Point p);
}
