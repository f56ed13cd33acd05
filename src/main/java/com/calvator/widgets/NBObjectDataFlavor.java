package com.calvator.widgets;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
  * Used to transport an objet reference to anyone who can receive it.  This is basically used for the
  * drag & drop support.
  */
public class NBObjectDataFlavor implements Transferable {
   /**
    * The representation class is Object, so any object can be carried; it is only passed within
    * the running JVM.
    */
   public static final DataFlavor GENERIC_FLAVOR = new DataFlavor(Object.class, "Generic Object");
   private static final DataFlavor[] _flavors = { GENERIC_FLAVOR };
   
   private Object _value;
   
   public NBObjectDataFlavor(Object obj) {
      _value = obj;
   }
   
   /**
    * The same reference is returned whatever the flavor, with no copy and no flavor check, so
    * receivers share the object.
    */
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      return _value; 
   }
       
   public DataFlavor[] getTransferDataFlavors() {
      return _flavors;
   }
   
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return GENERIC_FLAVOR.equals(flavor);
   }
}
