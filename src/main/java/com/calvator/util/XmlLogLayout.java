package com.calvator.util;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.xml.XMLLayout;

/**
 * log4j's XML layout with a header that opens the log's root element,
 * <code>&lt;log title="..." timestamp="..."&gt;</code>, as {@link XmlLog} reads it. No footer
 * is written: the file may end at any event, and {@link XmlLogReader} closes the element
 * when reading.
 */
public class XmlLogLayout extends XMLLayout {
    private String _title;

    /**
     * @param title the log's title, written in the root element.
     */
    public XmlLogLayout(String title) {
        _title = title;
    }

    /**
     * The timestamp is read each time the header is built, in milliseconds since the epoch. The
     * title goes through escapeTags first.
     */
    public String getHeader() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<log title=\""
            + Transform.escapeTags(_title) + "\" timestamp=\""
            + System.currentTimeMillis() + "\">\n";
    }
}
