// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SwitchSensor, a two-state output that is switched on and off.
package com.apc.varlib.model.sensors;

public class SwitchSensor extends TwoStateOutputSensor
{
}
