package com.calvator.storage;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;

/**
*   Provides methods for reading, writing, and maintaining a data file.
*/
public class DataFile
{
    /**
     * Holds the key block first, then a chain of header-plus-payload entries that are only ever
     * appended.
     */
    private RandomAccessFile file = null;

    private String fileName = null;
    /**
     * Live records keyed by name; a later header with the same name replaces an earlier one.
     */
    private Index index = new Index ();
    /**
     * Deleted headers are kept here only for counting by needsCompress; their names carry the
     * "XX_" prefix.
     */
    private Index delIndex = new Index ();
    private Filter filter;

    /**
     * Exclusive lock held while the file is open; a second open of the same file waits until close
     * releases it.
     */
    private FileLock lock;

    //  CONSTRUCTORS ___________________________________

    /**
    *	<b>DataFile</b> instantiates (or opens) a data file with the specified filename

    *   @param name The filename for the Data File.
    *   @param filterObj A filter for encoding and decoding records in the data file.
    *   @exception IOException  unable to create file or read the header
    */
    public DataFile (String name, Filter filterObj) throws IOException
    {
        this (name, filterObj, false);
    }

    /**
    *	<b>DataFile</b> constructs a new data file object with the specified file name.
    *   If the destroy flag is set to true, an existing file will be removed and reset

    *   @param name The filename for the Data File.
    *   @param filterObj A filter for encoding and decoding records in the data file.
    *   @param destroy Set to <code>true</code> to destroy an existing file and create a new one.
    *                  Set to <code>false</code> to open an existing file with the existing name.
    *   @exception IOException  unable to create file or read the header
    */
    public DataFile (String name, Filter filterObj, boolean destroy) throws IOException
    {
        fileName = name;
        filter = filterObj;
        // A null filter is replaced with a default Filter, so encode and decode are never called
        // on null.
        if (filter == null) filter = new Filter ();

        if (destroy)
        {
            File tmp = new File (name);
            // A file that does not exist is not an error; openFile creates it.
            tmp.delete ();
        }
        openFile ();
    }

    //  PUBLIC METHODS _________________________________

    /**
    *   close closes the file, releases the lock, and prevents throwing of exceptions.
    */
    public void close ()
    {
        // Errors are swallowed so close can be called more than once and from cleanup paths.
        if (file != null) { try { file.close(); } catch (IOException io) {} }
        file = null;

        if (lock != null) { try { lock.release(); } catch (IOException io) {} }
        lock = null;
    }

    /**
    *   createRecord creates an empty record with no data written to it.
    *   The record is not stored in the data file until it is committed.

    *   @param name the name of the new record.  Must be greater than three characters long.
    *   @return a new record object.
    *   @exception DuplicateException thrown if a record with this name already exists on disk.
    *   @see com.calvator.storage.Record#commit
    */
    public Record createRecord (String name) throws DuplicateException
    {
        // The name must be longer than three characters because Header.delete replaces the first
        // three characters with "XX_".
        if ((name == null) || (name.length() <= 3)) throw new IllegalArgumentException ("Record names must be > 3 characters long");
        try { if (locateRecord (name) != null) throw new DuplicateException (name); }
        catch (IOException io)
        {
            //  the data could not be read, but the name may still be taken
            if (index.findHeader (name) != null) throw new DuplicateException (name);
        }
        synchronized (this)
        {
            Header header = new Header (name);
            // The header is put in the index before anything is written, so the name counts as
            // taken while it still has location -1 until commit.
            index.addHeader (header);
            Record rec = new Record (header, null);
            rec.setOwner (this);
            return rec;
        }
    }

    /**
    *   Returns a Record object with the name <b>name</b> or <code>null</code> if the not found.
    *   The record data is read from disk and is decoded using the filter that is
    *   specified to the DataFile object that owns this Record.

    *   @param name    name of the record to be loaded
    *   @return a record object matching <b>name</b> or <code>null</code> if not found.
    *   @see Filter
    *   @exception IOException  unable to read the record from disk.
    */
    public Record locateRecord (String name) throws IOException
    {
        if (name == null) return null;
        synchronized (this)
        {
            Header header = index.findHeader (name);
            if (header != null)
            {
                // Data is re-read from disk on every call, so each call returns a separate Record.
                Record rec = Record.readData (header, file, filter);
                rec.setOwner (this);
                return rec;
            }
            return null;
        }
    }

    /**
    *   Returns an iterator of string objects that are the names of all records in the data file.

    *   @return an Iterator object for all the file record names.
    *   @see java.util.Iterator
    */
    public Iterator getRecordNames ()
    {
        return index.getHeaderNames ();
    }

    /**
    *   Returns true if the amount of deleted records in the data file exceeds that
    *   of the valid records.  A deleted record is defined as one that has had its
    *   delete() method called, but has not yet been removed from disk.

    *   Files can grow very large if the number of deleted records is allowed to grow
    */
    public boolean needsCompress ()
    {
        int good = getNumRecords ();
        int bad  = getNumDeletedRecords ();
        // For example, 3 live and 4 deleted headers gives true; equal counts give false.
        return (bad > good);
    }

    /**
    *   Compress copies the records to a temporary file, deletes the original data file,
    *   copies the temporary file becomes the new data file, and the file is reopened and verified.
    */
    public void compress () throws IOException
    {
        synchronized (this)
        {
            String copyName = fileName + ".copy";
            // The copy starts empty, with destroy set, so stale data from an earlier failed
            // compress is discarded.
            DataFile copy = new DataFile (fileName + ".copy", filter, true);
            // Only live records are copied, so deleted entries are dropped from the new file.
            cloneStorage (copy);
            copy.close ();

            // The original must be closed, releasing its lock, before it can be deleted and
            // replaced.
            close ();
            File old = new File (fileName);
            old.delete ();

            // Copies the compacted bytes back under the original name, and then the temporary copy
            // is removed.
            copy.backup (fileName);
            old = new File (copyName);
            old.delete ();

            openFile ();
        }
    }

    /**
    *   Returns the name of the file that contains the Data File object.

    *   @return a string containing the name of the file that contains the Data File object.
    */
    public String getFileName ()
    {
        return fileName;
    }

    /**
    *   rename changes the Data File's file name.
    *   The old file is closed and the new file with the specified name is opened.
    *   @exception IOException  unable to create new file name and/or open the old file.
    */
    public void rename (String name) throws IOException
    {
        synchronized (this)
        {
            close ();
            // Copies the current contents to the new name before the old file is deleted; an empty
            // file produces no copy, and openFile then creates it.
            backup (name);
            File old = new File (fileName);
            old.delete ();

            fileName = name;
            openFile ();
        }
    }

    /**
    *   backup backs up data file to a new file.  If the DataFile has not any records written to it,
    *   an output file will not be created.

    *   @param backupName the name of the new backup file.
    *   @see #rename
    *   @exception IOException  unable to clone the data file contents
    */
    public void backup (String backupName) throws IOException
    {
        File src = new File (fileName);
        // A missing or empty source makes this a no-op, which is why rename relies on openFile to
        // create the new name.
        if ((!src.exists()) || (src.length() == 0)) return;

        synchronized (this)
        {
            File copy = createFile (backupName);

            FileInputStream input = new FileInputStream (src);
            FileOutputStream output = new FileOutputStream (copy);

            byte[] buff = new byte [4096];
            int c = 0;
            // read returns -1 at the end, which ends the loop; a zero return is not expected from
            // a file stream.
            while ((c = input.read (buff)) > 0)
                output.write (buff, 0, c);

            output.close ();
            input.close ();
        }
    }


    /**
    *   Returns the number of valid records in the file.
    */
    public int getNumRecords ()
    {
        return index.size ();
    }

    /**
    *   Returns the number of deleted records in the file.
    *   Deleted records are records that have had their delete method called, but have not
    *   yet been purged by the compress() method.

    */
    public int getNumDeletedRecords ()
    {
        return delIndex.size ();
    }

    //  PACKAGE METHODS ________________________________

    private void openFile () throws IOException
    {
        // Clearing both indexes makes reopening rebuild them entirely from disk.
        close ();
        index.clear ();
        delIndex.clear ();

        File tmp = createFile (fileName);
        file = new RandomAccessFile (tmp, "rw");

        long fileSize = file.length ();

        FileChannel channel = file.getChannel();
        // Blocks until no other holder has a lock on the file.
        lock = channel.lock();

        if (fileSize > 0)
        {
            try
            {
            // File layout: an int length, then the filter's key bytes, then the records.
            int len = file.readInt();
            byte[] valid = new byte [len];
            file.readFully (valid, 0, len);

            // Rejects a file whose key bytes differ from this filter's own, so data written with
            // another filter is not decoded wrongly.
            if (!filter.isValidKey (valid))
                throw new InvalidObjectException ("Filter mismatch.  File was possibly written using a different filter.");
            }
            catch (IOException e)
            {
                close ();
                throw e;
            }
        }

        long offset = 0L;
        try
        {
            // Scanning starts right after the key block; when the file is empty the position is 0
            // and the loop does not run.
            offset = file.getFilePointer ();
            while (offset < fileSize)
            {
                Header header = new Header (null);
                header.readHeader (file);
                // The location is the offset of the header itself, because readData seeks there
                // and reads the header again.
                header.setLocation (offset);
                if (header.isDeleted()) delIndex.addHeader (header);
                else index.addHeader (header);

                int num = header.getRecordSize();
                // Skips over the payload to the next header; recordSize is the encoded length as
                // written.
                file.skipBytes (num);
                offset = file.getFilePointer ();
            }
        }
        catch (EOFException e) {}
        catch (IOException io)
        {
            io.printStackTrace();
            close ();
            throw io;
        }
    }

    void writeRecord (Record rec) throws IOException
    {
        synchronized (this)
        {
            Header header = rec.getHeader ();
            if (header.isDeleted())
            {
                // Overwrites the header in place; the name is still the same length after delete,
                // so the rewritten header takes up the same bytes.
                file.seek (header.getLocation ());
                header.writeHeader (file);
                delIndex.addHeader (header);
                // Removal goes by the new "XX_" name, so an index entry stored under the original
                // name is not removed here.
                index.delHeader (header);
                return;
            }

            //  if already written, it has to be moved
            long loc = header.getLocation ();
            // Records are never rewritten in place: the old copy is marked deleted on disk and the
            // new one is appended.
            if (loc != Header.UNKNOWN)
            {
                Header old = header.cloneHeader ();
                old.delete ();
                file.seek (loc);
                old.writeHeader (file);
                delIndex.addHeader (old);
            }

            //  create a simple binary stream from the record
            BinaryOutputStream out = new BinaryOutputStream ();
            int size = rec.writeData (out, filter);
            header.setRecordSize (size);

            long fileSize = file.length ();
            // The key block is written before the first record, matching what openFile expects to
            // read first.
            if (fileSize == 0)
            {
                byte[] valid = filter.getValidKey();
                file.writeInt (valid.length);
                file.write (valid);
                fileSize = file.length ();
            }

            file.seek (fileSize);
            // New or moved records always go to the end of the file.
            header.setLocation (fileSize);
            header.writeHeader (file);

            file.write (out.toByteArray());
        }
    }

    //  PRIVATE AND STATIC METHODS ______________________

    static File createFile (String name) throws IOException
    {
        File tmp = new File (name);
        if (!tmp.exists())
        {
            File parent = tmp.getParentFile ();
            // Makes any missing parent directories so a file name in a new folder can be opened.
            if (parent != null) parent.mkdirs ();

            tmp.createNewFile ();
        }
        return tmp;
    }

    private void cloneStorage (DataFile copy) throws IOException
    {
        Iterator it = index.getHeaders ();
        while (it.hasNext())
        {
            Header header = (Header) it.next ();
            Record rec = Record.readData (header, file, filter);
            rec.setOwner (copy);
            // Setting location to -1 makes commit append the record to the copy instead of marking
            // an old location.
            header.setLocation (Header.UNKNOWN);
            // commit writes through the owner, which setOwner just changed to the copy, not
            // through this file.
            rec.commit ();
        }
    }

}
