/*
 * Turns an object into an XML string, or opens object output streams, through a Protocol that
 * defaults to XStreamProtocol.
 */
package com.calvator.xfer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

public class Encoder {
    private Protocol _protocol;

    public static String staticToXml(Object obj) throws IOException {
        return new Encoder().toXml(obj);
    }

    public Encoder() {
        this(new XStreamProtocol());
    }

    public Encoder(Protocol protocol) {
        _protocol = protocol;
    }

    public ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException {
        return _protocol.createObjectOutputStream(out);
    }

    public ObjectOutputStream createObjectOutputStream(Writer out) throws IOException {
        return _protocol.createObjectOutputStream(out);
    }

    public String toXml(Object obj) throws IOException {
        ObjectOutputStream out = null;
        try {
            StringWriter writer = new StringWriter();
            out = createObjectOutputStream(writer);

            out.writeObject(obj);

            // The stream is closed before the StringWriter is read so all output has been flushed
            // into it; nulling the reference keeps the finally block from closing again, while a
            // failed write is still closed there.
            out.close();
            out = null;

            return writer.toString();
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
