/*
 * Builds the "nbLocalAdministrator" variable under "/nbLocalAdmin", whose struct carries the given
 * password wrapped in a PasswordType.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

/**
 * This Variable is for local administrator password.
 *
 */
public class NbLocalAdmin extends Variable {

    private static final String FIELD_PASSWORD = "password";

    public NbLocalAdmin(char[] passwd) {
        super("nbLocalAdministrator", "/nbLocalAdmin");
        getStruct().put(FIELD_PASSWORD, new PasswordType(passwd));
    }
}
