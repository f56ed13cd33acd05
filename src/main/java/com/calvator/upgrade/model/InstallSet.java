package com.calvator.upgrade.model;

/** 
 * Class InstallSet represents infomration about a named set of upgrade files 
 * that will be installed on the appliance.
 * 
 */
public class InstallSet extends FileSet<InstallFile>
{
    /** Tag name for <code>&lt;fileset&gt;</code> property.  */
    public static final String TAG_FILESET = "fileset";
    
    
    public InstallSet()
    {
        super();
    }
    
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        // Reboot is written as yes or no, the same words the loader recognises, ignoring case.
        sb.append("<" + TAG_FILESET + " " +
                  ATTRIBUTE_ORDER + "=\"" + getOrder() + "\" " +
                  ATTRIBUTE_REBOOT + "=\"" + (isRebootRequired() ? "yes" : "no") + "\"" +
                  ">");
        
        for (InstallFile f : getFiles())
        {
            sb.append(f.toXml());
        }
        
        sb.append("</" + TAG_FILESET + ">");
        return sb.toString();
    }
}
