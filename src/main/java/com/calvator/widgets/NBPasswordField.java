package com.calvator.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * CalvaTor enhancement to JPasswordField that selects the entire value of the
 * text field when gaining focus. A placeholder value can be shown to indicate
 * that a password is set without holding the actual password, and the API
 * allows the developer to determine if that placeholder has been changed.
 * Also provides a feature to allow the caller to determine if two fields
 * hold the same password value.
 */
public class NBPasswordField extends JPasswordField {

   /**
    * Placeholder value shown when a password is set but its actual value is
    * not held by this field.
    */
   private static final char[] BLANK_PASSWORD = {'a', 'b', '7', '2', '7', '1', '9', '9', '9', 'x', 'y', 'z'};
   
   /**
    * String form of the placeholder password.
    */
   private static final String BLANK_PASSWORD_STRING = new String(BLANK_PASSWORD);
   
   /**
    * The handler class that capture changes in focusing events for password
    * text components.
    */
   private static final FocusHandler FOCUS_HANDLER = new FocusHandler();


   /*
    * BEGIN PUBLIC CONSTRUCTORS
    */
   public NBPasswordField() {
      super();
      init();
   }

   public NBPasswordField(Document doc, String txt, int columns) {
      super(doc, txt, columns);
      init();
   }

   public NBPasswordField(int columns) {
      super(columns);
      init();
   }

   public NBPasswordField(String txt) {
      super(txt);
      init();
   }

   public NBPasswordField(String txt, int columns) {
      super(txt, columns);
      init();
   }
   /*
    * END PUBLIC CONSTRUCTORS
    */

   
   /*
    * BEGIN PUBLIC API
    */
   /**
    * Sets this password field to the placeholder password or the empty
    * password based on the input value: true indicates a password is
    * currently set, false indicates no password is set.
    */
   public void setHasValue(boolean hasValue) {
      // Setting the placeholder shows a masked value of the same length as the real placeholder,
      // without holding any actual password.
      setText(hasValue ? BLANK_PASSWORD_STRING : "");
   }
   
   /**
    * Returns true if the content of the password field differs from the
    * placeholder password.
    *
    * This method can be used with method setHasValue() and method
    * isPasswordEqual() for fields like "passphrase" and "retype passphrase".
    */
   public boolean hasValueChanged() {
      // Compare the contents of the returned array with the placeholder
      return !Arrays.equals(getPassword(), BLANK_PASSWORD);
   }
   
   /**
    * Simple method to compare two CalvaTor password fields to see if their
    * respective passwords are really equal without the need to expose the 
    * actual password value.
    */
   public boolean isPasswordEqual (NBPasswordField nbpassword) {
      // Two fields that both still show the placeholder compare as equal here, even though neither
      // holds a real password.
      return Arrays.equals(getPassword(), nbpassword.getPassword());
   }
   
   /**
    * Returns the password field value.
    * @return password characters as a plain String
    */
   public String getValue() {
      // The result is the plain password text.
      return new String(getPassword());
   }
   /*
    * END PUBLIC API
    */
   
   
   /*
    * BEGIN INTERNAL/HELPER METHODS
    */
   private void init() {
      // Listen for focus gained/lost
      addFocusListener(FOCUS_HANDLER);
   }
   /*
    * END INTERNAL/HELPER METHODS
    */
   
   
   /*
    * BEGIN INNER CLASS
    */
   /**
    * Inner class that extends the FocusAdapter class to select the whole
    * text on focus gained and clear the selection on focus lost.
    */
   private static class FocusHandler extends FocusAdapter {

      public void focusGained(FocusEvent fev) {
         // The cast is valid only because this handler is registered solely by
         // NBPasswordField.init().
         NBPasswordField nbpassword = (NBPasswordField) fev.getSource();
         nbpassword.selectAll();
      }

      public void focusLost(FocusEvent fev) {
         // Simply clear selection
         NBPasswordField nbpassword = (NBPasswordField) fev.getSource();
         // Setting the selection to -1, -1 leaves no selection, so the text is not shown as
         // selected once focus is gone.
         nbpassword.select(-1, -1);
      }
   }
   /*
    * END INNER CLASS
    */
}
