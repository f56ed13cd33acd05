/*
 * List of utc-msec items written as utc-msec-list-val; comma-separated text yields one utc-msec
 * item per part.
 */
package com.calvator.parser.datatype;

public class UtcMsecListType extends ListType<UtcMsecType>
{
    protected String getXmlTag()
    {
        return "utc-msec-list-val";
    }

    public String getType()
    {
        return "utc-msec-list";
    }

    public String getTypeOfElement()
    {
        return "utc-msec";
    }
}
