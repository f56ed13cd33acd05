/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: an analytics behavior of
 * the VideoAnalytics service, serialized as a bean. Besides the camera's fields it keeps whether
 * the client has found the behavior activated.
 */
package com.meldavik;

public class Behavior implements java.io.Serializable
{
    private String userName;
    private String type;
    private String presentationURL;
    private String uiFile;
    private Availability availability;
    private boolean activated;

    public Behavior()
    {
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPresentationURL()
    {
        return presentationURL;
    }

    public void setPresentationURL(String presentationURL)
    {
        this.presentationURL = presentationURL;
    }

    public String getUiFile()
    {
        return uiFile;
    }

    public void setUiFile(String uiFile)
    {
        this.uiFile = uiFile;
    }

    public Availability getAvailability()
    {
        return availability;
    }

    public void setAvailability(Availability availability)
    {
        this.availability = availability;
    }

    public boolean isActivated()
    {
        return activated;
    }

    public void setActivated(boolean activated)
    {
        this.activated = activated;
    }

    /** The behavior's user name, by which the configuration lists it. */
    public String toString()
    {
        return userName;
    }
}
