// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: XmlUtils, the
// XML helpers (parsers, attribute reading, escaping, the XStream set-up of the object streams).
// Written from its callers; parsing is handed on to the JDK (javax.xml), object streams to XStream.
package com.apc.isxc.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers.
 */
public class XmlUtils
{
	/**
	 * The packages whose classes the object streams may carry, besides XStream's standard types;
	 * the server's log stream carries log4j's logging events.
	 */
	private static final String[] STREAM_TYPES = { "com.calvator.**", "com.apc.**", "com.meldavik.**", "org.apache.log4j.spi.*" };

	private XmlUtils()
	{
	}

	/** A new non-validating, namespace-unaware SAX parser. */
	public static SAXParser newSAXParser()
	{
		try
		{
			return SAXParserFactory.newInstance().newSAXParser();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		catch (SAXException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** A new non-validating, namespace-unaware DOM parser. */
	public static DocumentBuilder newDocumentBuilder()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Parses the stream into a DOM document. */
	public static Document parse(InputStream in) throws SAXException, IOException
	{
		return newDocumentBuilder().parse(in);
	}

	/** Parses the XML text, reporting to the SAX handler. */
	public static void parse(String xml, DefaultHandler handler) throws SAXException, IOException
	{
		newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}

	/** A StAX reader of the stream. */
	public static XMLStreamReader createXMLStreamReader(InputStream in) throws XMLStreamException
	{
		return XMLInputFactory.newInstance().createXMLStreamReader(in);
	}

	/**
	 * The value of the named attribute.
	 * @param attrs the attributes of a node; <code>null</code> for a node that has none.
	 * @return the value, or <code>null</code> if there is no such attribute.
	 */
	public static String getXmlAttribute(NamedNodeMap attrs, String name)
	{
		if (attrs == null)
		{
			return null;
		}
		Node attr = attrs.getNamedItem(name);
		return attr != null ? attr.getNodeValue() : null;
	}

	/**
	 * The value of the named attribute, trimmed of white space if <i>trim</i>.
	 * @return the value, or <code>null</code> if there is no such attribute.
	 */
	public static String getXmlAttribute(NamedNodeMap attrs, String name, boolean trim)
	{
		String value = getXmlAttribute(attrs, name);
		return (trim && value != null) ? value.trim() : value;
	}

	/**
	 * Escapes the text for XML content or an attribute value: the markup characters, and every
	 * character past ASCII as a character reference, so the result is plain ASCII.
	 */
	public static String encodeToXml(String s)
	{
		return encode(s, true);
	}

	/**
	 * Escapes the markup characters of the text for XML content or an attribute value, leaving
	 * the other characters to a UTF-8 document.
	 */
	public static String encodeToXmlUTF8(String s)
	{
		return encode(s, false);
	}

	private static String encode(String s, boolean ascii)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default:
					if (ascii && c > 0x7e)
					{
						int cp = s.codePointAt(i);
						buf.append("&#").append(cp).append(';');
						i += Character.charCount(cp) - 1;
					}
					else
					{
						buf.append(c);
					}
			}
		}
		return buf.toString();
	}

	/**
	 * The name coder of the object streams: a '$' in a class or field name is written "_-", and an
	 * underscore is kept as it is.
	 */
	public static XmlFriendlyReplacer getXmlFriendlyReplacer()
	{
		return new XmlFriendlyReplacer("_-", "_");
	}

	/**
	 * The XStream of the object streams, reading names with {@link #getXmlFriendlyReplacer()} and
	 * allowed to make the classes of this program and its libraries.
	 */
	public static XStream createXStream()
	{
		XStream xstream = new XStream(new XppDriver(getXmlFriendlyReplacer()));
		xstream.allowTypesByWildcard(STREAM_TYPES);
		// a time zone travels as its id: the JDK's zone classes are closed to reflection
		xstream.registerConverter(new com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter()
		{
			public boolean canConvert(Class type)
			{
				return type != null && java.util.TimeZone.class.isAssignableFrom(type);
			}

			public String toString(Object zone)
			{
				return ((java.util.TimeZone)zone).getID();
			}

			public Object fromString(String id)
			{
				return java.util.TimeZone.getTimeZone(id);
			}
		});
		return xstream;
	}
}
