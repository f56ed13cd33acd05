/*
 * Stores a record's name, deleted flag and data size as a fixed header layout (UTF name, boolean,
 * int, marker char) and tracks the file offset where that header begins. DataFile scans headers at
 * load time to fill its indexes, appends a new header for each commit, and rewrites an old header
 * in place to mark it deleted. Most accessors lock the header so name, flag and size are read and
 * changed as a unit.
 */
package com.calvator.storage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Header implements Comparable
{
    /**
     * Means "not yet placed in the file", used for both size and location until set;
     * DataFile.writeRecord treats any other location as a record already on disk whose old copy
     * must be marked deleted.
     */
    protected static final int UNKNOWN = -1;
	/**
	 * Every header ends with this char and readHeader checks it, so reading from a wrong offset or
	 * a damaged header fails with "Corrupt file."
	 */
	protected static final char MARKER = 'Z';

    private String name;

    private boolean deleted;
    private int recordSize;
    /**
     * Offset of the header's first byte; it is not serialized, so DataFile sets it from the file
     * pointer.
     */
    private long location;

    //  CONSTRUCTORS ___________________________________

    protected Header (String name)
    {
        this (name, false, UNKNOWN, UNKNOWN);
    }

    protected Header (String name, boolean deleted, int recordSize, long location)
    {
        this.name = name;
        this.deleted = deleted;
        this.recordSize = recordSize;
        this.location = location;
    }

    //  PACKAGE METHODS ________________________________


    protected String getName ()
    { 
        String name;
        synchronized (this)
        {
        	name = this.name;
        }
        return name;
    }
    protected boolean isDeleted ()
    {
        boolean deleted;
        synchronized (this)
        {
        	deleted = this.deleted;
        }
        return deleted; 
    }
    protected int getRecordSize ()
    { 
        int size;
        synchronized (this)
        {
            size = this.recordSize;
        }
        return size; 
    }
    protected long getLocation () 
    { 
        return location; 
    }
    protected void delete ()
    {
        synchronized (this)
        {
            // Replaces the first three characters with "XX_", e.g. "orders" becomes "XX_ers"; this
            // relies on DataFile.createRecord rejecting names of three or fewer characters.
            String rest = name.substring (3);
            name = "XX_" + rest; deleted = true;
        }
    }

    protected void setRecordSize (int val)
    {
        synchronized (this)
        {
            recordSize = val;
        }
    }
    protected void setLocation (long val) 
    { 
        location = val; 
    }
    
    protected Header cloneHeader ()
    {
        Header header;
        synchronized (this)
        {
            header = new Header (name, deleted, recordSize, location);
        }
        return header;
    }

    void readHeader (DataInput file) throws IOException
    {
        synchronized (this)
        {
	        name = file.readUTF();
	        deleted = file.readBoolean();
	        recordSize = file.readInt();
	        char marker = file.readChar();
	        
	        if (marker != MARKER) throw new IOException ("Corrupt file.");
        }
    }

    void writeHeader (DataOutput file) throws IOException
    {
        synchronized (this)
        {
	        file.writeUTF (name);
	        file.writeBoolean (deleted);
	        file.writeInt (recordSize);
	        file.writeChar (MARKER);
        }
    }

    public int compareTo (Object o)
    {
        if (o instanceof Header)
        {
            Header h = (Header) o;
            return name.compareTo (h.name);
        }
        else throw new ClassCastException (o.getClass().getName());
    }

}
