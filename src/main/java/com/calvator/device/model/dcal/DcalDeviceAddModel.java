/*
 * Form bean carrying only a host string, stored exactly as it is set.
 */
package com.calvator.device.model.dcal;

public class DcalDeviceAddModel {
    
    private String _host;
    
    public String getHost() {
        return _host;
    }
    
    public void setHost(String host) {
        _host = host;
    }
}
