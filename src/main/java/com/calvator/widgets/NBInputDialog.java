/*
 * Builds a dialog that asks for one line of text, showing an optional icon, a heading and a
 * length-limited text field. An optional validator can stop the dialog from accepting the text.
 * The constructor fills in the field, stacks the rows in a FormPanel, packs and centres the
 * dialog, and then registers its event listeners.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
  * Used for inputing a string value.
  */
public class NBInputDialog extends NBDialog {
   private NBTextField _text;
   /**
    * When null, ok() accepts any text without checking it.
    */
   private InputValidator validator;

   public NBInputDialog(Dialog owner, Icon icon, String title, String heading, String text, int max) {
      this(owner, icon, title, heading, text, max, null);
   }

   public NBInputDialog(Dialog owner, Icon icon, String title, String heading, String text, int max, InputValidator validator) {
      super(owner, title, true, 10);

      this.validator = validator;

      _text = NBTextField.createMaxLengthTextField(max);
      _text.setText(text);

      //  Create the actual panel.
      FormPanel pane = new FormPanel();
      pane.setBorder(Borders.DIALOG_BORDER);

      pane.addRow(Box.createVerticalStrut(10), true);

      if (icon != null) {
         pane.addRow(new JLabel(icon), new JLabel(heading), true);
      } else {
         pane.addRow(new JLabel(heading), true);
      }

      pane.addRow(_text, true);
      getContentPane().add(pane, BorderLayout.CENTER);
      pack();

      centerInFrame();

      EventInitializer.addEventListeners(this);
   }

   public void ok() {
      if (validator != null) {
         // A null result accepts the text. Any other string is the error message shown to the
         // user, and the parent ok() is not called.
         String isValid = validator.isValid(_text.getText());

         if (isValid == null) {
             super.ok();
         }
         else {
            AlertDialog.error(this, isValid, null);
         }
      }
      else {
         super.ok();
      }
   }

   public String getText() {
      return _text.getText();
   }

   public boolean isOk() {
      // Needs both the parent's accept state and non-null field text.
      return super.isOk() && _text.getText() != null;
   }

   public interface InputValidator {
      public String isValid(String text);
   }
}
