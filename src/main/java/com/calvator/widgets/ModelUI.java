/*
 * Contract for a Swing editor of a T model that exposes its component, validates into Errors and
 * resolves messages.
 */
package com.calvator.widgets;

import javax.swing.JComponent;

import org.springframework.context.MessageSource;
import org.springframework.validation.Errors;

public interface ModelUI<T> extends MessageSource {
    
    public JComponent getComponent();
    
    public Errors validate();    
    
    public T getModel();
    
    public void setModel(T model);
}
