package com.calvator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Class with the ability for doing operations on log archives.  A log archive
 * is just a zip file with different log files.
 */
public abstract class LogArchive {
    
    /**
     * Archives the given list of files to a zip file. The MOD_JK.LOG log is not
     * included in the archive. 
     * 
     * @param files A list of files with the logs to archive.
     * @param archiveDir Directory where the log will be saved.
     * @return A ZIP file with the given log files.
     */
    public static File archiveLogs(ArrayList files,File archiveDir) throws IOException
    {
        Calendar cal = java.util.Calendar.getInstance();
        // The name is built from day, month, year and time down to the second, unpadded, so two
        // archives made in the same second get the same name.
        File target = new File(archiveDir, "nblogs_" + 
                                            cal.get(cal.DAY_OF_MONTH) + "-" + 
                                            (cal.get(cal.MONTH)+1) + "-" + 
                                            cal.get(cal.YEAR) + "_" + 
                                            cal.get(cal.HOUR_OF_DAY) + "-" + 
                                            cal.get(cal.MINUTE) + "-" +
                                            cal.get(cal.SECOND) +".zip");
        FileUtils.makeFile(target);
        //Use the other method to archive the logs
        return archiveLogsToFile(files,target);
    }
    /**
     * Archives the given list of files to a zip file. The MOD_JK.LOG log is not
     * included in the archive. 
     * 
     * @param files A list of files with the logs to archive.
     * @param archiveFile A file object indicating the path
     * and name of the archive to create. The reason why it takes a File object
     * and not a directory name is that this method by itself doesnt create 
     * unique archive file names, it DOES create archive files over whatever 
     * the file indicated by <code>archiveFile</code>.
     * @return A ZIP file with the given log files, or null if there are no files.
     */    
    public static File archiveLogsToFile(ArrayList files,File archiveFile) throws IOException
    {
        if(files == null || files.size() == 0)
            return null;

        // makeFile is called first and then the file is deleted, so any older archive at this path
        // is replaced rather than appended to.
        FileUtils.makeFile(archiveFile);
        archiveFile.delete();
        ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(archiveFile));
        try {
            int count = files.size();            
            // Entries use only the file name, so two files with the same name in different
            // directories give a duplicate zip entry and the put fails.
            for(int i = 0; i < count; i++) {
                File curr = (File)files.get(i);
                // skip the mod_jk log
                if (!curr.getName().equalsIgnoreCase("MOD_JK.LOG")) {
                    ZipEntry entry = new ZipEntry(curr.getName());
                    zipStream.putNextEntry(entry);
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(curr);                        
                        NBUtils.copy(in,zipStream);
                    }
                    finally {
                        if(in != null)
                            in.close();
                    }
                    zipStream.closeEntry();
                }
            }
        }
        finally {
            if(zipStream != null)
                zipStream.close();
            
        }
        return archiveFile;
    }
    
    /**
     * Lists all archive files in the given directory.
     * 
     * @return An array list with all the archive files in the given directory.
     */
    public static ArrayList listArchives(File archiveDir)
    {
        ArrayList retVal = new ArrayList();
        // A null listing, such as for a missing directory, gives an empty list.
        File[] list = archiveDir.listFiles(new ArchiveFileFilter());
        if(list != null)
        {
            for(int i = 0; i < list.length; i++)
            {
                if(!list[i].isDirectory())
                    retVal.add(list[i]);
            }
        }
        LogArchive.sortByTime(retVal);          
        return retVal;
    }
    
    
    /**
     * Returns a list of the names of all logs inside the archive.
     * 
     * @param archive Archive file with the logs.
     * @return A list with the names of the entries in the archive.
     */
    public static ArrayList getManifest(File archive) throws IOException
    {
        ArrayList retVal = new ArrayList();
        ZipFile zip = new ZipFile(archive,ZipFile.OPEN_READ);
        Enumeration en = zip.entries();
        while(en.hasMoreElements())
        {
            ZipEntry entry = (ZipEntry)en.nextElement();
            retVal.add(entry.getName());
        }
        zip.close();
        return retVal;
    }
    
    /**
     * Returns the size of the specified log.
     *
     * @param archive Archive file with the logs.
     * @param logName Name of the log to search.
     * @return The size in bytes of the uncompressed log, or -1 if the log
     * was not found in the archive.
     */
    public static int getLogSize(File archive, String logName) throws IOException
    {
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(archive);
            ZipEntry entry = zip.getEntry(logName);
            if(entry == null)
                return -1;
            // The uncompressed size is cast to int. A size the zip does not record comes back as
            // -1, the same value as "not found".
            return (int)entry.getSize();
        }
        finally
        {
            if(zip != null)
                zip.close();
        }
    }
    /**
     * Writes all the contents of the given file to the stream. The contents
     * written are the uncompressed version of the archived file. For xml
     * logs the XmlLog class, with the given level, will be used to format
     * the output.
     * 
     * @archive File with the logs.
     * @name Name of the log that will be written.
     * @out Stream where the log will be written.
     * 
     * @return True if the log was found, false otherwise.
     */
    public static boolean writeLogToStream(File archive, String logName, Writer out, String level) throws IOException
    {        
        ZipFile zip = null;
        ZipEntry entry = null;
        Reader in = null;
        try
        {
            zip = new ZipFile(archive);
            entry = zip.getEntry(logName);
            if(entry == null)
                return false;
            
            //Copy the zip stream to the out stream
            in = new InputStreamReader(zip.getInputStream(entry));
            
            // Any log name containing ".xml" anywhere is formatted as HTML by XmlLog at the given
            // level; all other logs are written as plain text.
            if(logName.indexOf(".xml") != -1)
            {
                XmlLog xmlLog = new XmlLog(out, in, archive.getName(),logName);
                xmlLog.setLevel(level);
                xmlLog.writeAsHtml();
            }
            else                                            
                NBUtils.writeLogAsPlainText(in,out,false);                            
        }
        finally
        {
            // The zip is closed before the reader on its entry stream.
            if(zip != null)
                zip.close();
            if(in != null)
                in.close();
        }
        return true;
    }
    
    
    /**
     * Sorts an array (usually from a call to <code>listArchives</code>) by 
     * time.
     * 
     * @param fileList An ArrayList with the File instances to sort.
     */
    public static void sortByTime(ArrayList fileList)
    {
        Collections.sort(fileList, new DateSorter());
    }
    
    /**
     * Sorts the fileList by name.
     * 
     * @param fileList File list to sort.
     */
    public static void sortByName(ArrayList fileList)
    {
        Collections.sort(fileList, new NameSorter());
    }
}
