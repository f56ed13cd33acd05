package com.calvator.gui;

/**
 * Empty FormListener adapter, the same as AbstractFormListener.
 */
public abstract class FormAdapter implements FormListener {
    /**
     * On load.
     * @param ev the form event
     */
    public void onLoad(FormEvent ev) {
    }
    
    /**
     * On save.
     * @param ev the form event
     */
    public void onSave(FormEvent ev) {
    }
    
    /**
     * On cancel.
     * @param ev the form event
     */
    public void onCancel(FormEvent ev) {
    }
}
