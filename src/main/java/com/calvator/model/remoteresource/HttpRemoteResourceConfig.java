/*
 * Holds HTTP configuration, adding an authentication flag stored as the text "true" or "false" and
 * an SSL checking mode stored as the ordinal of SslType.
 */
package com.calvator.model.remoteresource;

import com.calvator.nls.NLS;

public class HttpRemoteResourceConfig extends RemoteResourceConfig {    
    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbHttpRemoteResourceConfig";

    public static final String SLOT_AUTH = "isauth";
    public static final String SLOT_SSLTYPE = "ssltype";

    /**
     * toString returns a label translated through NLS rather than the constant name; any constant
     * other than the first two falls to the verifyhost key.
     */
    public enum SslType {
        NOVERIFY,
        VERIFY,
        VERIFYHOST;
        public String toString() {
            if (equals(NOVERIFY)) {
                return NLS.tr("nbc.remoteresource.http.noverify");
            }
            else if (equals(VERIFY)) {
                return NLS.tr("nbc.remoteresource.http.verify");
            }
            else {
                return NLS.tr("nbc.remoteresource.http.verifyhost");
            }
        }
    }

    public HttpRemoteResourceConfig()  {
        setClassPath(CLASS_PATH);
    }

    public boolean isAuthenticated(){
      if(getString(SLOT_AUTH).equals("true"))
        return true;
      return false;
    }

    public void setAuthenticated(boolean isauth){
      if(isauth)
        putString(SLOT_AUTH, "true");
      else
        putString(SLOT_AUTH, "false");
    }

    /**
     * A null mode is ignored, so the previously stored value stays in place.
     */
    public void setSslType(SslType ssl) {
        if (ssl != null) {
            putInt32(SLOT_SSLTYPE, ssl.ordinal());
        }
    }

    /**
     * Maps the stored int back by position in values(); for example, 1 gives VERIFY. Reordering
     * the constants therefore changes what stored records mean.
     */
    public SslType getSslType() {
        return SslType.values()[getInt(SLOT_SSLTYPE)];
    }
}
