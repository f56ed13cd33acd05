package com.calvator.util;

import java.text.DateFormat;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that read a log4j XML log (see {@link XmlLogLayout}); gives
 * them the formats for an event's date and time.
 */
public abstract class XmlLogHandler extends DefaultHandler {
    /**
     * These are the same objects as in NBConstants, not copies, and DateFormat is not thread-safe.
     */
    protected static final DateFormat DATE_FORMAT = NBConstants.DATE_FORMAT;
    protected static final DateFormat TIME_FORMAT = NBConstants.TIME_FORMAT;
}
