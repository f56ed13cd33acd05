package com.calvator.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
*   The BinaryInputStream is a wrapper for the Java ByteArrayInputStream and
*   DataInputStream.  A byte buffer is specified as a data source (or via
*   a substring of a byte buffer) and the stream can be read using the DataInput
*   interface.
*/
public class BinaryInputStream implements DataInput
{
    /**
     * Reading starts at the first byte of the supplied array and only moves forward; there is no
     * way to reposition except by skipping.
     */
    private ByteArrayInputStream byteStream;
    private DataInputStream dataStream;
    
    //  CONSTRUCTORS ___________________________________
    
    /**
    *   <b>BinaryInputStream</b> wraps the specified byte buffer as a data source for reading.
    *   @param array        the buffer containing the data to be read.
    */
    public BinaryInputStream (byte[] array)
    {
        // The array is read in place rather than copied, so changes made to it by the caller after
        // construction show up in later reads.
        byteStream = new ByteArrayInputStream (array);
        // All multi-byte values are decoded big-endian by DataInputStream, which matches what
        // BinaryOutputStream and RandomAccessFile write.
        dataStream = new DataInputStream (byteStream);
    }
    
    //  PUBLIC METHODS _________________________________
    
    /**
    *   @see java.io.DataInput#readFully for a description of this method
    */
    public void readFully (byte[] b) throws IOException
    {
        // Throws EOFException if fewer than b.length bytes remain, so a truncated record fails
        // here instead of returning partial data.
        dataStream.readFully (b);
    }
    
    /**
    *   @see java.io.DataInput#readFully for a description of this method
    */
    public void readFully (byte[] b, int off, int len) throws IOException
    {
        dataStream.readFully (b, off, len);
    }
    
    /**
    *   @see java.io.DataInput#skipBytes for a description of this method
    */
    public int skipBytes (int n) throws IOException
    {
        // Returns the number of bytes actually skipped, which may be less than n near the end of
        // the buffer.
        return dataStream.skipBytes (n);
    }
    
    /**
    *   @see java.io.DataInput#readBoolean for a description of this method
    */
    public boolean readBoolean () throws IOException
    {
        return dataStream.readBoolean ();
    }
    
    /**
    *   @see java.io.DataInput#readByte for a description of this method
    */
    public byte readByte () throws IOException
    {
        return dataStream.readByte ();
    }
    
    /**
    *   @see java.io.DataInput#readUnsignedByte for a description of this method
    */
    public int readUnsignedByte () throws IOException
    {
        return dataStream.readUnsignedByte ();
    }
    
    /**
    *   @see java.io.DataInput#readShort for a description of this method
    */
    public short readShort () throws IOException
    {
        return dataStream.readShort();
    }
    
    /**
    *   @see java.io.DataInput#readUnsignedShort for a description of this method
    */
    public int readUnsignedShort () throws IOException
    {
        return dataStream.readUnsignedShort();
    }
    
    /**
    *   @see java.io.DataInput#readChar for a description of this method
    */
    public char readChar () throws IOException
    {
        return dataStream.readChar();
    }
    
    /**
    *   @see java.io.DataInput#readInt for a description of this method
    */
    public int readInt () throws IOException
    {
        return dataStream.readInt();
    }
    
    /**
    *   @see java.io.DataInput#readLong for a description of this method
    */
    public long readLong () throws IOException
    {
        return dataStream.readLong();
    }
    
    /**
    *   @see java.io.DataInput#readFloat for a description of this method
    */
    public float readFloat () throws IOException
    {
        return dataStream.readFloat();
    }
    
    /**
    *   @see java.io.DataInput#readDouble for a description of this method
    */
    public double readDouble () throws IOException
    {
        return dataStream.readDouble();
    }
    
    /**
    *   @see java.io.DataInput#readLine for a description of this method
    */
    public String readLine () throws IOException
    {
        // Each byte becomes one char with no charset decoding, so this is only suited to
        // single-byte text.
        return dataStream.readLine();
    }
    
    /**
    *   @see java.io.DataInput#readUTF for a description of this method
    */
    public String readUTF () throws IOException
    {
        // Expects a two-byte length prefix followed by modified UTF-8, the format written by
        // writeUTF.
        return dataStream.readUTF();
    }

}
