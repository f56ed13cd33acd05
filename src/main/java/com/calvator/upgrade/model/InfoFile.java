package com.calvator.upgrade.model;

import com.apc.isxc.util.XmlUtils;

/** 
 * Class InfoFile represents information about a notication file (otherFiles 
 * type in the upgrade package.xml) that will be included in the tar file, 
 * but will not be installed on the appliance.
 * 
 */
public class InfoFile implements UpgradeFile
{
    public static final String DISPLAY_NOTES = "notes";
    public static final String DISPLAY_WARNING = "warning";
    
    /** Unique file name. */
    private String _name;
    
    /** File type. */
    private UpgradeFileType _type;
    
    /** Indicates where the notification file should be displayed. */
    private String _display;
    
    
    /**
     * Class constructor.
     * 
     * @param name       File unique name.
     * @param type       File type.
     * @param display    Indicates where file should be displayed.
     */
    public InfoFile(String name, UpgradeFileType type, String display)
    {
        _name = name;
        _type = type;
        _display = display;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public UpgradeFileType getType()
    {
        return _type;
    }
    
    public String getDisplay()
    {
        return _display;
    }
    
    public String toXml()
    {
        // Type is written in lower case, matching the case-insensitive check the loader applies to
        // the type attribute.
        return "<" + TAG_FILE + " " + 
               ATTRIBUTE_NAME + "=\"" + XmlUtils.encodeToXml(_name) + "\" " +
               ATTRIBUTE_TYPE + "=\"" + _type.toString().toLowerCase() + "\" " +
               ATTRIBUTE_DISPLAY + "=\"" + XmlUtils.encodeToXml(_display) + "\"/>";
    }
}
