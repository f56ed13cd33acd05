/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext and next to it.
 */
package com.calvator.util;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator implements Iterator {

    private Enumeration _enum;

    public EnumerationIterator(Enumeration en) {
        _enum = en;
    }

    public boolean hasNext() {
        return _enum.hasMoreElements();
    }
    public Object next() {
        return _enum.nextElement();
    }
    
    /**
     * Enumerations cannot remove elements, so removal is always refused.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
