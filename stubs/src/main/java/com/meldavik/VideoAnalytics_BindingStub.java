/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the client of the camera's
 * VideoAnalytics service (see SoapBindingStub), calling the endpoint address it is given.
 */
package com.meldavik;

import static org.apache.axis.Constants.XSD_INT;
import static org.apache.axis.Constants.XSD_STRING;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;

public class VideoAnalytics_BindingStub extends SoapBindingStub implements VideoAnalyticsPortType
{
    static final String NS = "urn:schemas-meldavik-com:service:VideoAnalytics:2";

    private static final QName AVAILABILITY_LIST = new QName(NS, "AvailabilityList");
    private static final QName BEHAVIOR_ID_LIST = new QName(NS, "BehaviorIdList");
    private static final QName PROFILE_LIST = new QName(NS, "ProfileList");

    private static final OperationDesc[] _operations = {
        operation("getBehaviorAvailability", AVAILABILITY_LIST, AvailabilityList.class, in("profileId", XSD_INT, int.class)),
        operation("getBehaviorAvailability2", AVAILABILITY_LIST, AvailabilityList.class,
                in("ids", BEHAVIOR_ID_LIST, BehaviorIdList.class)),
        operation("executeProfile", null, null, in("profileId", XSD_INT, int.class)),
        operation("getActiveProfile", XSD_INT, int.class),
        operation("getProfileList", PROFILE_LIST, ProfileList.class),
        operation("stopProfile", null, null, in("profileId", XSD_INT, int.class)),
        operation("algorithmControl", null, null, in("command", XSD_INT, int.class)),
        operation("deleteProfileBehavior", null, null, in("profileId", XSD_INT, int.class),
                in("behavior", XSD_STRING, String.class)),
        operation("getDefaultConfiguration", XSD_STRING, String.class, in("behaviorType", XSD_STRING, String.class)),
        operation("getDefaultScene", XSD_STRING, String.class),
        operation("getProfileBehavior", XSD_STRING, String.class, in("profileId", XSD_INT, int.class),
                in("behavior", XSD_STRING, String.class)),
        operation("setProfileBehavior", null, null, in("profileId", XSD_INT, int.class),
                in("behavior", XSD_STRING, String.class), in("configuration", XSD_STRING, String.class)),
        operation("getProfileScene", XSD_STRING, String.class, in("id", XSD_INT, int.class)),
        operation("createProfile", XSD_INT, int.class, in("profileName", XSD_STRING, String.class)),
        operation("deleteProfile", null, null, in("profileId", XSD_INT, int.class)),
        operation("setProfileScene", null, null, in("profileId", XSD_INT, int.class), in("filename", XSD_STRING, String.class)),
    };

    public VideoAnalytics_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
    {
        super(endpointURL, service, NS, new Object[][] {
            {new QName(NS, "Availability"), Availability.class, SimpleSerializerFactory.class, SimpleDeserializerFactory.class},
            bean(NS, "Behavior", Behavior.class),
            bean(NS, "AvailabilityList", AvailabilityList.class),
            bean(NS, "BehaviorIdList", BehaviorIdList.class),
            bean(NS, "ProfileSummary", ProfileSummary.class),
            bean(NS, "ProfileList", ProfileList.class),
        });
    }

    public AvailabilityList getBehaviorAvailability(int profileId) throws RemoteException
    {
        return (AvailabilityList) invoke(_operations[0], new Object[] {profileId});
    }

    public AvailabilityList getBehaviorAvailability2(BehaviorIdList ids) throws RemoteException
    {
        return (AvailabilityList) invoke(_operations[1], new Object[] {ids});
    }

    public void executeProfile(int profileId) throws RemoteException
    {
        invoke(_operations[2], new Object[] {profileId});
    }

    public int getActiveProfile() throws RemoteException
    {
        return ((Integer) invoke(_operations[3], new Object[] {})).intValue();
    }

    public ProfileList getProfileList() throws RemoteException
    {
        return (ProfileList) invoke(_operations[4], new Object[] {});
    }

    public void stopProfile(int profileId) throws RemoteException
    {
        invoke(_operations[5], new Object[] {profileId});
    }

    public void algorithmControl(int command) throws RemoteException
    {
        invoke(_operations[6], new Object[] {command});
    }

    public void deleteProfileBehavior(int profileId, String behavior) throws RemoteException
    {
        invoke(_operations[7], new Object[] {profileId, behavior});
    }

    public String getDefaultConfiguration(String behaviorType) throws RemoteException
    {
        return (String) invoke(_operations[8], new Object[] {behaviorType});
    }

    public String getDefaultScene() throws RemoteException
    {
        return (String) invoke(_operations[9], new Object[] {});
    }

    public String getProfileBehavior(int profileId, String behavior) throws RemoteException
    {
        return (String) invoke(_operations[10], new Object[] {profileId, behavior});
    }

    public void setProfileBehavior(int profileId, String behavior, String configuration) throws RemoteException
    {
        invoke(_operations[11], new Object[] {profileId, behavior, configuration});
    }

    public String getProfileScene(int id) throws RemoteException
    {
        return (String) invoke(_operations[12], new Object[] {id});
    }

    public int createProfile(String profileName) throws RemoteException
    {
        return ((Integer) invoke(_operations[13], new Object[] {profileName})).intValue();
    }

    public void deleteProfile(int profileId) throws RemoteException
    {
        invoke(_operations[14], new Object[] {profileId});
    }

    public void setProfileScene(int profileId, String filename) throws RemoteException
    {
        invoke(_operations[15], new Object[] {profileId, filename});
    }
}
