package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StringListType;

import java.util.List;

/**
 * This Variable is used to set the locale settings.
 */
public class NbLocaleSettings extends Variable {

    // field names
    private static final String FIELD_LANGUAGE = "language";
    /**
     * The fields hold the chosen values; the SLOT_ entries below hold the lists offered for
     * selection.
     */
    private static final String FIELD_TIMEZONE = "timezone";

    private static final String SLOT_LANGUAGE = "nbLanguageSelections";
    private static final String SLOT_TIMEZONE = "nbTimeZoneSelections";
    private static final String SLOT_USE12HOUR = "nbUse12HourMode";

    public NbLocaleSettings() {
        super();
    }

    public NbLocaleSettings(String language, String timeZone) {
        // The varid and class path are fixed, so every instance built this way addresses the same
        // variable.
        super("nbLocale", "/nbLocaleSettings");
        setLanguage(language);
        setTimeZone(timeZone);
    }

    /** Returns true if the time should be displayed in 12-hour format. */
    public boolean is12HourMode() {
        // A missing slot defaults to 12-hour mode, not 24-hour.
        BoolType data = (BoolType) get(SLOT_USE12HOUR);
        if (data != null) {
            return data.getValue();
        }
        // defaults to 12 hour mode when not set
        return true;
    }

    /** Sets whether time should be displayed in 12-hour format. */
    public void set12HourMode(boolean v) {
        putBool(SLOT_USE12HOUR, v);
    }

    /** Returns the language locale (<code>language</code> field). */
    public String getLanguage() {
        return getStruct().getStringValue(FIELD_LANGUAGE);
    }

    /** Sets the language locale (<code>language</code> field). */
    public void setLanguage(String v) {
        getStruct().setString(FIELD_LANGUAGE, v);
    }

    /** Returns the time zone locale (<code>timezone</code> field).
     *
     */
    public String getTimeZone() {
        return getStruct().getStringValue(FIELD_TIMEZONE);
    }

    /** Sets the time zone locale (<code>timezone</code> field). */
    public void setTimeZone(String v) {
        getStruct().setString(FIELD_TIMEZONE, v);
    }

    /**
     * Returns the available languages stored as a list.
     */
    public List getLanguageSelections() {
        // Unlike NbLanguageSettings, there is no guard here: a missing slot throws
        // NullPointerException.
        return ((StringListType)get(SLOT_LANGUAGE)).getList();
    }

    public void setLanguageSelections(StringListType languages) {
        put(SLOT_LANGUAGE, languages);
    }

    /**
     * Returns the available time zones stored as a list.
     *
     */
    public List getTimeZoneSelections() {
        // Also unguarded; a missing time zone list throws rather than returning null.
        return ((StringListType)get(SLOT_TIMEZONE)).getList();
    }

    public void setTimeZoneSelections(StringListType timezones) {
        put(SLOT_TIMEZONE, timezones);
    }
}
