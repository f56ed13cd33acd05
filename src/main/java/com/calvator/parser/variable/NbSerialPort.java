package com.calvator.parser.variable;

/**
 * A serial port of an appliance; NbSerialPortHandler variables bind a handler class to it.
 */
public class NbSerialPort extends NbPort
{
}
