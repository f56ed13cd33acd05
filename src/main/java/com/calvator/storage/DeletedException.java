package com.calvator.storage;

/**
*   Thrown when the data of a record is accessed after the record was deleted.
*/
public class DeletedException extends Exception
{
    /**
    *   @param name the name of the record.
    */
    public DeletedException (String name)
    {
        // The record name becomes the exception message.
        super (name);
    }
}
