/*
 * Asks the server for its user list at a fixed path and keeps the deserialized list, which
 * getUsers returns afterwards.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.varlib.model.usergroup.User;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's console users.
 */
public class UserListRequester extends AbstractXmlServerRequester
{
    /**
     * Starts empty, so getUsers returns an empty list, not null, until a result has been handled.
     */
    private List<User> users = new ArrayList<User>();

    public UserListRequester()
    {
        super("/nbc/compress/usergroup/listUsers");
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // Replaces the list with the one read from the reply.
        users = (List<User>) input.readObject();
    }

    public List<User> getUsers()
    {
        return users;
    }
}
