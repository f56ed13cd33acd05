/*
 * Wraps a StructType that links a camera to a list of sensor ids and an overlay position. The
 * position is read with getInt and written with setUInt32. contains scans the id list for a
 * sensor's id.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.variable.sensor.NbSensor;

public class CameraAssocSensors
{
    private static final String FIELD_VARIDLIST = "list";
    private static final String FIELD_BUTTONPOS = "buttonpos";

    /**
     * Overlay position values; 0 is also what an absent field returns.
     */
    public static final int NO_OVERLAY = 0;
    public static final int OVERLAY_TOP_LEFT = 1;
    public static final int OVERLAY_TOP_RIGHT = 2;
    public static final int OVERLAY_BOTTOM_LEFT = 3;
    public static final int OVERLAY_BOTTOM_RIGHT = 4;

    private StructType _struct;

    public CameraAssocSensors()
    {
        this( new StructType() );
    }

    CameraAssocSensors( StructType struct )
    {
        _struct = struct;
    }

    public int getOverlayPosition()
    {
        // getInt reads any NumberType, so the UInt32Type written by setOverlayPosition reads back
        // as the same int.
        return _struct.getInt( FIELD_BUTTONPOS );
    }

    public void setOverlayPosition( int value )
    {
        // The int is widened to a long; an existing UInt32Type is changed in place.
        _struct.setUInt32(FIELD_BUTTONPOS, value);
    }

    public VaridListType getSensors()
    {
        // Returns null when no list has been stored.
        return (VaridListType) _struct.get( FIELD_VARIDLIST );
    }

    public void setSensors(VaridListType assocSensors)
    {
        _struct.put(FIELD_VARIDLIST, assocSensors);
    }

    public boolean contains( NbSensor sensor )
    {
        boolean rc = false;
        // A null sensor, or a missing list, gives false.
        if(sensor != null)
        {
            VaridListType sensorList = getSensors();
            if( sensorList != null )
            {
                for(int i=0; i<sensorList.size(); i++)
                {
                    // Throws NullPointerException if a list entry has a null id; the first match
                    // stops the scan.
                    if(sensorList.get( i ).getValue().equals( sensor.getId() )) 
                    {
                        rc = true;
                        break;
                    }
                }
            }
        }
        return rc;
    }

    public StructType getStruct()
    {
        return( _struct );
    }
}
