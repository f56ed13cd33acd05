/*
 * Wraps a StructType holding the parameters of one analog sensor: a label, an id for the units and
 * several 32-bit integer fields. Integer setters go through setInt32, which changes an existing
 * Int32Type in place or adds a new one, and getters return 0 for absent fields. The struct can
 * come from a parser or start out empty.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

public class AnalogParms
{
        /**
         * These strings are the field ids used as keys in the struct.
         */
        private static final String FIELD_SENSOR_LABEL = "label";
        private static final String FIELD_UV_PER_UNIT = "uv_per_unit";
        private static final String FIELD_UV_AT_0_UNIT = "uv_at_0_unit";
        private static final String FIELD_NA_PER_UNIT = "nA_per_unit";
        private static final String FIELD_NA_AT_0_UNIT = "nA_at_0_unit";
        private static final String FIELD_MIN_UNIT = "min_unit";
        private static final String FIELD_MAX_UNIT = "max_unit";
        private static final String FIELD_SCALE_NUM = "scale_num";
        private static final String FIELD_SCALE_DEN = "scale_den";
        private static final String FIELD_UNITSID = "unitsid";
        private static final String FIELD_X1 = "x1";
        private static final String FIELD_Y1 = "y1";
        private static final String FIELD_X2 = "x2";
        private static final String FIELD_Y2 = "y2";

        private StructType _struct;

        /**
         * Wraps a parsed struct without copying it, so setters change that struct.
         */
        AnalogParms(StructType struct)
        {
                _struct = struct;
        }

        /**
         * Starts empty, so every int getter returns 0, and the label and units getters return
         * null, until set.
         */
        public AnalogParms()
        {
                _struct = new StructType();
        }

        /**
         * Each call replaces the field with a new NlsStringType, whereas the int setters change an
         * existing holder in place.
         */
        public void setSensorLabel(String v)  { _struct.put(FIELD_SENSOR_LABEL, new NlsStringType(v)); }
        public String getSensorLabel() { return(_struct.getStringValue(FIELD_SENSOR_LABEL)); }

        /**
         * setInt32 casts the existing field to Int32Type, so a parsed struct holding another type
         * under this key throws ClassCastException, as it does for every int setter and getter
         * here.
         */
        public void setMicrovoltsPerUnit(int uvPerUnit) { _struct.setInt32(FIELD_UV_PER_UNIT, uvPerUnit); }
        public int getMicrovoltsPerUnit() { return(_struct.getInt32(FIELD_UV_PER_UNIT)); }

        public void setMicrovoltsAt0(int uvAt0) { _struct.setInt32(FIELD_UV_AT_0_UNIT, uvAt0); }
        public int getMicrovoltsAt0() { return(_struct.getInt32(FIELD_UV_AT_0_UNIT)); }

        public void setNanoAmpsPerUnit(int naPerUnit) { _struct.setInt32(FIELD_NA_PER_UNIT, naPerUnit); }
        public int getNanoAmpsPerUnit() { return(_struct.getInt32(FIELD_NA_PER_UNIT)); }

        public void setNanoAmpsAt0(int naAt0) { _struct.setInt32(FIELD_NA_AT_0_UNIT, naAt0); }
        public int getNanoAmpsAt0() { return(_struct.getInt32(FIELD_NA_AT_0_UNIT)); }

        public void setMinVal(int minVal) { _struct.setInt32(FIELD_MIN_UNIT, minVal); }
        public int getMinVal() { return(_struct.getInt32(FIELD_MIN_UNIT)); }

        public void setMaxVal(int maxVal) { _struct.setInt32(FIELD_MAX_UNIT, maxVal); }
        public int getMaxVal() { return(_struct.getInt32(FIELD_MAX_UNIT)); }

        public void setScaleNum(int scaleNum) { _struct.setInt32(FIELD_SCALE_NUM, scaleNum); }
        public int getScaleNum() { return(_struct.getInt32(FIELD_SCALE_NUM)); }

        public void setScaleDen(int scaleDen) { _struct.setInt32(FIELD_SCALE_DEN, scaleDen); }
        public int getScaleDen() { return(_struct.getInt32(FIELD_SCALE_DEN)); }

        /**
         * Stores a new VaridType each call; a null id is kept as a VaridType with a null value.
         */
        public void setUnitsId(String varid) { _struct.put(FIELD_UNITSID, new VaridType(varid)); }

        public void setX1(int x1) { _struct.setInt32(FIELD_X1, x1); }
        public int getX1() { return _struct.getInt32( FIELD_X1 ); }
        public void setX2(int x2) { _struct.setInt32(FIELD_X2, x2); }
        public int getX2() { return _struct.getInt32( FIELD_X2 ); }

        public void setY1(int y1) { _struct.setInt32(FIELD_Y1, y1); }
        public int getY1() { return _struct.getInt32( FIELD_Y1 ); }
        public void setY2(int y2) { _struct.setInt32(FIELD_Y2, y2); }
        public int getY2() { return _struct.getInt32( FIELD_Y2 ); }

        public String getUnitsId()
        {
                String unitsId = null;
                // Returns null when the field is absent; a field of another type fails the cast.
                VaridType v = (VaridType) _struct.get(FIELD_UNITSID);
                if ( v != null) {
                    unitsId = v.getStringValue();
                }
                return unitsId;
        }

        /**
         * Returns the backing struct itself, not a copy.
         */
        protected StructType getStruct()
        {
                return _struct;
        }
}
