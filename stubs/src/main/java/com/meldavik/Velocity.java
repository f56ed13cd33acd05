/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the translation and
 * rotation of a camera movement (PositioningControl service), serialized as a bean.
 */
package com.meldavik;

public class Velocity implements java.io.Serializable
{
    private Xyz translation;
    private Xyz rotation;

    public Velocity()
    {
    }

    public Velocity(Xyz translation, Xyz rotation)
    {
        this.translation = translation;
        this.rotation = rotation;
    }

    public Xyz getTranslation()
    {
        return translation;
    }

    public void setTranslation(Xyz translation)
    {
        this.translation = translation;
    }

    public Xyz getRotation()
    {
        return rotation;
    }

    public void setRotation(Xyz rotation)
    {
        this.rotation = rotation;
    }
}
