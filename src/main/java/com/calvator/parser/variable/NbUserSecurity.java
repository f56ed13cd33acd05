package com.calvator.parser.variable;

import com.calvator.parser.Severity;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.VaridType;

public class NbUserSecurity extends Variable {

    /**
     * Severity of login failure
     */
    private static final String FIELD_LOGIN_FAILURE_SEV = "loginfailuresev";

    /**
     * Profile to use when a login failure occurs
     */
    private static final String FIELD_LOGIN_FAILURE_PROFILE = "loginfailureprofile";


    public NbUserSecurity() {
        super("nbUserSecurity", "/nbUserSecurity");
    }


    /**
     * Get the severity of login failure. If login failure severity
     * is none, -1 is set in the slot.
     * @return Severity.NONE if the slot is not set or holds -1. Otherwise, returns
     *         severity of login failure
     *
     */
    public Severity getLoginFailureSeverity() {
        // The slot stores -1 for "none"; an absent slot also means NONE.
        Int32Type num = ((Int32Type)getStruct().get(FIELD_LOGIN_FAILURE_SEV));
        int i = -1;
        if (num != null && (i=num.intValue()) == -1) {
            return Severity.NONE;
        }

        // Reached only when the slot is missing (i stays -1) or holds a value other than -1.
        return i != -1 ? Severity.getInstance(i) : Severity.NONE;
    }

    /**
     * Set the severity of login failure. The passed in severity
     * is never null. If severity is none, -1 is set in the slot.
     * @param sev severity of login failure
     */
    public void setLoginFailureSeverity(Severity sev) {
        // sev must not be null; NONE is written as the -1 sentinel.
        if(sev.equals(Severity.NONE)) {
            getStruct().setInt32(FIELD_LOGIN_FAILURE_SEV, -1);
        } else {
            getStruct().setInt32(FIELD_LOGIN_FAILURE_SEV, sev.intValue());
        }
    }


    /**
     * Get the profile id to use when a login failure occurs
     * @return null if slot is not set, otherwise returns profile id
     */
    public String getLoginFailureProfile() {
        VaridType vt = (VaridType)getStruct().get(FIELD_LOGIN_FAILURE_PROFILE);
        return (vt != null) ? vt.getStringValue() : null;
    }


    /**
     * Set the profile id to use when a login failure occurs
     * @param profileId id to use when login failure occurs
     */
    public void setLoginFailureProfile(String profileId) {
        // The profile is stored as a varid reference.
        getStruct().put(FIELD_LOGIN_FAILURE_PROFILE, new VaridType(profileId));
    }


}
