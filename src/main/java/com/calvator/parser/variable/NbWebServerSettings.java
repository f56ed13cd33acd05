package com.calvator.parser.variable;

public class NbWebServerSettings extends Variable { 


    private static final String FIELD_HTTP  = "http_port";
    private static final String FIELD_HTTPS = "https_port";

    /**
     * @return the http port
     */
    public int getHttpPort() {
        // The slot is unsigned; port values above Integer.MAX_VALUE would wrap negative in this
        // cast.
        return (int) getStruct().getUInt32(FIELD_HTTP);
    }

    /**
     * set the http port
     * @param i the port number
     */
    public void setHttpPort(int i) {
        getStruct().setUInt32(FIELD_HTTP, i);
    }
    


    /**
     * @return the https port
     */
    public int getHttpsPort() {
        return (int) getStruct().getUInt32(FIELD_HTTPS);
    }

    /**
     * set the https port
     * @param i the port number
     */
    public void setHttpsPort(int i) {
        getStruct().setUInt32(FIELD_HTTPS, i);
    }

}
