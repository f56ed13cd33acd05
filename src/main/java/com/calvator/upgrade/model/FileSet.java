package com.calvator.upgrade.model;

import com.calvator.util.ToXml;

import java.util.ArrayList;
import java.util.Collection;

/** 
 * Class FileSet represents infomration about a set of upgrade files.  It may
 * refer to multiple installation files or notification files.
 * 
 */
public abstract class FileSet<T extends UpgradeFile> implements Comparable<FileSet>, ToXml
{
    /** Attribute name for <code>order</code> property.  */
    public static final String ATTRIBUTE_ORDER = "order";
    
    /** Attribute name for <code>reboot</code> property.  */
    public static final String ATTRIBUTE_REBOOT = "reboot";
    
    /** True if reboot is required, false otherwise.  */
    private boolean _rebootRequired;
    
    /** List of files in this set.    */
    private ArrayList<T> _fileList;
    
    /** The position of this set within the XML.    */
    private int _order;
    
    
    public FileSet()
    {
        this(false, 0);
    }
    
    public FileSet(boolean rebootRequired)
    {
        this(rebootRequired, 0);
    }
    
    /**
     * Order defaults to 0 in the shorter constructors, which is also the value kept when the XML
     * gives no order attribute.
     */
    public FileSet(boolean rebootRequired, int order)
    {
        _rebootRequired = rebootRequired;
        _fileList = new ArrayList<T>();
        _order = order;
    }
    
    
    public void addFile(T file)
    {
        _fileList.add(file);
    }
    
    /**
     * Returns the live list, so callers that add or remove through it change this set directly.
     */
    public Collection<T> getFiles()
    {
        return _fileList;
    }
    
    public void setRebootRequired(boolean rebootRequired)
    {
        _rebootRequired = rebootRequired;
    }
    
    public boolean isRebootRequired()
    {
        return _rebootRequired;
    }
    
    public void setOrder(int order)
    {
        _order = order;
    }
    
    public int getOrder()
    {
        return _order;
    }
    
    @SuppressWarnings("unchecked")
    public int compareTo(FileSet otherSet)
    {
        // Sets sort by their order attribute only, so two sets with the same order compare as
        // equal regardless of their files.
        return new Integer(_order).compareTo(otherSet.getOrder()); 
    }
    
    public abstract String toXml();
}
