/*
 * Builds a broad query that loads a device's enclosures, sensors, units, error-condition settings,
 * registration, map capabilities and default alert profile. The constructor sets both ignore flags
 * before any query runs.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class BotzRequester extends VariableSetRequester
{
    public BotzRequester(Host host)
    {
        super(host);
        setIgnoreBadClassError(true);
        setIgnoreBadVariableError(true);
    }

    protected String getXMLQuery()
    {
        // Each result filter sits just before the class queries it is grouped with: sensors get
        // only the nbEncMenuIcons metadata, the enclosure group asks for guid, type flags and
        // metadata, and the default alert profile is the one variable fetched by a fixed id
        // instead of by class.
        return
            "<variable-query>"+
                // Sensor formats
                "<result-filter>"+
                    "<incmeta slotid=\"nbEncMenuIcons\"/>"+
                "</result-filter>"+
                "<type-class-query class=\"nbSensor\"/>"+
                // Enclosure
                "<result-filter><incmeta/></result-filter>"+
                "<result-filter incguid=\"yes\" inctypeflags=\"yes\">"+
                    "<incmeta/>"+
                "</result-filter>"+
                "<type-class-query class=\"nbEnclosure\"/>"+
                
                "<type-class-query class=\"nbEnclosureSet\"/>"+
                "<type-class-query class=\"nbSensorSet\"/>"+
                "<type-class-query class=\"nbUnits\"/>"+
                "<type-class-query class=\"nbErrorCondSettings\"/>"+
                "<type-class-query class=\"nbRegistration\"/>"+
                "<type-class-query class=\"nbMapCapabilities\"/>"+
                // get default profile name
                "<id-query varid=\"nbAlertProfile_default\"/>"+
            "</variable-query>";                
    }
}
