/*
 * Reads and writes the sensor settings of a DIN port, which are kept in named slots of the port: a
 * sensor definition struct under SLOT_DIN_SENSOR_DEF and four optional boolean capability slots.
 * setDINSensorType stores the definition and writes its type id into it, and getTypeId, isType and
 * getSensorClass read that back. The capability queries fall back to fixed defaults when a slot is
 * absent, and ports sort by their default label.
 */
package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

public class NbDINPort extends NbPort
{
    /**
     * Public slot key for the definition struct; getTypeId, getSensorClass and
     * getDINSensorDefinition all read this one slot.
     */
    public static final String SLOT_DIN_SENSOR_DEF = "nbDINSensorDef";

    private static final String FIELD_TYPEID = "typeid";
    private static final String SLOT_SUPPORTS_AVG = "nbDINSupportsAverage";
    private static final String SLOT_SUPPORTS_RMS = "nbDINSupportsRMS";
    private static final String SLOT_SUPPORTS_DRY = "nbDINSupportsDryContact";
    private static final String SLOT_SUPPORTS_4TO20 = "nbDINSupports4to20mA";

    /**
     * Compares the given type's id with getTypeId. The type must be non-null, and getTypeId is
     * null whenever no definition is stored.
     */
    public boolean isType( NbDINSensorType type )
    {
        return type.getId().equals( getTypeId() );
    }

    /**
     * Convenience method to get just the type id.
     */
    public String getTypeId()
    {
        String rc = null;
        StructType struct = (StructType) get( SLOT_DIN_SENSOR_DEF );
        if (struct != null)
        {
            rc = struct.getStringValue( FIELD_TYPEID );
        }

        return rc;
    }

    public void setDINSensorType( NbDINSensorType type )
    {
        if (type != null)
        {
            // The type id is written into the struct taken from the type before that struct is
            // stored, so getTypeId returns that id afterwards.
            StructType struct = (StructType)type.getValue();
            struct.put( FIELD_TYPEID, new VaridType( type.getId() ) );
            put( SLOT_DIN_SENSOR_DEF, struct ); 
        }
        else
        {
            // A null type clears the definition, after which getTypeId and getSensorClass return
            // null.
            remove( SLOT_DIN_SENSOR_DEF );
        }
    }

    public String getSensorClass()
    {
        String rc = null;
        StructType struct = (StructType) get( SLOT_DIN_SENSOR_DEF );
        if (struct != null)
        {
            rc = struct.getStringValue( "class" );             
        }
        
        return rc;
    }
            
    public StructType getDINSensorDefinition()
    {
        return (StructType) get( SLOT_DIN_SENSOR_DEF );
    }
     
    public boolean supportsAverage()
    {
        // An absent slot means the feature is supported: average, RMS and dry contact default to
        // true, whereas supports4to20mA defaults to false.
        boolean rc = true;
        BoolType data = (BoolType) get( SLOT_SUPPORTS_AVG );
        if (data != null)
        {
            rc = data.getValue();
        }

        return rc;
    }

    public boolean supportsRMS() 
    {
        boolean rc = true;
        BoolType data = (BoolType) get( SLOT_SUPPORTS_RMS );
        if (data != null)
        {
            rc = data.getValue();
        }

        return rc;        
    }

    public boolean supportsDryContact() 
    {
        boolean rc = true; 
        BoolType data = (BoolType) get( SLOT_SUPPORTS_DRY );
        if (data != null)
        {
            rc = data.getValue();
        }

        return rc;        
    }

    public boolean supports4to20mA() 
    {
        boolean rc = false;   
        BoolType data = (BoolType) get( SLOT_SUPPORTS_4TO20 );
        if (data != null)
        {
            rc = data.getValue(); 
        }

        return rc;        
    }
    
    // Sorts ports by their default label.
    public int compareTo( Object obj )  
    {
        NbDINPort port = (NbDINPort) obj;
        
        return NLSComparator.getInstance().compare( getDefaultLabel(), port.getDefaultLabel() );
    }
}
