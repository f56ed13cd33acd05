package com.calvator.upgrade.model;

import com.apc.isxc.util.XmlUtils;
import com.calvator.util.NBVersion;
import com.calvator.util.ToXml;

import java.util.HashMap;
import java.util.Set;

/** 
 * Class DependencySet maps package IDs to the versions that this package
 * depends on.
 * 
 */
public class DependencySet extends HashMap<String,NBVersion> implements ToXml
{
    /** Tag name for <code>&lt;dependencyset&gt;</code> property.  */
    public static final String TAG_DEPENDENCYSET = "dependencyset";
    
    /** Tag name for <code>&lt;depend&gt;</code> property.  */
    public static final String TAG_DEPEND = "depend";
    
    /** Attribute name for <code>id</code> package ID property.  */
    public static final String ATTRIBUTE_ID = "id";
    
    
    public DependencySet()
    {
        super();
    }
    
    /**
     * An empty set still produces the opening and closing dependencyset tags.
     */
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + TAG_DEPENDENCYSET + ">");
              
        Set<String> keys = keySet();
        // Iteration follows HashMap order, so the order of depend elements is not stable between
        // runs or insertions.
        for(String key : keys) 
        {
            sb.append("<" + TAG_DEPEND + " " + ATTRIBUTE_ID + "=\"" + XmlUtils.encodeToXml(key) + "\">");
            
            // Map value only contains version information
            sb.append(get(key).toXml());
            
            sb.append("</" + TAG_DEPEND + ">");
        }
        
        sb.append("</" + TAG_DEPENDENCYSET + ">");
        return sb.toString();
    }   
}
