package com.calvator.parser.variable;

public class NbSurveilSettings extends Variable {


    private static final String FIELD_ENABLE = "enabled";

    /**
     * Left empty so subclasses can build an instance without a source to copy.
     */
    protected NbSurveilSettings() {
    }

    /**
     * Create a NbSurveilSettings instance
     * @param that current instance of NbSurveillSettings
     */
    public NbSurveilSettings(NbSurveilSettings that) {
        super(that);
    }

    /**
     * @return true, if Surveillance is enabled
     */
    public boolean isEnabled() {
         // This reads with getBool, while setEnabled writes with putBool.
         return getStruct().getBool(FIELD_ENABLE);
    }

    /**
     * @param b true, if Surveillance is enabled
     */
     public void setEnabled(boolean b) {
        getStruct().putBool(FIELD_ENABLE, b);
    }


}
