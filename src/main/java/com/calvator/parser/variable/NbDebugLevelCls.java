/*
 * Maps a numeric debug level, held as a UInt32Type value, to localized display text. The static
 * getters build arrays in which index i holds the text for level i, for use as choice lists.
 * getLevelString looks up the text for this variable's own level, and getLevel and setLevel read
 * and write the underlying value.
 */
package com.calvator.parser.variable;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.UInt32Type;

public class NbDebugLevelCls extends Variable
{
    public static final String GLOBAL_DEBUG_ID = "nbDebugLevel";

    
    /**
     * Holds nine entries, for levels 0 through 8; the array is rebuilt with fresh NLS lookups on
     * each call.
     */
    public static String[] getLevelStrings()
    {
        String[] rc = new String[] { NLS.getString("nbDebugLevel.0"),
                                            NLS.getString("nbDebugLevel.1"),
                                            NLS.getString("nbDebugLevel.2"),
                                            NLS.getString("nbDebugLevel.3"),                                             
                                            NLS.getString("nbDebugLevel.4"),
                                            NLS.getString("nbDebugLevel.5"),
                                            NLS.getString("nbDebugLevel.6"),
                                            NLS.getString("nbDebugLevel.7"),
                                            NLS.getString("nbDebugLevel.8")};

        return rc;
    }
        
         
    /**
     * Same as getLevelStrings but stops at level 7, so the global choice list has eight entries
     * and no level 8.
     */
    public static String[] getGlobalLevelStrings()
    {
        String[] rc = new String[] { NLS.getString("nbDebugLevel.0"),
                                            NLS.getString("nbDebugLevel.1"),
                                            NLS.getString("nbDebugLevel.2"),
                                            NLS.getString("nbDebugLevel.3"),                                             
                                            NLS.getString("nbDebugLevel.4"),
                                            NLS.getString("nbDebugLevel.5"),
                                            NLS.getString("nbDebugLevel.6"),
                                            NLS.getString("nbDebugLevel.7")};

        return rc;
    }
        
    public String getLevelString()
    {
        // Stays empty for any level outside 0 to 8, because no case matches.
        String rc = "";
        
        switch( getLevel() )
        {
        case 0:
            rc = NLS.getString("nbDebugLevel.0");
            break;
        case 1:
            rc = NLS.getString("nbDebugLevel.1");
            break;
        case 2:
            rc = NLS.getString("nbDebugLevel.2");
            break;
        case 3:
            rc = NLS.getString("nbDebugLevel.3");
            break;
        case 4:
            rc = NLS.getString("nbDebugLevel.4");
            break;
        case 5:
            rc = NLS.getString("nbDebugLevel.5");
            break;
        case 6:
            rc = NLS.getString("nbDebugLevel.6");
            break;
        case 7:
            rc = NLS.getString("nbDebugLevel.7");
            break;
        case 8:
            rc = NLS.getString("nbDebugLevel.8");
            break;    
        }
        
        return rc;
    
    }  
    
    public int getLevel()
    {
        return (int)((UInt32Type)getValue()).getValue();
    }
    
    /**
     * When the variable has no value yet, creates and stores a new UInt32Type. Otherwise it
     * updates the existing object in place, so callers holding that object see the change.
     */
    public void setLevel(int v)
    {
        UInt32Type data = (UInt32Type)getValue();
        if ( data == null )
        {
            data = new UInt32Type( v );
            setValue( data );
        }
        data.setValue( v );
    }
}
