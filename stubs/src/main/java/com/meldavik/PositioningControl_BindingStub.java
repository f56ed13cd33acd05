/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the client of the camera's
 * PositioningControl service (see SoapBindingStub), calling the endpoint address it is given.
 */
package com.meldavik;

import static org.apache.axis.Constants.XSD_UNSIGNEDINT;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.types.UnsignedInt;

public class PositioningControl_BindingStub extends SoapBindingStub
{
    static final String NS = "urn:schemas-meldavik-com:service:PositioningControl:1";

    private static final QName VELOCITY = new QName(NS, "Velocity");

    private static final OperationDesc[] _operations = {
        operation("getPosition", VELOCITY, Velocity.class),
        operation("setVelocity", null, null, in("velocity", VELOCITY, Velocity.class)),
        operation("viewObject", null, null, in("velocity", VELOCITY, Velocity.class),
                in("flags", XSD_UNSIGNEDINT, UnsignedInt.class)),
    };

    public PositioningControl_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
    {
        super(endpointURL, service, NS, new Object[][] {
            bean(NS, "Xyz", Xyz.class),
            bean(NS, "Velocity", Velocity.class),
        });
    }

    public Velocity getPosition() throws RemoteException
    {
        return (Velocity) invoke(_operations[0], new Object[] {});
    }

    public void setVelocity(Velocity velocity) throws RemoteException
    {
        invoke(_operations[1], new Object[] {velocity});
    }

    public void viewObject(Velocity velocity, UnsignedInt flags) throws RemoteException
    {
        invoke(_operations[2], new Object[] {velocity, flags});
    }
}
