/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: a configured analytics
 * profile (VideoAnalytics service), serialized as a bean.
 */
package com.meldavik;

public class ProfileSummary implements java.io.Serializable
{
    private int id;
    private Boolean active;

    public ProfileSummary()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Boolean getActive()
    {
        return active;
    }

    public void setActive(Boolean active)
    {
        this.active = active;
    }
}
