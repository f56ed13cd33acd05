package com.calvator.upgrade.model;

/** 
 * Class ObsoleteSet represents information about a named set of upgrade files
 * that are obsolete and can be removed during the upgrade.
 * 
 */
public class ObsoleteSet extends FileSet<ObsoleteFile>
{
    /** Tag name for <code>&lt;obsoleteset&gt;</code> property.  */
    public static final String TAG_OBSOLETESET = "obsoleteset";
        
    public ObsoleteSet()
    {
        super();
    }
    
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        // Same layout as the fileset output, differing only in the tag name.
        sb.append("<" + TAG_OBSOLETESET + " " +
                  ATTRIBUTE_ORDER + "=\"" + getOrder() + "\" " +
                  ATTRIBUTE_REBOOT + "=\"" + (isRebootRequired() ? "yes" : "no") + "\"" +
                  ">");
        
        for (ObsoleteFile f : getFiles())
        {
            sb.append(f.toXml());
        }
        
        sb.append("</" + TAG_OBSOLETESET + ">");
        return sb.toString();
    }
}
