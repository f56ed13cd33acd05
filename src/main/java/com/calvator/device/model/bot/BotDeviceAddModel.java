package com.calvator.device.model.bot;

/**
 * Form backing object holding the address of an appliance (bot) to add to the server:
 * host, port and whether it is reached over SSL.
 */
public class BotDeviceAddModel {

    private String _host;
    private int _port;
    private boolean _ssl;

    /**
     * Leaves host null, port 0 and ssl false until the setters run.
     */
    public BotDeviceAddModel() {
    }

    public BotDeviceAddModel(String host, int port, boolean ssl) {
        _host = host;
        _port = port;
        _ssl = ssl;
    }

    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
        _host = host;
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int port) {
        _port = port;
    }

    /**
     * Under JavaBeans naming this getter and setSSL give the property "SSL", not "ssl".
     */
    public boolean isSSL() {
        return _ssl;
    }

    public void setSSL(boolean ssl) {
        _ssl = ssl;
    }
}
