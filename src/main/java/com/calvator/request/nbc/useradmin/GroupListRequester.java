/*
 * Requests the list of user groups and tells the server, through a 0/1 "remote" parameter, whether
 * remote groups belong in it. The deserialized list replaces the initial empty one only when the
 * reply really is a List.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.usergroup.Group;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupListRequester extends AbstractXmlServerRequester {
   List<Group> groups = new ArrayList();
   /**
    * Sent as 1 when the constructor got includeRemote true, and as 0 otherwise.
    */
   int remote = 0;
    public GroupListRequester(boolean includeRemote) {
        super("/nbc/compress/usergroup/listGroups");
        if ( includeRemote)
            remote =1;
    }

    public GroupListRequester(Host host, boolean includeRemote){
        super(host, "/nbc/compress/usergroup/listGroups");
        if ( includeRemote)
            remote =1;
    }


    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("remote",remote);
        return hints;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // An answer of any other type, null included, leaves groups as the empty list, or as the
        // previous result if one was already read.
        Object o= input.readObject();
        if ( o instanceof List ) {
            groups = (List<Group>) o;
        }
    }

    public List<Group> getGroups() {
        return groups;
    }

}
