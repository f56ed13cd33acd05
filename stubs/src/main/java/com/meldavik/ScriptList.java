/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the scripts found by a
 * query (ScriptControl service), serialized as a bean with one element per script.
 */
package com.meldavik;

public class ScriptList implements java.io.Serializable
{
    private Script[] scripts;
    private int totalEntries;

    public ScriptList()
    {
    }

    public Script[] getScripts()
    {
        return scripts;
    }

    public void setScripts(Script[] scripts)
    {
        this.scripts = scripts;
    }

    public Script getScripts(int i)
    {
        return scripts[i];
    }

    public void setScripts(int i, Script value)
    {
        scripts[i] = value;
    }

    public int getTotalEntries()
    {
        return totalEntries;
    }

    public void setTotalEntries(int totalEntries)
    {
        this.totalEntries = totalEntries;
    }
}
