/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: what the generated *_BindingStub
 * classes share. Each service of the camera is an rpc/encoded SOAP 1.1 port whose namespace is
 * the service type URN; an operation is the element of its name in that namespace, with the
 * SOAP action URN#operation, its parameters as unqualified elements (inline, typed by xsi:type)
 * and its result in the element "return".
 */
package com.meldavik;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

abstract class SoapBindingStub extends Stub
{
    static final QName RETURN = new QName("", "return");

    /** The service type URN: the namespace of the operations and types, and the SOAP action. */
    private final String _namespace;
    /** The data types: QName, Java class, serializer factory class, deserializer factory class. */
    private final Object[][] _types;

    SoapBindingStub(URL endpointURL, javax.xml.rpc.Service service, String namespace, Object[][] types)
        throws AxisFault
    {
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
        _namespace = namespace;
        _types = types;
    }

    /** A data type sent as a bean, in the service's namespace. */
    static Object[] bean(String namespace, String name, Class cls)
    {
        return new Object[] {new QName(namespace, name), cls, BeanSerializerFactory.class, BeanDeserializerFactory.class};
    }

    static ParameterDesc in(String name, QName type, Class cls)
    {
        return new ParameterDesc(new QName("", name), ParameterDesc.IN, type, cls, false, false);
    }

    static ParameterDesc out(String name, QName type, Class cls)
    {
        return new ParameterDesc(new QName("", name), ParameterDesc.OUT, type, cls, false, false);
    }

    /**
     * An rpc/encoded operation; a null return class makes it return nothing.
     */
    static OperationDesc operation(String name, QName returnType, Class returnClass, ParameterDesc... params)
    {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (ParameterDesc param : params) {
            oper.addParameter(param);
        }
        if (returnClass == null) {
            oper.setReturnType(XMLType.AXIS_VOID);
        } else {
            oper.setReturnType(returnType);
            oper.setReturnClass(returnClass);
            oper.setReturnQName(RETURN);
        }
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        return oper;
    }

    /**
     * Creates the call of an operation at the stub's endpoint, with the stub's settings; the
     * data types are registered with the service on the first call.
     */
    Call createCall(OperationDesc oper) throws RemoteException
    {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call;
        try {
            _call = super._createCall();
        } catch (ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        if (super.maintainSessionSet) {
            _call.setMaintainSession(super.maintainSession);
        }
        if (super.cachedUsername != null) {
            _call.setUsername(super.cachedUsername);
        }
        if (super.cachedPassword != null) {
            _call.setPassword(super.cachedPassword);
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        if (super.cachedTimeout != null) {
            _call.setTimeout(super.cachedTimeout);
        }
        if (super.cachedPortName != null) {
            _call.setPortName(super.cachedPortName);
        }
        Enumeration keys = super.cachedProperties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            _call.setProperty(key, super.cachedProperties.get(key));
        }
        synchronized (this) {
            if (firstCall()) {
                // the encoding style must be set before the serializers are registered
                _call.setEncodingStyle(Constants.URI_SOAP11_ENC);
                for (Object[] type : _types) {
                    _call.registerTypeMapping((Class) type[1], (QName) type[0], (Class) type[2], (Class) type[3], false);
                }
            }
        }
        // arguments go inline, as a device's SOAP parser expects, not as multiRef elements
        _call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setOperation(oper);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(_namespace + "#" + oper.getName());
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(_namespace, oper.getName()));
        setRequestHeaders(_call);
        setAttachments(_call);
        return _call;
    }

    /**
     * Calls the operation with the arguments and returns its result as the operation's return
     * class (null for an operation that returns nothing).
     */
    Object invoke(OperationDesc oper, Object[] args) throws RemoteException
    {
        Call _call = createCall(oper);
        Object _resp = _call.invoke(args);
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        return oper.getReturnClass() == null ? null : JavaUtils.convert(_resp, oper.getReturnClass());
    }
}
