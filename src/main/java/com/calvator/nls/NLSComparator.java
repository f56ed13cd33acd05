/*
 * Orders objects by their toString text, using one shared Collator for the default locale that is
 * set to primary strength.
 */
package com.calvator.nls;

import java.text.Collator;
import java.util.Comparator;

public class NLSComparator implements Comparator
{
    private static final NLSComparator _instance;

    private static final Collator _collator;

    static
    {
        _instance = new NLSComparator();
        _collator = Collator.getInstance();
        // Primary strength compares base letters only, so "apple" and "Apple", or "resume" and
        // "résumé", compare as equal (0).
        _collator.setStrength(Collator.PRIMARY);
    }

    public static NLSComparator getInstance()
    {
        return _instance;
    }

    protected NLSComparator() { }

    public int compare(Object o1, Object o2)
    {
        final String s1 = o1.toString();
        final String s2 = o2.toString();

        return _collator.compare(s1, s2);
    }

    public int compare(String s1, String s2)
    {
        return _collator.compare(s1, s2);
    }
}
