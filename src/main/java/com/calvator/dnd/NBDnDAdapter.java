package com.calvator.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * DnD Adapter
 */
public class NBDnDAdapter implements DropTargetListener,DragSourceListener,DragGestureListener {

 /*
  * Private Variables
  */

 /**
  * The Instance of the DnD Handler for the Adapter
  */
  private NBDnDHandler dndHandler;

 /**
  * Instance of the Component this adapter is working on
  */
  private Component comp = null;

 /**
  * Drag operations supported
  */
  private int dragOpsSupported = DnDConstants.ACTION_NONE;
  
 /**
  * Drop object type
  */
  private DataFlavor dropObjectType;

 /**
  * DropTarget object
  */
  DropTarget dropTarget = null;

 /**
  * DragSource object
  */
  DragSource dragSource = null;

 /**
  * DragGesture object
  */
  DragGestureRecognizer dgr = null;
 
 
 /*
  * Methods
  */
        
 /**
  * Constructor
  */
  public NBDnDAdapter(Component c, NBDnDHandler dh, int dragOps,
		      DataFlavor dropObj, boolean isSource, boolean isTarget){
    super();

    // Initialize variables
    comp = c;
    dndHandler = dh;
    dragOpsSupported = dragOps;
    dropObjectType = dropObj;
    
    // Setup drag source
    if (isSource) {
      dragSource = new DragSource();
      dgr = dragSource.createDefaultDragGestureRecognizer(comp,dragOpsSupported,this);
    }

    // Setup drop target
    if (isTarget) {
      // The final true makes the target active at once, so drops are accepted as soon as the
      // adapter is built.
      dropTarget = new DropTarget(comp,dragOpsSupported,this,true);
    }
  }

 /**
  * DropTargetListener - Drag in notification
  *
  * @param evt - DropTargetDragEvent
  */
  public void dragEnter(DropTargetDragEvent evt) {
    // Accepts any drag that enters, whatever its flavor; the flavor is checked only at drop time
    // in drop().
    evt.acceptDrag(dragOpsSupported);
  }

 /**
  * DropTargetListener - Drag out notification
  *
  * @param evt - DropTargetEvent
  */
  public void dragExit(DropTargetEvent evt) {
  }

 /**
  * DropTargetListener - Drag over notification
  *
  * @param evt - DropTargetDragEvent
  */
  public void dragOver(DropTargetDragEvent evt) {
  }

 /**
  * DropTargetListener - Drop the object
  *
  * @param evt - DropTargetDropEvent
  */
  public void drop(DropTargetDropEvent evt) {
    
    // Check if it's supported
    Transferable tf = evt.getTransferable();
    // Only the configured flavor is taken; every other transfer is rejected without touching the
    // handler.
    if (tf.isDataFlavorSupported(dropObjectType)) {

      // Notify drop OK
      evt.acceptDrop(dragOpsSupported);
      // The drop was already accepted above, so a failure while reading or handing off the data
      // has to reject it explicitly and return before dropComplete is reached.
      try {
        
        // Get transfer data and have the DnD Handler use it
        Object obj = tf.getTransferData(dropObjectType);
        dndHandler.addTransferredDragData(comp,obj,evt.getLocation());
      }
      catch (Exception e) {
      	e.printStackTrace();
        
        // Reject drop since there was an error
        evt.rejectDrop();
        return;
      }
      
      // Notify drop is complete
      evt.getDropTargetContext().dropComplete(true);
    }
    else {
      
      // Flavor not supported, reject drop
      evt.rejectDrop();
    }
  }

 /**
  * DropTargetListener - Change on the drop action
  *
  * @param evt - DropTargetDragEvent
  */
  public void dropActionChanged(DropTargetDragEvent evt) {
  }

 /**
  * DragSourceListener - Notify DnD Handler that the drop is concluded
  *
  * @param evt - DragSourceDropEvent
  */
  public void dragDropEnd(DragSourceDropEvent evt) {

    // Notify DnD Handler if the drop was successful
    if (evt.getDropSuccess()) {
      // The source handler hears only about successful drops; a cancelled or rejected drag sends
      // no notification.
      dndHandler.dragDataTransferred(comp);
    }
  }
  
 /**
  * DragSourceListener - Drag in notification
  *
  * @param evt - DragSourceDragEvent
  */
  public void dragEnter(DragSourceDragEvent evt) {
  }
  
 /**
  * DragSourceListener - Drag out notification
  *
  * @param evt - DragSourceEvent
  */
  public void dragExit(DragSourceEvent evt) {
  }
  
 /**
  * DragSourceListener - Drag over notification
  *
  * @param evt - DragSourceDragEvent
  */
  public void dragOver(DragSourceDragEvent evt) {
  }

 /**
  * DragSourceListener - Change on the drop action
  *
  * @param evt - DragSourceDragEvent
  */
  public void dropActionChanged(DragSourceDragEvent evt) {
  }

 /**
  * DragGestureListener - Execute DnD Drag
  *
  * @param evt - DragGestureEvent
  */
  public void dragGestureRecognized(DragGestureEvent evt) {
    
    // Check if we can get a transferable from the DnD Handler
    Transferable dragData = dndHandler.getTransferableDragData(comp);
    // dragSource is null when the adapter was not built as a source or after cleanUp; a null
    // Transferable from the handler means nothing can be dragged here.
    if ((dragData != null) && (dragSource != null)) {
      
      // Start the Drag grab
      dragSource.startDrag(evt,DragSource.DefaultMoveDrop,dragData,this);
    }
  }
  
 /**
  * Cleanup at the end
  */
  public void cleanUp() {
    
    // Cleanup Drag source
    if (dragSource != null) {
      // dgr is set whenever dragSource is, because the constructor creates both together, so
      // checking dragSource also guards dgr.
      dgr.removeDragGestureListener(this);
      dgr = null;
    }
    if (dropTarget != null) {
      dropTarget.removeDropTargetListener(this);
      // Detaching the component stops the target from receiving any more drag events after
      // cleanup.
      dropTarget.setComponent(null);
    }
    // Every reference is cleared so the adapter no longer holds the component or handler; the
    // adapter is not usable after this call.
    dropTarget = null;
    dragSource = null;
    
    // Cleanup
    dndHandler = null;
    dropObjectType = null;
    comp = null;
  }
}
