package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

/**
 * A sensor type for relay output ports: a button (class "BUTTON") or a switch (class "SWITCH"),
 * with the class's parameters in the "parms" field.
 */
public class NbRelayOutType extends NbSensorType
{
    /**
     * New types start with this id and class path; the edit constructors keep the edited type's
     * own id instead.
     */
    private static final String NEW_VARID = "nbRelayOutType_*";
    private static final String CLASSPATH = "/nbSensorType/nbRelayOutType";
    private static final String CLASS_BUTTON = "BUTTON";
    private static final String CLASS_SWITCH = "SWITCH";

    public NbRelayOutType()
    {
    }

    /** A new button type. */
    public NbRelayOutType(ButtonParms parms)
    {
        super(NEW_VARID, CLASSPATH);
        setParms(CLASS_BUTTON, parms.getStruct());
    }

    /** A new switch type. */
    public NbRelayOutType(SwitchParms parms)
    {
        super(NEW_VARID, CLASSPATH);
        setParms(CLASS_SWITCH, parms.getStruct());
    }

    /** The edited type (same id, class path and flags) as a button with new parameters. */
    public NbRelayOutType(NbRelayOutType type, ButtonParms parms)
    {
        super(type);
        setParms(CLASS_BUTTON, parms.getStruct());
    }

    /** The edited type (same id, class path and flags) as a switch with new parameters. */
    public NbRelayOutType(NbRelayOutType type, SwitchParms parms)
    {
        super(type);
        setParms(CLASS_SWITCH, parms.getStruct());
    }

    /**
     * Both the class and the parameters are overwritten, so an edit can turn a button into a
     * switch or back again.
     */
    private void setParms(String sensorClass, StructType parms)
    {
        getStruct().setString(FIELD_CLASS, sensorClass);
        getStruct().put(FIELD_PARMS, parms);
    }

    /**
     * Any other class, or none at all, gives false.
     */
    public boolean isButton()
    {
        return CLASS_BUTTON.equals(getSensorClass());
    }

    /** The parameters of a button type; empty ones when the type has none. */
    public ButtonParms getButtonParms()
    {
        // The class is not checked, so a switch type's parameters can be read here as button
        // parameters.
        StructType parms = (StructType) getStruct().get(FIELD_PARMS);
        return (parms != null ? new ButtonParms(parms) : new ButtonParms());
    }

    /** The parameters of a switch type; empty ones when the type has none. */
    public SwitchParms getSwitchParms()
    {
        StructType parms = (StructType) getStruct().get(FIELD_PARMS);
        return (parms != null ? new SwitchParms(parms) : new SwitchParms());
    }
}
