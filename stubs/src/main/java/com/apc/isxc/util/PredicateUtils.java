// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: PredicateUtils,
// ready-made predicates.
package com.apc.isxc.util;

/**
 * Ready-made predicates.
 */
public class PredicateUtils
{
	private PredicateUtils()
	{
	}

	/** A predicate that no object passes, e.g. to clear a selection. */
	public static <T> Predicate<T> falsePredicate()
	{
		return new Predicate<T>()
		{
			public boolean evaluate(T t)
			{
				return false;
			}
		};
	}
}
