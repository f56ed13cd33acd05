/*
 * Reads and writes registration state as named fields of this variable's struct, whose config id
 * is nbRegInfo. The state is a registered flag, a registration date, and guid, cookie and user id
 * strings.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.UtcType;

/**
 * This class contains registration information.
 */
public class NbRegistration extends Variable
{
  /** Config ID for this class */
  public static final String CONFIG_VARID = "nbRegInfo";

  /** Various fields */
   protected static final String FIELD_REGISTERED        = "registered";
   protected static final String FIELD_REGISTERED_DATE   = "registered_date";
   protected static final String FIELD_REGISTERED_GUID   = "registered_guid";
   protected static final String FIELD_REGISTERED_COOKIE = "registered_cookie";
   protected static final String FIELD_REGISTERED_USERID = "registered_userid";


  public NbRegistration()
  {
  }

  public boolean isRegistered()
  {
    return getStruct().getBoolean(FIELD_REGISTERED);
  }
  
  public void setRegistered(boolean registered)
  {
    getStruct().putBool(FIELD_REGISTERED,registered);
  }

  public UtcType getDate()
  {
    // The stored date is cast to UtcType, so the field must hold that type when it is read.
    return (UtcType) getStruct().get(FIELD_REGISTERED_DATE);
  }
  
  public void setDate(long date)
  {
    // The long time value is wrapped in a new UtcType, which replaces any previous date field.
    getStruct().put(FIELD_REGISTERED_DATE,new UtcType(date));
  }

  public String getGuid()
  {
    return getStruct().getStringValue(FIELD_REGISTERED_GUID);
  }

  public void setGuid(String guid)
  {
    // Each string setter stores its value with setString under the matching registered_ field
    // name, and the getters read it back with getStringValue.
    getStruct().setString(FIELD_REGISTERED_GUID,guid);
  }

  public String getCookie()
  {
    return getStruct().getStringValue(FIELD_REGISTERED_COOKIE);
  }
  
  public void setCookie(String cookie)
  {
    getStruct().setString(FIELD_REGISTERED_COOKIE,cookie);
  }

  public String getUserId()
  {
    return getStruct().getStringValue(FIELD_REGISTERED_USERID);
  }
  
  public void setUserId(String userId)
  {
    getStruct().setString(FIELD_REGISTERED_USERID,userId);
  }


}
