/*
 * Converts the program's DataType values to and from XML for XStream, for every DataType subtype
 * except StructType, StructListType and XmlType. marshal writes a null flag, then either list
 * metadata and one child node per element, or a scalar's raw attribute and text. unmarshal works
 * out the class from the element, builds an instance and reads the same attributes and text back,
 * recursing for list children. Both directions switch NumberType's shared default-locale setting
 * off while values are turned to or from text, then switch it back on.
 */
package com.calvator.xfer;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.NumberListType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.XmlType;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Locale;

public class DataTypeConverter extends AbstractCollectionConverter {

    private static final Locale US_LOCALE = Locale.US;

    public DataTypeConverter(Mapper mapper) {
        super(mapper);
    }

    /**
     * Matches exact classes only, so a subclass of the three excluded types would still be
     * accepted.
     */
    public boolean canConvert(Class type) {
        if (DataType.class.isAssignableFrom(type)) {
            return !(type.equals(StructType.class)) &&
                   !(type.equals(StructListType.class)) &&
                   !(type.equals(XmlType.class));
        }
        return false;
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataType slot = (DataType) source;

        if (slot.isNull()) {
            writer.addAttribute("isnull", "true");
        }

        if (slot instanceof ListType) {
            ListType list = (ListType) slot;

            if (list instanceof NumberListType) {
                NumberListType nlt = (NumberListType) list;
                writer.addAttribute("numclass", nlt.getNumberTypeClass().getName());
            }

            for (int i = 0; i < list.size(); i++) {
                DataType item = list.get(i);
                // Each element becomes a child node named by the mapper's alias for its class (for
                // example string-val for StringType), which unmarshal resolves back to that class;
                // nested lists recurse the same way.
                writer.startNode(mapper().serializedClass(item.getClass()));
                marshal(item, writer, context);
                writer.endNode();
            }
        }
        else {
            if (slot instanceof NlsStringType) {
                String raw = ((NlsStringType)slot).getRaw();
                if (raw != null) {
                    writer.addAttribute("raw", raw);
                }
            }

            String value = null;

            // The locale setting is static and shared, so it is turned off only around this call,
            // and the finally block turns it back on even if getStringValue throws; it is reset to
            // true, not to whatever it was before.
            try {
                NumberType.setToDefaultLocale(false);
                value = slot.getStringValue();
            }
            finally {
                NumberType.setToDefaultLocale(true);
            }

            if (value != null) {
                writer.setValue(value);
            }
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Class  type = getClass(reader);
        DataType slot = null;

        // BoolType is built from its text through valueOf, so the isnull attribute and the
        // setStringValue path below are not applied to it.
        if (BoolType.class.equals(type)) {
            slot = BoolType.valueOf(reader.getValue());
        }
        else {
            slot = createDataType(type);

            slot.setNull("true".equals(reader.getAttribute("isnull")));

            if (slot instanceof ListType) {
                ListType list = (ListType) slot;

                if (list instanceof NumberListType) {
                    NumberListType nlt = (NumberListType) list;

                    try {
                        nlt.setNumberTypeClass(Class.forName(reader.getAttribute("numclass")));
                    }
                    catch (ClassNotFoundException e) {
                        throw new ConversionException("Cannot find class: " +
                                                      reader.getAttribute("numclass"), e);
                    }
                }

                // moveDown puts the reader on the child so the recursive call sees that child's
                // name and attributes, and moveUp returns to the list before the next child;
                // dropping either would leave the reader misaligned.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    list.add((DataType)unmarshal(reader, context));
                    reader.moveUp();
                }

            }
            else {
                if (slot instanceof NlsStringType) {
                    ((NlsStringType)slot).setRaw(reader.getAttribute("raw"));
                }

                try {
                    NumberType.setToDefaultLocale(false);
                    slot.setStringValue(reader.getValue());
                }
                finally {
                    NumberType.setToDefaultLocale(true);
                }
            }
        }
        return slot;
    }

    private Class getClass(HierarchicalStreamReader reader) {
        // An explicit class attribute, under whatever name the mapper gives the system attribute
        // class, wins over the element name; both are resolved through the mapper's aliases.
        String classAttribute = reader.getAttribute(mapper().aliasForSystemAttribute("class"));
        if (classAttribute == null) {
            return mapper().realClass(reader.getNodeName());
        }
        else {
            return mapper().realClass(classAttribute);
        }
    }

    /**
     * Needs an accessible no-argument constructor; instantiation or access failures are rethrown
     * as ConversionException naming the class.
     */
    protected DataType createDataType(Class type) {
        try {
            return (DataType) type.newInstance();
        } catch (InstantiationException e) {
            throw new ConversionException("Cannot instantiate " + type.getName(), e);
        } catch (IllegalAccessException e) {
            throw new ConversionException("Cannot instantiate " + type.getName(), e);
        }
    }
}
