/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the script activity asked
 * about and answered by queryActions (ScriptControl service). No caller fills or reads it, so it
 * is sent and read as an empty bean.
 */
package com.meldavik;

public class ScriptActionList implements java.io.Serializable
{
    public ScriptActionList()
    {
    }
}
