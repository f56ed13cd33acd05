/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: a three-component vector
 * of the PositioningControl service, serialized as a bean.
 */
package com.meldavik;

public class Xyz implements java.io.Serializable
{
    private Integer x;
    private Integer y;
    private Integer z;

    public Xyz()
    {
    }

    public Xyz(Integer x, Integer y, Integer z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Integer getX()
    {
        return x;
    }

    public void setX(Integer x)
    {
        this.x = x;
    }

    public Integer getY()
    {
        return y;
    }

    public void setY(Integer y)
    {
        this.y = y;
    }

    public Integer getZ()
    {
        return z;
    }

    public void setZ(Integer z)
    {
        this.z = z;
    }
}
