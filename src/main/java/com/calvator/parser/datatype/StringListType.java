/*
 * List of string items written as string-list-val; the size constructor only presizes the backing
 * list and adds no items.
 */
package com.calvator.parser.datatype;

public class StringListType extends ListType<StringType>
{
    public StringListType()
    {
    }

    public StringListType(int size)
    {
        super(size);
    }

    protected String getXmlTag()
    {
        return "string-list-val";
    }

    public String getType()
    {
        return "string-list";
    }

    public String getTypeOfElement()
    {
        return "string";
    }
}
