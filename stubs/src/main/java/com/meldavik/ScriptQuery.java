/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: a query for the scripts
 * (ScriptControl service). Its callers set no criteria, so it asks for all scripts and is sent as
 * an empty bean.
 */
package com.meldavik;

public class ScriptQuery implements java.io.Serializable
{
    public ScriptQuery()
    {
    }
}
