/*
 * Builds DataType instances from either a type id such as i32 or an XML element name such as
 * i32-val. Two static tables map ids to prototypes, which are filled once in the static
 * initializer, and each lookup returns a clone of the matching prototype. Bool and the u32, double
 * and i32 number lists have no table entry, so they are built directly in code. The Attributes and
 * XMLStreamReader overloads also copy the element's raw attribute onto NLS strings and its isnull
 * attribute onto the result.
 */
package com.calvator.parser.datatype;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

import org.xml.sax.Attributes;

public abstract class DataTypeFactory
{
    /**
     * These are the XML element names; NumberListType.getXmlTag produces the same strings for its
     * three number lists, which is how those lists round-trip through the lookups below.
     */
    public static final String XML_ID_I32             = "i32-val";
    public static final String XML_ID_U32             = "u32-val";
    public static final String XML_ID_I64             = "i64-val";
    public static final String XML_ID_U64             = "u64-val";
    public static final String XML_ID_FLOAT           = "float-val";
    public static final String XML_ID_DOUBLE          = "double-val";
    public static final String XML_ID_BOOL            = "bool-val";
    public static final String XML_ID_BOOL_LIST       = "bool-list-val";
    public static final String XML_ID_UTC             = "utc-val";
    public static final String XML_ID_UTC_MSEC        = "utc-msec-val";
    public static final String XML_ID_UTC_MSEC_LIST   = "utc-msec-list-val";
    public static final String XML_ID_STRING          = "string-val";
    public static final String XML_ID_PASSWORD        = "password-val";
    public static final String XML_ID_OCTET           = "octet-val";
    public static final String XML_ID_STRING_LIST     = "string-list-val";
    public static final String XML_ID_NLS_STRING      = "nls-string-val";
    public static final String XML_ID_NLS_STRING_LIST = "nls-string-list-val";
    public static final String XML_ID_VARID           = "varid-val";
    public static final String XML_ID_VARID_LIST      = "varid-list-val";
    public static final String XML_ID_STRUCT          = "struct-val";
    public static final String XML_ID_STRUCT_ELEMENT  = "struct-element";
    public static final String XML_ID_STRUCT_LIST     = "struct-list-val";
    public static final String XML_ID_XML             = "xml-val";
    public static final String XML_ID_DOUBLE_LIST     = "double-list-val";
    public static final String XML_ID_I32_LIST        = "i32-list-val";
    public static final String XML_ID_U32_LIST        = "u32-list-val";

    /**
     * Maps each type id to its prototype. Prototypes are only read and cloned in this class and
     * never returned themselves, so they keep the defaults from their no-argument constructors.
     */
    private final static Map<String, DataType> _types =
        new HashMap<String, DataType>();

    /**
     * Maps XML element names, keyed by the XML_ID constants, to prototypes; XML_ID_BOOL and the
     * three number-list names are absent and are handled in code.
     */
    private final static Map<String, DataType> _xmlTypes =
        new HashMap<String, DataType>();

    static {
        _types.put("i32", new Int32Type());
        _types.put("u32", new UInt32Type());
        _types.put("i64", new Int64Type());
        _types.put("u64", new Int64Type());
        _types.put("float", new FloatType());
        _types.put("double", new DoubleType());
        _types.put("utc", new UtcType());
        _types.put("utc-msec", new UtcMsecType());
        _types.put("string", new StringType());
        _types.put("password", new PasswordType());
        _types.put("octet", new OctetType());
        _types.put("nls-string", new NlsStringType());
        _types.put("varid", new VaridType());
        _types.put("struct", new StructType());
        _types.put("struct-list", new StructListType());
        _types.put("xml", new XmlType());
        _types.put("bool-list", new BoolListType());
        _types.put("varid-list", new VaridListType());
        _types.put("string-list", new StringListType());
        _types.put("nls-string-list", new NlsStringListType());
        _types.put("utc-msec-list", new UtcMsecListType());

        _xmlTypes.put(XML_ID_I32, new Int32Type());
        _xmlTypes.put(XML_ID_U32, new UInt32Type());
        _xmlTypes.put(XML_ID_I64, new Int64Type());
        _xmlTypes.put(XML_ID_U64, new Int64Type());
        _xmlTypes.put(XML_ID_FLOAT, new FloatType());
        _xmlTypes.put(XML_ID_DOUBLE, new DoubleType());
        _xmlTypes.put(XML_ID_UTC, new UtcType());
        _xmlTypes.put(XML_ID_UTC_MSEC, new UtcMsecType());
        _xmlTypes.put(XML_ID_STRING, new StringType());
        _xmlTypes.put(XML_ID_PASSWORD, new PasswordType());
        _xmlTypes.put(XML_ID_OCTET, new OctetType());
        _xmlTypes.put(XML_ID_NLS_STRING, new NlsStringType());
        _xmlTypes.put(XML_ID_VARID, new VaridType());
        _xmlTypes.put(XML_ID_STRUCT, new StructType());
        _xmlTypes.put(XML_ID_STRUCT_LIST, new StructListType());
        _xmlTypes.put(XML_ID_XML, new XmlType());
        _xmlTypes.put(XML_ID_BOOL_LIST, new BoolListType());
        _xmlTypes.put(XML_ID_VARID_LIST, new VaridListType());
        _xmlTypes.put(XML_ID_STRING_LIST, new StringListType());
        _xmlTypes.put(XML_ID_NLS_STRING_LIST, new NlsStringListType());
        _xmlTypes.put(XML_ID_UTC_MSEC_LIST, new UtcMsecListType());
    }

    /**
     * The match is exact and case-sensitive, and a null id gives false; "bool" has no entry in the
     * type table, so createFromTypeId throws for it.
     */
    public static boolean isBoolTypeId(String id)
    {
        return "bool".equals(id);
    }

    /**
     * Creates a clone of the DataType corresponding to the given id.  Note:
     * If it is a u32, double or i32 list type, then a NumberListType of the
     * right class is created.
     *
     * @param id the DataType id, e.g. <code>i32</code>
     * @see #createFromXmlId(String)
     */
    public static DataType createFromTypeId(String id)
    {
        // A table hit is cloned below. A miss falls through to the number-list ids, e.g.
        // "double-list" yields a NumberListType over DoubleType, and anything else, null included,
        // throws IllegalArgumentException.
        DataType data = _types.get(id);
        if (data == null) {
            if ("u32-list".equals(id)) {
                data = new NumberListType(UInt32Type.class);
            } else if ("double-list".equals(id)) {
                data = new NumberListType(DoubleType.class);
            } else if ("i32-list".equals(id)) {
                data = new NumberListType(Int32Type.class);
            } else {
                throw new IllegalArgumentException(
                    "Unknown datatype: " + id);
            }
        } else {
            // The clone is returned rather than the stored prototype, which every later lookup
            // shares.
            data = (DataType)data.clone();
        }
        return data;
    }

    /**
     * Creates a clone of the DataType corresponding to the given xml id.  Note:
     * If it is a u32, double or i32 list type, then a NumberListType of the
     * right class is created.
     * <p>
     * Returns null if not known.
     *
     * @param id the XmlType id, e.g. <code>i32-val</code>
     * @see #createFromTypeId(String)
     */
    public static DataType createFromXmlId(String id)
    {
        DataType data = _xmlTypes.get(id);
        if (data == null) {
            if (XML_ID_BOOL.equals(id)) {
                // bool-val is built here as a fresh BoolType(false) rather than a shared
                // singleton, so the caller may set its value afterwards.
                data = new BoolType();
            } else if (XML_ID_U32_LIST.equals(id)) {
                data = new NumberListType(UInt32Type.class);
            } else if (XML_ID_DOUBLE_LIST.equals(id)) {
                data = new NumberListType(DoubleType.class);
            } else if (XML_ID_I32_LIST.equals(id)) {
                data = new NumberListType(Int32Type.class);
            } else {
                return null;
            }
        } else {
            data = (DataType)data.clone();
        }
        return data;
    }

    public static DataType createFromXmlId(String id, Attributes attrs)
    {
        // In the SAX overload, unknown ids throw instead of returning null as the one-argument
        // version does.
        DataType data = _xmlTypes.get(id);
        if (data == null) {
            if (XML_ID_BOOL.equals(id)) {
                // A shared singleton is returned. val must be exactly "true" to give TRUE, so a
                // missing val or "TRUE" gives FALSE. Returning early skips the isnull step below,
                // which would throw on a singleton.
                return BoolType.valueOf("true".equals(attrs.getValue("val")));
            } else if (XML_ID_U32_LIST.equals(id)) {
                data = new NumberListType(UInt32Type.class);
            } else if (XML_ID_DOUBLE_LIST.equals(id)) {
                data = new NumberListType(DoubleType.class);
            } else if (XML_ID_I32_LIST.equals(id)) {
                data = new NumberListType(Int32Type.class);
            } else {
                throw new IllegalArgumentException("Unknown datatype: " + id);
            }
        } else {
            data = (DataType)data.clone();
            // Only NLS strings carry raw; a missing attribute makes getValue return null, which
            // clears raw.
            if (data instanceof NlsStringType) {
                ((NlsStringType)data).setRaw(attrs.getValue("raw"));
            }
        }
        if (data instanceof AbstractDataType) {
            AbstractDataType adt = (AbstractDataType)data;
            // isnull must be exactly "yes"; any other value, or a missing attribute, clears the
            // null flag.
            adt.setNull("yes".equals(attrs.getValue("isnull")));
        }
        return data;
    }

    public static DataType createFromXmlId(String id, XMLStreamReader reader)
    {
        // Mirrors the SAX overload, except that an unknown id leaves data null, skips both
        // attribute steps and returns null instead of throwing.
        DataType data = _xmlTypes.get(id);
        if (data == null) {
            if (XML_ID_BOOL.equals(id)) {
                // A null namespace argument makes getAttributeValue match the attribute by local
                // name alone.
                return BoolType.valueOf("true".equals(
                    reader.getAttributeValue(null, "val")));
            } else if (XML_ID_U32_LIST.equals(id)) {
                data = new NumberListType(UInt32Type.class);
            } else if (XML_ID_DOUBLE_LIST.equals(id)) {
                data = new NumberListType(DoubleType.class);
            } else if (XML_ID_I32_LIST.equals(id)) {
                data = new NumberListType(Int32Type.class);
            }
        } else {
            data = (DataType)data.clone();
            if (data instanceof NlsStringType) {
                ((NlsStringType)data).setRaw(
                    reader.getAttributeValue(null, "raw"));
            }
        }
        if (data instanceof AbstractDataType) {
            AbstractDataType adt = (AbstractDataType)data;
            adt.setNull("yes".equals(
                reader.getAttributeValue(null, "isnull")));
        }
        return data;
    }
}
