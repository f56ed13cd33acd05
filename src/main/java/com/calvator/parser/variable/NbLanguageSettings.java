/*
 * Holds the controller's language data as typed fields of the variable's struct: an enabled flag,
 * language and version lists, and a maximum count. Getters supply defaults instead of failing:
 * enabled reads as true and maximum as 0 when absent, and the list getters return null.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.UInt32Type;

import java.util.List;

/**
 * Data structure to hold the lanaguages information on the controller.
 *
 */
public class NbLanguageSettings extends Variable {

    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_LANGUAGES = "languages";
    private static final String FIELD_VERSIONS = "versions";
    private static final String FIELD_MAXIMUM = "maximum";

    public boolean isEnabled() {
        BoolType data = (BoolType) getStruct().get(FIELD_ENABLED);
        if (data != null) {
            return data.getValue();
        }
        // enabled unless explicitly disabled
        return true;
    }

    public void setEnabled(boolean v) {
        getStruct().put(FIELD_ENABLED, BoolType.valueOf(v));
    }

    public List<StringListType> getLanguages() {
        // Any exception is swallowed and null returned, such as a NullPointerException when the
        // field is absent or a ClassCastException when it holds another type, so callers must
        // check for null.
        try {
            return ((StringListType) getStruct().get(FIELD_LANGUAGES)).getList();
        } catch(Exception e) {
            return null;
        }
    }

    public void setLanguages(StringListType languages) {
        getStruct().put(FIELD_LANGUAGES, languages);
    }

    public List<String> getVersions() {
        try {
            return ((StringListType) getStruct().get(FIELD_VERSIONS)).getList();
        } catch(Exception e) {
            return null;
        }
    }

    public void setVersions(StringListType versions) {
        getStruct().put(FIELD_VERSIONS, versions);
    }

    public int getMaximum() {
        UInt32Type data = (UInt32Type) getStruct().get(FIELD_MAXIMUM);
        // An absent field gives 0, which cannot be told apart from a stored 0.
        if (data != null) {
            return data.intValue();
        }
        return 0;
    }

    public void setMaximum(int v) {
        UInt32Type data = new UInt32Type();
        data.setValue(v);
        getStruct().put(FIELD_MAXIMUM, data);
    }
}
