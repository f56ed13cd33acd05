package com.calvator.parser.variable.sensor;

/**
 * A sensor with a number value (classpath /nbSensor/nbNumSensor/...): graphable, and formatted
 * through its printf format and units.
 */
public class NbNumSensor extends NbSensor
{
}
