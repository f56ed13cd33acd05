/*
 * Describes a list of bool values: its XML element name, its type id and the type of its elements.
 */
package com.calvator.parser.datatype;

public class BoolListType extends ListType<BoolType>
{
    protected String getXmlTag()
    {
        return "bool-list-val";
    }

    public String getType()
    {
        return "bool-list";
    }

    public String getTypeOfElement()
    {
        return "bool";
    }
}
