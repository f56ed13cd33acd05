package com.calvator.util;

import java.security.Principal;

/**
 * Creates a principal with a name and a password, used to create a 
 * principal provider from a user name and a password.  If this object
 * is created without a user name and a password it randomly generates a
 * user name and a password.
 */
public class GenericPrincipal implements Principal {

	private String _user;
	
	private String _password;
	
	/**
	 * If the user name and password aren't provided, randomly generate them.
	 */
	public GenericPrincipal() {
		// Builds the user and password from NBUtils' random generators.
		this(NBUtils.generateRandomUserid(), new String(NBUtils.generateRandomPassword()));
	}
	
	
	/**
	 * Create a principal.
	 * 
	 * @param user User name.
	 */
	public GenericPrincipal(String user) {
		// Gives a principal whose password is null.
		this(user, null);
	}
	
	
	/**
	 * Create a principal.
	 * 
	 * @param user User name.
	 * @param password Credentials.
	 */
	public GenericPrincipal(String user, String password) {
		_user = user;
		_password = password;
	}
	
	
	/**
	 * @see java.security.Principal#getName()
	 */
	public String getName() {
		return _user;
	}
	
	
	/**
	 * Gets the password associated with this object.
	 * 
	 * @return The credentials.
	 */
	public String getPassword() {
		return _password;
	}
	
}
