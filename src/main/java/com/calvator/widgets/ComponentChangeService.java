/*
 * Turns change notifications from many kinds of Swing components into one stream of ActionEvents.
 * add walks a component tree and attaches a single shared Handler to the right source. Buttons get
 * item and property listeners, and combo boxes get an item listener. Lists and tables are hooked
 * through their models, and text components through their documents. Each Handler callback calls
 * notifyListeners, which sends an ActionEvent whose source is this service to every registered
 * ActionListener. remove mirrors add and has to be given the same components to detach what add
 * attached.
 */
package com.calvator.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Provides a central service to notify listeners of changes in text components,
 * buttons (toggle, check, radio), selectors (combo boxes, lists) and tables.
 */
public class ComponentChangeService { 
    // Members
    private EventListenerList _listeners;
    /**
     * One Handler serves every component, which is why remove can detach exactly the listener that
     * add attached.
     */
    private Handler _handler = new Handler();
    
    public ComponentChangeService() {
        _listeners = new EventListenerList();
    }
    
    public ComponentChangeService(Component component) {
        this();
        add(component);
    }
    
    public void addActionListener(ActionListener l) {
        _listeners.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        _listeners.remove(ActionListener.class, l);
    }
    
    /**
     * Hooks up listeners on this component, or on its children if it is a
     * plain container.
     */
    public void add(Component component) {
        // The order of the tests matters: combo boxes, lists, tables and text components are all
        // Containers, so the Container branch must come last. Otherwise they would be walked into
        // instead of being hooked.
        if (component instanceof AbstractButton) {
            AbstractButton btn = (AbstractButton)component;
            btn.addItemListener(_handler);
            btn.addPropertyChangeListener(_handler);
        } else if (component instanceof JComboBox) {
            ((JComboBox)component).addItemListener(_handler);
        } else if (component instanceof JList) {
            ((JList)component).getModel().addListDataListener(_handler);
        } else if (component instanceof JTable) { 
            ((JTable)component).getModel().addTableModelListener(_handler);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent)component).getDocument().addDocumentListener(_handler);
        } else if (component instanceof Container) {
            // Only the children present at this moment are hooked; nested containers are handled
            // by the recursive call.
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
                add(children[i]);
        } 
    }

    /**
     * Removes the listeners from this component, or from its children if it
     * is a plain container.
     */
    public void remove(Component component) {
        // The tests follow the same order as in add, so each component loses the listener add gave
        // it.
        if (component instanceof AbstractButton) {
            AbstractButton btn = (AbstractButton)component;
            btn.removeItemListener(_handler);
            btn.removePropertyChangeListener(_handler);
        } else if (component instanceof JComboBox) {
            ((JComboBox)component).removeItemListener(_handler);
        } else if (component instanceof JList) {
            ((JList)component).getModel().removeListDataListener(_handler);
        } else if (component instanceof JTable) {
            ((JTable)component).getModel().removeTableModelListener(_handler);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent)component).getDocument().removeDocumentListener(_handler);
        } else if (component instanceof Container) {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
                remove(children[i]);
        } 
    }

    protected void notifyListeners(Object src) {
        // The array holds pairs of [listener class, listener]. Walking backwards in steps of 2
        // notifies the most recently added listener first: with two listeners the length is 4 and
        // i takes the values 2 and then 0.
        Object[] l = _listeners.getListenerList();
        
        for (int i = l.length - 2; i >= 0; i -= 2) {
            if (l[i] == ActionListener.class) 
                ((ActionListener)l[i + 1]).actionPerformed(
                    new ActionEvent(this, 0, ""));
        }
    }
    
    private class Handler implements 
        DocumentListener, ItemListener, ListDataListener, PropertyChangeListener, TableModelListener {
        
        public void insertUpdate(DocumentEvent ev) {
            notifyListeners(ev.getDocument());
        }

        public void removeUpdate(DocumentEvent ev) {
            notifyListeners(ev.getDocument());
        }

        public void changedUpdate(DocumentEvent ev) {
            notifyListeners(ev.getDocument());
        }

        /**
         * A combo box selection change reports both a deselect and a select, so listeners can be
         * called twice for one change.
         */
        public void itemStateChanged(ItemEvent ev) {
            notifyListeners(ev.getSource());
        }

        public void intervalAdded(ListDataEvent ev) {
            notifyListeners(ev.getSource());
        }

        public void intervalRemoved(ListDataEvent ev) {
            notifyListeners(ev.getSource());
        }
        
        public void contentsChanged(ListDataEvent ev) {
            notifyListeners(ev.getSource());
        }
        
        public void propertyChange(PropertyChangeEvent ev) {
            String name = ev.getPropertyName();
            // Only text and icon changes count; other button properties, such as enabled, produce
            // no notification.
            if (name.equals("icon") || name.equals("text")) 
                notifyListeners(ev.getSource());
        }
        
        public void tableChanged(TableModelEvent ev) {
            notifyListeners(ev.getSource());
        }
    }
}
