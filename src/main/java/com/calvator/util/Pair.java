package com.calvator.util;

/**
 * Two values held together, such as a label and its value in a table row.
 */
public class Pair<A, B> {
    /**
     * Fields are public and mutable; the values are stored as given.
     */
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Compares two values that may be null.
     * @return true if both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        // This is a static helper, not an override, so Pair instances still compare by identity.
        return (a == null) ? (b == null) : a.equals(b);
    }
}
