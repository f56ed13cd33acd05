package com.calvator.util;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for strings.
 */
public class StringUtil {
    private StringUtil() {
    }

    /**
     * @return the characters of s as US-ASCII bytes.
     */
    public static byte[] toAscii(String s) {
        // String.getBytes puts '?' in place of each character that US-ASCII cannot hold.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Replaces every occurrence of from in buf with to.
     * @return buf.
     */
    public static StringBuffer substitute(StringBuffer buf, String from, String to) {
        int index = buf.indexOf(from);
        while (index != -1) {
            buf.replace(index, index + from.length(), to);
            // The search resumes after the inserted text, so text in to that contains from is not
            // replaced again. For example, from "a" and to "aa" turn "a" into "aa".
            index = buf.indexOf(from, index + to.length());
        }
        return buf;
    }

    /**
     * Breaks the text into lines of at most maxLineLen characters, at white space where
     * possible, joined by separator; the text's own line breaks are kept. A word longer than
     * a line is cut.
     */
    public static String breakIntoLines(String text, int maxLineLen, String separator) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // The -1 keeps trailing empty lines, so text that ends in a newline also ends with a
        // separator.
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            int lineLen = 0;
            // Trimming first stops leading white space from giving an empty first word. A blank
            // line still gives one empty word, which adds nothing.
            for (String word : lines[i].trim().split("\\s+")) {
                // With maxLineLen 4, "abcdefghij" gives "abcd" and "efgh", each followed by
                // separator, and "ij" goes on as an ordinary word.
                while (word.length() > maxLineLen) {
                    if (lineLen > 0) {
                        out.append(separator);
                    }
                    out.append(word, 0, maxLineLen).append(separator);
                    word = word.substring(maxLineLen);
                    lineLen = 0;
                }
                // The 1 counts the space that would go before the word.
                if (lineLen > 0 && lineLen + 1 + word.length() > maxLineLen) {
                    out.append(separator);
                    lineLen = 0;
                } else if (lineLen > 0) {
                    out.append(' ');
                    lineLen++;
                }
                out.append(word);
                lineLen += word.length();
            }
        }
        return out.toString();
    }

    public static boolean containsWhiteSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a backslash before each character of s that is one of chars.
     */
    public static String escape(String s, String chars) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (chars.indexOf(c) != -1) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Drops each escaping backslash: "\x" becomes "x".
     */
    public static String unescape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the very end is kept as it is.
            if (c == '\\' && i + 1 < s.length()) {
                // The escaped character is copied as it is, so "\\\\" gives one backslash and that
                // backslash escapes nothing.
                c = s.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * @return how many times c occurs in s.
     */
    public static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }
}
