package com.calvator.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
*   The BinaryOutputStream is a wrapper for the Java ByteArrayOutputStream and
*   DataOutputStream.  The end result of the stream is always a byte array
*   which is gained by calling the {@link BinaryOutputStream#toByteArray toByteArray} method.
*   The stream is written using the DataOutput interface.
*/
public class BinaryOutputStream implements DataOutput
{
    //  PRIVATE VARIABLES ______________________________
    
    private ByteArrayOutputStream byteStream;
    /**
     * Every write goes through this stream, and its bytes land in byteStream, which toByteArray
     * reads back.
     */
    private DataOutputStream dataStream;
    
    //  CONSTRUCTOR ____________________________________
    
    /**
    *   <b>BinaryOutputStream</b> creates an output stream
    *   which automatically increases in size to accommodate what is
    *   written to it.
    */
    public BinaryOutputStream ()
    {
        // Starts small and grows as data is written; nothing is ever flushed to a file.
        byteStream = new ByteArrayOutputStream ();
        // Writes multi-byte values big-endian so BinaryInputStream can read them back in the same
        // order.
        dataStream = new DataOutputStream (byteStream);
    }
    
    //  PUBLIC METHODS _________________________________
    
    /**
    *   Returns a <code>byte</code> array containing all data written to the stream.
    */
    public byte[] toByteArray ()
    {
        // Returns a new array holding everything written so far; later writes do not change an
        // array already returned.
        return byteStream.toByteArray ();    
    }
    
    
    /**
    *   @see java.io.DataOutput#write for a description of this method
    */
    public void write (int b) throws IOException
    {
        // Only the low eight bits of b are written.
        dataStream.write (b);
    }
    
    
    /**
    *   @see java.io.DataOutput#write for a description of this method
    */
    public void write (byte[] b) throws IOException
    {
        dataStream.write (b);
    }
    
    
    /**
    *   @see java.io.DataOutput#write for a description of this method
    */
    public void write (byte[] b, int off, int len) throws IOException
    {
        dataStream.write (b, off, len);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeBoolean for a description of this method
    */
    public void writeBoolean (boolean v) throws IOException
    {
        dataStream.writeBoolean (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeByte for a description of this method
    */
    public void writeByte (int v) throws IOException
    {
        dataStream.writeByte (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeShort for a description of this method
    */
    public void writeShort (int v) throws IOException
    {
        // Only the low 16 bits of v are written, as two bytes.
        dataStream.writeShort (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeChar for a description of this method
    */
    public void writeChar (int v) throws IOException
    {
        dataStream.writeChar (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeInt for a description of this method
    */
    public void writeInt (int v) throws IOException
    {
        dataStream.writeInt (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeLong for a description of this method
    */
    public void writeLong (long v) throws IOException
    {
        dataStream.writeLong (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeFloat for a description of this method
    */
    public void writeFloat (float v) throws IOException
    {
        dataStream.writeFloat (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeDouble for a description of this method
    */
    public void writeDouble (double v) throws IOException
    {
        dataStream.writeDouble (v);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeBytes for a description of this method
    */
    public void writeBytes (String s) throws IOException
    {
        // Keeps only the low byte of each char, so anything outside single-byte text is lost.
        dataStream.writeBytes (s);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeChars for a description of this method
    */
    public void writeChars (String s) throws IOException
    {
        // Writes two bytes per char, so the length doubles; for example "abc" takes 6 bytes.
        dataStream.writeChars (s);
    }
    
    
    /**
    *   @see java.io.DataOutput#writeUTF for a description of this method
    */
    public void writeUTF (String str) throws IOException
    {
        // Throws UTFDataFormatException if the encoded form is longer than 65535 bytes, the limit
        // of the two-byte length prefix.
        dataStream.writeUTF (str);
    }

}
