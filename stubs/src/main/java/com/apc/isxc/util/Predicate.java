// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: Predicate, a
// test of an object (device filters, selections, event subscriptions).
package com.apc.isxc.util;

/**
 * A test of an object.
 */
public interface Predicate<T>
{
	/** Returns <code>true</code> if the object passes the test. */
	boolean evaluate(T t);
}
