/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the service of the camera's
 * PositioningControl port. Its clients are built on it with the endpoint address of the camera, so it
 * holds no address itself; the Axis client service it extends makes their calls.
 */
package com.meldavik;

import org.apache.axis.client.Service;

public class PositioningControl_ServiceLocator extends Service
{
    public PositioningControl_ServiceLocator()
    {
    }
}
