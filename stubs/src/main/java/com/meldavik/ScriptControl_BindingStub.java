/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the client of the camera's
 * ScriptControl service (see SoapBindingStub), calling the endpoint address it is given.
 */
package com.meldavik;

import static org.apache.axis.Constants.XSD_INT;
import static org.apache.axis.Constants.XSD_STRING;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.utils.JavaUtils;

public class ScriptControl_BindingStub extends SoapBindingStub implements ScriptControlPortType
{
    static final String NS = "urn:schemas-meldavik-com:service:ScriptControl:1";

    private static final QName SCRIPT_QUERY = new QName(NS, "ScriptQuery");
    private static final QName SCRIPT_LIST = new QName(NS, "ScriptList");
    private static final QName SCRIPT_ACTION_LIST = new QName(NS, "ScriptActionList");

    private static final OperationDesc[] _operations = {
        operation("beginScript", null, null, in("name", XSD_STRING, String.class)),
        operation("endScript", null, null, in("name", XSD_STRING, String.class)),
        operation("cancelScript", null, null, in("name", XSD_STRING, String.class)),
        operation("deleteScript", null, null, in("key", XSD_STRING, String.class)),
        operation("queryScripts", SCRIPT_LIST, ScriptList.class, in("query", SCRIPT_QUERY, ScriptQuery.class)),
        operation("executeScript", XSD_INT, int.class, in("name", XSD_STRING, String.class)),
        operation("haltScript", null, null, in("name", XSD_STRING, String.class), in("force", XSD_INT, Integer.class)),
        operation("uploadScript", XSD_INT, int.class, in("name", XSD_STRING, String.class),
                in("path", XSD_STRING, String.class), in("category", XSD_STRING, String.class),
                in("version", XSD_INT, int.class), in("enable", XSD_INT, int.class)),
        operation("downloadScript", null, null, in("name", XSD_STRING, String.class),
                out("data", XSD_STRING, String.class), out("priority", XSD_INT, int.class)),
        operation("setScriptOwner", null, null, in("name", XSD_STRING, String.class), in("owner", XSD_INT, int.class)),
        operation("queryActions", SCRIPT_ACTION_LIST, ScriptActionList.class,
                in("actions", SCRIPT_ACTION_LIST, ScriptActionList.class)),
    };

    public ScriptControl_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
    {
        super(endpointURL, service, NS, new Object[][] {
            bean(NS, "Script", Script.class),
            bean(NS, "ScriptList", ScriptList.class),
            bean(NS, "ScriptQuery", ScriptQuery.class),
            bean(NS, "ScriptActionList", ScriptActionList.class),
        });
    }

    public void beginScript(String name) throws RemoteException
    {
        invoke(_operations[0], new Object[] {name});
    }

    public void endScript(String name) throws RemoteException
    {
        invoke(_operations[1], new Object[] {name});
    }

    public void cancelScript(String name) throws RemoteException
    {
        invoke(_operations[2], new Object[] {name});
    }

    public void deleteScript(String key) throws RemoteException
    {
        invoke(_operations[3], new Object[] {key});
    }

    public ScriptList queryScripts(ScriptQuery query) throws RemoteException
    {
        return (ScriptList) invoke(_operations[4], new Object[] {query});
    }

    public int executeScript(String name) throws RemoteException
    {
        return ((Integer) invoke(_operations[5], new Object[] {name})).intValue();
    }

    public void haltScript(String name, Integer force) throws RemoteException
    {
        invoke(_operations[6], new Object[] {name, force});
    }

    public int uploadScript(String name, String path, String category, int version, int enable) throws RemoteException
    {
        return ((Integer) invoke(_operations[7], new Object[] {name, path, category, version, enable})).intValue();
    }

    public void downloadScript(String name, StringHolder data, IntHolder priority) throws RemoteException
    {
        Call _call = createCall(_operations[8]);
        Object _resp = _call.invoke(new Object[] {name});
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        Map _output = _call.getOutputParams();
        data.value = (String) JavaUtils.convert(_output.get(new QName("", "data")), String.class);
        priority.value = ((Integer) JavaUtils.convert(_output.get(new QName("", "priority")), int.class)).intValue();
    }

    public void setScriptOwner(String name, int owner) throws RemoteException
    {
        invoke(_operations[9], new Object[] {name, owner});
    }

    public ScriptActionList queryActions(ScriptActionList actions) throws RemoteException
    {
        return (ScriptActionList) invoke(_operations[10], new Object[] {actions});
    }
}
