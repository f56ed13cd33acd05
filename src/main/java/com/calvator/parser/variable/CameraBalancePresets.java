/*
 * Reads camera white-balance presets from a StructType whose fields are numbered: label_i, red_i
 * and blue_i describe preset i. Labels are collected once and cached, and each lookup turns a
 * label into its index or a red and blue pair back into a label. A zero in either channel counts
 * as auto-detected.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;

public class CameraBalancePresets
{
    private StructType _struct;
    /**
     * Built lazily by getLabels and never rebuilt, so labels added to the struct later are not
     * seen.
     */
    private String[] _labels;

    CameraBalancePresets( StructType struct )
    {
        _struct = struct;
    }

    public int getRed( String label )
    {
        // Fills the label cache, which the loop below needs.
        getLabels();
        for( int i=0; i<_labels.length; i++ ) {
            if( _labels[i].equals(label) ) {
                // The label at index i pairs with red_i; a label that appears twice resolves to
                // its first index, and an unknown label gives 0.
                return _struct.getInt( "red_" + i );
            }
        }
        return (0);
    }

    public int getBlue( String label )
    {
        getLabels();
        for( int i=0; i<_labels.length; i++ ) {
            if( _labels[i].equals(label) ) {
                return _struct.getInt( "blue_" + i );
            }
        }
        return (0);
    }

    public boolean isAutoDetected( int red, int blue )
    {
        // A zero in either channel means the balance was auto-detected, so no preset label
        // applies.
        return( red==0 || blue==0 );
    }

    public String getPresetLabel( int red, int blue )
    {
        if( ! isAutoDetected(red, blue) ) {
            getLabels();
            for( int i=0; i<_labels.length; i++ ) {
                _struct.getInt( "red_" + i );
                // The first index whose red and blue both match wins; no match gives null.
                if( _struct.getInt( "red_" + i ) == red  &&
                    _struct.getInt( "blue_" + i ) == blue ) {
                    return( _labels[i] );
                }
            }
        }
        return( null );
    }

    public StructType getStruct()
    {
        return( _struct );
    }

    public String[] getLabels()
    {
        // Reads label_0, label_1 and so on until the first missing one; for example, with label_0,
        // label_1 and label_3 present, label_2 is missing, so only two labels are kept and label_3
        // is ignored.
        if( _labels == null && _struct != null ) {
            String label = _struct.getStringValue( "label_0" );
            ArrayList list = new ArrayList();
            int i = 1;
            while( label != null ) {
                list.add( label );
                label = _struct.getStringValue( "label_" + i );
                i++;
            }
            _labels = (String[]) list.toArray( new String[list.size()] );
        }

        return( _labels );
    }
}
