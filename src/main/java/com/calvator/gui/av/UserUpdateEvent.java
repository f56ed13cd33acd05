/*
 * EventChannelEvent carrying a username before and after an update, both set once in the
 * constructor and read through the two getters.
 */
package com.calvator.gui.av;

import com.calvator.event.EventChannelEvent;

public class UserUpdateEvent extends EventChannelEvent
{
	String _oldUsername;
	String _newUsername;

    public UserUpdateEvent(Object source, String oldUsername, String newUsername)
    {
        super(source);
        _oldUsername = oldUsername;
        _newUsername = newUsername;
    }
    
    public String getOldUsername()
    {
    	return _oldUsername;
    }
    
    public String getNewUsername()
    {
    	return _newUsername;
    }
}
