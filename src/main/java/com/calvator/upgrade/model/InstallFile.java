package com.calvator.upgrade.model;

import com.apc.isxc.util.XmlUtils;

/** 
 * Class InstallFile represents an installation file (RPM) that must be 
 * included in the upgrade and installed on the appliance.
 * 
 */
public class InstallFile implements UpgradeFile
{
    private String _name;
    private UpgradeFileType _type;
    private int _size;
    private String _md5;
    
    /**
     * Class constructor.
     * 
     * @param name       File unique name.
     * @param type       File type.
     * @param size       File size in bytes.
     * @param md5        MD5 hash as String.
     */
    public InstallFile(String name, UpgradeFileType type, int size, String md5)
    {
        _name = name;
        _type = type;
        _size = size;
        _md5 = md5;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public UpgradeFileType getType()
    {
        return _type;
    }
    
    public int getSize()
    {
        return _size;
    }
    
    public String getMD5()
    {
        return _md5;
    }
    
    public String toXml()
    {
        // Size is written in bytes as an int, so files of 2 GB or more cannot be represented.
        return "<" + TAG_FILE + " " + 
               ATTRIBUTE_NAME + "=\"" + XmlUtils.encodeToXml(_name) + "\" " +
               ATTRIBUTE_TYPE + "=\"" + _type.toString().toLowerCase() + "\" " +
               ATTRIBUTE_SIZE + "=\"" + _size + "\" " +
               ATTRIBUTE_MD5 + "=\"" + _md5 + "\"/>";
    }
}
