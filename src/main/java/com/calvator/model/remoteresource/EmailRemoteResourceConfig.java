/*
 * Holds the configuration for sending mail to a list of addresses, adding a subject and a message
 * to the fields inherited from RemoteResourceConfig. The address list is kept as an
 * nbVarStringList in one slot, and the text fields go through putString and getString.
 */
package com.calvator.model.remoteresource;

import com.apc.botzware.interfaces.nbVarStringList;

public class EmailRemoteResourceConfig extends RemoteResourceConfig{
    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbEmailRemoteResourceConfig";

    public static final String EMAIL_ADDRESSES = "email_addresses";

    public static final String SUBJECT = "subject";
    public static final String MESSAGE = "message";
    
    public EmailRemoteResourceConfig() {
        setClassPath(CLASS_PATH);
    }
    
    public void setAddresses( nbVarStringList addresses ) {
        put(EMAIL_ADDRESSES, addresses);
    }
    
    public nbVarStringList getAddresses() {
        return (nbVarStringList)get(EMAIL_ADDRESSES);
    }
    
    public void setSubject( String subject ) {
        putString(SUBJECT, subject);
    }
    
    public String getSubject() {
        return getString(SUBJECT);
    }

    public void setMessage( String message ) {
        putString(MESSAGE, message);
    }
    
    public String getMessage() {
        return getString(MESSAGE);
    }
    
    /**
     * Prints the id, message, subject, address list and label; unlike the base toString it leaves
     * out server, port, user name and used-for.
     */
    public String toString() {
        StringBuffer data = new StringBuffer();
        
        data.append("id = ");
        data.append(getId());
        data.append("; message = ");
        data.append(getMessage());
        data.append("; subject = ");
        data.append(getSubject());
        data.append("; addresses = ");
        data.append(getAddresses());
        data.append("; label = ");
        data.append(getLabel());

        return data.toString();
    }
}
