package com.calvator.storage;

import java.io.IOException;

/**
*   Encodes the records of a data file as they are written and decodes them as they are read.
*   This base filter stores the data as it is; subclasses such as TEAFilter encrypt it. The
*   file starts with the filter's key bytes, so that a file is only read with the filter that
*   wrote it.
*/
public class Filter
{
    private static final byte[] KEY = "plain".getBytes ();

    /**
    *   Returns the key bytes written at the start of a file.
    */
    public byte[] getValidKey () throws IOException
    {
        // A clone is returned, so callers cannot change the shared key.
        return KEY.clone ();
    }

    /**
    *   Returns whether the key bytes read from a file are this filter's.
    */
    public boolean isValidKey (byte[] key)
    {
        // The bytes must match exactly. A null key gives false.
        return java.util.Arrays.equals (key, KEY);
    }

    protected byte[] decode (byte[] array) throws IOException
    {
        // The base filter returns the same array it was given, not a copy.
        return array;
    }

    protected byte[] encode (byte[] array) throws IOException
    {
        return array;
    }
}
