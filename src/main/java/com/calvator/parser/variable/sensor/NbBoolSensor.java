package com.calvator.parser.variable.sensor;

/**
 * A two-state sensor (classpath /nbSensor/nbStateSensor/nbBoolSensor/...): a state sensor whose
 * u32 value is 0 or 1, labelled through its nbEnum list.
 */
public class NbBoolSensor extends NbStateSensor
{
}
