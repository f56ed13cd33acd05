package com.calvator.storage;

/**
*   Thrown when a record is created under a name that a record of the data file already has.
*/
public class DuplicateException extends Exception
{
    /**
    *   @param name the name of the record.
    */
    public DuplicateException (String name)
    {
        // The record name becomes the exception message.
        super (name);
    }
}
