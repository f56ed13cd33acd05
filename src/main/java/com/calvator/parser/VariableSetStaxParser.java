/*
 * Reads a variable-set document as a stream of StAX events and builds a VariableSet from it. The
 * top-level loop creates the set when it meets the variable-set element and hands each variable
 * element to parseVariable, which reads the metadata slots and the value. parseDataType reads one
 * value element of any kind, recursing through parseStruct and parseList for nested values, and
 * returns with the reader on that value's end tag so callers can continue from there. The instance
 * keeps one text buffer that is reused for every scalar and xml value, so an instance handles one
 * document at a time.
 */
package com.calvator.parser;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DataTypeFactory;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.XmlType;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.VariableFactory;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/*******************************************************************************
 * Parses variable-set XML documents with a StAX reader.
 ******************************************************************************/
public class VariableSetStaxParser
{
    /**
     * One factory is shared by all instances and is configured once in the static block below.
     */
    private static XMLInputFactory _factory = XMLInputFactory.newInstance();

    static
    {
        // DTD support is off, so DOCTYPE declarations are not processed; namespace handling is
        // off, so element names are matched as plain strings.
        _factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        _factory.setProperty("javax.xml.stream.isNamespaceAware", Boolean.FALSE);
    }

    private static final String NODE_VARIABLE = "variable";
    private static final String NODE_VARIABLE_SET = "variable-set";
    private static final String NODE_METADATA = "metadata";
    private static final String NODE_QUERY_ERROR = "query-error";

    /**
     * Value elements whose own text is ignored: for them the scalar branch neither stores text nor
     * marks the value null.
     */
    private static final Set<String> NO_TEXT_NODES = new HashSet<String>();

    static
    {
        NO_TEXT_NODES.add("struct-element");
        NO_TEXT_NODES.add("struct-val");
        NO_TEXT_NODES.add("struct-list-val");
        NO_TEXT_NODES.add("bool-val");
        NO_TEXT_NODES.add("bool-list-val");
        NO_TEXT_NODES.add("varid-list-val");
        NO_TEXT_NODES.add("string-list-val");
        NO_TEXT_NODES.add("nls-string-list-val");
        NO_TEXT_NODES.add("utc-msec-list-val");
        NO_TEXT_NODES.add("i32-list-val");
        NO_TEXT_NODES.add("u32-list-val");
        NO_TEXT_NODES.add("double-list-val");
    }

    private StringBuilder _buffer = new StringBuilder();

    public VariableSet parse(Reader in) throws XMLStreamException
    {
        XMLStreamReader xsr = _factory.createXMLStreamReader(in);
        return parse(xsr);
    }

    public VariableSet parse(InputStream in) throws XMLStreamException
    {
        XMLStreamReader xsr = _factory.createXMLStreamReader(in);
        return parse(xsr);
    }

    private VariableSet parse(XMLStreamReader in) throws XMLStreamException
    {
        try {
            // Stays null until the variable-set element is seen; variable and query-error elements
            // are expected inside it.
            VariableSet set = null;

            while(in.hasNext())
            {
                int event = in.next();
                switch(event)
                {
                case XMLStreamConstants.START_ELEMENT:
                    // Unknown elements are skipped, but the loop still visits their children, so a
                    // variable nested anywhere below them is still collected.
                    String node = in.getLocalName();
                    if(NODE_VARIABLE.equals(node))
                    {
                        Variable variable = parseVariable(in);
                        // finishParse runs only after parseVariable has consumed the variable's
                        // end tag, so all slots and the value are already set.
                        variable.finishParse();
                        set.add(variable);
                    }
                    else if(NODE_QUERY_ERROR.equals(node))
                    {
                        // Only the error-code attribute is kept; a missing attribute passes null,
                        // which leaves the set reporting no error.
                        set.setQueryErrorResponse(in.getAttributeValue(null, "error-code"));
                    }
                    else if(NODE_VARIABLE_SET.equals(node))
                    {
                        // Missing attributes pass null, which leaves the timestamp and now at 0 in
                        // the VariableSet constructor.
                        set = new VariableSet(in.getAttributeValue(null, "timestamp"),
                            in.getAttributeValue(null, "privset"),
                            in.getAttributeValue(null, "now"));
                    }
                    break;

                default:
                    break;
                }
            }
            return set;
        } finally {
            // XMLStreamReader.close does not close the underlying Reader or InputStream, so the
            // caller still owns it.
            in.close();
        }
    }

    private Variable parseVariable(XMLStreamReader in) throws XMLStreamException
    {
        // VariableFactory reads the variable start element that the reader is positioned on.
        Variable variable = VariableFactory.parse(in);

        while(in.hasNext())
        {
            int event = in.next();
            switch(event)
            {
            case XMLStreamConstants.START_ELEMENT:
                String node = in.getLocalName();
                if(NODE_METADATA.equals(node))
                {
                    // The slot id comes from the metadata element; the loop below skips whitespace
                    // and other events up to the first child start tag, which is read as the
                    // slot's value.
                    String slot = in.getAttributeValue(null, "slotid");

                    // TODO: can I just assume the next one is "value"?
                    do
                    {
                        event = in.next();
                    } while(event != XMLStreamConstants.START_ELEMENT);

                    DataType value = parseDataType(in);
                    // A value that failed to parse comes back null and is left out rather than
                    // stored.
                    if(value != null)
                    {
                        variable.put(slot, value);
                    }

                    // eat the end tag
                    do
                    {
                        // parseDataType stops on the value's end tag, so the next end tag is the
                        // metadata element's own, and this loop consumes it.
                        event = in.next();
                    } while(event != XMLStreamConstants.END_ELEMENT);
                }
                else
                {
                    // Any other child element is read as the variable's value, and a later one
                    // replaces an earlier one.
                    variable.setValue(parseDataType(in));
                }
                break;

            case XMLStreamConstants.END_ELEMENT: // TODO: assert?
                // Child elements consume their own end tags, so the first end tag seen at this
                // level closes the variable.
                return variable;
            }
        }
        return variable;
    }

    private DataType parseDataType(XMLStreamReader in) throws XMLStreamException
    {
        String node = in.getLocalName();

        // If the factory returns null, the scalar branch below skips to the element's end tag and
        // returns null.
        DataType data = DataTypeFactory.createFromXmlId(node, in);
        // The check uses the raw element name, so only names listed in NO_TEXT_NODES skip text
        // handling.
        boolean isTextNode = !NO_TEXT_NODES.contains(node);

        if(data instanceof StructType)
        {
            parseStruct(in, (StructType) data);
        }
        else if(data instanceof ListType)
        {
            parseList(in, (ListType) data);
        }
        else
        {
            // clear the buffer
            _buffer.setLength(0);

            // String types
            if(data instanceof XmlType)
            {
                // grab all the xml data in the xml-val tag, including nested markup
                while(in.hasNext())
                {
                    int event = in.next();

                    // Nested markup is rebuilt from the events: for <xml-val><a
                    // x="1">t</a></xml-val> the stored string is <a x="1">t</a>.
                    if(event == XMLStreamConstants.START_ELEMENT)
                    {
                        _buffer.append('<');
                        _buffer.append(in.getLocalName());

                        int count = in.getAttributeCount();
                        for(int i = 0; i < count; i++)
                        {
                            String attr = in.getAttributeLocalName(i);
                            String val = in.getAttributeValue(i);

                            _buffer.append(' ');
                            _buffer.append(attr);
                            _buffer.append("=\"");
                            // & is replaced first so that the &lt; and &quot; produced next are
                            // not turned into &amp;lt; and &amp;quot;; a value x<y is written as
                            // x&lt;y.
                            _buffer.append(val.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
                            _buffer.append('"');
                        }
                        _buffer.append('>');
                    }
                    else if((event == XMLStreamConstants.CHARACTERS) ||
                        (event == XMLStreamConstants.CDATA))
                    {
                        // skip empty text events; text is escaped again for the markup
                        int length = in.getTextLength();
                        if (length > 0)
                        {
                            // The reader hands back unescaped text, so & and < are escaped again
                            // for the rebuilt markup; > and quotes are left as they are.
                            _buffer.append(in.getText().replace("&", "&amp;").replace("<", "&lt;"));
                        }
                    }
                    else if(event == XMLStreamConstants.END_ELEMENT)
                    {
                        String end = in.getLocalName();
                        // Only the closing xml-val tag ends the capture and stores the text; other
                        // end tags are written into the markup.
                        if("xml-val".equals(end))
                        {
                            data.setStringValue(_buffer.toString());
                            break;
                        }

                        _buffer.append("</");
                        _buffer.append(end);
                        _buffer.append('>');
                    }
                }
            }
            else
            {
                /* find the closing tag for the node */
                while(in.hasNext())
                {
                    int event = in.next();
                    // Text may arrive in several CHARACTERS or CDATA events, and they are appended
                    // in order.
                    if ((event == XMLStreamConstants.CHARACTERS) || (event == XMLStreamConstants.CDATA))
                    {
                        if (isTextNode)
                        {
                            // skip empty text events
                            int length = in.getTextLength();
                            if (length > 0)
                            {
                                // getTextCharacters exposes the reader's own array, which is valid
                                // only until the next event, so the slice is copied into the
                                // buffer at once.
                                _buffer.append(in.getTextCharacters(),
                                              in.getTextStart(),
                                              length);
                            }
                        }
                    }
                    else if(event == XMLStreamConstants.END_ELEMENT)
                    {
                        // The first end tag finishes the scalar. Non-empty text is stored, and if
                        // setStringValue rejects it with IllegalArgumentException the result
                        // becomes null and callers drop it. An element with no text is marked null
                        // instead.
                        if (data != null && isTextNode && _buffer.length() > 0)
                        {
                            try{
                                data.setStringValue(_buffer.toString());
                            } catch(IllegalArgumentException iae) { // unparseable value
                                data = null;
                            }
                        }
                        else if (isTextNode && data != null)
                        {
                            data.setNull(true);
                        }
                        break;
                    }
                }
            }
        }
        return data;
    }

    private void parseStruct(XMLStreamReader in, StructType struct) throws XMLStreamException
    {
        while(in.hasNext())
        {
            int event = in.next();
            if(event == XMLStreamConstants.START_ELEMENT)
            {
                // Each child carries a fieldid; the reader then steps to that child's first
                // element, whose value is stored under the field.
                String field = in.getAttributeValue(null, "fieldid");
                do
                {
                    event = in.next();
                } while(event != XMLStreamConstants.START_ELEMENT);

                DataType value = parseDataType(in);
                if(value != null)
                {
                    struct.put(field, value);
                }
            }
            else if((event == XMLStreamConstants.END_ELEMENT) && ("struct-val".equals(in.getLocalName())))
            {
                // Nested struct-val elements are consumed by the recursive call, so the first
                // struct-val end tag seen here closes this struct; other end tags, such as those
                // of the field wrappers, are passed over.
                break;
            }
        }
    }

    private void parseList(XMLStreamReader in, ListType list) throws XMLStreamException
    {
        NumberType previousData = null;

        while(in.hasNext())
        {
            int event = in.next();
            if(event == XMLStreamConstants.START_ELEMENT)
            {
                // Every child start tag is parsed as one element of the list; because children
                // consume their own end tags, the next end tag at this level closes the list.
                DataType data = parseDataType(in);
                if(data  != null)
                {
                    // Number values are added even when marked null, while other values are added
                    // only when not null.
                    if (data instanceof NumberType)
                    {
                       NumberType currentData = (NumberType) data;

                       list.add(data);
                       previousData = (NumberType) data;
                    }
                    else
                    {
                        if(!data.isNull())
                        {
                            list.add(data);
                        }
                    }
                }
            }
            else if((event == XMLStreamConstants.END_ELEMENT))
            {
                break;
            }
        }
    }

}
