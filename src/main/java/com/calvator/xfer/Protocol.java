/*
 * Defines the format that Encoder and Decoder delegate to: a quick check of whether a string looks
 * like its output, and factories for object streams over byte or character input and output.
 */
package com.calvator.xfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface Protocol {
    public boolean isDecodable(String value);

    public ObjectInputStream createObjectInputStream(InputStream in) throws IOException;
    public ObjectInputStream createObjectInputStream(Reader in) throws IOException;
    public ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException;
    public ObjectOutputStream createObjectOutputStream(Writer out) throws IOException;
}
