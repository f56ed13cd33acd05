/*
 * Encrypts record bytes with TEA and stores the ciphertext as hex text, and supplies the check
 * value DataFile writes at the start of each new file. Encoding enciphers the bytes into ints,
 * renders them as a hex string and returns that string's bytes; decoding parses the hex back into
 * ints and deciphers them.
 */
package com.calvator.storage;

import com.apc.isxc.util.TEA;

import java.io.IOException;
import java.math.BigInteger;

/**
*   This filter wraps the TEA encryption class and provides
*   filtering methods.
*/
public class TEAFilter extends Filter
{
    //  PRIVATE VARIABLES ______________________________
    
    private static final String VALIDATE = "goodtogo";
    
    private TEA tea;
    
    //  CONSTRUCTOR ____________________________________
    
    public TEAFilter ()
    {
        byte[] key = new BigInteger (TEA.CALVATOR_KEY, 16).toByteArray();
        tea = new TEA (key);
    }
    
    //  PUBLIC METHODS _________________________________


    public byte[] getValidKey () throws IOException
    {
        return encode (VALIDATE.getBytes ());
    }
    
    public boolean isValidKey (byte[] key)
    {
        if (key == null) return false;
        
        try
        {
            byte[] valid = getValidKey ();
            // A length or byte mismatch means the file's check value came from a different filter
            // or key, and DataFile then refuses to open the file.
            if (key.length != valid.length) return false;
            
            for (int i = 0; i < valid.length; i++)
                if (key[i] != valid[i]) return false;
            
            return true;
        }
        catch (IOException io)
        {
        	// Failing to build the expected value counts as a mismatch, so callers only ever see
        	// true or false.
        	io.printStackTrace();
        	return false;
        }
    }

    //  PACKAGE METHODS ________________________________
    
    protected byte[] decode (byte[] array) throws IOException
    {
        String tmp = new String (array);
        int[] enc = tea.hexToBin (tmp);
        return tea.decode (enc);
    }
    
    protected byte[] encode (byte[] array) throws IOException
    {
        int[] enc = tea.encode (array, array.length);
        String val = tea.binToHex (enc);
        return val.getBytes();
    }
}
