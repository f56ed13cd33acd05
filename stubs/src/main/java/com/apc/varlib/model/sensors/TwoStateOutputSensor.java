// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// TwoStateOutputSensor, an output (relay) of an appliance with two states that the user can set.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarInt32;

public class TwoStateOutputSensor extends StateSensor
{
    public static final String SLOT_PROMPT_ON_CHANGE = "promptOnSelectionChange";
    public static final String SLOT_PORT_LABEL = "portLabel";

    /** @return true while the output is in its second state (index 1) */
    public boolean isSelected()
    {
        nbVarInt32 v = (nbVarInt32)getValue();
        return v != null && !v.isVarNull() && v.getValue() == 1;
    }

    /** @return true if the user must confirm a change of state */
    public boolean isPromptOnSelectionChange()
    {
        return getBool(SLOT_PROMPT_ON_CHANGE);
    }

    /** @return the label of the port the output is wired to */
    public String getPortLabel()
    {
        return getString(SLOT_PORT_LABEL);
    }
}
