/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the behaviors of a profile
 * with their availability (VideoAnalytics service), serialized as a bean with one element per
 * behavior.
 */
package com.meldavik;

public class AvailabilityList implements java.io.Serializable
{
    private Behavior[] behavior;

    public AvailabilityList()
    {
    }

    public Behavior[] getBehavior()
    {
        return behavior;
    }

    public void setBehavior(Behavior[] behavior)
    {
        this.behavior = behavior;
    }

    /** @throws ArrayIndexOutOfBoundsException past the last behavior */
    public Behavior getBehavior(int i)
    {
        return behavior[i];
    }

    public void setBehavior(int i, Behavior value)
    {
        behavior[i] = value;
    }
}
