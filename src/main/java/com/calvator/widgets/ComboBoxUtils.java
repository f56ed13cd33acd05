/*
 * Static helpers for JComboBox: build one from enum constants, add or remove items in bulk, insert
 * in sorted order, copy the items into a List and look up an index. The private constructor keeps
 * the class from being instantiated.
 */
package com.calvator.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxUtils {
    private ComboBoxUtils() {
    }

    public static <T extends Enum> JComboBox createComboBox(Class<T> clazz) {
        // Items appear in the enum's declaration order.
        return new JComboBox(clazz.getEnumConstants());
    }

    public static void addAll(JComboBox combo, Collection c) {
        for (Iterator it = c.iterator(); it.hasNext(); ) {
            combo.addItem(it.next());
        }
    }
    
    /**
     * Inserts an item in a sorted order. If the item already exists, it is
     * *added* anyway.
     */
    public static void insertInSortedOrder(JComboBox combo, Comparable newItem) {
        // Comparing the old size with the new one afterwards shows whether the loop inserted
        // anything. With items [b, d], inserting c places it at index 1, but inserting e matches
        // nothing and it is appended. An equal item never gives compareTo < 0, so a duplicate ends
        // up after its equals.
        int oldSize = combo.getItemCount();
        
        for (int i = 0; i < combo.getItemCount(); i++) {
            Comparable item = (Comparable)combo.getItemAt(i);
            
            if (newItem.compareTo(item) < 0) {
                combo.insertItemAt(newItem, i);
                break;
            }
        }
        if (oldSize == combo.getItemCount()) combo.addItem(newItem);
    }
    
    public static void remove(JComboBox combo, Iterator it) {
        while (it.hasNext()) {
            Object obj = it.next();
            // Calls removeItem(obj) once for each item present when the loop starts, so repeated
            // copies of obj can all be taken out.
            for (int i = combo.getItemCount() - 1; i >= 0; i--) {
                combo.removeItem(obj);
            }
        }
    }

    public static List toList(JComboBox combo) {
        List list = new ArrayList(combo.getItemCount());
        for (int i = 0; i < combo.getItemCount(); i++) 
            list.add(combo.getItemAt(i));
        return list;
    }

    public static int indexOf(JComboBox combo, Object obj) {
        Object model = combo.getModel();
        // A DefaultComboBoxModel or a List-backed model answers directly; any other model gets a
        // linear scan with equals. The result is -1 when nothing matches.
        if (model instanceof DefaultComboBoxModel) 
            return ((DefaultComboBoxModel)model).getIndexOf(obj);
        else if (model instanceof List) 
            return ((List)model).indexOf(obj);
        else {
            for (int i = 0; i < combo.getItemCount(); i++) {
                Object item = combo.getItemAt(i);
                if (item.equals(obj)) return i;
            }
        }
        return -1;
    }
}
