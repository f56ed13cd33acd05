/*
 * Holds a switch's settings in a StructType under fixed field names. Sensor, on and off labels are
 * stored as NlsStringType, the audio clip as a VaridType and the initial state as a boolean. The
 * package-private constructor wraps a caller's struct by reference, so every setter changes that
 * struct directly, while the public constructor starts from a new empty one. getStruct hands back
 * that same instance.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

/**
 * class containing switch parameters. Instances of this class are backed
 * by a struct. copying to/from a struct is done by reference,
 * not value.
 */
public class SwitchParms {

    ////////////////////////////////////////////////////////////
    // constants
    ////////////////////////////////////////////////////////////

    // field names

    private static final String FIELD_AUDIOCLIP = "audioclip";
    private static final String FIELD_INIT_ON = "init_on";
    private static final String FIELD_OFF_LABEL = "off_label";
    private static final String FIELD_ON_LABEL = "on_label";
    private static final String FIELD_SENSOR_LABEL = "sensor_label";


    ////////////////////////////////////////////////////////////
    // data
    ////////////////////////////////////////////////////////////

    private StructType _struct;


    ////////////////////////////////////////////////////////////
    // public factory
    ////////////////////////////////////////////////////////////

    /**
     * create from struct
     */
    SwitchParms(StructType struct) {
        // No copy is made, so later setters write straight into the struct passed in, and the
        // caller sees those writes.
        _struct = struct;
     }

     /**
      * create empty
      */
    public SwitchParms() {
        _struct = new StructType();
    }


    public void setSensorLabel(String s) {
        _struct.put(FIELD_SENSOR_LABEL, new NlsStringType(s));
    }

    public void setOnLabel(String s) {
        _struct.put(FIELD_ON_LABEL, new NlsStringType(s));
    }

    public void setOffLabel(String s) {
        _struct.put(FIELD_OFF_LABEL, new NlsStringType(s));
    }

    public void setInitOn(boolean flag) {
        _struct.putBool(FIELD_INIT_ON, flag);
    }

    public void setAudioClip(String s) {
        _struct.put(FIELD_AUDIOCLIP, new VaridType(s));
    }

    public String getSensorLabel() {
        return _struct.getStringValue(FIELD_SENSOR_LABEL);
    }

    public String getOnLabel() {
        return _struct.getStringValue(FIELD_ON_LABEL);
    }

    public String getOffLabel() {
        return _struct.getStringValue(FIELD_OFF_LABEL);
    }

    public boolean getInitOn(){
        return _struct.getBoolean(FIELD_INIT_ON);
    }

    public String getAudioClip() {
        String ac = null;
        // A missing audioclip slot gives a null vt, and the method then returns null.
        VaridType vt = (VaridType)_struct.get(FIELD_AUDIOCLIP);
        if(vt != null)
            ac = vt.getValue();
        return ac;
    }

    ////////////////////////////////////////////////////////////
    // protected member functions
    ////////////////////////////////////////////////////////////

    protected StructType getStruct() {
        // Returns the live backing struct, so changes made through it show up in the getters here.
        return _struct;
    }

} // class SwitchParms
