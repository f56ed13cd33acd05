package com.calvator.gui;

import com.apc.isxc.util.Host;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A form that can be shown in a FormDialog. load, save and reload report their outcome to
 * FormListeners, and PROPERTY_OK_ENABLED carries a Boolean.
 */
public interface Form {
    public static final String PROPERTY_OK_ENABLED = "okEnabled";
    
    /**
     * @return the control
     */
    public JComponent getControl();

    /**
     * Help.
     */
    public void help();
    
    /**
     * Loads the host.
     * 
     * @param host the host
     */
    public void load(Host host);

    /**
     * Reloads the host.
     */
    public void reload();
 
    /**
     * Saves the form.
     */
    public void save();

    /**
     * Add a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property to listen on.
     * @param l  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

    /**
     * Remove a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property that was listened on.
     * @param l  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l);

    /**
     * Adds a FormListener.
     * @param l the listener
     */
    public void addFormListener(FormListener l);
    
    /**
     * Removes a FormListener.
     * @param l the listener
     */
    public void removeFormListener(FormListener l);
}
