/*
 * An abstract user built by copying the profile, credential, group and role fields of an existing
 * User. It adds the id and host of an authentication server, which a caller sets separately.
 */
package com.calvator.model.usergroup;

import com.apc.varlib.model.usergroup.User;

public abstract class RemoteUser
    extends User
{
  protected int authServerId;
  protected String authHost;
  
  /**
   * authServerId and authHost are not taken from u. They stay 0 and null until their setters are
   * called.
   */
  public RemoteUser(User u) 
  {
    username = u.getUsername();
    oldUsername = u.getOldUsername();
    fullName = u.getFullName();
    password = u.getPassword();
    enabled = u.isEnabled();
    emailAddress = u.getEmailAddress();
    description = u.getDescription();
    expirationDate = u.getExpirationDate();
    
    groups = u.getGroups();
    roles = u.getRoles();
  }

  public int getAuthServerId()
  {
    return authServerId;
  }
  
  public void setAuthServerId(int authServerId)
  {
    this.authServerId = authServerId;
  }
  
  public String getAuthHost()
  {
    return authHost;
  }
  
  public void setAuthHost(String authHost)
  {
    this.authHost = authHost;
  }

}
