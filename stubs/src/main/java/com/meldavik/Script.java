/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: a script on the camera
 * (ScriptControl service), known by its name, serialized as a bean.
 */
package com.meldavik;

public class Script implements java.io.Serializable
{
    private String name;

    public Script()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
