/*
 * List of nls-string items written as nls-string-list-val; ListType turns comma-separated text
 * into one item per part.
 */
package com.calvator.parser.datatype;

public class NlsStringListType extends ListType<NlsStringType>
{
    protected String getXmlTag()
    {
        return "nls-string-list-val";
    }

    public String getType()
    {
        return "nls-string-list";
    }

    public String getTypeOfElement()
    {
        return "nls-string";
    }
}
