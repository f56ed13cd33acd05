/*
 * Event whose source is the Form that fired a load, save or cancel.
 */
package com.calvator.gui;

import java.util.EventObject;

public class FormEvent extends EventObject {
    public FormEvent(Form form) {
        super(form);
    }
}
