package com.calvator.storage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
*   This class represents a distinct record of information in a database file.
*   Data is read from or written to a record using a binary input or output stream.
*/
public final class Record
{
     private Header header;
     private byte[] data;
     private BinaryOutputStream output;
     private BinaryInputStream input;
     
     
     /**
      * A null owner makes commit do nothing.
      */
     DataFile owner;
     
     //	CONSTRUCTORS ___________________________________
     
     /**
     *   Creates an empty record with the specified header object
     */
     protected Record (Header header, byte[] array)
     {
          this.header = header;
          data = array;
     }
     
     //  PUBLIC METHODS ___________________________________
     
     /**
     *   Returns the name of the record
     */
     public String getName ()
     {
    	 return header.getName();
     }
     
     /**
     *   Returns the size of the underlying data in the record
     */
     public int getSize ()
     {
          int size = 0;
          if (data != null) size = data.length;
          return size;
     }
     
     /**
     *   Returns a data input stream for reading data from the record.
     *   If data is written to the record using the output stream, the
     *   input stream cannot be positioned after the write
     
     *   @return a DataInput stream pointing to the contents of the record
     *   @exception DeletedException indicating that the record has been deleted (but not yet purged from file)
     */
     public DataInput getInputStream () throws DeletedException
     {
          // The cached stream is returned even if the record has since been deleted, and its read
          // position is kept.
          if (input != null) return input;
          
          if (header.isDeleted()) throw new DeletedException (header.getName());
          
          synchronized (this)
          {
	          // Switching to reading takes the bytes written so far, after which the output stream
	          // is dropped.
	          if (output != null) data = output.toByteArray();
	          if (data == null) data = new byte[0];
	          output = null;
	          input = new BinaryInputStream(data);
          }
          return input;
     }
     
     /**
     *   Returns a data output stream for writing data to record.
     *   If data is read from the record using the input stream and then
     *   the output stream is accessed, the data is not preserved.

     *   @return a DataOutput stream pointing to the contents of the record
     *   @exception DeletedException indicating that the record has been deleted (but not yet purged from file)
     */
     public DataOutput getOutputStream () throws DeletedException
     {
          if (output != null) return output;
          
          if (header.isDeleted()) throw new DeletedException (header.getName());
          
          synchronized (this)
          {
	          // Existing data is dropped, so the record is rewritten from empty rather than
	          // appended to.
	          data = null;
	          input = null;
	          output = new BinaryOutputStream ();
          }
          return output;
     }
     
     /**
     *   The commit method causes the data represented by the
     *   output stream to be written to disk.
     *   
     *   @exception IOException    the data cannot be written to disk
     */
     public void commit () throws IOException
     {
          if (owner != null) owner.writeRecord (this);
     }
     
     /**
     *   delete deletes the record from disk.  The record is made inactive
     *   (and the name is changed to "XX_..."), but no reclaiming is performed.
     *   Reclaiming can only be done with the compress command
     *   
     *   @exception IOException thrown if the record cannot be removed from disk.
     */
     public void delete () throws IOException
     {
          header.delete ();
          // Persists the renamed, deleted header; the data is not removed until compress.
          commit ();
     }
     
     //  PACKAGE METHODS __________________________________
     
     
     static Record readData (Header header, RandomAccessFile stream, Filter filter)
     	throws IOException
     {
          long loc = header.getLocation ();
          if (loc == Header.UNKNOWN) 
          	throw new IOException ("Invalid header");
          
          stream.seek (loc);
          // Re-reads the header from disk, so any name or size set in memory is overwritten.
          header.readHeader (stream);
          
          int size = header.getRecordSize ();
          byte[] data = new byte[size];
          // A zero-size record is not decoded and returns an empty array.
          if (size > 0)
          {
              stream.readFully (data, 0, size);
              data = filter.decode (data);
          }
          return new Record (header, data);
     }
     
     int writeData (DataOutput stream, Filter filter)
     	throws IOException
     {
          int size = 0;
          
          synchronized (this)
          {
	          byte[] stored = null;
	          // Pending output takes priority over data loaded from disk.
	          if (output != null) data = output.toByteArray();
	          
	          if (data != null) stored = filter.encode (data);
	          
	          // A record with no data writes nothing and reports size 0.
	          if (stored != null)
	          {
	              size = stored.length;
	              stream.write (stored, 0, size);
	          }
          }
          return size;
     }
     
     void setOwner (DataFile val)
     {
          owner = val;
     }
     
     Header getHeader ()
     {
    	 return header;
     }
}
