/*
 * Reads the user-related variables from a host: alert profiles and user security with their
 * labels, plus users and privilege sets with type flags and metadata. With a user id given, only
 * the matching nbUser is asked for. getUser picks a user from the results by id, and the table
 * column shows how many users came back.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;

import java.util.List;

/**
 * This requester will perform a set exports and get the list of nbUser variables.
 */
public class UserRequester extends MassConfigSetRequester
{
  /**
   * Null means every user is queried; set only by the two-argument constructor.
   */
  private String _userid;
  
  public UserRequester(Host host)
  {
    super(host);
    
    setIgnoreBadClassError(true);
  }
  
  public UserRequester(Host host, String userid)
  {
    super(host);
  
    _userid = userid;
    
    setIgnoreBadClassError(true);
  }
  
  /**
   * Scans the returned users in order and gives the first whose id equals userid, or null when
   * none match or the list is empty.
   */
  public NbUser getUser(String userid)
  {
    List allUsers = getVariableList(NbUser.class);
    for (int cnt = 0; cnt < allUsers.size(); cnt++)
    {
      NbUser user = (NbUser)allUsers.get(cnt);
      if (user.getUserId().equals(userid)) return user;
    }
    
    return null;
  }
  
  protected String getXMLQuery()
  {
    String query_string = "";

    // The two queries differ only in the nbUser class query. The filtered one adds a struct-match
    // with op eq on the userid field.
    if (_userid == null)
    {
      query_string = "<variable-query>"
                       + "<result-filter><incmeta slotid=\"nbLabel\"/></result-filter>"
                       + "<type-class-query class=\"nbAlertProfile\"/>"
                       + "<type-class-query class=\"nbUserSecurity\"/>"
                       + "<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>"
                       + "<type-class-query class=\"nbUser\"/>"
                       + "<type-class-query class=\"nbPrivSet\"/>"
                       + "</variable-query>";
    }
    else
    {
      query_string = "<variable-query>"
                       + "<result-filter><incmeta slotid=\"nbLabel\"/></result-filter>"
                       + "<type-class-query class=\"nbAlertProfile\"/>"
                       + "<type-class-query class=\"nbUserSecurity\"/>"
                       + "<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>"
                       + "<type-class-query class=\"nbUser\"><struct-match fieldid=\"userid\" op=\"eq\" value=\"" + escapeXml(_userid) + "\"/></type-class-query>"
                       + "<type-class-query class=\"nbPrivSet\"/>"
                       + "</variable-query>";
    }

    return query_string;
  }
  
  /**
   * Escapes a value for use inside an XML attribute.
   */
  private static String escapeXml(String value)
  {
    // The ampersand must be replaced first; otherwise the "&" inside the later entities would be
    // escaped again. For example, a<b"c becomes a&lt;b&quot;c, while replacing "&" last would turn
    // "&lt;" into "&amp;lt;". A null value throws, so it is only called with a non-null user id.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  
  public Class getColumnClass(int column)
  {
    return CenteredString.class;
  }

  /**
   * Counts the NbUser entries in the variable set and returns the count as text, such as "3" for
   * three users. The column index is ignored, and a failed request shows "".
   */
  public Object getColumnValue(int column, boolean success)
  {
    if (success == false) return "";
    
    int count = 0;
    
    VariableSet set = getVariableSet();
    for (int i = 0; i < set.getVariableSize(); i++)
    {
      Variable var = set.getVariable(i);
      if (var instanceof NbUser) count++;
    }

    return count + "";
  }
  
  public int getVisibleColumnCount()
  {
    return 1;
  }
}
