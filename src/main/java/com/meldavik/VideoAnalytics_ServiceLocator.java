/*
 * Builds Axis client stubs for the video-analytics service from a stored endpoint address and port
 * name. getVideoAnalytics2() parses the address and delegates to getVideoAnalytics2(URL), and the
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

public class VideoAnalytics_ServiceLocator extends Service implements VideoAnalytics_Service {

    public VideoAnalytics_ServiceLocator() {
    }


    public VideoAnalytics_ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public VideoAnalytics_ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for VideoAnalytics2
    private String VideoAnalytics2_address = "http://localhost:80/control/VideoAnalytics-2";

    public String getVideoAnalytics2Address() {
        return VideoAnalytics2_address;
    }

    // The WSDD service name defaults to the port name.
    private String VideoAnalytics2WSDDServiceName = "VideoAnalytics2";

    public String getVideoAnalytics2WSDDServiceName() {
        return VideoAnalytics2WSDDServiceName;
    }

    public void setVideoAnalytics2WSDDServiceName(String name) {
        VideoAnalytics2WSDDServiceName = name;
    }

    /**
     * A stored address that is not a valid URL becomes a ServiceException wrapping the
     * MalformedURLException. Otherwise the stub points at whatever address is current at call
     * time.
     */
    public VideoAnalyticsPortType getVideoAnalytics2() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(VideoAnalytics2_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getVideoAnalytics2(endpoint);
    }

    public VideoAnalyticsPortType getVideoAnalytics2(URL portAddress) throws ServiceException {
        try {
            // When stub construction raises an AxisFault this method returns null instead of
            // throwing, so callers of either getVideoAnalytics2 overload must check the result.
            VideoAnalytics_BindingStub _stub = new VideoAnalytics_BindingStub(portAddress, this);
            _stub.setPortName(getVideoAnalytics2WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setVideoAnalytics2EndpointAddress(String address) {
        VideoAnalytics2_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom accepts VideoAnalyticsPortType or any subinterface; other
            // interfaces fall through to the exception below, and a null argument throws inside
            // the try.
            if (VideoAnalyticsPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                VideoAnalytics_BindingStub _stub = new VideoAnalytics_BindingStub(new URL(VideoAnalytics2_address), this);
                _stub.setPortName(getVideoAnalytics2WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Wraps a malformed address or an AxisFault alike, so this path throws where
            // getVideoAnalytics2(URL) would return null.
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
        // Only the local part is compared, so a VideoAnalytics2 port in any namespace takes the
        // getVideoAnalytics2() path, which may return null.
        if ("VideoAnalytics2".equals(inputPortName)) {
            return getVideoAnalytics2();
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
        // The service local name is VideoAnalytics, while the port local name checked elsewhere is
        // VideoAnalytics2.
        return new QName("urn:schemas-meldavik-com:service:VideoAnalytics:2", "VideoAnalytics");
    }

    /**
     * Built on the first getPorts call and reused afterwards, holding a single port QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:schemas-meldavik-com:service:VideoAnalytics:2", "VideoAnalytics2"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Accepts only the exact local name VideoAnalytics2, the port listed by getPorts.
if ("VideoAnalytics2".equals(portName)) {
            setVideoAnalytics2EndpointAddress(address);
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
