package com.calvator.parser;

import com.calvator.parser.datatype.DataType;

/**
 * Metadata for one variable slot. Depending on the constructor, either the parsed data or the type
 * id is set, and the other stays null.
 */
public class MetaData
{

    /* ----- members ----- */
    private String _varId;
    private String _slotId;
    private DataType _data;
    private String _typeId;


    /* ----- constructors ----- */

    /** Constructs a metadata with metadata attributes. */
    public MetaData(
        String varid,
        String slotid,
        DataType data)
    {
        _varId = varid;
        _slotId = slotid;
        _data = data;
    }

    /** Constructs a metadata with metadata attributes. */
    public MetaData(
        String varid,
        String slotid,
        String typeid)
    {
        _varId = varid;
        _slotId = slotid;
        _typeId = typeid;
    }

    /**
     * getVarId
     *
     * @return String
     */
    public String getVarId()
    {
        return _varId;
    }

    /**
     * getSlotId
     *
     * @return String
     */
    public String getSlotId()
    {
        return _slotId;
    }

    /**
     * getData
     *
     * @return DataType
     */
    public DataType getData()
    {
        return _data;
    }

    /**
     * getTypeId
     *
     * @return String
     */
    public String getTypeId()
    {
        return _typeId;
    }
}
