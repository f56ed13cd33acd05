/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the client of the camera's
 * MeldavikConfiguration service (see SoapBindingStub), calling the endpoint address it is given.
 */
package com.meldavik;

import static org.apache.axis.Constants.XSD_STRING;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.description.OperationDesc;

public class MeldavikConfiguration_BindingStub extends SoapBindingStub
{
    static final String NS = "urn:schemas-meldavik-com:service:MeldavikConfiguration:1";

    private static final OperationDesc[] _operations = {
        operation("getLocation", XSD_STRING, String.class),
    };

    public MeldavikConfiguration_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
    {
        super(endpointURL, service, NS, new Object[][] {});
    }

    /** The camera's location, as configured on it. */
    public String getLocation() throws RemoteException
    {
        return (String) invoke(_operations[0], new Object[] {});
    }
}
