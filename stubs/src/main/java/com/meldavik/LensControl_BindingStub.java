/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the client of the camera's
 * LensControl service (see SoapBindingStub), calling the endpoint address it is given. Each
 * operation starts or stops a lens movement by its command.
 */
package com.meldavik;

import static org.apache.axis.Constants.XSD_UNSIGNEDINT;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.types.UnsignedInt;

public class LensControl_BindingStub extends SoapBindingStub
{
    static final String NS = "urn:schemas-meldavik-com:service:LensControl:1";

    private static final OperationDesc[] _operations = {
        operation("iris", null, null, in("command", XSD_UNSIGNEDINT, UnsignedInt.class)),
        operation("focus", null, null, in("command", XSD_UNSIGNEDINT, UnsignedInt.class)),
        operation("zoom", null, null, in("command", XSD_UNSIGNEDINT, UnsignedInt.class)),
    };

    public LensControl_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
    {
        super(endpointURL, service, NS, new Object[][] {});
    }

    public void iris(UnsignedInt command) throws RemoteException
    {
        invoke(_operations[0], new Object[] {command});
    }

    public void focus(UnsignedInt command) throws RemoteException
    {
        invoke(_operations[1], new Object[] {command});
    }

    public void zoom(UnsignedInt command) throws RemoteException
    {
        invoke(_operations[2], new Object[] {command});
    }
}
