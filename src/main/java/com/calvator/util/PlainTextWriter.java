package com.calvator.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes plain text into an HTML document: the characters that HTML gives a meaning to
 * (&lt;, &gt;, &amp;, &quot;) are written as entities.
 */
public class PlainTextWriter extends FilterWriter {
    public PlainTextWriter(Writer out) {
        super(out);
    }

    /**
     * The apostrophe is not escaped, so the output fits text content and double-quoted attributes
     * only.
     */
    public void write(int c) throws IOException {
        switch (c) {
            case '<': out.write("&lt;"); break;
            case '>': out.write("&gt;"); break;
            case '&': out.write("&amp;"); break;
            case '"': out.write("&quot;"); break;
            // Every other character passes through unchanged.
            default: out.write(c);
        }
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            // Each character goes through write(int), so array writes are escaped too. off + len
            // past the end throws.
            write(cbuf[i]);
        }
    }

    public void write(String str, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            // Strings are escaped one character at a time, as arrays are.
            write(str.charAt(i));
        }
    }
}
