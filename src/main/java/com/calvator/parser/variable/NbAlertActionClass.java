/*
 * Models an alert action class variable whose struct holds capability flags and a set of numbered
 * parameter structs. The flag getters and setters read and write booleans directly in the struct
 * returned by getStruct. setValue rebuilds the cached parameter list from keys prefixed "parm_",
 * wrapping each sub-struct in a Parameter and sorting by its number. getParameter and
 * getParameterSize read from that list. Parameter exposes the fields of one parameter struct, such
 * as label, type, numeric range and enum choices.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NbAlertActionClass
    extends Variable
{
    public static final String AUDIO_ALERT_CLASS_ID = "nbAlertActCls_nbPlayCustAudioAlert";

    private static final String FIELD_ADVANCED = "advanced";
    private static final String FIELD_HIDDEN = "hidden";
    private static final String FIELD_CANINCGRAPH = "canincgraph";
    private static final String FIELD_CANINCPIX = "canincpix";
    private static final String FIELD_CANINCSND = "canincsnd";
    private static final String FIELD_CANINCMAP = "canincmap";

    private static final String FIELD_DEFAULT = "default";
    private static final String FIELD_ID = "id";
    private static final String FIELD_LABEL = "label";
    private static final String FIELD_SUBTYPE = "subtype";
    private static final String FIELD_TYPE = "type";

    private static final String FIELD_MIN_VAL = "min_val";
    private static final String FIELD_MAX_VAL = "max_val";
    private static final String FIELD_VAL_INC = "val_inc";
    private static final String FIELD_RANGE_FROM_INPUT = "range_from_input";
    private static final String FIELD_MIN_FROM_PARM = "min_from_parm";
    private static final String FIELD_MAX_FROM_PARM = "max_from_parm";

    private static final String FIELD_ENUM = "enum";

    /**
     * Filled only by setValue and kept sorted by parameter number, so getParameterSize returns 0
     * until setValue has run.
     */
    private List<Parameter> _parms = new ArrayList<Parameter>();

    protected NbAlertActionClass()
    {
        super();
    }

    public Parameter getParameter(int index)
    {
        // The index is a position in the sorted list, not the parameter number: with parm_3 and
        // parm_7, index 0 returns number 3. An out-of-range index throws
        // IndexOutOfBoundsException.
        return _parms.get(index);
    }

    public int getParameterSize()
    {
        return _parms.size();
    }

    public boolean canIncludeGraph()
    {
        return getStruct().getBool(FIELD_CANINCGRAPH);
    }

    public boolean canIncludeCameraImages()
    {
        return getStruct().getBool(FIELD_CANINCPIX);
    }

    public boolean canIncludeSound()
    {
        return getStruct().getBool(FIELD_CANINCSND);
    }

    public void setCanIncludeSound(boolean canIncSnd)
    {
        getStruct().putBool(FIELD_CANINCSND, canIncSnd);
    }

    public boolean canIncludeMaps()
    {
        return getStruct().getBool(FIELD_CANINCMAP);
    }

    public void setCanIncludeMaps(boolean canIncMaps)
    {
        getStruct().putBool(FIELD_CANINCMAP, canIncMaps);
    }

    @Override
    public void setValue(DataType data)
    {
        super.setValue(data);

        // The cast expects a struct, so any other DataType throws ClassCastException here, after
        // super.setValue has already run.
        StructType struct = (StructType) data;

        // retrieve the class parameters ("parm_<n>"), ordered by their number
        _parms.clear();
        String parm_identifier = "parm_";
        for (String name : struct.keySet())
        {
            if (name.startsWith(parm_identifier))
            {
                // Splitting on the prefix leaves the digits as the second element: "parm_12" gives
                // ["", "12"] and id_num 12. A non-numeric suffix makes parseInt throw
                // NumberFormatException.
                int id_num = Integer.parseInt(name.split(parm_identifier)[1]);
                // Entries are appended to the list cleared above, so calling setValue again on the
                // same instance replaces the parameters.
                _parms.add(new Parameter((StructType) struct.get(name), id_num));
            }
        }
        // Sorting by number rather than by key text puts parm_2 before parm_10. Collections.sort
        // is stable, so parameters with equal numbers keep the order in which keySet yielded them.
        Collections.sort(_parms);
    }

    /**
     * Holds one parameter struct and its number, and every accessor reads that struct on each call
     * rather than caching values.
     */
    public static class Parameter implements Comparable<Parameter>
    {
        private StructType _struct;
        private int numId;

        public Parameter(StructType struct, int numId)
        {
            _struct = struct;
            this.numId = numId;
        }

        public int getNumId()
        {
            return numId;
        }

        public String getId()
        {
            return _struct.getStringValue(FIELD_ID);
        }

        public String getType()
        {
            return _struct.getStringValue(FIELD_TYPE);
        }

        public String getSubType()
        {
            return _struct.getStringValue(FIELD_SUBTYPE);
        }

        public boolean isAdvanced()
        {
            return _struct.getBool(FIELD_ADVANCED);
        }

        public boolean isHidden()
        {
            return _struct.getBool(FIELD_HIDDEN);
        }

        public DataType getDefault()
        {
            return _struct.get(FIELD_DEFAULT);
        }

        public String getLabel()
        {
            return _struct.getStringValue(FIELD_LABEL);
        }

        public void setLabel(String newLabel)
        {
            // Replaces the label entry in this parameter's struct, so later getLabel and toString
            // calls read the new entry.
            _struct.put(FIELD_LABEL, new NlsStringType(newLabel));
        }

        public Number getMinimum()
        {
            return _struct.getNumber(FIELD_MIN_VAL);
        }

        public Number getMaximum()
        {
            return _struct.getNumber(FIELD_MAX_VAL);
        }

        public Number getValueIncrement()
        {
            return _struct.getNumber(FIELD_VAL_INC);
        }

        public String getRangeFromInput()
        {
            return _struct.getStringValue(FIELD_RANGE_FROM_INPUT);
        }

        public String getMinimumFromParameter()
        {
            return _struct.getStringValue(FIELD_MIN_FROM_PARM);
        }


        public String getMaximumFromParameter()
        {
            return _struct.getStringValue(FIELD_MAX_FROM_PARM);
        }


        public String[] getEnum()
        {
            // The cast expects the enum entry to be an NlsStringListType, and an absent entry
            // yields null rather than an empty array.
            NlsStringListType list = (NlsStringListType) _struct.get(FIELD_ENUM);
            if (list != null)
            {
                return list.toStringArray();
            }
            return null;
        }

        @Override
        public String toString()
        {
            return getLabel();
        }

        @Override
        public int compareTo(Parameter aThat)
        {
            // Orders ascending by number and returns 0 for equal numbers, which lets
            // Collections.sort in setValue order the list.
            if (this.getNumId() < aThat.getNumId())
            {
                return -1;
            }
            else if (this.getNumId() > aThat.getNumId())
            {
                return 1;
            }

            return 0;
        }
    }
}
