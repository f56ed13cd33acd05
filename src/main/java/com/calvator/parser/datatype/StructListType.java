/*
 * List of struct items written as struct-list-val; struct is the element type used when parsing
 * text.
 */
package com.calvator.parser.datatype;

public class StructListType extends ListType<StructType>
{
    protected String getXmlTag()
    {
        return "struct-list-val";
    }

    public String getType()
    {
        return "struct-list";
    }

    public String getTypeOfElement()
    {
        return "struct";
    }
}
