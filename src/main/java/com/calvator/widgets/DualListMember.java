package com.calvator.widgets;

/**
 * This interface lets the user place any object in the lists but allows
 * an the object to override the string displayed in the dual list.
 */
public interface DualListMember extends Comparable {
    /**
     * Gets the value of the object as shown in the dual list
     * @return the string value of the object
     */
    public String getListValue();
}
