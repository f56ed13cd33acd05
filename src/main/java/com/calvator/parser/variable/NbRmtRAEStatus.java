package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;

import java.util.List;

/**
 * Class to handle AVTap RAE status object, used to monitor RAE clients
 */
public class NbRmtRAEStatus extends Variable
{
    /** Varid of this variable
     */
    public static final String CONFIG_VARID     = "nbRmtRAEStat";

    /**
     * Struct fields name
     */
    protected static final String FIELD_CURRENT_CLIENTS   = "serials"; // Current connected client list in stringlist
    protected static final String FIELD_CURRENT_DESC      = "descs"; // Descriptions for the client in the serials list in stringlist

    /**
     * Construct the variable by setting varid and class path.
     */
    public NbRmtRAEStatus()
    {
        super(CONFIG_VARID, "/nbRmtRAEStatus");
    }

    /**
     * Get the client list
     *
     * @return list of connected clients
     */
    public List getCurrentClientsList()
    {
        // Throws if the serials field is missing, as there is no null check before getList.
        return ((StringListType)getStruct().get(FIELD_CURRENT_CLIENTS)).getList();
    }

    /**
     * Get the clients description list
     *
     * @return list of client descriptions
     */
    public List getCurrentDescList()
    {
        // Descriptions are read separately from the serials list; this class does not check that
        // the two lists line up.
        return ((StringListType)getStruct().get(FIELD_CURRENT_DESC)).getList();
    }
}
