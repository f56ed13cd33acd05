/*
 * Wraps JFormattedTextField so that each of its six constructors passes its arguments to the
 * matching superclass constructor and then adds the mouse listener from
 * TextComponentHelper.getMouseListener(); nothing else is changed.
 */
package com.calvator.widgets;

import java.text.Format;

import javax.swing.JFormattedTextField;

/**
  * This class is used just like a JFormattedTextField but also installs the shared text component
  * mouse listener.
  */
public class NBFormattedTextField extends JFormattedTextField {

   /**
    * The implicit super() call creates the field with no formatter or value before the listener is
    * added.
    */
   public NBFormattedTextField() {
      addMouseListener(TextComponentHelper.getMouseListener());
   }

   public NBFormattedTextField(Format format) {
      super(format);
      // Each constructor adds the listener on its own, so any new constructor must repeat this
      // call.
      addMouseListener(TextComponentHelper.getMouseListener());
   }

   public NBFormattedTextField(AbstractFormatter formatter) {
      super(formatter);
      addMouseListener(TextComponentHelper.getMouseListener());
   }

   public NBFormattedTextField(AbstractFormatterFactory factory) {
      super(factory);
      addMouseListener(TextComponentHelper.getMouseListener());
   }

   public NBFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
      super(factory, currentValue);
      addMouseListener(TextComponentHelper.getMouseListener());
   }

   public NBFormattedTextField(Object value) {
      super(value);
      addMouseListener(TextComponentHelper.getMouseListener());
   }

}
