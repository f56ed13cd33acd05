package com.calvator.upgrade.model;

import com.apc.isxc.util.XmlUtils;

/** 
 * Class ObsoleteFile represents an obsolete RPM that should be removed during
 * the upgrade.
 * 
 */
public class ObsoleteFile implements UpgradeFile
{
    private String _name;
    private UpgradeFileType _type;
    
    /**
     * Class constructor.
     * 
     * @param name       File unique name.
     * @param type       File type.
     */
    public ObsoleteFile(String name, UpgradeFileType type)
    {
        _name = name;
        _type = type;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public UpgradeFileType getType()
    {
        return _type;
    }
    
    /**
     * Always 0, since obsolete files are only removed and carry no size in the XML.
     */
    public int getSize()
    {
        return 0;
    }
    
    public String toXml()
    {
        return "<" + TAG_FILE + " " + 
               ATTRIBUTE_NAME + "=\"" + XmlUtils.encodeToXml(_name) + "\" " +
               ATTRIBUTE_TYPE + "=\"" + _type.toString().toLowerCase() + 
               "\"/>";
    }
}
