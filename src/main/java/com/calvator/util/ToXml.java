package com.calvator.util;

/**
 * An object that can write itself as an XML fragment.
 */
public interface ToXml {
    /**
     * @return this object as XML.
     */
    String toXml();
}
