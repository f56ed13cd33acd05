/*
 * Reads objects back from streams or XML strings by letting a Protocol create the object input
 * stream; XStreamProtocol is used unless another is passed in. fromXml and readObject each read
 * one object, and a ClassNotFoundException is rethrown as an Error.
 */
package com.calvator.xfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;

public class Decoder {
    private Protocol _protocol;

    public static Object staticFromXml(String xml) throws IOException {
        return new Decoder().fromXml(xml);
    }

    public Decoder() {
        this(new XStreamProtocol());
    }

    public Decoder(Protocol protocol) {
        _protocol = protocol;
    }

    public boolean isDecodable(String value) {
        return _protocol.isDecodable(value);
    }

    public ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        return _protocol.createObjectInputStream(in);
    }

    public ObjectInputStream createObjectInputStream(Reader in) throws IOException {
        return _protocol.createObjectInputStream(in);
    }

    /**
     * The stream is not closed here, so the caller keeps ownership of input.
     */
    public Object readObject(InputStream input) throws IOException {

        try {
            ObjectInputStream in = createObjectInputStream(input);
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new Error("Unable to find class to deserialize", e);
        }

    }

    public Object fromXml(String xml) throws IOException {

        ObjectInputStream in = null;
        try {
            Object obj = null;

            in = createObjectInputStream(new StringReader(xml));

            obj = in.readObject();

            // Clearing the reference after a successful close stops the finally block from closing
            // twice; if reading fails, the finally block closes the stream instead.
            in.close();
            in = null;

            return obj;
        } catch (ClassNotFoundException e) {
            throw new Error("Unable to find class to deserialize", e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

}
