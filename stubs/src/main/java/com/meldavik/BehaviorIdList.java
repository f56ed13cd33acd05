/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the names of the behaviors
 * asked about (VideoAnalytics service), serialized as a bean with one element per name.
 */
package com.meldavik;

public class BehaviorIdList implements java.io.Serializable
{
    private String[] behaviorId;

    public BehaviorIdList()
    {
    }

    public BehaviorIdList(String[] behaviorId)
    {
        this.behaviorId = behaviorId;
    }

    public String[] getBehaviorId()
    {
        return behaviorId;
    }

    public void setBehaviorId(String[] behaviorId)
    {
        this.behaviorId = behaviorId;
    }

    public String getBehaviorId(int i)
    {
        return behaviorId[i];
    }

    public void setBehaviorId(int i, String value)
    {
        behaviorId[i] = value;
    }
}
