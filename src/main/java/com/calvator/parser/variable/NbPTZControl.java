/*
 * Holds pan, tilt, zoom, iris and focus ints and three view-object ints as plain fields of the
 * variable's struct. It also keeps three optional nested slots: a preset list, a preset
 * id-to-label map, and a tour with its enable flag, preset list and time periods. Nested slots are
 * created on first write. Readers of them return null or false instead of throwing when a slot is
 * missing or holds an unexpected type. addNewPreset builds on putPreset to hand out the lowest
 * free generated id.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NbPTZControl extends Variable {
    /* Leaf nodes */
    public static final String SLOT_PTZCONTROL_PAN = "pan";
    public static final String SLOT_PTZCONTROL_TILT = "tilt";
    public static final String SLOT_PTZCONTROL_ZOOM = "zoom";
    public static final String SLOT_PTZCONTROL_IRIS = "iris";
    public static final String SLOT_PTZCONTROL_FOCUS = "focus";

    public static final String SLOT_PTZCONTROL_VO_PAN = "viewobj_pan";
    public static final String SLOT_PTZCONTROL_VO_TILT = "viewobj_tilt";
    public static final String SLOT_PTZCONTROL_VO_ZOOM = "viewobj_zoom";

    /* Leaf node */
    public static final String SLOT_PTZCONTROL_PRESET_LIST =
      "nbPresetList";

    public static final String SLOT_PTZCONTROL_PRESET_MAP =
      "nbPresetMap";

    public static final String FIELD_PRESET_ID = "presetId";
    public static final String FIELD_PRESET_LABEL = "presetLabel";

    /* Tour slot and its fields */
    public static final String SLOT_PTZCONTROL_TOUR = "nbTour";
    public static final String FIELD_PTZCONTROL_PERIODS = "timeperiods";
    public static final String FIELD_PTZCONTROL_ENABLED = "enabled";
    public static final String FIELD_PTZCONTROL_PRESETS = "presets";

    /**
     * Sets only pan, tilt, zoom, iris and focus to 0; the three view-object fields are not set
     * here.
     */
    public NbPTZControl()
    {
       setPan(0);
       setTilt(0);
       setZoom(0);
       setIris(0);
       setFocus(0);
    }

    public void setPan(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_PAN, value);
    }

    public int getPan() {
        return getStruct().getInt(SLOT_PTZCONTROL_PAN);
    }

    public void setTilt(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_TILT, value);
    }

    public int getTilt() {
        return getStruct().getInt(SLOT_PTZCONTROL_TILT);
    }

    public void setZoom(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_ZOOM, value);
    }

    public int getZoom() {
        return getStruct().getInt(SLOT_PTZCONTROL_ZOOM);
    }

    public int getIris() {
        return getStruct().getInt(SLOT_PTZCONTROL_IRIS);
    }

    public void setIris(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_IRIS, value);
    }

    public int getFocus() {
        return getStruct().getInt(SLOT_PTZCONTROL_FOCUS);
    }

    public void setFocus(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_FOCUS, value);
    }

    public int getViewObjPan() {
        return getStruct().getInt(SLOT_PTZCONTROL_VO_PAN);
    }

    public void setViewObjPan(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_VO_PAN, value);
    }

    public int getViewObjTilt() {
        return getStruct().getInt(SLOT_PTZCONTROL_VO_TILT);
    }

    public void setViewObjTilt(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_VO_TILT, value);
    }

    public int getViewObjZoom() {
        return getStruct().getInt(SLOT_PTZCONTROL_VO_ZOOM);
    }

    public void setViewObjZoom(int value) {
        getStruct().putInt32(SLOT_PTZCONTROL_VO_ZOOM, value);
    }

    /**
     * Any exception, including calling getList on null when the slot is missing, becomes a null
     * result.
     */
    public List getPresetList() {
        try {
            return ((StringListType)get(SLOT_PTZCONTROL_PRESET_LIST)).getList();
        } catch (Exception e) {
            return null;
        }
    }
    
    public void setPresetList(StringListType presetlist) {
        put(SLOT_PTZCONTROL_PRESET_LIST, presetlist);
    }
    /**
     * Creates and stores the preset map on first use, then maps the id to the label.
     */
    public void putPreset(String id, String label) {
        StructType structMap  = (StructType)get(SLOT_PTZCONTROL_PRESET_MAP);
        if (structMap == null) {
            structMap = new StructType();
            put(SLOT_PTZCONTROL_PRESET_MAP, structMap);
        }
        structMap.putString(id, label);
    }

    /**
     * Tries PRESET1, PRESET2 and so on, and takes the first id that is not already a key in the
     * preset map, so gaps are reused: with keys PRESET1 and PRESET3 the new id is PRESET2, and
     * with no map at all it is PRESET1.
     */
    public String addNewPreset(String label) {
        StructType structMap  = (StructType)get(SLOT_PTZCONTROL_PRESET_MAP);
        // no preset map yet means no ids are taken
        Set<String> keySet = structMap != null ? structMap.keySet() : Collections.<String>emptySet();
        String presetPrefix = "PRESET";
        int index = 0;
        String presetId = null;
        do {
            index++;
            presetId = presetPrefix + index;
        } while (keySet.contains(presetId));
        if (presetId != null) {
            putPreset(presetId, label);
        }
        return presetId;
    }

    /**
     * null when no preset map exists; otherwise whatever the map's getString gives for the id.
     */
    public String getPresetLabel(String id) {
        StructType structMap  = (StructType)get(SLOT_PTZCONTROL_PRESET_MAP);
        if (structMap != null) {
            return structMap.getString(id);
        }  
        return null;
    }
    /**
     * If the lookup or the cast throws, a fixed message goes to standard output and null is
     * returned.
     */
    public StructType getPresetMap() {
        try {
            return (StructType)get(SLOT_PTZCONTROL_PRESET_MAP);
        } catch (Exception e) {
            System.out.println("big time error");
            return null;
        }
    }
    
    public void setPresetMap(StructType presetMap) {
        put(SLOT_PTZCONTROL_PRESET_MAP, presetMap);
    }

    /**
     * Returns null when the tour slot is absent, and also when the presets field is missing or not
     * a StringListType, since the resulting exception is caught.
     */
    public List getTourPresetsList() {
        try { 
            StructType s = (StructType)get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                return null;
            }
            return ((StringListType)s.get(FIELD_PTZCONTROL_PRESETS)).getList();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern as getTourPresetsList, applied to the time periods field.
     */
    public List getTourPeriodsList() {
        try {
            StructType s = (StructType)get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                return null;
            }
            return ((StringListType)s.get(FIELD_PTZCONTROL_PERIODS)).getList();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * false when there is no tour, no enabled field, or the field is not a BoolType.
     */
    public boolean isTourEnabled() {
        try {
            StructType s = (StructType)get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                return false;
            }
            return ((BoolType)s.get(FIELD_PTZCONTROL_ENABLED)).getValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the tour struct on first write; exceptions are swallowed, so a failed write gives no
     * signal to the caller.
     */
    public void setTourEnabled(boolean value) {
        try {
            StructType s = (StructType) get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                s = new StructType();                
                put(SLOT_PTZCONTROL_TOUR, s);
            }
            s.putBool(FIELD_PTZCONTROL_ENABLED, value);
        } catch (Exception e) {            
        }
    }

    /**
     * Same lazy tour creation and silent failure as setTourEnabled, applied to the presets field.
     */
    public void setTourPresets(StringListType list) {
        try {
            StructType s = (StructType) get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                s = new StructType();                
                put(SLOT_PTZCONTROL_TOUR, s);
            }
            s.put(FIELD_PTZCONTROL_PRESETS, list);
        } catch (Exception e) {
        }
    }

    /**
     * Same lazy tour creation and silent failure as setTourEnabled, applied to the time periods
     * field.
     */
    public void setTourPeriods(StringListType list) {
        try {
            StructType s = (StructType) get(SLOT_PTZCONTROL_TOUR);
            if (s == null) {
                s = new StructType();                
                put(SLOT_PTZCONTROL_TOUR, s);
            }
            s.put(FIELD_PTZCONTROL_PERIODS, list);
        } catch (Exception e) {
        }
        
    }
}
