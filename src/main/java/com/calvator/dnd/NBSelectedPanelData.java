package com.calvator.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * Carries the selected panel objects inside the same JVM, and the transfer hands over the object
 * itself rather than a copy.
 */
public class NBSelectedPanelData implements Transferable, Serializable {
  /**
   * The <code>DataFlavor</code> associated with
   * <code>NBSelectedPanelData</code>.
   */
  public static final DataFlavor PANEL_SELECTION_FLAVOR =
    new DataFlavor(NBSelectedPanelData.class,
	 "application/x-java-jvm-local-objectref");
  
  private Object[] data;
    
  public NBSelectedPanelData(Object[] obj) {
    data = obj;
  }
  
  /**
   * Returns an array of <code>DataFlavor</code> objects indicating the flavors
   * the data can be provided in.
   *
   * @return an array of data flavors in which this data can be transferred
   */
  public DataFlavor[] getTransferDataFlavors() {
    DataFlavor flavors[] = { PANEL_SELECTION_FLAVOR };
    // Returns a fresh array on every call, so callers cannot alter the flavor list that later
    // calls see.
    return flavors.clone();
  }

  /**
   * Returns whether or not the specified data flavor is supported for
   * this object.
   *
   * @param flavor the requested flavor for the data
   * @return boolean indicating whether or not the data flavor is supported
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    if (flavor.equals(PANEL_SELECTION_FLAVOR)) {
      return true;
    }
    return false;
  }

  /**
   * Returns an object which represents the data to be transferred.  The class
   * of the object returned is defined by the representation class of the flavor.
   *
   * @param flavor the requested flavor for the data
   * @see java.awt.datatransfer.DataFlavor#getRepresentationClass
   * @exception IOException                if the data is no longer available
   *              in the requested flavor.
   * @exception UnsupportedFlavorException if the requested data flavor is
   *              not supported.
   */
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException {
    if (flavor.equals(PANEL_SELECTION_FLAVOR)) {
      // Returns this wrapper rather than the raw array; receivers call getPanelData to reach the
      // objects.
      return this;
    } 
    else {
      throw new UnsupportedFlavorException(flavor);
    }
  }
  
  public Object[] getPanelData() {
    // The array given to the constructor is returned as is, so changes made by the receiver show
    // up in the source's data.
    return data;
  }
}
