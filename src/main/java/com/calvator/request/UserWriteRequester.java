/*
 * Collects user changes for one host as additions, updates and deletions, sorted by whether each
 * user is new. It also answers questions about the pending changes, such as which of them are
 * admins. Before the inherited write runs, run re-reads each updated or deleted user from the host
 * by user id. This copies the host's current variable id onto the user, so the write refers to
 * that id.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.NbUserSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserWriteRequester extends MassConfigWriteRequester
{
  private NbUser _user;
  
  /**
   * A null user queues nothing; cloneRequester relies on this to start empty.
   */
  public UserWriteRequester(Host host,NbUser user)
  {
    super(host);
    
    _user = user;
    
    if (user != null)
    {
      if (user.isNew())
      {
        getVariableWrite().add(user);
      }
      else
      {
        getVariableWrite().update(user);
      }
    }
  }
  
  public NbUser getUser()
  {
    // After a write, a new user takes the variable id the write produced.
    if (_user.isNew())
    {
      _user.setId(getVariableId());
    }
    
    return _user;
  }
  
  public void deleteUser(NbUser user)
  {
    getVariableWrite().delete(user);
  }
  
  /**
   * New users are queued as additions and existing users as updates, so calling this again with an
   * edited user that already exists adds another update entry.
   */
  public void addUser(NbUser user)
  {
    if (user.isNew())
    {
      getVariableWrite().add(user);
    }
    else
    {
      getVariableWrite().update(user);
    }
  }
  
  public ArrayList getDeletedUsers()
  {
    ArrayList retval = new ArrayList();
    
    Iterator counter = getVariableWrite().getDeleteVariables();
    
    while (counter.hasNext())
    {
      Object var = counter.next();
      if (var instanceof NbUser)
      {
        retval.add(var);
      }
    }
    
    return retval;
  }
  
  /**
   * Updated users are put in first and added users after, keyed by user id. A user id that appears
   * in both keeps the added entry. A user counts as admin if isAdmin is true or its privilege set
   * id is exactly "Administrator".
   */
  public HashMap getAdminUsers()
  {
    HashMap retval = new HashMap();
    
    ArrayList allUsers = getUpdatedUsers();
    allUsers.addAll(getAddedUsers());
    
    for (int cnt = 0; cnt < allUsers.size(); cnt++)
    {
      NbUser user = (NbUser)allUsers.get(cnt);
      if (user.isAdmin())
      {
        retval.put(user.getUserId(), user);
      }
      else if (user.getPrivSetId() != null && user.getPrivSetId().equals("Administrator"))
      {
        retval.put(user.getUserId(), user);
      }
    }
    
    return retval;
  }
  
  public NbUser getAnAdminUser()
  {
    NbUser retval = null;
    
    // The HashMap's value order is unspecified, so which admin is returned is not fixed when
    // several exist; returns null when there is none.
    ArrayList adminUsers = new ArrayList(getAdminUsers().values());
    
    if (adminUsers.size() > 0)
    {
      retval = (NbUser)adminUsers.get(0);
    }
    
    return retval;
  }
  
  public ArrayList getAddedUsers()
  {
    ArrayList retval = new ArrayList();
    
    Iterator counter = getVariableWrite().getAddVariables();
    
    while (counter.hasNext())
    {
      Object var = counter.next();
      if (var instanceof NbUser)
      {
        retval.add(var);
      }
    }
    
    return retval;
  }
  
  public ArrayList getUpdatedUsers()
  {
    ArrayList retval = new ArrayList();
    
    Iterator counter = getVariableWrite().getUpdateVariables();
    
    while (counter.hasNext())
    {
      Object var = counter.next();
      if (var instanceof NbUser)
      {
        retval.add(var);
      }
    }
    
    return retval;
  }
  
  public void updateUserSecurity(NbUserSecurity userSecurity)
  {
    if (userSecurity != null)
    {
      getVariableWrite().update(userSecurity);
    }
  }
  
  public MassConfigWriteRequester cloneRequester(Host host)
  {
    // Starts empty, then replays additions, updates and deletions. addUser sends each replayed
    // user back to the add or update list by its isNew flag.
    UserWriteRequester retval = new UserWriteRequester(host, null);
    
    ArrayList addUsers = getAddedUsers();
    
    for (int cnt = 0; cnt < addUsers.size(); cnt++)
    {
      NbUser user = (NbUser)addUsers.get(cnt);
      retval.addUser(user);
    }
    
    ArrayList updateUsers = getUpdatedUsers();
    for (int cnt = 0; cnt < updateUsers.size(); cnt++)
    {
      NbUser user = (NbUser)updateUsers.get(cnt);
      retval.addUser(user);
    }
    
    ArrayList deletedUsers = getDeletedUsers();
    for (int cnt = 0; cnt < deletedUsers.size(); cnt++)
    {
      NbUser user = (NbUser)deletedUsers.get(cnt);
      retval.deleteUser(user);
    }
    
    return retval;
  }
  
  public void run()
  {
    Iterator counter = getVariableWrite().getUpdateVariables();
    
    if (counter != null)
    {
      while (counter.hasNext())
      {
        Object var = counter.next();
        if (var instanceof NbUser)
        {
          NbUser user = (NbUser)var;
          // A separate read, filtered on this user id, runs against the same host. If that read
          // fails or finds no match, the user's id is left unchanged.
          UserRequester reader = new UserRequester(getHost(), user.getUserId());
          reader.run();

          if (reader.isSuccess() == true)
          {
            NbUser readUser = reader.getUser(user.getUserId());
            if (readUser != null)
            {
              user.setId(readUser.getId());
            }
          }
        }
      }
    }
    
    counter = getVariableWrite().getDeleteVariables();
    
    if (counter != null)
    {
      while (counter.hasNext())
      {
        Object var = counter.next();
        if (var instanceof NbUser)
        {
          NbUser user = (NbUser)var;
          UserRequester reader = new UserRequester(getHost(), user.getUserId());
          reader.run();

          if (reader.isSuccess() == true)
          {
            NbUser readUser = reader.getUser(user.getUserId());
            if (readUser != null)
            {
              user.setId(readUser.getId());
            }
          }
        }
      }
    }
    
    // The inherited write runs only after both id refresh passes.
    super.run();
  }
}
