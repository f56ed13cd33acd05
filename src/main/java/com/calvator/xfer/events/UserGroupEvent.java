/*
 * Carries a user or group change along with the source user's name and a short code for the kind
 * of change; the constructor stores all four as given.
 */
package com.calvator.xfer.events;

import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;

public class UserGroupEvent extends ServerEvent {
    
    // event types
    public static final short ADDED_USER = 0;
    /**
     * User codes run from 0 to 2 and group codes from 4 to 6, leaving 3 unused; the constructor
     * does not check the code it receives.
     */
    public static final short DELETED_USER = 1;
    public static final short CHANGED_USER = 2;
    public static final short ADDED_GROUP = 4;
    public static final short DELETED_GROUP = 5;
    public static final short CHANGED_GROUP = 6;
    
    private User user;
    
    private Group group;
    
    private String sourceUser;
    
    private short eventType;
    
    public UserGroupEvent(User theUser, Group theGroup, String sourceUser, short event) {
        this.user = theUser;
        this.group = theGroup;
        this.eventType = event;
        this.sourceUser = sourceUser;
    }

    public User getUser() {
        return user;
    }
    
    public short getEventType(){
        return eventType;
    }
    
    public Group getGroup(){
        return group;
    }

    public String getSourceUser() {
        return sourceUser;
    }
}
