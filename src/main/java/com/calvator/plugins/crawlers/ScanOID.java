/*
 * Holds one user-defined SNMP OID with its sensor description (type, label, units and owning
 * device id) as plain bean properties. toXml renders these as a device fragment. The fragment
 * holds an oidMustExists check on the OID and a numSensor whose value is read from that same OID.
 * The setters may be called in any order before toXml, and none of them validates its input.
 */
package com.calvator.plugins.crawlers;

import com.calvator.util.ToXml;

public class ScanOID implements ToXml 
{


    public static final String RULEIDPREFIX = "USER_";

    private String _oid;
    private String _type;
    private String _label;
    private String _units;

    private String _ruleId;
    private String _deviceId;

    public ScanOID()
    {
      
    }

    public void setOID(String oid)
    {
        _oid = oid;
    }
    
    public String getOID()
    {
        return _oid;
    }

    public String getDeviceId()
    {
        return _deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        _deviceId = deviceId;
    }

    public void setType(String type)
    {
        _type = type;
    }

    public String getType()
    {
        return _type;
    }

    public void setLabel(String label)
    {
        _label = label;
    }

    public String getLabel()
    {
        return _label;
    }

    public void setUnits(String units)
    {
        _units = units;
    }

    public String getUnits()
    {
        return _units;
    }


    /**
     * Units and label are escaped; other values go into the markup unescaped, and a null oid, type
     * or deviceId prints as "null". The rule id is the literal "USER", not RULEIDPREFIX.
     */
    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
       
        // For example, deviceId "d1", oid "1.3.6.1.2.1.1", type "num", null units and label "A&B"
        // give <device deviceid="d1"><oidMustExists oid="1.3.6.1.2.1.1"/><numSensor
        // ruleid="USER"><type>num</type><value><getOid>1.3.6.1.2.1.1</getOid></value><label>A&amp;B</label></numSensor></device>.
        xml.append("<device" + " deviceid=\"" + _deviceId + "\">" );
        xml.append("<oidMustExists oid=\"" + _oid + "\"/>");
        xml.append("<numSensor" + " ruleid=\"" + "USER" + "\">");
        xml.append("<type>" + _type + "</type>");
        xml.append("<value><getOid>" + _oid + "</getOid></value>");
        
        // A null units or label omits the whole element rather than writing an empty one.
        if(_units != null)
            xml.append("<units>" + escapeXml(_units) + "</units>");
            
        if(_label != null)
            xml.append("<label>" + escapeXml(_label) + "</label>");

        xml.append("</numSensor>");
        xml.append("</device>");
        
        return xml.toString();
    }

    private static String escapeXml(String s)
    {
        // The ampersand is replaced first; otherwise the & inside the new &lt; and &gt; would be
        // escaped again into &amp;lt;. Quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
