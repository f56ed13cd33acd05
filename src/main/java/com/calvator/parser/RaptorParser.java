/*
 * Static entry points that turn XML text, byte ranges or streams into VariableSet, VariableWrite
 * and VariableWriteResults objects and rewrap parse failures as ParserException. Variable sets go
 * through a new VariableSetStaxParser on each call, variable writes go through a SAX handler, and
 * write results go through a DOM tree. Loading the class registers the parser message bundle with
 * NLS.
 */
package com.calvator.parser;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RaptorParser
{
    private static EntityResolver _entityResolver = new RaptorEntityResolver();

    static
    {
        // Load Localization bundles
        NLS.addBundle("com.calvator.parser.parser");
    }

    private static class RaptorEntityResolver implements EntityResolver
    {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // Every external entity or DTD reference resolves to a document holding only an XML
            // declaration, so nothing is loaded from its system id.
            return new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        }
    }

    /**
     *
     * @param str
     * @return VariableSet
     * @exception com.calvator.parser.ParserException
     */
    public static VariableSet parseVariableSet(String str) throws ParserException
    {
        try
        {
            VariableSetStaxParser parser = new VariableSetStaxParser();
            return parser.parse(new StringReader(str));
        }
        catch (XMLStreamException ex)
        {
            throw new ParserException(ex);
        }
    }

    /**
     *
     * @param xml byte array containing xml data
     * @param offset offset in byte array
     * @param length length of data without trailing \0
     * @exception com.calvator.parser.ParserException
     */
    public static VariableSet parseVariableSet(byte[] xml, int offset, int length) throws ParserException
    {
        // Only the given range is read: for a 10-byte array ending in a zero byte, offset 0 and
        // length 9 pass bytes 0 to 8.
        return parseVariableSet(new ByteArrayInputStream(xml, offset, length));
    }

    public static VariableSet parseVariableSet(InputStream in) throws ParserException
    {
        try
        {
            VariableSetStaxParser parser = new VariableSetStaxParser();
            return parser.parse(in);
        }
        catch (XMLStreamException ex)
        {
            throw new ParserException(ex);
        }
    }

    public static VariableWrite parseVariableWrite(String str) throws ParserException
    {
        try
        {
            SAXParser sax = XmlUtils.newSAXParser();
            VariableWriteContentHandler handler = new VariableWriteContentHandler();
            sax.parse(new InputSource(new StringReader(str)), handler);
            // The handler collects the result while parse runs, so it is read only after parse
            // returns.
            return handler.getVariableWrite();
        }
        catch (Exception e)
        {
            throw new ParserException(e);
        }
    }

    public static VariableWriteResults parseVariableWriteResults(InputStream in) throws ParserException
    {
        try
        {
            DocumentBuilder parser = XmlUtils.newDocumentBuilder();
            parser.setEntityResolver(_entityResolver);
            // The empty system id gives no base for relative references; the resolver above
            // answers every external entity anyway.
            Document doc = parser.parse(in, "");
            return new VariableWriteResults(doc.getDocumentElement());
        }
        catch (ParserException px)
        {
            // Rethrown unchanged so that the generic catch below does not wrap it in a second
            // ParserException.
            throw px;
        }
        catch (Exception ex)
        {
            throw new ParserException(ex);
        }
    }
}
