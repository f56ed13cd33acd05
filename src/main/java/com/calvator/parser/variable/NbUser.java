/*
 * Wraps a user record kept in the inherited struct. The record holds three fields: the user id as
 * a plain string, the privilege set as a VaridType reference and the password as a PasswordType.
 * The three-argument constructor creates a record under the placeholder id "nbUser_*", which isNew
 * later checks for. isAdmin and isGuest compare the instance id with fixed ids. The previous user
 * id is kept only in a Java field and never goes into the struct.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

public class NbUser extends Variable {

    ////////////////////////////////////////////////////////////
    // constants
    ////////////////////////////////////////////////////////////

    private static final String NEW_VARID = "nbUser_*";
    
    // field names
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_PRIVSET  = "privset";
    private static final String FIELD_USERID   = "userid";

    ////////////////////////////////////////////////////////////
    // data
    ////////////////////////////////////////////////////////////

    /** previous userid */
    private String _oldUserId;

    ////////////////////////////////////////////////////////////
    // factory
    ////////////////////////////////////////////////////////////

    /**
     * create a NbUser
     */
    public NbUser() {
        super();
    }

    /**
     * create NbUser with specified values
     */
    public NbUser(String userId, String privSetId, char[]password) {
        super(NEW_VARID, "/nbUser");
        StructType st = getStruct();
        st.setString(FIELD_USERID, userId);
        st.put(FIELD_PRIVSET, new VaridType(privSetId));
        st.put(FIELD_PASSWORD, new PasswordType(password));
    }

    /**
     * copy constructor
     */
    public NbUser(NbUser that) {
        // After the superclass copy, the user id and privilege set are written again from the
        // source's getters; the password is not written here.
        super(that);
        getStruct().setString(FIELD_USERID, that.getUserId());
        setPrivSetId(that.getPrivSetId());
    }

    ////////////////////////////////////////////////////////////
    // public member functions
    ////////////////////////////////////////////////////////////

    /**
     * is this a new user?
     */
    public boolean isNew() {
        // True only while the id is still the placeholder that the three-argument constructor
        // passes to the superclass.
        return getId().equals(NEW_VARID);
    }

    /**
     * is this the administrator user?
     */
    public boolean isAdmin() {
        return getId().equals("nbUser_admin");
    }

    /**
     * is this the guest user?
     */
    public boolean isGuest() {
        return getId().equals("nbUser_guest");
    }

    /**
     * get/set user id and privilege set id (field members)
     */
    public String getUserId() {
        return getStruct().getStringValue(FIELD_USERID);
    }
    public void   setUserId(String v) {
        getStruct().setString(FIELD_USERID, v);
    }

    public String getPrivSetId() {
        return getStruct().getStringValue(FIELD_PRIVSET);
    }
    public void   setPrivSetId(String v) {
        // Wraps the id as a VaridType, matching the constructor, so getPrivSetId reads it back
        // through getStringValue.
        getStruct().put(FIELD_PRIVSET, new VaridType(v));
    }

    /**
     * get/set password (field member)
     */
    public void setPassword(char[] password) {
        getStruct().put(FIELD_PASSWORD, new PasswordType(password));
    }
    public char[] getPassword() {
        PasswordType pt = (PasswordType)getStruct().get(FIELD_PASSWORD);
        // Returns null when the struct has no password slot, instead of failing on the cast
        // result.
        return pt != null ? pt.getValue() : null;
    }

    public void setOldUserId(String oldUserId) {
        // Kept outside the struct, so it changes neither getUserId nor the stored record.
        _oldUserId = oldUserId;
    }

    public String getOldUserId() {
        return _oldUserId;
    }

} // class NbUser
