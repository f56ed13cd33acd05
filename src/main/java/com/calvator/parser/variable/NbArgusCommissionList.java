/*
 * Variable bound to a fixed id and class path whose value is a StringListType of serial numbers.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;

import java.util.List;

public class NbArgusCommissionList extends Variable
{
    public NbArgusCommissionList()
    {
        super("nbArgusCommissionList","/nbArgusWireless/nbArgusCommissionList");
    }

    public List<StringType> getSerialNums()
    {
        StringListType serialNums = (StringListType)getValue();
        // With no value set, an empty list is returned instead of null; it belongs to a fresh
        // StringListType that is never stored, so edits to it do not reach the variable.
        if( serialNums == null)
            serialNums = new StringListType();
        return serialNums.getList();
    }

    public void setSerialNums(List<StringType> serialNums)
    {
        setValues(serialNums);
    }

    private void setValues(List<StringType> serialNums)
    {
        // Copies the entries into a new StringListType; a null list throws NullPointerException in
        // the loop.
        StringListType value = new StringListType();
        for(StringType serialNum : serialNums)
        {
            value.add(serialNum);
        }
        setValue(value);
    }
}
