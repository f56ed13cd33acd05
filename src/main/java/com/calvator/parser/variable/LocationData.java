package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;

import java.util.Arrays;

/**
 * LocationData describes the physical location and position of the device.
 */
public class LocationData {
    /**
     * A field contains metadata about a location field.
     */
    public static class Field implements Comparable {
        /**
         * The id is the varid key in the location struct, and the label is its localized text.
         */
        private String _id;
        private String _label;

        private Field(String id) {
            _id = id;
            // The label is looked up once, when the field is built, under "location.<id>", for
            // example "location.COUNTRY".
            _label = NLS.getString("location." + id);
        }

        /**
         * Get the varid for this field.
         */
        public String getId() {
            return _id;
        }

        /**
         * Get the label for this field.
         */
        public String toString() {
            return _label;
        }

        /**
         * Return true if this identifies an enumerated field.
         */
        public boolean isEnum() {
            return _id.equals("ENCLOSURERELLOC");
        }

        /**
         * Return true if this field is the outer location field.
         */
        public boolean isLocation() {
            return _id.equals("LOCATION");
        }

        /**
         * Returns comparison based on the label.
         */
        public int compareTo(Object obj) {
            // Ordering follows the localized labels, so sorted order can change with the locale.
            // Passing anything other than a Field throws ClassCastException.
            Field other = (Field)obj;
            return _label.compareTo(other._label);
        }
    }

    private static final Field[] FIELDS;
    private static final String[] ENCLOSURERELLOC_VALUES;
    private static final String[] SORTED_ENCLOSURERELLOC_VALUES;

    static {
        // getFields returns this array unchanged, so callers see the fields in this order.
        FIELDS = new Field[] {
            new Field("LOCATION"),
            new Field("COUNTRY"),
            new Field("STATE"),
            new Field("CITY"),
            new Field("ADDRESS1"),
            new Field("ADDRESS2"),
            new Field("COMPANY"),
            new Field("SITE"),
            new Field("BUILDING"),
            new Field("FLOOR"),
            new Field("ROOM"),
            new Field("LATITUDE"),
            new Field("LONGITUDE"),
            new Field("ROOMROW"),
            new Field("ROOMCOLUMN"),
            new Field("ENCLOSUREID"),
            new Field("SLOTLOCATION"),
            new Field("ENCLOSURERELLOC"),
            new Field("HEIGHTABOVEFLOOR"),
            new Field("CONTACT"),
            new Field("NOTES")
        };

        // Holds 15 entries. Index i is the value stored in the struct, and its label comes from
        // "location.ENCLOSURERELLOC.<i>".
        ENCLOSURERELLOC_VALUES = new String[15];
        SORTED_ENCLOSURERELLOC_VALUES = new String[ENCLOSURERELLOC_VALUES.length];

        for (int i = 0; i < ENCLOSURERELLOC_VALUES.length; i++) {
            ENCLOSURERELLOC_VALUES[i] = NLS.getString("location.ENCLOSURERELLOC." + i);
            // The unsorted array is kept because an entry's position is the stored index. Only the
            // copy is sorted, for display.
            SORTED_ENCLOSURERELLOC_VALUES[i] = ENCLOSURERELLOC_VALUES[i];
        }

        // Sorts with the NLS comparator so that the list shown to the user follows the locale.
        Arrays.sort(SORTED_ENCLOSURERELLOC_VALUES, NLSComparator.getInstance());
    }

    /**
     * Get the location fields.
     */
    public static Field[] getFields() {
        // Returns the shared static array, so changing it affects every caller.
        return FIELDS;
    }


    /**
     * Get the set of ENCLOSURERELLOC values that can be chosen in the user interface.
     */
    public static String[] getEnclosurePositions() {
        // Returns the shared sorted array. Positions in it are not the stored indices.
        return SORTED_ENCLOSURERELLOC_VALUES;
    }

    private StructType _struct;
    /**
     * Set by setValue and removeValue. Nothing in this class ever clears it.
     */
    private boolean _hasChanged;


    /**
     * Construct location data around this struct.
     */
    public LocationData(StructType struct) {
        _struct = struct;
    }

    /**
     * Get the struct used by these location parameters.
     */
    public StructType getStruct() {
        return _struct;
    }

    /**
     * Return the enuration value for the given field.
     */
    public String getEnumIndex(String id) {
        // Only ENCLOSURERELLOC is enumerated. Any other id throws, and a field that is absent
        // returns null.
        if (!"ENCLOSURERELLOC".equals(id)) {
            throw new IllegalArgumentException("Field is not enumerated: " + id);
        }

        DataType data = _struct.get(id);
        if (data != null) {
            return data.getStringValue();
        }

        return null;
    }


    /**
     * Get the value of the given field id.
     */
    public String getValue(String id) {
        DataType data = _struct.get(id);

        if (data != null) {
            if (data instanceof UInt32Type) {
                // An unsigned 32-bit value is treated as an enclosure index and turned back into
                // its localized label.
                return getValueForEnum((int)((UInt32Type)data).getValue());
            } else {
                return data.getStringValue();
            }
        }

        return null;
    }


    /**
     * Set the given field.
     */
    public void setValue(String id, String value) {
        _hasChanged = true;

        if (id.equals("ENCLOSURERELLOC")) {
            // The enclosure field is stored as the index of its label. A label that is not among
            // the 15 yields -1.
            _struct.put(id, new UInt32Type(getIndexForEnum(value)));
        } else {
            // Every other field is stored as plain text.
            _struct.put(id, new StringType(value));
        }
    }

    /**
     * Remove the value for the given field.
     */
    public void removeValue(String id) {
        _hasChanged = true;
        _struct.remove(id);
    }

    /**
     * Return true if a value has changed.
     */
    public boolean hasChanged() {
        return _hasChanged;
    }

    /**
     * Return the value for the given enum.
     */
    private String getValueForEnum(int index) {
        return NLS.getString("location.ENCLOSURERELLOC." + index);
    }


    /**
     * Return the given index for the enum.
     */
    private int getIndexForEnum(String value) {
        for (int i = 0; i < ENCLOSURERELLOC_VALUES.length; i++) {
            if (ENCLOSURERELLOC_VALUES[i].equals(value)) {
                return i;
            }
        }
        // -1 means the label matched none of the known values.
        return -1;
    }
}
