package com.calvator.upgrade.model;

/** 
 * Class InfoSet represents infomration about a set of notification 
 * files included in the upgrade package.
 * 
 */
public class InfoSet extends FileSet<InfoFile>
{
    /** Tag name for <code>&lt;infoset&gt;</code> property.  */
    public static final String TAG_INFOSET = "infoset";
    
    
    public InfoSet()
    {
        super();
    }
    
    /**
     * Returns the first file whose display matches, or null when the argument is null or nothing
     * matches.
     */
    public InfoFile getInfoFile(String displayAttr)
    {
        if (displayAttr != null)
        {
            for (InfoFile infoFile : getFiles())
            {
                // Throws NullPointerException if a file in the set was built without a display
                // attribute, since its display is then null.
                if (infoFile.getDisplay().equals(displayAttr))
                {
                    return infoFile;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Unlike the other sets, no order or reboot attributes are written here.
     */
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + TAG_INFOSET + ">");
        
        for (InfoFile f : getFiles())
        {
            sb.append(f.toXml());
        }
        
        sb.append("</" + TAG_INFOSET + ">");
        
        return sb.toString();
    }
}
