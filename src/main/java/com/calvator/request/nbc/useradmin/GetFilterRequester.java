/*
 * Fetches the device filters from the server's filter endpoint and keeps the deserialized
 * collection, which stays null until a result has been handled.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.isxc.util.Host;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetFilterRequester extends AbstractXmlServerRequester{
    Collection<DeviceFilter> _filters;
    public GetFilterRequester(Host host){
        super(host, "/nbc/compress/filter/get");
    }

    public Collection<DeviceFilter> getDeviceFilters(){
        return _filters;
    }
    protected void handleXmlResult(ObjectInputStream input) throws
    ClassNotFoundException, IOException {
        // The cast is unchecked, so a collection holding other element types only fails later,
        // when its elements are used.
        _filters = (Collection<DeviceFilter>) input.readObject();

    }
}
