package com.calvator.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * DnD Handler
 */
public interface NBDnDHandler {
 /**
  * Get the data to drag as a Transferable
  *
  * @param comp - Component the adapter is dragging from
  */
  public Transferable getTransferableDragData(Component comp);
  
 /**
  * Add dropped data onto a component
  *
  * @param comp - Component the data is being added to
  * @param data - Object to be added
  * @param p    - Point on the component where it was dropped
  */
  public void addTransferredDragData(Component comp, Object data, Point p);
  
 /**
  * Notify that dragged data was transferred successfully
  *
  * @param comp - Component to notify of the drag
  */
  public void dragDataTransferred(Component comp);
}
