package com.calvator.gui;

/**
 * No-op FormListener; subclasses override only the callbacks they need.
 */
public abstract class AbstractFormListener implements FormListener {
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
