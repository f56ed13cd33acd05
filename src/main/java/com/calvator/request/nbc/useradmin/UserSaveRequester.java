/*
 * Sends a user object to one of three save endpoints and records which kind of save it was. The
 * constructor chooses the path: plain save, new user, or saving one's own account.
 * decorateHttpHints attaches the user, converted to XML, as the "user" parameter.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.varlib.model.usergroup.User;
import com.calvator.gui.PreferencesFrame;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class UserSaveRequester extends AbstractXmlServerRequester  {
    /**
     * These constants are what getType reports. TYPE_SAVE is the default when the one-argument
     * constructor is used.
     */
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_NEWUSER = 1;
    public static final int TYPE_SAVESELF = 2;
    private User user;
    private int type = TYPE_SAVE;
    public UserSaveRequester(User user){
        super("/nbc/compress/usergroup/saveUser", false);
        this.user = user;
    }

    public UserSaveRequester(User user, boolean newUser){
        // The path and the type are both taken from newUser. Passing false gives the same request
        // as the one-argument constructor.
        super(newUser ? "/nbc/compress/usergroup/newUser" : "/nbc/compress/usergroup/saveUser", false);
        this.user = user;
        type = newUser ? TYPE_NEWUSER : TYPE_SAVE;
    }

    public UserSaveRequester(User user, PreferencesFrame frame){
        // The type is set to TYPE_SAVESELF, so isNewUser returns false for this form.
        super("/nbc/compress/usergroup/saveSelf", false);
        this.user = user;
        this.type = TYPE_SAVESELF;
    }

    public int getType(){
        return type;
    }
    public boolean isNewUser(){
        return type == TYPE_NEWUSER;
    }

    public User getUser() {
        return user;
    }

    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("user", objectToXml(user));
        return hints;
    }

}
