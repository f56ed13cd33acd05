/*
 * Implements Protocol with a single XStream instance shared by every XStreamProtocol and
 * configured once when the class loads. The static block registers DataTypeConverter and element
 * aliases for the data types. Byte streams are bridged to character streams as UTF-8 in both
 * directions. Output goes through XStreamWriter, so the whole object stream is written without
 * line breaks.
 */
package com.calvator.xfer;

import com.apc.isxc.util.XmlUtils;
import com.apc.varlib.VarUtils;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.FloatType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.NumberListType;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.UtcMsecListType;
import com.calvator.parser.datatype.UtcMsecType;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class XStreamProtocol implements Protocol {
    private static XStream _xstream = XmlUtils.createXStream();

    static {
        // The converter reads element names through this same mapper, so the aliases registered
        // below decide which element names it writes and which it can read back.
        _xstream.registerConverter(new DataTypeConverter(_xstream.getMapper()));

        _xstream.alias("bool-val", BoolType.class);
        _xstream.alias("double-val", DoubleType.class);
        _xstream.alias("float-val", FloatType.class);
        _xstream.alias("i32-val", Int32Type.class);
        _xstream.alias("i64-val", Int64Type.class);
        _xstream.alias("nls-string-val", NlsStringType.class);
        _xstream.alias("octet-val", OctetType.class);
        _xstream.alias("password-val", PasswordType.class);
        _xstream.alias("string-val", StringType.class);
        _xstream.alias("u32-val", UInt32Type.class);
        // Both u64-val and i64-val name Int64Type, so either element decodes to Int64Type.
        _xstream.alias("u64-val", Int64Type.class);
        _xstream.alias("utc-val", UtcType.class);
        _xstream.alias("utc-msec-val", UtcMsecType.class);
        _xstream.alias("varid-val", VaridType.class);


        _xstream.alias("varid-list-val", VaridListType.class);
        _xstream.alias("string-list-val", StringListType.class);
        _xstream.alias("utc-msec-list-val", UtcMsecListType.class);
        _xstream.alias("nls-string-list-val", NlsStringListType.class);
        _xstream.alias("number-list-type", NumberListType.class);

        VarUtils.optimize(_xstream);
    }

    public boolean isDecodable(String value) {
        // A prefix test only, not a parse: null, leading whitespace or a preceding XML declaration
        // all give false.
        return (value != null) && (value.startsWith("<object-stream>"));
    }

    public ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        // Bytes are decoded as UTF-8, matching the encoding the output side uses.
        return createObjectInputStream(new InputStreamReader(in, "UTF-8"));
    }

    public ObjectInputStream createObjectInputStream(Reader in) throws IOException {
        return _xstream.createObjectInputStream(in);
    }

    public ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException {
        return createObjectOutputStream(new OutputStreamWriter(out, "UTF-8"));
    }

    public ObjectOutputStream createObjectOutputStream(Writer out) throws IOException {
        // Every stream produced here wraps the caller's writer in XStreamWriter, so all output
        // shares the same name replacer and single-line layout.
        return _xstream.createObjectOutputStream(new XStreamWriter(out));
    }

    private static class XStreamWriter
        extends PrettyPrintWriter
    {
        /**
         * The replacer from XmlUtils controls how characters in class and field names are escaped
         * when they become element names.
         */
        public XStreamWriter(Writer out) {
            super(out, null, null, XmlUtils.getXmlFriendlyReplacer());
        }

        /**
         * Overridden so we don't get a line feed.
         */
        protected void endOfLine() {
        }
    }
}
