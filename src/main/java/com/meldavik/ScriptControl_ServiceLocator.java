/*
 * Builds Axis client stubs for the script-control service from a stored endpoint address and port
 * name. getScriptControl() parses the address and delegates to getScriptControl(URL), and the
 * getPort overloads build the same stub type by interface or port-name lookup. Both values are
 * plain fields, so setter changes only affect stubs created afterwards.
 */
package com.meldavik;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class ScriptControl_ServiceLocator extends Service implements ScriptControl_Service {

    public ScriptControl_ServiceLocator() {
    }


    public ScriptControl_ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public ScriptControl_ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ScriptControl
    private String ScriptControl_address = "http://localhost:49152/control/ScriptControl-1";

    public String getScriptControlAddress() {
        return ScriptControl_address;
    }

    // The WSDD service name defaults to the port name.
    private String ScriptControlWSDDServiceName = "ScriptControl";

    public String getScriptControlWSDDServiceName() {
        return ScriptControlWSDDServiceName;
    }

    public void setScriptControlWSDDServiceName(String name) {
        ScriptControlWSDDServiceName = name;
    }

    /**
     * A stored address that is not a valid URL becomes a ServiceException wrapping the
     * MalformedURLException. Otherwise the stub points at whatever address is current at call
     * time.
     */
    public ScriptControlPortType getScriptControl() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(ScriptControl_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getScriptControl(endpoint);
    }

    public ScriptControlPortType getScriptControl(URL portAddress) throws ServiceException {
        try {
            // When stub construction raises an AxisFault this method returns null instead of
            // throwing, so callers of either getScriptControl overload must check the result.
            ScriptControl_BindingStub _stub = new ScriptControl_BindingStub(portAddress, this);
            _stub.setPortName(getScriptControlWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setScriptControlEndpointAddress(String address) {
        ScriptControl_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom accepts ScriptControlPortType or any subinterface; other interfaces
            // fall through to the exception below, and a null argument throws inside the try.
            if (ScriptControlPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                ScriptControl_BindingStub _stub = new ScriptControl_BindingStub(new URL(ScriptControl_address), this);
                _stub.setPortName(getScriptControlWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Wraps a malformed address or an AxisFault alike, so this path throws where
            // getScriptControl(URL) would return null.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a ScriptControl port in any namespace takes the
        // getScriptControl() path, which may return null.
        if ("ScriptControl".equals(inputPortName)) {
            return getScriptControl();
        }
        else  {
            // Any other port name gets the interface-lookup stub, renamed to the full QName;
            // getPort throws first for an unsupported interface.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:schemas-meldavik-com:service:ScriptControl:1", "ScriptControl");
    }

    /**
     * Built on the first getPorts call and reused afterwards, holding a single port QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:schemas-meldavik-com:service:ScriptControl:1", "ScriptControl"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Accepts only the exact local name ScriptControl, the port listed by getPorts.
if ("ScriptControl".equals(portName)) {
            setScriptControlEndpointAddress(address);
        }
        else
{
            // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace is dropped; only the local part decides.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
