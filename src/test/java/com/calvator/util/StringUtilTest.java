/*
 * Checks three StringUtil helpers: line breaking for a given width and separator, placeholder
 * substitution in a StringBuffer, and escaping of chosen characters with backslashes and its
 * reverse.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The string rules behind alert tooltips, error descriptions and inventory expressions. */
class StringUtilTest {

    @Test
    void linesBreakAtSpacesKeepTheirOwnBreaksAndCutLongWords() {
        // "aaa bbb" is exactly 7 characters wide, so the break replaces the next space with the
        // given separator.
        assertEquals("aaa bbb<br>ccc", StringUtil.breakIntoLines("aaa bbb ccc", 7, "<br>"));
        // A break already in the text is kept, and text shorter than 60 gets no other break.
        assertEquals("one\ntwo", StringUtil.breakIntoLines("one\ntwo", 60, "\n"));
        // A word with no space that is longer than the width 4 is cut after 4 characters.
        assertEquals("abcd\nefg", StringUtil.breakIntoLines("abcdefg", 4, "\n"));
    }

    @Test
    void substituteReplacesEveryPlaceholder() {
        StringBuffer buf = new StringBuffer("{sev} on {objname}, {sev}");
        // Every occurrence is replaced in the buffer itself; other placeholders are left as they
        // are.
        StringUtil.substitute(buf, "{sev}", "fail");
        assertEquals("fail on {objname}, fail", buf.toString());
    }

    @Test
    void escapedRegexCharactersComeBackUnescaped() {
        // A backslash goes before each character that appears in the second argument; unescape
        // removes them again.
        String escaped = StringUtil.escape("a.b*(c)", "[]\\^$.|?*+()");
        assertEquals("a\\.b\\*\\(c\\)", escaped);
        assertEquals("a.b*(c)", StringUtil.unescape(escaped));
    }
}
