/*
 * Variable bound to a fixed id and class path that carries serial numbers to add and to delete in
 * two separate slots. Each method copies the caller's list into a new StringListType and writes it
 * to its slot. A null list leaves that slot as it was.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;

import java.util.List;

public class NbArgusCommissionListUpdate extends Variable
{
    public static final String ADD_SLOT = "addNodes";
    public static final String DELETE_SLOT = "deleteNodes";

    public NbArgusCommissionListUpdate()
    {
        super("nbArgusCommissionListUpdate_0", "/nbArgusWireless/nbArgusCommissionListUpdate");
    }

    public void addNewSerialNums(List<StringType> newSerNums)
    {
        if( newSerNums != null )
        {
            StringListType newList = new StringListType();
            for (StringType curSerNum : newSerNums)
            {
               newList.add(curSerNum);
            }
            // The literal key equals ADD_SLOT.
            put("addNodes",newList);
        }
    }

    public void removeSerialNums( List<StringType> removeSerNums )
    {
        if( removeSerNums != null )
        {
            StringListType newList = new StringListType();
            for (StringType curSerNum : removeSerNums)
            {
                newList.add(curSerNum);
            }
            // The literal key equals DELETE_SLOT.
            put("deleteNodes",newList);
        }
    }

}
