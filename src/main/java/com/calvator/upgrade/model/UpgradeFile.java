package com.calvator.upgrade.model;

import com.calvator.util.ToXml;

/**
 * Class UpgradeFile defines basic properties for a file that is included
 * in the upgrade.  Specific types of files will have more details.
 * 
 */
public interface UpgradeFile extends ToXml
{
    /** <code>&lt;file&gt;</code> tag name. */
    public static final String TAG_FILE = "file";
    
    /** <code>name</code> attribute name. */
    public static final String ATTRIBUTE_NAME = "name";
    
    /** <code>type</code> attribute name. */
    public static final String ATTRIBUTE_TYPE = "type";
    
    /** <code>size</code> attribute name. */
    public static final String ATTRIBUTE_SIZE = "size";
    
    /** <code>md5</code> attribute name. */
    public static final String ATTRIBUTE_MD5 = "md5";
    
    /** <code>display</code> attribute name. */
    public static final String ATTRIBUTE_DISPLAY = "display";

    
    /**
     * Returns the file name.
     * 
     * @return File name.
     */
    String getName();
    
    /**
     * Returns the file type.
     * 
     * @return File type.
     */
    UpgradeFileType getType();
}
